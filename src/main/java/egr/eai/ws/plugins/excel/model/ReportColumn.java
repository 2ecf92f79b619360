package egr.eai.ws.plugins.excel.model;

import egr.eai.types.UnitOfMeasure;

/**
 * Fixed columns of the report sheet. All use unit ZZ, so their headers are translated without a
 * unit.
 */
public enum ReportColumn implements IColumn {
    POS, THUMBNAIL, DESCRIPTION, QTY, UNIT, TOTAL;

    @Override
    public UnitOfMeasure getUnit() {
        return UnitOfMeasure.ZZ;
    }

    @Override
    public int getWidth() {
        int width;
        // Only POS, DESCRIPTION and QTY differ from the 3840 default.
        switch(this) {
            case POS: 
                width = 2560;
                break;
            case DESCRIPTION:
                width = 6400;
                break;
            case QTY:
                width = 1280;
                break;
            default:
                width = 3840;
        }
        return width;
    }
    
}
