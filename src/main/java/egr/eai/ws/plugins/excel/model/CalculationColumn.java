package egr.eai.ws.plugins.excel.model;

import egr.eai.types.UnitOfMeasure;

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
        // DESCRIPTION gets the wide width; Amount and Value share the default.
        switch (this) {
        case DESCRIPTION:
            return 12800;
        default:
            return 3840;
        }
    }
}
