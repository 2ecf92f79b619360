/*
 * Runs each export job end to end against the sample project on one shared example host. Requests
 * go through TestHost, and the answered URL is downloaded and opened as a workbook, a zip of CSV
 * files or a single CSV. Rows are found by a cell prefix and columns by their header text, and
 * values are compared with numbers worked out from the sample data. The statistics test reads the
 * host's event list right after each export returns, so it expects that export's event to be in
 * the list by then.
 */
package egr.eai.ws.plugins;

import static egr.eai.ws.plugins.TestHost.column;
import static egr.eai.ws.plugins.TestHost.row;
import static egr.eai.ws.plugins.TestHost.sheetNames;
import static egr.eai.ws.plugins.TestHost.text;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import egr.eai.fw.App;
import egr.eai.fw.statistics.IStatsEventManager;
import egr.eai.fw.statistics.SessionStatsEvent;
import egr.eai.fw.statistics.StatsManagerException;
import egr.eai.server.HttpService;
import egr.eai.server.LockedSession;
import egr.eai.ws.plugins.csv.CSVBuilder;
import egr.eai.ws.plugins.csv.CSVExportType;
import egr.eai.ws.plugins.excel.I18nHelper;
import egr.eai.ws.plugins.excel.WorkbookHelper;
import egr.eai.ws.plugins.excel.http.ExportRequest;
import egr.eai.ws.plugins.excel.model.ExcelStatsEvent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.csv.CSVRecord;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tools.jackson.databind.JsonNode;

/**
 * One test a job, on the sample project through the example host.
 */
class ExportJobsTest {

    /**
     * Shared by every test: it is started once before all of them and stopped after all of them,
     * so every export in this class runs on the same session.
     */
    private static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        host = new TestHost(TestHost.SAMPLE);
    }

    @AfterAll
    static void stop() {
        host.close();
    }

    @Test
    void startRegistersTheHandlerAndTheEventTypeAndOnlyLogsAStatisticsFailure() throws Exception {
        // Posting an event to the statistics of the host started with the plug-in must not throw
        // before the other managers are tried.
        host.host.statistics.postEvent(new ExcelStatsEvent(UUID.randomUUID(), "", "XLS", "articlelist", 0));

        // Registration always fails here. The plug-in must not let this escape its constructor, or
        // new ExcelPlugin below throws and the test fails.
        IStatsEventManager failing = new IStatsEventManager() {
            @Override
            public void registerEventTypes(Collection<Class<? extends SessionStatsEvent>> types) throws StatsManagerException {
                throw new StatsManagerException("down");
            }

            @Override
            public void postEvent(SessionStatsEvent event) {
            }
        };
        // The loop runs once with the failing manager and once with no manager at all, and the
        // handler must be reachable in both cases.
        for (IStatsEventManager manager : Arrays.asList(failing, null)) {
            // Port 0 lets the system pick a free port, which getPort reads back for the request
            // URL.
            HttpService http = new HttpService(new InetSocketAddress("127.0.0.1", 0));
            App app = new App(host.host.app.getSessionManager(), manager, http);
            // Constructing the plug-in against this App is the only step taken before the server
            // starts, so it must register the handler itself.
            new ExcelPlugin(() -> app);
            http.start();
            try {
                // The path none matches no route. The 404 JSON answer with code request-not-found
                // therefore shows that a handler under /EAIWS/plugins/excel/ took the request.
                HttpResponse<byte[]> response = host.get("http://127.0.0.1:" + http.getPort() + "/EAIWS/plugins/excel/none");
                assertEquals(404, response.statusCode());
                assertEquals("request-not-found", TestHost.json(new String(response.body())).get("code").asString());
            } finally {
                http.stop();
            }
        }
    }

    @Test
    void projectWorkbookHoldsReportArticleListCalculationAndHeaderData() throws Exception {
        // The legacy route answers the file URL as plain text, and the space in the project name
        // is percent-encoded in it.
        HttpResponse<String> legacy = host.post("export", host.body(""));
        assertEquals("text/plain", legacy.headers().firstValue("Content-Type").orElse(""));
        assertTrue(legacy.body().endsWith("/Office%20Tower_Q-2026-042.xlsx"), legacy.body());

        // The v1 route answers JSON with filename, errors and url instead, and the filename there
        // is not encoded.
        JsonNode result = TestHost.json(host.post("v1/export", host.body("")).body());
        assertEquals("Office Tower_Q-2026-042.xlsx", result.get("filename").asString());
        assertEquals(0, result.get("errors").size());
        try (Workbook workbook = host.workbook(result.get("url").asString())) {
            assertEquals(List.of("Report", "Article list", "Calculation", "Header data", "Calculation scheme"), sheetNames(workbook));

            Sheet report = workbook.getSheet("Report");
            assertEquals("Unit price (EUR)", text(report, 0, 4));
            // The desk is found by its position 1.1.1 in column 0. Its column 2 text begins with
            // article number and name, with manufacturer and series on the next line.
            Row desk = row(report, 0, "1.1.1");
            assertTrue(text(report, desk.getRowNum(), 2).startsWith("DSK-160 | Reception desk\nAcme Office | Ergo Line"));
            assertEquals(1600.0, desk.getCell(5).getNumericCellValue());
            // The sales discount line sits three rows below the article row, and its label carries
            // the percentage.
            assertEquals("Sales discount (10.0%)", text(report, desk.getRowNum() + 3, 2));
            assertEquals(1, workbook.getAllPictures().size());
            // Total lines are found by their label in column 2, and their amounts sit in column 5.
            assertEquals(2600.0, row(report, 2, "Total Reception").getCell(5).getNumericCellValue());
            assertEquals(3868.45, row(report, 2, "Final value").getCell(5).getNumericCellValue());

            Sheet articles = workbook.getSheet("Article list");
            // In the article list, column 17 holds article numbers and row 1 the headers. Pricing
            // columns are headed level_counter-name, the form CellValue.toHeader builds.
            Row set = row(articles, 17, "SET-1");
            // A set lists one VAT rate per line, joined by a line break.
            assertEquals("20.00\n5.50", text(articles, set.getRowNum(), column(articles, 1, "140_0-VAT (Amount) - %")));
            // Variable prices list each surcharge with its amount, one per line.
            assertEquals("Fabric surcharge: \u20ac40.0\nFrame surcharge: \u20ac60.0",
                    text(articles, row(articles, 17, "DSK-160").getRowNum(), column(articles, 1, "60_1-Variable prices")));

            Sheet calculation = workbook.getSheet("Calculation");
            assertEquals(599.64, row(calculation, 0, "VAT").getCell(3).getNumericCellValue());

            Sheet header = workbook.getSheet("Header data");
            int soldTo = row(header, 0, "Main address").getRowNum();
            assertEquals("Northwind Estates Ltd.", text(header, soldTo + 1, 1));
            assertEquals("claire.martin@northwind.example", text(header, soldTo + 14, 1));
            assertEquals("30 days net", text(header, row(header, 0, "Terms of payment").getRowNum(), 1));
        }
        // A second host on the edge project is started. Try-with-resources closes the workbook
        // first, then this host.
        try (TestHost edge = new TestHost(TestHost.resource("edge-project.json"));
                Workbook workbook = edge.workbook(edge.export("export", ""))) {
            Sheet articles = workbook.getSheet("Article list");
            assertEquals(7.0, row(articles, 17, "EVEN-1").getCell(column(articles, 1, "11_0-Packing (Value)")).getNumericCellValue());
        }
    }

    @Test
    void managementOverviewSortsByManufacturerAndSeriesWithDiscountsAndMargin() throws Exception {
        // The route is posted with the sample view id, and it answers a workbook with a single
        // sheet.
        String url = host.export("v1/export/manufacturers", "\"viewId\":\"" + TestHost.VIEW_ID + "\"");
        try (Workbook workbook = host.workbook(url)) {
            assertEquals(List.of("Management overview"), sheetNames(workbook));
            Sheet sheet = workbook.getSheetAt(0);
            // Manufacturer (column 1) and series (column 3) stand on their own rows above the
            // article rows, which carry the position in column 4.
            assertEquals("Acme Office", text(sheet, 2, 1));
            assertEquals("Ergo Line", text(sheet, 3, 3));
            Row desk = row(sheet, 5, "DSK-160");
            assertEquals("1.1.1", text(sheet, desk.getRowNum(), 4));
            // The desk's values from column 7 on relate like this: 2 × 400 = 800, and −25% of 800
            // is −200, leaving 600. Then −10.25% of 1600 is −164, leaving 1436. Next, −71.8 is −5%
            // of 1436, leaving 1364.2. Finally, 1364.2 − 600 = 764.2, which is 56.02% of 1364.2.
            double[] expected = {2, 400, 800, -25, -200, 600, 1600, -10.25, -164, 1436, -71.8, 1364.2, 764.2, 56.02};
            double[] actual = new double[expected.length];
            for (int i = 0; i < expected.length; i++) {
                actual[i] = desk.getCell(7 + i).getNumericCellValue();
            }
            assertArrayEquals(expected, actual, 1e-9);
            // Columns 9, 18 and 20 are the columns holding 800, 1364.2 and 56.02 in the desk row.
            // The total row holds 2100, 3254.7 and 51.76 there.
            Row total = row(sheet, 0, "Total");
            assertEquals(2100.0, total.getCell(9).getNumericCellValue());
            assertEquals(3254.7, total.getCell(18).getNumericCellValue(), 1e-9);
            // The tolerance of 0.005 accepts any value that rounds to 51.76 at two decimal places.
            assertEquals(51.76, total.getCell(20).getNumericCellValue(), 0.005);
        }
    }

    @Test
    void csvArchiveHoldsOneCsvPerSheetWithIsoDatesAndRawNumbers() throws Exception {
        // The CSV archive is named like the workbook but with the zip extension.
        String url = host.export("exportCSV", "");
        assertTrue(url.endsWith("/Office%20Tower_Q-2026-042.zip"), url);
        // A TreeMap sorts the entries by name, so the list compared below is in alphabetical
        // order, not archive order.
        Map<String, List<CSVRecord>> files = new TreeMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(host.download(url)))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                // Each entry is read in full before getNextEntry moves the stream on to the next
                // one.
                files.put(entry.getName(), TestHost.csv(zip.readAllBytes()));
            }
        }
        // The archive has no Report entry, and sheet names become file names with underscores for
        // spaces.
        assertEquals(List.of("Article_list.csv", "Calculation.csv", "Calculation_scheme.csv", "Header_data.csv"),
                new ArrayList<>(files.keySet()));
        assertEquals(List.of("Position", "Image", "Short text"), files.get("Article_list.csv").get(0).toList().subList(0, 3));
        // Dates are written as ISO date-time text.
        assertTrue(files.get("Header_data.csv").stream().anyMatch(r -> r.get(0).equals("Quote date") && r.get(1).equals("2026-12-01T00:00")));
        // Numbers are raw, so the final value has no grouping or currency format. The line keeps
        // its empty middle columns and the currency in its own column.
        assertTrue(files.get("Calculation.csv").stream().anyMatch(r -> r.toList().equals(List.of("Final value", "", "", "3868.45", "EUR"))));
    }

    @Test
    void singleCsvIsNamedAfterPrefixAndSheet() throws Exception {
        // Each route is posted with the file name prefix offer. The file is named prefix,
        // underscore and sheet name, and its first cell is the sheet's first header.
        String[][] routes = {
            {"exportCSV/articlelist", "offer_Article_list.csv", "Position"},
            {"v1/exportCSV/header/calculation", "offer_Calculation.csv", "Description"},
            {"exportCSV/header/data", "offer_Header_data.csv", "Field"},
        };
        for (String[] route : routes) {
            String url = host.export(route[0], "\"filename\":\"offer\"");
            assertTrue(url.endsWith("/" + route[1]), url);
            assertEquals(route[2], host.csv(url).get(0).get(0));
        }

        // The calculation scheme has no route in the table above, so it is built directly. This
        // uses a fresh App with no statistics manager around an HttpService that is never started,
        // and a helper over the session.
        HttpService http = new HttpService(new InetSocketAddress("127.0.0.1", 0));
        App app = new App(host.host.app.getSessionManager(), null, http);
        ExcelPlugin plugin = new ExcelPlugin(() -> app);
        ExportRequest request = new ExportRequest();
        request.sessionId = host.host.session.getSessionId();
        // The session is acquired only for this try block, and the file is built while it is held.
        try (LockedSession session = host.host.app.getSessionManager().acquireSession(request.sessionId)) {
            WorkbookHelper helper = new WorkbookHelper(plugin, null, session, request, new I18nHelper(), true);
            File file = CSVBuilder.createSingleCSV(helper, CSVExportType.CALCULATION_SCHEME, "offer");
            assertEquals("offer_Calculation_scheme.csv", file.getName());
            assertEquals(List.of("Level", "Counter", "Description", "Type"), TestHost.csv(Files.readAllBytes(file.toPath())).get(0).toList());
        }
    }

    @Test
    void workbookDownloadAnswersTheExportFolderWorkbookInline() throws Exception {
        String url = host.export("export", "\"filename\":\"offer.xlsx\"");
        // The folder is the second-to-last path segment of the export URL, just before the file
        // name.
        String folder = url.split("/")[url.split("/").length - 2];
        // The workbooks route takes the session id, the folder and the file name as its path.
        HttpResponse<byte[]> response = host.get(host.base + "workbooks/" + host.sessionId + "/" + folder + "/offer.xlsx");
        assertEquals(200, response.statusCode());
        // The answer carries an inline disposition with the file name, and the same bytes as the
        // export's own download URL.
        assertEquals("inline; filename=\"offer.xlsx\"", response.headers().firstValue("content-disposition").orElse(""));
        assertArrayEquals(host.download(url), response.body());
    }

    @Test
    void everyFinishedExportPostsAStatisticsEvent() throws Exception {
        // After each export the newest event describes it. The workbook export has an empty view
        // id because none was posted, format XLS, type articlelist and a position count of 10. The
        // CSV export keeps the posted view id, and the overview has type management.
        host.export("export", "");
        ExcelStatsEvent xls = (ExcelStatsEvent) last();
        assertEquals(host.host.session.getSessionId(), xls.getSessionId());
        assertEquals(List.of("", "XLS", "articlelist", 10), List.of(xls.getViewId(), xls.getFormat(), xls.getType(), xls.getPosCount()));

        host.export("v1/exportCSV", "\"viewId\":\"" + TestHost.VIEW_ID + "\"");
        ExcelStatsEvent csv = (ExcelStatsEvent) last();
        assertEquals(List.of(TestHost.VIEW_ID, "CSV", "articlelist"), List.of(csv.getViewId(), csv.getFormat(), csv.getType()));

        host.export("v1/export/manufacturers", "");
        assertEquals("management", ((ExcelStatsEvent) last()).getType());
    }

    /**
     * Returns the most recent event. The list must not be empty, or get(-1) throws.
     */
    private static SessionStatsEvent last() {
        List<SessionStatsEvent> events = host.host.statistics.getEvents();
        return events.get(events.size() - 1);
    }

    @Test
    void errorsAnswerTheirStatusWithAJsonBody() throws Exception {
        // A random UUID names neither a session nor a view.
        String unknown = UUID.randomUUID().toString();
        // A missing session id or unparsable JSON gives 400, while a well-formed but unknown
        // session or view gives 422. The first three bodies are posted as they stand, without the
        // sample session.
        Object[][] cases = {
            {"v1/export", "{}", 400, "request-bad-request"},
            {"exportCSV", "{\"sessionId\":", 400, "request-bad-request"},
            {"v1/export", "{\"sessionId\":\"" + unknown + "\"}", 422, "request-session-not-found"},
            {"v1/exportCSV/articlelist", host.body("\"viewId\":\"" + unknown + "\""), 422, "request-view-not-found"},
            {"v1/export/manufacturers", host.body("\"viewId\":\"" + unknown + "\""), 422, "request-view-not-found"},
        };
        for (Object[] c : cases) {
            HttpResponse<String> response = host.post((String) c[0], (String) c[1]);
            assertEquals(c[2], response.statusCode(), c[0] + " " + c[1]);
            assertEquals(c[3], TestHost.json(response.body()).get("code").asString());
        }
        // An unknown session in a download path is answered 500 with code internal-unknown, not
        // 422 as for posts, still with a JSON body.
        HttpResponse<byte[]> inside = host.get(host.base + "workbooks/not-a-session/folder/offer.xlsx");
        assertEquals(500, inside.statusCode());
        assertEquals("internal-unknown", TestHost.json(new String(inside.body())).get("code").asString());
    }
}
