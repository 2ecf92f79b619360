/*
 * Serves the plugin's Excel and CSV export routes. Each POST handler parses the JSON body into an
 * ExportRequest, acquires the session named by its sessionId, writes the export file and returns a
 * client-accessible URL to it. Routes without the v1 prefix send that URL as plain text. The v1
 * routes wrap it in an ExportResult JSON together with the filename and the errors collected
 * during the build. One ObjectMapper both parses requests and writes responses, and getFilename
 * derives the output name from the request or the session's project. Failures become ApiException:
 * 400 for a bad body, 422 for an unknown session or view, and 500 otherwise.
 */
package egr.eai.ws.plugins.excel.http;

import com.sun.net.httpserver.Headers;

import egr.asotils.http.exception.ApiException;
import egr.asotils.http.exception.BaseException;
import egr.asotils.http.handler.RouteHandler;
import egr.eai.basket.InconsistentStateException;
import egr.eai.exceptions.ArgumentException;
import egr.eai.fw.ServiceNotSupportedException;
import egr.eai.project.IProject;
import egr.eai.project.IProjectManager;
import egr.eai.project.IProjectSettings;
import egr.eai.server.IHttpExchange;
import egr.eai.server.ISessionContext;
import egr.eai.server.LockedSession;
import egr.eai.server.ServerBase;
import egr.eai.server.SessionResumeException;
import egr.eai.server.UnknownSessionException;
import egr.eai.ws.plugins.ExcelPlugin;
import egr.eai.ws.plugins.commons.exceptions.ViewNotFoundException;
import egr.eai.ws.plugins.commons.exports.ExportPlugin;
import egr.eai.ws.plugins.commons.exports.ManufacturerProjectFactory;
import egr.eai.ws.plugins.commons.exports.model.ExportResult;
import egr.eai.ws.plugins.commons.exports.utils.PathManager;
import egr.eai.ws.plugins.csv.CSVBuilder;
import egr.eai.ws.plugins.csv.CSVExportType;
import egr.eai.ws.plugins.excel.I18nHelper;
import egr.eai.ws.plugins.excel.WorkbookBuilder;
import egr.eai.ws.plugins.excel.WorkbookHelper;
import egr.generic.LanguageList;
import egr.generic.ObjectKey;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import tools.jackson.databind.DeserializationFeature;
import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.json.JsonMapper;
import tools.jackson.module.jakarta.xmlbind.JakartaXmlBindAnnotationModule;

public class RequestHandler extends RouteHandler<ExcelPlugin> {
	/**
	 * This is a text key looked up through I18nHelper, not a literal name. getFilename uses its
	 * localized text only when neither the request nor the project settings supply a name.
	 */
	private static final String DEFAULT_FILENAME = "DEFAULT_FILENAME";
	/**
	 * Built once in the constructor and shared by every route, both for reading request bodies and
	 * for writing ExportResult responses.
	 */
	private final ObjectMapper objectMapper;

	/**
	 * Shared by getFilename and passed into every WorkbookHelper, so filenames and workbook
	 * content use the same localized texts.
	 */
	private final I18nHelper i18nHelper = new I18nHelper();

	public RequestHandler(ExcelPlugin plugin) {
		super(plugin);
		// Unknown properties are ignored, so a body with fields that ExportRequest does not
		// declare still parses. The module lets Jakarta XML Bind annotations on the bound types
		// steer the JSON mapping.
		this.objectMapper = JsonMapper.builder()
				.addModule(new JakartaXmlBindAnnotationModule())
				.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
				.build();
	}

	@Override
	protected void setupRoutes() {
		// Each legacy route and its v1 twin differ only in the boolean. True returns the bare URL
		// as text/plain, and false returns an ExportResult JSON.
		addRoute(Method.POST, 	"export", 					(exchange, arguments) -> excelProjectExport(exchange, true));
		addRoute(Method.POST, 	"v1/export", 				(exchange, arguments) -> excelProjectExport(exchange, false));
		addRoute(Method.POST, 	"v1/export/manufacturers", 	(exchange, arguments) -> excelManufacturerExport(exchange));

		addRoute(Method.POST, 	"exportCSV/articlelist", 		(exchange, arguments) -> singleCSVExport(exchange, CSVExportType.ARTICLE_LIST, true));
		addRoute(Method.POST, 	"v1/exportCSV/articlelist", 	(exchange, arguments) -> singleCSVExport(exchange, CSVExportType.ARTICLE_LIST, false));
		
		addRoute(Method.POST, 	"exportCSV/header/calculation", 	(exchange, arguments) -> singleCSVExport(exchange, CSVExportType.HEADER_CALCULATION, true));
		addRoute(Method.POST, 	"v1/exportCSV/header/calculation", 	(exchange, arguments) -> singleCSVExport(exchange, CSVExportType.HEADER_CALCULATION, false));
		
		addRoute(Method.POST, 	"exportCSV/header/data", 		(exchange, arguments) -> singleCSVExport(exchange, CSVExportType.HEADER_DATA_SHEET, true));
		addRoute(Method.POST, 	"v1/exportCSV/header/data", 	(exchange, arguments) -> singleCSVExport(exchange, CSVExportType.HEADER_DATA_SHEET, false));
		
		addRoute(Method.POST, 	"exportCSV", 			(exchange, arguments) -> csvExport(exchange, true));
		addRoute(Method.POST, 	"v1/exportCSV", 		(exchange, arguments) -> csvExport(exchange, false));
		
		// The first two groups accept only word characters, hyphens and whitespace, and the third
		// lazily matches up to a name ending in .xlsx. For example, workbooks/abc-1/tmp/offer.xlsx
		// yields sessionId "abc-1", path "tmp" and filename "offer.xlsx".
		addRoute(Method.GET, 	"workbooks/([\\w\\-\\s]+)/([\\w\\-\\s]+)/(.+?\\.xlsx)", (exchange, arguments) -> getWorkbook(exchange, arguments.get(0), arguments.get(1), arguments.get(2)));
	}
	
	/**
	 * Writes the project workbook into the session's temporary directory while the session is
	 * held. It then turns the file path into a URL the client can fetch and returns it as text or
	 * JSON, depending on legacyExport.
	 */
	private byte[] excelProjectExport(IHttpExchange exchange, boolean legacyExport) throws ApiException {
		ExportRequest request = parseRequestBody(exchange, ExportRequest.class);

		// Rejected with 400 before any session is touched.
		if (request.sessionId == null) {
			throw new ApiException("request-bad-request", "request", 400, "A valid sessionId is required");
		}
		
		// Called once and reused for the start and completion log lines, so both carry the same
		// random task id.
		String exportInfo = getExportDetails();
		ExportPlugin.LOG.info("Excel Export started! %s", exportInfo);
		
		// Try-with-resources keeps the LockedSession open for the whole build and closes it on
		// return or on any exception.
		try (LockedSession session = getPlugin().getSessionManager().acquireSession(request.sessionId)) {
			Path exportDir = PathManager.createTemporaryDir(session);
			File exportDirFile = exportDir.toFile();
			// Creates the directory if the returned path does not exist yet, because the workbook
			// is written straight into it.
			if (!exportDirFile.isDirectory()) {
				exportDirFile.mkdirs();
			}
			String filename = getFilename(session, request, "xlsx");

			Path outPath = exportDir.resolve(filename);

			WorkbookHelper helper = new WorkbookHelper(getPlugin(), exchange, session, request, i18nHelper);
			WorkbookBuilder.createProjectWorkbook(outPath.toFile(), helper);

			ExportPlugin.LOG.info("Excel Export completed! %s", exportInfo);

			// The file URI is mapped to an address reachable by the client via the session and the
			// server base of this exchange.
			ServerBase serverBase = PathManager.getServerBase(exchange, false);
			String url = session.getSession().getClientAccessibleURL(serverBase, outPath.toUri()).toASCIIString();
		
			// The legacy form carries only the URL, so errors gathered in helper.supErrHandler are
			// not reported to the caller.
			if (legacyExport) {
				sendContentType(exchange, "text/plain");
				return url.getBytes(StandardCharsets.UTF_8);
			}
		
			// Errors from helper.supErrHandler travel with the URL, so an export can finish and
			// still report problems.
			ExportResult result = new ExportResult(url, filename, helper.supErrHandler.getErrors());
			sendContentType(exchange, "application/json");
			return objectMapper.writeValueAsBytes(result);
		} catch (UnknownSessionException ex) {
			throw new ApiException("request-session-not-found", "request", 422, "No active session was found for the specified session id.");
		} catch (ViewNotFoundException ex) {
			ExportPlugin.LOG.err(ex, ex.getMessage());
			throw new ApiException("request-view-not-found", "request", 422, ex.getMessage());
		} catch (RuntimeException | URISyntaxException | ServiceNotSupportedException | SessionResumeException | InconsistentStateException | ArgumentException | IOException ex) {
			ExportPlugin.LOG.err(ex, "Internal server error");
			throw new ApiException("internal-unknown", "internal", 500, ex.getMessage());
		}
	}
	
	/**
	 * Like excelProjectExport, except that it first builds a separate project ordered by
	 * manufacturer and hands that project's key to WorkbookHelper. It always answers with JSON,
	 * since no legacy route uses it.
	 */
	private byte[] excelManufacturerExport(IHttpExchange exchange) throws ApiException {
		ExportRequest request = parseRequestBody(exchange, ExportRequest.class);

		if (request.sessionId == null) {
			throw new ApiException("request-bad-request", "request", 400, "A valid sessionId is required");
		}

		String exportInfo = getExportDetails();
		ExportPlugin.LOG.info("Excel Export started! %s", exportInfo);
		
		// Declared outside the try so the finally block can close it. It stays null if the session
		// cannot be acquired.
		IProject project = null;
		try (LockedSession session = getPlugin().getSessionManager().acquireSession(request.sessionId)) {
			Path exportDir = PathManager.createTemporaryDir(session);
			File exportDirFile = exportDir.toFile();
			if (!exportDirFile.isDirectory()) {
				exportDirFile.mkdirs();
			}
			project = ManufacturerProjectFactory.newProjectSortedByManufacturer(session, request, Collections.emptyList(), false, true);
			// A null project from the factory leaves projectKey null, and that null is what
			// WorkbookHelper receives.
			ObjectKey projectKey = project != null ? project.getProjectKey() : null;
			
			// getFilename reads the project from the session context or the current project, not
			// the manufacturer project built above.
			String filename = getFilename(session, request, "xlsx");

			Path outPath = exportDir.resolve(filename);

			WorkbookHelper helper = new WorkbookHelper(getPlugin(), exchange, session, request, i18nHelper, projectKey, true);
			WorkbookBuilder.createManufacturerWorkbook(outPath.toFile(), helper);

			ExportPlugin.LOG.info("Excel Export completed! %s", exportInfo);

			ServerBase serverBase = PathManager.getServerBase(exchange, false);
			String url = session.getSession().getClientAccessibleURL(serverBase, outPath.toUri()).toASCIIString();
		
			ExportResult result = new ExportResult(url, filename, helper.supErrHandler.getErrors());
			sendContentType(exchange, "application/json");
			return objectMapper.writeValueAsBytes(result);
		} catch (UnknownSessionException ex) {
			throw new ApiException("request-session-not-found", "request", 422, "No active session was found for the specified session id.");
		} catch (ViewNotFoundException ex) {
			ExportPlugin.LOG.err(ex, ex.getMessage());
			throw new ApiException("request-view-not-found", "request", 422, ex.getMessage());
		} catch (RuntimeException | URISyntaxException | ServiceNotSupportedException | SessionResumeException | InconsistentStateException | ArgumentException | IOException ex) {
			ExportPlugin.LOG.err(ex, "Internal server error");
			throw new ApiException("internal-unknown", "internal", 500, ex.getMessage());
		} finally {
			// A finally block runs after try-with-resources has closed its resources, so the
			// project is closed only after the session has been released.
			if (project != null) {
				project.close();
			}
		}
	}
	
	
	/**
	 * Same flow as excelProjectExport, but the name ends in .zip and CSVBuilder.createCSV writes
	 * to that path.
	 */
	private byte[] csvExport(IHttpExchange exchange, boolean legacyExport) throws ApiException {
		ExportRequest req = parseRequestBody(exchange, ExportRequest.class);

		if (req.sessionId == null) {
			throw new ApiException("request-bad-request", "request", 400, "A valid sessionId is required");
		}
		
		String exportInfo = getExportDetails();
		ExportPlugin.LOG.info("CSV Export started! %s", exportInfo);
		
		try (LockedSession session = getPlugin().getSessionManager().acquireSession(req.sessionId)) {
			Path exportDir = PathManager.createTemporaryDir(session);
			File exportDirFile = exportDir.toFile();
			if (!exportDirFile.isDirectory()) {
				exportDirFile.mkdirs();
			}
			
			// A requested name such as "data.zip" loses its .zip in getFilename and gets it back
			// here, so it comes out as data.zip and not data.zip.zip.
			String filename = getFilename(session, req, "zip");

			Path outPath = exportDir.resolve(filename);

			WorkbookHelper helper = new WorkbookHelper(getPlugin(), exchange, session, req, i18nHelper, true);
			CSVBuilder.createCSV(outPath.toFile(), helper);

			ExportPlugin.LOG.info("CSV Export completed! %s", exportInfo);

			ServerBase serverBase = PathManager.getServerBase(exchange, false);
			String url = session.getSession().getClientAccessibleURL(serverBase, outPath.toUri()).toASCIIString();
			
			if (legacyExport) {
				sendContentType(exchange, "text/plain");
				return url.getBytes(StandardCharsets.UTF_8);
			}
			ExportResult result = new ExportResult(url, filename, helper.supErrHandler.getErrors());
			sendContentType(exchange, "application/json");
			return objectMapper.writeValueAsBytes(result);
		} catch (UnknownSessionException ex) {
			throw new ApiException("request-session-not-found", "request", 422, "No active session was found for the specified session id.");
		} catch (ViewNotFoundException ex) {
			ExportPlugin.LOG.err(ex, ex.getMessage());
			throw new ApiException("request-view-not-found", "request", 422, ex.getMessage());
		} catch (RuntimeException | URISyntaxException | ServiceNotSupportedException | SessionResumeException | InconsistentStateException | ArgumentException | IOException ex) {
			ExportPlugin.LOG.err(ex, "Internal server error");
			throw new ApiException("internal-unknown", "internal", 500, ex.getMessage());
		}
	}
	
	/**
	 * Unlike the other exports, this method creates no directory itself.
	 * CSVBuilder.createSingleCSV receives a name prefix and returns the file it wrote, and both
	 * the URL and the reported name come from that file.
	 */
	private byte[] singleCSVExport(IHttpExchange exchange, CSVExportType exportType, boolean legacyExport) throws ApiException {
		ExportRequest req = parseRequestBody(exchange, ExportRequest.class);
		
		if (req.sessionId == null) {
			throw new ApiException("request-bad-request", "request", 400, "A valid sessionId is required");
		}
		String exportInfo = getExportDetails();
		ExportPlugin.LOG.info("%s CSV Export started! %s",exportType.toString(), exportInfo);
		
		try (LockedSession session = getPlugin().getSessionManager().acquireSession(req.sessionId)) {

			// A null extension makes getFilename skip the suffix, so only the bare prefix is
			// passed on.
			String filenamePrefix = getFilename(session, req, null);

			WorkbookHelper helper = new WorkbookHelper(getPlugin(), exchange, session, req, i18nHelper, true);
			File csvFile = CSVBuilder.createSingleCSV(helper, exportType, filenamePrefix );

			ExportPlugin.LOG.info("%s CSV Export completed! %s", exportType.toString(), exportInfo);

			ServerBase serverBase = PathManager.getServerBase(exchange, false);
			String url = session.getSession().getClientAccessibleURL(serverBase, csvFile.toURI()).toASCIIString();
			
			if (legacyExport) {
				sendContentType(exchange, "text/plain");
				return url.getBytes(StandardCharsets.UTF_8);
			}
			// csvFile.getName() is used because the builder sets the final name, which need not
			// match the prefix.
			ExportResult result = new ExportResult(url, csvFile.getName(), helper.supErrHandler.getErrors());
			sendContentType(exchange, "application/json");
			return objectMapper.writeValueAsBytes(result);
		} catch (UnknownSessionException ex) {
			throw new ApiException("request-session-not-found", "request", 422, "No active session was found for the specified session id.");
		} catch (ViewNotFoundException ex) {
			ExportPlugin.LOG.err(ex, ex.getMessage());
			throw new ApiException("request-view-not-found", "request", 422, ex.getMessage());
		} catch (RuntimeException | URISyntaxException | ServiceNotSupportedException | SessionResumeException | InconsistentStateException | ArgumentException | IOException ex) {
			ExportPlugin.LOG.err(ex, "Internal server error");
			throw new ApiException("internal-unknown", "internal", 500, ex.getMessage());
		}
	}

	@Deprecated
	private byte[] getWorkbook(IHttpExchange exchange, String sessionId, String path, String filename) throws BaseException {
		// The route regex allows whitespace, so a segment of only spaces reaches this point. For
		// example, workbooks/ /tmp/a.xlsx gives sessionId " " and is answered with 400 here.
		if (StringUtils.isBlank(sessionId)) {
			throw new ApiException("request-bad-request", "request", 400, "A valid sessionId is required");
		}
		if (StringUtils.isBlank(path)) {
			throw new ApiException("request-bad-request", "request", 400, "File path is empty");
		}

		// A sessionId that is not a UUID makes UUID.fromString throw IllegalArgumentException, and
		// the RuntimeException branch below turns that into a 500.
		try (LockedSession session = getPlugin().getSessionManager().acquireSession(UUID.fromString(sessionId))) {
			Headers responseHeaders = exchange.getResponseHeaders();
			// The name is taken as matched from the URL and wrapped in quotes in the header.
			responseHeaders.set("content-disposition", String.format("inline; filename=\"%s\"", filename));
			sendFile(exchange, PathManager.resolveFilePath(session, path, "xlsx"));
		} catch (UnknownSessionException ex) {
			throw new ApiException("request-session-not-found", "request", 422, "No active session was found for the specified session id.");
		} catch (RuntimeException | ServiceNotSupportedException | SessionResumeException ex) {
			ExportPlugin.LOG.err(ex, "Internal server error");
			throw new ApiException("internal-unknown", "internal", 500, ex.getMessage());
		}

		return null;
	}
	
	/**
	 * Reads the whole request body into the given type and closes the stream. Jackson 3 parse
	 * errors are unchecked, so malformed JSON falls into the RuntimeException branch. Any failure
	 * becomes a 400 with the cause attached to the response.
	 */
	private<T> T parseRequestBody(IHttpExchange exchange, Class<T> toType) throws ApiException {
		try (InputStream in = exchange.getRequestBody()) {
			return objectMapper.readValue(in, toType);
		} catch (RuntimeException | IOException ex) {
			String message = "Failed to parse request body.";
			ExportPlugin.LOG.err(ex, message);
			ApiException apiEx = new ApiException("request-bad-request", "request", 400, message);
			apiEx.addCauseToResponse(ex);
			throw apiEx;
		}
	}
	
	/**
	 * Builds the file name in a set order. A non-blank request filename wins, minus a trailing
	 * .xlsx, .xls or .zip. Otherwise it uses project name and number, then either one alone, then
	 * the localized default text. The extension is appended last, and the result goes through
	 * PathManager.cleanFilename.
	 */
	private String getFilename(LockedSession session, ExportRequest req, String extension) throws ArgumentException {
		String reqFilename = null;
		if (req != null && StringUtils.isNotBlank(req.filename)) {
			reqFilename = req.filename;
		}
		IProjectManager manager = session.getSession().getProjectManager();
		ISessionContext context = session.getSessionContext();
		 
		// Without a session context, or with no project key in it, the manager's current project
		// is used.
		ObjectKey projectKey = context != null ? context.getProjectKey(): null;
		
		IProject project;
		if (projectKey == null) {
			project = manager.getCurrentProject();
		} else {
			project = manager.getProject(projectKey);
		}
		
		IProjectSettings projectSettings = project.getProjectSettings();
		String projectName = projectSettings.getProjectName();
		String projectNumber = projectSettings.getProjectNumber();
		// The locale for the default text comes from the first of the project's effective
		// languages after withDefault. It is computed even when the request or project supplies
		// the name.
		LanguageList productDataLanguages = project.getEffectiveLanguages().withDefault();
		LanguageList labelLanguages = new LanguageList(Arrays.asList(productDataLanguages.get(0))).withDefault();
		Locale locale = Locale.of(labelLanguages.get(0));	
		I18nHelper.I18n i18n = i18nHelper.getI18n(locale);
		String filename = i18n.getText(DEFAULT_FILENAME);

		if (StringUtils.isNotBlank(reqFilename)) {
			filename = reqFilename;
			
			// the extension is added below according to the request type
			if (filename != null && (filename.toLowerCase().contains(".xlsx") || filename.toLowerCase().contains(".xls"))) {
			 	// The patterns are case-insensitive and anchored at the end, and .xlsx is stripped
			 	// before .xls. "Offer.XLSX" becomes "Offer", and "Offer.xls.xlsx" becomes
			 	// "Offer.xls" and then "Offer". A name such as "a.xlsx.bak" contains .xlsx but
			 	// keeps its full name, because only a trailing match is removed.
			 	filename = filename.replaceAll("(?i)\\.xlsx$", "");
			 	filename = filename.replaceAll("(?i)\\.xls$", "");
			} 
			if (filename != null && filename.toLowerCase().contains(".zip")) {
				filename = filename.replaceAll("(?i)\\.zip$", "");
			}
			
		} else {
			// Project "Alpha" with number "42" gives "Alpha_42", which becomes "Alpha_42.xlsx" for
			// a workbook export.
			if (StringUtils.isNotBlank(projectName) && StringUtils.isNotBlank(projectNumber)) {
				filename = String.format("%s_%s", projectName, projectNumber);
			} else if (StringUtils.isNotBlank(projectName)) {
				filename = projectName;
			} else if (StringUtils.isNotBlank(projectNumber)) {
				filename = projectNumber;					
			}
		}
		
		// A null or blank extension adds nothing, which is how singleCSVExport gets a bare prefix.
		if (StringUtils.isNotBlank(extension)) {
			filename = String.format("%s.%s", filename, extension);
		}
		return PathManager.cleanFilename(filename);
	}
	
	/**
	 * Returns a newline, 36 spaces and "task-id: <random UUID>;", so the id lands on its own
	 * indented log line. Every call gives a new id.
	 */
	private String getExportDetails() {
		String lineBreak = String.join("", Collections.nCopies(36, " "));
		lineBreak = "\n" + lineBreak;

		return String.format("%stask-id: %s;", lineBreak, UUID.randomUUID().toString());
	}
}
