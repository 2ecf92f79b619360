package egr.eai.ws.plugins.excel.model;

import egr.eai.types.UnitOfMeasure;

@SuppressWarnings("UnusedDeclaration")
public enum SchemeColumn implements IColumn {
    LEVEL, COUNTER, DESCRIPTION, TYPE;

    @Override
    public UnitOfMeasure getUnit() {
        return UnitOfMeasure.ZZ;
    }

    @Override
    public int getWidth() {
        // DESCRIPTION is 12800 wide; every other column, including any added later, gets 3840.
        switch (this) {
            case DESCRIPTION:
                return 12800;
            default:
                return 3840;
        }
    }
}
