/*
 * Holds the per-request state shared by the sheet builders of an Excel or CSV export, on top of
 * the base export helper: localized text sources for the export locale and for English, sheet
 * layout settings, the image-exclusion flag and an image utility. The pricing procedure lines and
 * the document currency are read once from the calculation at construction and served unchanged
 * afterwards. Every convenience constructor delegates to the last one, which applies the CSV
 * overrides before the localizations are picked, so that order matters.
 */
package egr.eai.ws.plugins.excel;

import egr.eai.basket.pricing.IPricingProcedureLine;
import egr.eai.exceptions.ArgumentException;
import egr.eai.server.IHttpExchange;
import egr.eai.server.LockedSession;
import egr.eai.util.Funcs;
import egr.eai.ws.plugins.ExcelPlugin;
import egr.eai.ws.plugins.commons.exceptions.ViewNotFoundException;
import egr.eai.ws.plugins.commons.exports.ExportHelper;
import egr.eai.ws.plugins.commons.exports.ExportPlugin;
import egr.eai.ws.plugins.commons.exports.utils.AbstractImageUtil;
import egr.eai.ws.plugins.excel.http.ExportRequest;
import egr.eai.ws.plugins.excel.http.SheetSettings;
import egr.eai.ws.plugins.excel.model.ExcelStatsEvent;
import egr.eai.ws.plugins.excel.util.ImageUtil;
import egr.generic.LanguageList;
import egr.generic.ObjectKey;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class WorkbookHelper extends ExportHelper {

  /**
   * Texts in the export's locale, which is English for CSV exports; i18nEn is English in every
   * case.
   */
  public final I18nHelper.I18n i18n;
  public final I18nHelper.I18n i18nEn;

  public final SheetSettings sheetSettings;

  public final boolean excludeImages;

  private final ImageUtil imageUtil;
  private final List<? extends IPricingProcedureLine> ppLines;
  private final String currency;

  /**
   * Language for product labels: the product data languages, unless a CSV export switches it to
   * the session language.
   */
  public LanguageList labelLanguage;
  public LanguageList langEn;

  public WorkbookHelper(ExcelPlugin plugin, IHttpExchange exchange, LockedSession lockedSession, ExportRequest request,
      I18nHelper i18nHelper)
      throws ViewNotFoundException, ArgumentException {
    this(plugin, exchange, lockedSession, request, i18nHelper, null, false, false);
  }

  public WorkbookHelper(ExcelPlugin plugin, IHttpExchange exchange, LockedSession lockedSession, ExportRequest request,
      I18nHelper i18nHelper, boolean csvExport)
      throws ViewNotFoundException, ArgumentException {
    // The CSV flag is also passed as excludeImages, so a CSV helper has image exclusion set.
    this(plugin, exchange, lockedSession, request, i18nHelper, null, csvExport, csvExport);
  }

  public WorkbookHelper(ExcelPlugin plugin, IHttpExchange exchange, LockedSession lockedSession, ExportRequest request,
      I18nHelper i18nHelper, ObjectKey projectKey)
      throws ViewNotFoundException, ArgumentException {
    this(plugin, exchange, lockedSession, request, i18nHelper, projectKey, false, false);
  }

  public WorkbookHelper(ExcelPlugin plugin, IHttpExchange exchange, LockedSession lockedSession, ExportRequest request,
      I18nHelper i18nHelper, ObjectKey projectKey, boolean excludeImages)
      throws ViewNotFoundException, ArgumentException {
    this(plugin, exchange, lockedSession, request, i18nHelper, projectKey, false, excludeImages);
  }

  public WorkbookHelper(ExcelPlugin plugin, IHttpExchange exchange, LockedSession lockedSession, ExportRequest request,
      I18nHelper i18nHelper, ObjectKey projectKey, boolean csvExport,
      boolean excludeImages)
      throws ViewNotFoundException, ArgumentException {
    super(plugin, exchange, lockedSession, request, projectKey);
    this.excludeImages = excludeImages;
    labelLanguage = this.productDataLanguages;
    // CSV output replaces the request locale with English and the US country for the session, and
    // labels follow that session language.
    if (csvExport) {
      locale = Locale.ENGLISH;
      sessionLocale = Locale.of(locale.getLanguage(), Locale.US.getCountry());
      sessionLanguage = new LanguageList(sessionLocale.getLanguage());
      labelLanguage = sessionLanguage.withDefault();
    }
    // Must run after the CSV override so i18n picks up the forced locale.
    i18n = i18nHelper.getI18n(this.locale);
    i18nEn = i18nHelper.getI18n(Locale.ENGLISH);

    // English language list with defaults, independent of the request locale.
    langEn = new LanguageList(Locale.of(Locale.ENGLISH.getLanguage(), Locale.US.getCountry())
        .getLanguage()).withDefault();

    // CSV exports ignore any requested sheet layout; missing request settings also fall back to
    // defaults.
    if (!csvExport && request.sheetSettings != null) {
      this.sheetSettings = request.sheetSettings;
    } else {
      this.sheetSettings = new SheetSettings();
    }
    imageUtil = new ImageUtil(this);
    // Copied once into a list; empty when there is no calculation or the chain yields nothing.
    ppLines = this.getCalculation()
        .map(calc -> calc.getPricingProcedure())
        .map(pp -> pp.getLines())
        .map(lines -> lines.stream().collect(Collectors.toList()))
        .orElse(Collections.emptyList());
    // null when there is no document calculation.
    currency = this.getCalculation().map(calc -> calc.getDocumentCurrency())
        .map(cur -> cur.getCurrencyCode())
        .orElse(null);
  }

  @Override
  public ExportRequest getExportRequest() {
    return (ExportRequest) exportRequest;
  }

  @Override
  public AbstractImageUtil getImageUtil() {
    return imageUtil;
  }

  public List<? extends IPricingProcedureLine> getPricingProcedureLines() {
    return ppLines;
  }

  public String getCurrency() {
    return currency;
  }

  /**
   * Reads all values from the helper argument rather than from this instance; any failure is
   * logged and swallowed, so posting statistics cannot fail the export.
   */
  public void postStatisticsEvent(WorkbookHelper helper, boolean isCSV, boolean isManagement, int articleCount) {
    try {
      String viewId;
      // A missing view id is reported as an empty string.
      if (helper.exportRequest.viewId != null) {
        viewId = helper.exportRequest.viewId.toString();
      } else {
        viewId = "";
      }
      // The event is handed over as a supplier rather than built here.
      Funcs.postStatisticsEvent(helper.plugin.getApp(),
          () -> new ExcelStatsEvent(helper.lockedSession.getSession().getSessionId(), viewId,
              isCSV ? "CSV" : "XLS", isManagement ? "management" : "articlelist", articleCount));
    } catch (Exception ex) {
      ExportPlugin.LOG.err(ex, "Failed to post statistics event!");
    }
  }
}
