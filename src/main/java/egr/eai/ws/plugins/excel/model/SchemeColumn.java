package egr.eai.ws.plugins.excel.model;

import egr.eai.types.UnitOfMeasure;
import egr.eai.ws.plugins.excel.WorkbookStyles;

@SuppressWarnings("UnusedDeclaration")
public enum SchemeColumn implements IColumn {
    LEVEL, COUNTER, DESCRIPTION, TYPE;

    @Override
    public UnitOfMeasure getUnit() {
        return UnitOfMeasure.ZZ;
    }

    @Override
    public int getWidth() {
        // DESCRIPTION is wide; every other column, including any added later, gets the default.
        switch (this) {
            case DESCRIPTION:
                return WorkbookStyles.WIDTH_L;
            default:
                return WorkbookStyles.WIDTH_N;
        }
    }
}
