/*
 * Columns of the calculation sheet: each reports unit ZZ, DESCRIPTION gets the large width, and
 * Amount and Value fall to WIDTH_N.
 */
package egr.eai.ws.plugins.excel.model;

import egr.eai.types.UnitOfMeasure;
import egr.eai.ws.plugins.excel.WorkbookStyles;

public enum CalculationColumn implements IColumn {
    DESCRIPTION,
    Amount,
    Value;

    @Override
    public UnitOfMeasure getUnit() {
        return UnitOfMeasure.ZZ;
    }

    @Override
    public int getWidth() {
        switch (this) {
        case DESCRIPTION:
            return WorkbookStyles.WIDTH_L;
        default:
            return WorkbookStyles.WIDTH_N;
        }
    }
}
