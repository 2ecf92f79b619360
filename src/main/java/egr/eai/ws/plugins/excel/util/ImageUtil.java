/*
 * Answers both image switches from the workbook helper's excludeImages flag, so that one setting
 * turns off article images and image columns together.
 */
package egr.eai.ws.plugins.excel.util;

import egr.eai.ws.plugins.commons.exceptions.ViewNotFoundException;
import egr.eai.ws.plugins.commons.exports.utils.AbstractImageUtil;
import egr.eai.ws.plugins.excel.WorkbookHelper;

public class ImageUtil extends AbstractImageUtil {
    public ImageUtil(WorkbookHelper helper) throws ViewNotFoundException {
        super(helper);
    }

    @Override
    public boolean articleImageDisabled() {
        return getHelper().excludeImages;
    }

    @Override
    public boolean imageColumnsDisabled() {
        return getHelper().excludeImages;
    }

    private WorkbookHelper getHelper() {
        // The cast holds because the constructor only accepts a WorkbookHelper to pass to the
        // superclass.
        return (WorkbookHelper) helper;
    }
}
