/*
 * Builds an XLSX workbook in memory for one export request, writes it to a file and then posts a
 * statistics event. A project export adds the report, article list, header calculation, header
 * data and calculation scheme sheets in that order, the first two sharing one article list and
 * cell utility, while a manufacturer export adds a single manufacturer sheet. Each public call
 * makes a fresh builder owning its own workbook and styles, and WorkbookContext carries the
 * finished workbook out with the count of non-subtotal articles.
 */
package egr.eai.ws.plugins.excel;

import egr.eai.basket.InconsistentStateException;
import egr.eai.ws.plugins.commons.exceptions.ViewNotFoundException;
import egr.eai.ws.plugins.commons.exports.model.BaseExportArticle;
import egr.eai.ws.plugins.excel.http.SheetSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class WorkbookBuilder {

  private final WorkbookHelper helper;
  private final WorkbookStyles styles;

  private final Workbook workbook;

  /**
   * Styles are created against this workbook, since POI cell styles belong to the workbook that
   * made them.
   */
  private WorkbookBuilder(WorkbookHelper helper) throws InconsistentStateException {
    this.helper = helper;
    this.workbook = new XSSFWorkbook();
    this.styles = new WorkbookStyles(workbook);
  }

  public static void createProjectWorkbook(File workbookFile, WorkbookHelper helper)
    throws IOException, ViewNotFoundException, InconsistentStateException, URISyntaxException {
    WorkbookBuilder builder = new WorkbookBuilder(helper);
    WorkbookContext wc = builder.initProjectWorkbook();
    // Try-with-resources closes both workbook and stream; if writing throws, the statistics event
    // is not posted.
    try (
      Workbook workbook = wc.getWorkbook();
      FileOutputStream os = new FileOutputStream(workbookFile);
    ) {
      workbook.write(os);
    }
    // Flags mark a non-CSV article-list export.
    helper.postStatisticsEvent(helper, false, false, wc.getArticleCount());
  }

  public static void createManufacturerWorkbook(File workbookFile, WorkbookHelper helper)
    throws IOException, ViewNotFoundException, InconsistentStateException, URISyntaxException {
    WorkbookBuilder builder = new WorkbookBuilder(helper);
    WorkbookContext wc = builder.initManufacturerWorkbook();
    try (
      Workbook workbook = wc.getWorkbook();
      FileOutputStream os = new FileOutputStream(workbookFile);
    ) {
      workbook.write(os);
    }
    // The manufacturer export is reported as a management event.
    helper.postStatisticsEvent(helper, false, true, wc.getArticleCount());
  }

  private WorkbookContext initProjectWorkbook()
    throws InconsistentStateException, URISyntaxException, ViewNotFoundException {
    ArticleList articleList = new ArticleList(helper);
    CellUtil cellUtil = new CellUtil(workbook, helper, articleList);

    SheetSettings settings = helper.sheetSettings;
    ReportSheet.create(workbook, articleList, helper, styles, cellUtil, settings.reportStartRow,
      settings.reportStartColumn);
    ArticleListSheet.create(workbook, articleList, helper, styles, cellUtil, settings.articleStartRow,
      settings.articleStartColumn);
    HeaderCalculationSheet.create(workbook, helper, styles, settings.calcStartRow, settings.calcStartColumn);
    HeaderDataSheet.create(workbook, helper, styles);
    CalculationSchemeSheet.create(workbook, helper, styles);

    // Waits for pending image tasks of the cell utility so they finish before the workbook is
    // returned and written.
    cellUtil.awaitImageTasks();

    // Subtotal rows are not counted as articles.
    return new WorkbookContext(workbook, (int) articleList.stream().filter(art -> !art.isSubTotal()).count());
  }

  private WorkbookContext initManufacturerWorkbook()
    throws InconsistentStateException, URISyntaxException, ViewNotFoundException {
    List<BaseExportArticle> articleList = ManufacturerArticleList.build(helper);
    ManufacturerSheet.create(workbook, articleList, helper, styles);
    return new WorkbookContext(workbook, (int) articleList.stream().filter(art -> !art.getIsSubTotal()).count());
  }

  private class WorkbookContext {

    private final Workbook workbook;
    private final int articleCount;

    public WorkbookContext(Workbook workbook, int articleCount) {
      this.workbook = workbook;
      this.articleCount = articleCount;
    }

    public Workbook getWorkbook() {
      return workbook;
    }

    public int getArticleCount() {
      return articleCount;
    }

  }

}
