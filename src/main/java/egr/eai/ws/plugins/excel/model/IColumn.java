/*
 * Column contract used by CellValue: the header name, the unit shown in the header, and the width.
 */
package egr.eai.ws.plugins.excel.model;

import egr.eai.types.UnitOfMeasure;

public interface IColumn {

    String name();
    
    UnitOfMeasure getUnit();
    
    int getWidth();
    
}
