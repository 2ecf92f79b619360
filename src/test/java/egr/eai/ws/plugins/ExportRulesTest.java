/*
 * Checks the rules every export follows, against the sample project and two test projects. Each
 * test posts options and compares the resulting lines, cells or file names with a baseline or with
 * known values. Calculation lines and article numbers are read from single CSV exports, while
 * offsets, packaging and percentages are read from workbooks. A test that needs another project
 * starts its own host in try-with-resources, so that host is stopped even when an assertion fails.
 */
package egr.eai.ws.plugins;

import static egr.eai.ws.plugins.TestHost.column;
import static egr.eai.ws.plugins.TestHost.row;
import static egr.eai.ws.plugins.TestHost.sheetNames;
import static egr.eai.ws.plugins.TestHost.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVRecord;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tools.jackson.databind.JsonNode;

/**
 * The rules the exports rest on: file names, hidden lines, item selection, sheet offsets, set
 * packaging, discount percentages, projects without pricing and problems that do not stop an
 * export.
 */
class ExportRulesTest {

    /**
     * Started once and shared by all tests, so every sample export here uses the same session.
     */
    private static TestHost sample;

    @BeforeAll
    static void start() throws Exception {
        sample = new TestHost(TestHost.SAMPLE);
    }

    @AfterAll
    static void stop() {
        sample.close();
    }

    /**
     * Posts a v1 export and answers only the file name from its JSON result.
     */
    private static String filename(TestHost host, String route, String fields) throws Exception {
        return TestHost.json(host.post(route, host.body(fields)).body()).get("filename").asString();
    }

    @Test
    void filenameIsTheRequestNameWithoutExtensionElseNameAndNumberElseTheDefault() throws Exception {
        // A requested name loses its extension, whatever its case, and takes the route's own.
        // Offer.XLSX gives Offer.zip for the CSV archive, and Offer.zip gives Offer.xlsx for the
        // workbook.
        assertEquals("Offer.zip", filename(sample, "v1/exportCSV", "\"filename\":\"Offer.XLSX\""));
        assertEquals("Offer.xlsx", filename(sample, "v1/export", "\"filename\":\"Offer.zip\""));
        // A blank name counts as none, so the project name and number are used.
        assertEquals("Office Tower_Q-2026-042.xlsx", filename(sample, "v1/export", "\"filename\":\" \""));
        try (TestHost edge = new TestHost(TestHost.resource("edge-project.json"))) {
            assertEquals("Edge.xlsx", filename(edge, "v1/export", ""));
        }
    }

    /**
     * Answers the first column of every calculation line in order, with the header row skipped.
     */
    private List<String> calculationLines(String fields) throws Exception {
        List<String> lines = new ArrayList<>();
        sample.csv(sample.export("v1/exportCSV/header/calculation", fields)).stream().skip(1).forEach(r -> lines.add(r.get(0)));
        return lines;
    }

    @Test
    void eachHideOptionLeavesOutItsLines() throws Exception {
        // The baseline with nothing hidden. Each case below must drop exactly its named lines and
        // keep the rest in their order.
        List<String> all = calculationLines("");
        // hideDiscounts drops all three kinds of discount, while each specific option drops only
        // its own kind.
        String[][] cases = {
            {"\"hideMargins\":true", "Margin"},
            {"\"hideTaxes\":true", "VAT", "VAT"},
            {"\"hideDiscounts\":true", "Purchase discount", "Sales discount", "Header discount"},
            {"\"hideHeaderDiscounts\":true", "Header discount"},
            {"\"hidePurchaseDiscounts\":true", "Purchase discount"},
            {"\"hideSalesDiscounts\":true", "Sales discount"},
            {"\"hideFinalTotal\":true", "Final value"},
            {"\"hideLineTags\":[\"NET_VALUE\"]", "Net value"},
            {"\"hideConditionTypes\":[\"RND10\"]", "Rounding"},
            {"\"hideAccessMethods\":[\"VAPR00\"]", "Fabric surcharge", "Frame surcharge"},
        };
        for (String[] c : cases) {
            List<String> expected = new ArrayList<>(all);
            for (int i = 1; i < c.length; i++) {
                // remove takes out one occurrence, so VAT is named twice to drop both VAT lines.
                // assertTrue fails the case when a named line is missing from the baseline.
                assertTrue(expected.remove(c[i]), c[i]);
            }
            assertEquals(expected, calculationLines(c[0]), c[0]);
        }
    }

    /**
     * Finds the Article no. column by its header and answers that column for every exported row.
     */
    private List<String> selectedArticles(String fields) throws Exception {
        List<CSVRecord> records = sample.csv(sample.export("v1/exportCSV/articlelist", fields));
        int articleNo = records.get(0).toList().indexOf("Article no.");
        List<String> numbers = new ArrayList<>();
        records.stream().skip(1).forEach(r -> numbers.add(r.get(articleNo)));
        return numbers;
    }

    @Test
    void itemsSelectViewItemsOrBasketItems() throws Exception {
        // The first id selects DSK-160. The second id selects nothing by default and selects
        // CHR-10 once matchBasketItemIds is true.
        assertEquals(List.of("DSK-160"), selectedArticles("\"items\":[\"0a7c9e52-1111-4c1e-8a41-5d2f3b6c7d01\"]"));
        assertEquals(List.of(), selectedArticles("\"items\":[\"0b7c9e52-2222-4c1e-8a41-5d2f3b6c7d02\"]"));
        assertEquals(List.of("CHR-10"),
                selectedArticles("\"items\":[\"0b7c9e52-2222-4c1e-8a41-5d2f3b6c7d02\"],\"matchBasketItemIds\":true"));
    }

    @Test
    void sheetSettingsMoveTheTables() throws Exception {
        // All offsets are zero-based. The report and calculation headers land on their start row.
        // The article list header lands one row below its start row (row 4 for 3), just as it sits
        // in row 1 without settings.
        String settings = "\"sheetSettings\":{\"reportStartRow\":2,\"reportStartColumn\":1,\"articleStartRow\":3,"
                + "\"articleStartColumn\":2,\"calcStartRow\":1,\"calcStartColumn\":4}";
        try (Workbook workbook = sample.workbook(sample.export("export", settings))) {
            assertEquals("Pos.", text(workbook.getSheet("Report"), 2, 1));
            assertEquals("1", text(workbook.getSheet("Report"), 3, 1));
            assertEquals("Position", text(workbook.getSheet("Article list"), 4, 2));
            assertEquals("1", text(workbook.getSheet("Article list"), 5, 2));
            assertEquals("Description", text(workbook.getSheet("Calculation"), 1, 4));
        }
    }

    @Test
    void setArticlePackagingIsTheSumOfItsParts() throws Exception {
        try (Workbook workbook = sample.workbook(sample.export("export", ""))) {
            Sheet articles = workbook.getSheet("Article list");
            Row set = row(articles, 17, "SET-1");
            List<Double> sums = new ArrayList<>();
            for (String header : List.of("Volume (m3)", "Tare weight (kg)", "Net weight (kg)", "Total net weight (kg)")) {
                sums.add(set.getCell(column(articles, 1, header)).getNumericCellValue());
            }
            // The set row's volume and weights must equal the sums over its parts, and they are
            // compared exactly as doubles.
            assertEquals(List.of(0.3, 8.0, 69.0, 69.0), sums);
        }
    }

    @Test
    void discountPercentagesAreZeroOrInfiniteOnAZeroBase() throws Exception {
        try (TestHost edge = new TestHost(TestHost.resource("edge-project.json"));
                Workbook workbook = edge.workbook(edge.export("v1/export/manufacturers", ""))) {
            Sheet sheet = workbook.getSheetAt(0);
            // Columns 10, 14 and 20 are the percentage columns that hold −25, −10.25 and 56.02 for
            // the desk in ExportJobsTest. For FREE-1 they hold minus infinity and infinity as
            // text, so they are read as strings. For EVEN-1 they hold numbers.
            Row free = row(sheet, 5, "FREE-1");
            assertEquals(List.of("-\u221e", "\u221e", "\u221e"),
                    List.of(free.getCell(10).getStringCellValue(), free.getCell(14).getStringCellValue(), free.getCell(20).getStringCellValue()));
            Row even = row(sheet, 5, "EVEN-1");
            assertEquals(List.of(0.0, 0.0, 50.0),
                    List.of(even.getCell(10).getNumericCellValue(), even.getCell(14).getNumericCellValue(), even.getCell(20).getNumericCellValue()));
        }
    }

    @Test
    void projectWithoutPricingLeavesOutCalculationSheetsAndListsProblemsWithoutStopping() throws Exception {
        try (TestHost plain = new TestHost(TestHost.resource("plain-project.json"))) {
            // A project without pricing still exports. It gets the default name Export.xlsx, lists
            // its problems by code under errors and leaves out both calculation sheets.
            JsonNode result = TestHost.json(plain.post("v1/export", plain.body("")).body());
            assertEquals("Export.xlsx", result.get("filename").asString());
            List<String> codes = new ArrayList<>();
            result.get("errors").forEach(error -> codes.add(error.get("code").asString()));
            assertTrue(codes.contains("excel-image-error"), codes.toString());
            assertTrue(codes.contains("item-invalid-appdata"), codes.toString());
            try (Workbook workbook = plain.workbook(result.get("url").asString())) {
                assertEquals(List.of("Report", "Article list", "Header data"), sheetNames(workbook));
                assertEquals(3.0, row(workbook.getSheet("Report"), 0, "1").getCell(3).getNumericCellValue());
            }
        }
    }
}
