/*
 * JSON body that the export routes parse. It adds sheet start positions, an optional output
 * filename, and flags and lists that hide or show parts of the export; the three lists start
 * empty, so omitted keys do not leave them null.
 */
package egr.eai.ws.plugins.excel.http;

import egr.eai.ws.plugins.commons.exports.ExportRequestBody;

import java.util.Collections;
import java.util.List;

public class ExportRequest extends ExportRequestBody {
	public SheetSettings sheetSettings;
	public String filename;
	
	public boolean hideMargins;
	public boolean hideTaxes;
	public boolean hideDiscounts;
	
	public boolean hideHeaderDiscounts;
	public boolean hidePurchaseDiscounts;
	public boolean hideSalesDiscounts;
	public boolean hideFinalTotal;
	
	public boolean showVariantText;

	public List<String> hideLineTags = Collections.emptyList();
	
	public List<String> hideConditionTypes = Collections.emptyList();
	public List<String> hideAccessMethods = Collections.emptyList();
}
