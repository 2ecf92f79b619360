/*
 * Basic report columns: none of them carries a unit, and POS, DESCRIPTION and QTY get their own
 * widths.
 */
package egr.eai.ws.plugins.excel.model;

import egr.eai.types.UnitOfMeasure;
import egr.eai.ws.plugins.excel.WorkbookStyles;

public enum ReportColumn implements IColumn {
    POS, THUMBNAIL, DESCRIPTION, QTY, UNIT, TOTAL;

    /**
     * ZZ means no unit, so CellValue.toHeader uses the plain translated column name.
     */
    @Override
    public UnitOfMeasure getUnit() {
        return UnitOfMeasure.ZZ;
    }

    @Override
    public int getWidth() {
        int width;
        // Only POS, DESCRIPTION and QTY differ from the default width.
        switch(this) {
            case POS: 
                width = WorkbookStyles.WIDTH_S;
                break;
            case DESCRIPTION:
                width = WorkbookStyles.WIDTH_M;
                break;
            case QTY:
                width = WorkbookStyles.WIDTH_XS;
                break;
            default:
                width = WorkbookStyles.WIDTH_N;
        }
        return width;
    }
    
}
