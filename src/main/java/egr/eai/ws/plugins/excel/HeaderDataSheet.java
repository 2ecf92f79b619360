/*
 * Builds a two-column field/value sheet in an Apache POI workbook that describes the current
 * project: quote data, customer data with sold-to, ship-to and in-charge addresses, and terms.
 * Calling create constructs an instance, which adds the sheet and fills it in one pass. Every row
 * writer creates its row at the shared rowIndex cursor and then advances it, so the call order in
 * initHeaderDataSheet is exactly the row order of the sheet. Labels come from helper.i18n and
 * values from the project settings. The print area is set only after all rows exist, because it
 * uses the final cursor.
 */
package egr.eai.ws.plugins.excel;

import egr.eai.project.IProjectSettings;
import egr.eai.project.ProjectState;
import egr.eai.project.addr.AddressType;
import egr.eai.project.addr.CommAddrType;
import egr.eai.project.addr.CommAddress;
import egr.eai.project.addr.IAddress;
import egr.eai.project.addr.IContact;
import egr.eai.util.xml.AppDataAccess;

import java.text.ParseException;
import java.time.LocalDate;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.w3c.dom.Element;

public class HeaderDataSheet {
	public static final String APPDATA_KEY = "W-BK";
	public static final String HEADER_DATA_SHEET = "HEADER_DATA";
	
	private final WorkbookHelper helper;
	private final Workbook workbook;
	private final WorkbookStyles styles;
	private final Sheet sheet;
	/**
	 * Index of the next row to create. Each row writer reads it and then increments it, so rows
	 * are never overwritten as long as it is reset only at the start of initHeaderDataSheet.
	 */
	private int rowIndex;
	private final IProjectSettings projectSettings;
	
	private HeaderDataSheet(Workbook workbook, WorkbookHelper helper, WorkbookStyles styles) {
		this.helper = helper;
		this.styles = styles;
		this.workbook = workbook;
		projectSettings = helper.project.getProjectSettings();
		// The sheet must exist before initHeaderDataSheet runs, because every row writer writes to
		// this.sheet. Its name is localized, so it differs by locale.
		this.sheet = workbook.createSheet(helper.i18n.getText(HEADER_DATA_SHEET));
		initHeaderDataSheet();
	}
	
	public static void create(Workbook workbook, WorkbookHelper helper, WorkbookStyles styles) {
		// The instance is discarded because constructing it already adds and fills the sheet in
		// the given workbook.
		new HeaderDataSheet(workbook, helper, styles); // side-effect
	}
	
	private void addEmptyRow() {
		// A spacer is still a real row with default-styled empty cells, not a skipped index.
		addFieldValue("", "");
	}
	
	private void addFieldValue(String fieldName, String fieldValue)
	{
		// A null value becomes an empty string, so the value cell is always written as a text cell
		// with the default style.
		if(fieldValue == null) {
			fieldValue = "";
		}
		
		Row row = sheet.createRow(rowIndex);
		rowIndex++;
		Cell fieldCell = row.createCell(0);
		Cell valueCell = row.createCell(1);
		fieldCell.setCellValue(fieldName);
		valueCell.setCellValue(fieldValue);
		fieldCell.setCellStyle(styles.defaultCell);
		valueCell.setCellStyle(styles.defaultCell);
	}
	
	private void addDateFieldValue(String fieldName, LocalDate fieldValue)
	{
		Row row = sheet.createRow(rowIndex);
		rowIndex++;
		Cell fieldCell = row.createCell(0);
		Cell valueCell = row.createCell(1);
		fieldCell.setCellValue(fieldName);
		// A null date leaves the value cell blank, but it still gets the date style.
		if(fieldValue != null) {
			valueCell.setCellValue(fieldValue);
		}
		fieldCell.setCellStyle(styles.defaultCell);
		valueCell.setCellStyle(styles.date);
	}
	
	private void createHeaders()
	{
		Row row = sheet.createRow(rowIndex);
		rowIndex++;
		Cell fieldCell = row.createCell(0);
		Cell valueCell = row.createCell(1);
		fieldCell.setCellValue(helper.i18n.getText("HD_HEADER_FIELD"));
		valueCell.setCellValue(helper.i18n.getText("HD_HEADER_VALUE"));
		fieldCell.setCellStyle(styles.header);
		valueCell.setCellStyle(styles.header);
		
		// Column widths are set here once, together with the first row, and apply to the whole
		// sheet.
		sheet.setColumnWidth(0, WorkbookStyles.WIDTH_M);
		sheet.setColumnWidth(1, WorkbookStyles.WIDTH_L);
	}
	
	private void createTitleRow(String title) {
		Row row = sheet.createRow(rowIndex);
		rowIndex++;
		Cell mainCell = row.createCell(0);
		// The second cell exists only to carry the header style across the merged region, so the
		// title and its border span both columns.
		Cell mergedCell = row.createCell(1);
		mainCell.setCellValue(title);
		mainCell.setCellStyle(styles.header);
		mergedCell.setCellStyle(styles.header);
		sheet.addMergedRegion(new CellRangeAddress(row.getRowNum(), row.getRowNum(), 0, 1));
	}
	
	private void fillAddressData(IAddress address)
	{
		String district = "";
		String region = "";
		String country = "";
		String city = "";
		String postcode = "";
		String pobox = "";
		String street2 = "";
		String street1 = "";
		String name2 = "";
		String name1 = "";
		String web = "";
		String fax = "";
		String mobile = "";
		String phone = "";
		String email = "";
		String lname = "";
		String fname = "";
		String title = "";
		
		// With a null address every local stays empty, but all 18 rows are still written. Each
		// address block therefore has the same row count whatever data is present.
		if(address != null)
		{
			name1 = address.getName1();
			name2 = address.getName2();
			street1 = address.getStreet();
			street2 = address.getStreet2();
			pobox = address.getPOBox();
			postcode = address.getPostalCode();
			city = address.getLocation();
			country = address.getCountryCode();
			region = address.getRegionCode();
			district = address.getDistrict();
			List<IContact> contacts = address.getContacts();
			if(contacts != null && !contacts.isEmpty())
			{
				// Only the first contact is exported; any further contacts are ignored.
				IContact contact = contacts.get(0);
				title = contact.getTitle();
				fname = contact.getFirstName();
				lname = contact.getLastName();
				List<CommAddress> commAddresses = contact.getCommAddresses();
				// For each type, the first comm address of that type is used, and a missing type
				// yields an empty string.
				email = getCommAddressOfType(commAddresses, CommAddrType.EMail);
				phone = getCommAddressOfType(commAddresses, CommAddrType.Phone);
				mobile = getCommAddressOfType(commAddresses, CommAddrType.Mobile);
				fax = getCommAddressOfType(commAddresses, CommAddrType.Fax);
				web = getCommAddressOfType(commAddresses, CommAddrType.WWW);
			}
		}
		addFieldValue(helper.i18n.getText("HD_NAMEORCOMPANY1"), name1);
		addFieldValue(helper.i18n.getText("HD_NAMEORCOMPANY2"), name2);
		addFieldValue(helper.i18n.getText("HD_STREET1"), street1);
		addFieldValue(helper.i18n.getText("HD_STREET2"), street2);
		addFieldValue(helper.i18n.getText("HD_POBOX"), pobox);
		addFieldValue(helper.i18n.getText("HD_POSTCODE"), postcode);
		addFieldValue(helper.i18n.getText("HD_CITY"), city);
		addFieldValue(helper.i18n.getText("HD_COUNTRY"), country);
		addFieldValue(helper.i18n.getText("HD_REGION"), region);
		addFieldValue(helper.i18n.getText("HD_DISTRICT"), district);
		addFieldValue(helper.i18n.getText("HD_CONTITLE"), title);
		addFieldValue(helper.i18n.getText("HD_CONFNAME"), fname);
		addFieldValue(helper.i18n.getText("HD_CONLNAME"), lname);
		addFieldValue(helper.i18n.getText("HD_CONEMAIL"), email);
		addFieldValue(helper.i18n.getText("HD_CONPHONE"), phone);
		addFieldValue(helper.i18n.getText("HD_CONMOBILE"), mobile);
		addFieldValue(helper.i18n.getText("HD_CONFAX"), fax);
		addFieldValue(helper.i18n.getText("HD_CONWEB"), web);
	}
	
	private void fillCustomerGeneralData() {
		addFieldValue(helper.i18n.getText("HD_COMPANY"), projectSettings.getCompany());
		addFieldValue(helper.i18n.getText("HD_ID"), projectSettings.getExternalCustomerId());
		addFieldValue(helper.i18n.getText("HD_CUSTOMERNO"), projectSettings.getCustomerNumber());
		addFieldValue(helper.i18n.getText("HD_CONDITIONNO"), projectSettings.getGeneralAgreementNumber());
		addFieldValue(helper.i18n.getText("HD_REMARKS"), projectSettings.getCustomerRelatedRemarks());
	}
	
	private void fillMainAddress() {
		fillAddressData(projectSettings.getAddress(AddressType.SoldTo));
	}
	
	private void fillPersonInCharge() {
		fillAddressData(projectSettings.getAddress(AddressType.InCharge));
	}
	
	private void fillQuoteData() {
		LocalDate projectDate = projectSettings.getProjectDate();
		List<String> keywordArray = projectSettings.getKeywords();
		String keywords = "";
		// For example, keywords ["a", "b"] become "a, b"; a null or empty list leaves the value
		// empty.
		if(keywordArray != null && !keywordArray.isEmpty()) {
			keywords = String.join(", ", keywordArray);
		}
		ProjectState state = helper.project.getProjectState();
		String stateString = "";
		if(state != null) {
			// The enum constant name is written as-is and is not localized.
			stateString = state.name();
		}
		
		addFieldValue(helper.i18n.getText("HD_NAME"), projectSettings.getProjectName());
		addFieldValue(helper.i18n.getText("HD_QUOTENUMBER"), projectSettings.getProjectNumber());
		addDateFieldValue(helper.i18n.getText("HD_QUOTEDATE"), projectDate);
		addFieldValue(helper.i18n.getText("HD_QUOTESTATUS"), stateString);
		addFieldValue(helper.i18n.getText("HD_EXTNUM"), projectSettings.getExternalReferenceNumber());
		addFieldValue(helper.i18n.getText("HD_EXTTEXT"), projectSettings.getExternalReferenceText());
		addFieldValue(helper.i18n.getText("HD_KEYWORDS"), keywords);
		addFieldValue(helper.i18n.getText("HD_DESCRIPTION"), projectSettings.getDescription());
	}
	
	private void fillShippingAddress() {
		fillAddressData(projectSettings.getAddress(AddressType.ShipTo));
	}
	
	private void fillTermsAndConditions() {
		LocalDate validToDate = projectSettings.getValidToDate();
		Element data = projectSettings.getAppData(APPDATA_KEY, true);
		AppDataAccess ada = new AppDataAccess();
		String paymentTerms = "";
		String deliveryTerms = "";
		// If reading the payment terms throws, both terms stay empty. If only the delivery terms
		// fail, the payment terms keep their value. In either case the error is reported and all
		// three rows are still written.
		try {
			paymentTerms = ada.get(data, "project/termsOfPayment");
			deliveryTerms = ada.get(data, "project/termsOfDelivery");
		}
		catch(RuntimeException | ParseException ex) {
			helper.supErrHandler.err("item-invalid-appdata", "item", ex,
					"Failed to parse terms and conditions!");
		}
		addFieldValue(helper.i18n.getText("HD_PAYMENTTERMS"), paymentTerms);
		addFieldValue(helper.i18n.getText("HD_DELIVERYTERMS"), deliveryTerms);
		addDateFieldValue(helper.i18n.getText("HD_VALIDUNTIL"), validToDate);
	}
	
	private String getCommAddressOfType(List<CommAddress> commAddresses, CommAddrType type)
	{
		// A null type or a null or empty list gives an empty string without streaming.
		if(type == null || commAddresses == null || commAddresses.isEmpty())
		{
			return "";
		}
		// Takes the value of the first entry whose type equals the requested one. Optional.map
		// turns a null value into an empty Optional, so a match with a null value also yields "".
		return commAddresses.stream()
			.filter(commAddress -> type.equals(commAddress.getType()))
			.findFirst()
			.map(commAddress -> commAddress.getValue())
			.orElse("");
	}
	
	private void initHeaderDataSheet()
	{
		// Resetting the cursor makes the first row index 0 for the header row.
		rowIndex = 0;
		createHeaders();
		addEmptyRow();
		createTitleRow(helper.i18n.getText("HD_QUOTE"));
		fillQuoteData();
		addEmptyRow();
		createTitleRow(helper.i18n.getText("HD_CUSTOMER"));
		// The customer title and the general-data title are stacked with no data row between them.
		createTitleRow(helper.i18n.getText("HD_CUSTOMER_GENERAL"));
		fillCustomerGeneralData();
		createTitleRow(helper.i18n.getText("HD_CUSTOMER_MAIN"));
		fillMainAddress();
		createTitleRow(helper.i18n.getText("HD_CUSTOMER_SHIPPING"));
		fillShippingAddress();
		addEmptyRow();
		createTitleRow(helper.i18n.getText("HD_PERSON_IN_CHARGE"));
		fillPersonInCharge();
		addEmptyRow();
		createTitleRow(helper.i18n.getText("HD_TERMS_CONDITIONS"));
		fillTermsAndConditions();
		
		// Print area arguments are sheet index, first and last column, then first and last row.
		// Columns 0 to 1 are covered. rowIndex is one past the last written row, so the area runs
		// through that following empty row.
		workbook.setPrintArea(workbook.getSheetIndex(sheet), 0, 1, 0, rowIndex);
		sheet.getPrintSetup().setPaperSize(PrintSetup.A4_PAPERSIZE);
	}
}
