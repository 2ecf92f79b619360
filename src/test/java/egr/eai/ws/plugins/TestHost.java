/*
 * Starts the example host on a free loopback port with one session on a project file, and wraps
 * the requests the tests send to the plug-in. Requests go to base plus a route. body adds the
 * session id to the given fields, export asserts success and picks the file URL out of either
 * answer form, and download, workbook and csv fetch and parse that file. The static helpers find
 * rows by a cell prefix and columns by their header text. close stops the HTTP service, so each
 * instance belongs in try-with-resources or an AfterAll method.
 */
package egr.eai.ws.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;

import egr.eai.server.ExampleHost;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

/**
 * The example host started on a free loopback port with a session on a project file, and the
 * requests a client sends to the plug-in.
 */
final class TestHost implements AutoCloseable {

    /**
     * The path is relative to the working directory, so tests must run from the folder that holds
     * stubs and src.
     */
    static final Path SAMPLE = Path.of("stubs/sample/project.json");
    /**
     * Tests that need a view pass this id as viewId together with the sample project.
     */
    static final String VIEW_ID = "7d1b1f4e-6c2a-4d55-9b0e-3f0c2a9e8b11";

    private static final JsonMapper MAPPER = JsonMapper.builder().build();

    final ExampleHost host;
    final String sessionId;
    /**
     * Ends with a slash, so routes are appended without a leading one.
     */
    final String base;
    /**
     * One client per host, reused for every request.
     */
    private final HttpClient client = HttpClient.newHttpClient();

    TestHost(Path projectFile) throws Exception {
        // Port 0 makes the host take any free port, which getPort reads back into base.
        host = ExampleHost.start(0, projectFile);
        sessionId = host.session.getSessionId().toString();
        base = "http://127.0.0.1:" + host.http.getPort() + "/EAIWS/plugins/excel/";
    }

    static Path resource(String name) {
        return Path.of("src/test/resources", name);
    }

    HttpResponse<String> post(String route, String body) throws IOException, InterruptedException {
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + route))
                .POST(HttpRequest.BodyPublishers.ofString(body)).build();
        return client.send(request, HttpResponse.BodyHandlers.ofString());
    }

    /**
     * The body of the session plus the given JSON fields.
     */
    String body(String fields) {
        // The fields are inserted as raw JSON members. For example, body("") gives
        // {"sessionId":"<id>"} and body("\"a\":1") gives {"sessionId":"<id>","a":1}.
        return "{\"sessionId\":\"" + sessionId + "\"" + (fields.isEmpty() ? "" : "," + fields) + "}";
    }

    /**
     * Posts an export that must succeed and answers the URL of its file.
     */
    String export(String route, String fields) throws IOException, InterruptedException {
        HttpResponse<String> response = post(route, body(fields));
        assertEquals(200, response.statusCode(), response.body());
        // v1 routes answer JSON with a url field, while the other routes answer the URL itself as
        // the body.
        return route.startsWith("v1/") ? json(response.body()).get("url").asString() : response.body();
    }

    HttpResponse<byte[]> get(String url) throws IOException, InterruptedException {
        return client.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    byte[] download(String url) throws IOException, InterruptedException {
        HttpResponse<byte[]> response = get(url);
        // Any status other than 200 fails the test, and the URL is shown in the message.
        assertEquals(200, response.statusCode(), url);
        return response.body();
    }

    Workbook workbook(String url) throws IOException, InterruptedException {
        // Parsed from memory as an XLSX workbook, which the caller must close.
        return new XSSFWorkbook(new ByteArrayInputStream(download(url)));
    }

    List<CSVRecord> csv(String url) throws IOException, InterruptedException {
        return csv(download(url));
    }

    static List<CSVRecord> csv(byte[] bytes) throws IOException {
        // The exports use semicolons and otherwise the Excel CSV rules, and their bytes are read
        // as UTF-8.
        CSVFormat format = CSVFormat.Builder.create(CSVFormat.EXCEL).setDelimiter(";").get();
        return format.parse(new StringReader(new String(bytes, StandardCharsets.UTF_8))).getRecords();
    }

    static JsonNode json(String text) {
        return MAPPER.readTree(text);
    }

    static List<String> sheetNames(Workbook workbook) {
        List<String> names = new ArrayList<>();
        workbook.forEach(sheet -> names.add(sheet.getSheetName()));
        return names;
    }

    static String text(Sheet sheet, int row, int column) {
        Row r = sheet.getRow(row);
        Cell cell = r == null ? null : r.getCell(column);
        // Formats the cell as a spreadsheet shows it, so numbers come back as text. A missing row
        // or cell reads as the empty string.
        return cell == null ? "" : new DataFormatter().formatCellValue(cell);
    }

    /**
     * The first row whose cell in the column starts with the text.
     */
    static Row row(Sheet sheet, int column, String start) {
        // Matches by prefix over the existing rows in order, so 1.1.1 would also match a 1.1.10
        // that came first. A missing match fails the test.
        for (Row row : sheet) {
            if (text(sheet, row.getRowNum(), column).startsWith(start)) {
                return row;
            }
        }
        throw new AssertionError("No row starting with " + start + " in " + sheet.getSheetName());
    }

    /**
     * The column whose header (in the row) is the text.
     */
    static int column(Sheet sheet, int headerRow, String header) {
        // Walks the existing cells of the header row and compares each one's full text, not a
        // prefix.
        for (Cell cell : sheet.getRow(headerRow)) {
            if (header.equals(text(sheet, headerRow, cell.getColumnIndex()))) {
                return cell.getColumnIndex();
            }
        }
        throw new AssertionError("No column " + header + " in " + sheet.getSheetName());
    }

    @Override
    public void close() {
        // Stopping the host's HTTP service frees its port.
        host.http.stop();
    }
}
