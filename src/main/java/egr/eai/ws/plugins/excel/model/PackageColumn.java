/*
 * Lists the packaging columns of the export. Each column reports the unit of measure its header
 * shows, and all of them use the shared WIDTH_N width.
 */
package egr.eai.ws.plugins.excel.model;

import egr.eai.types.UnitOfMeasure;
import egr.eai.ws.plugins.commons.exports.CommonSettings;
import egr.eai.ws.plugins.excel.WorkbookStyles;

import java.util.Arrays;
import java.util.List;

/**
 * Packaging columns of the export. All of them share the default width.
 */
public enum PackageColumn implements IColumn {
    PACK_INFO, WIDTH, HEIGHT, DEPTH, VOLUME, TARE_WEIGHT, NET_WEIGHT, TOTAL_VOLUME, TOTAL_TARE_WEIGHT, TOTAL_NET_WEIGHT, ITEMS_PER_PACKUNIT, PACKUNITS_PER_ARTICLE;
    
    /**
     * Returns every column except PACK_INFO, in declaration order.
     */
    public static List<PackageColumn> getPackagingInfoColumns() {
        return Arrays.asList(
                WIDTH, HEIGHT, DEPTH, VOLUME, 
                TARE_WEIGHT, NET_WEIGHT, 
                TOTAL_VOLUME, TOTAL_TARE_WEIGHT, TOTAL_NET_WEIGHT,
                ITEMS_PER_PACKUNIT, PACKUNITS_PER_ARTICLE
        );
    }

    /**
     * Length, volume and weight columns take their default units from CommonSettings. PACK_INFO
     * and the two count columns get ZZ, which CellValue.toHeader treats as no unit.
     */
    @Override
    public UnitOfMeasure getUnit() {
        UnitOfMeasure measure;
        switch (this) {
            case WIDTH:
            case HEIGHT:
            case DEPTH:
                measure = CommonSettings.DEFAULT_LENGTH_UNIT;
                break;
            case VOLUME:
            case TOTAL_VOLUME:
                measure = CommonSettings.DEFAULT_VOLUME_UNIT;
                break;
            case TARE_WEIGHT:
            case NET_WEIGHT:
            case TOTAL_TARE_WEIGHT:
            case TOTAL_NET_WEIGHT:
                measure = CommonSettings.DEFAULT_WEIGHT_UNIT;
                break;
            default:
                measure = UnitOfMeasure.ZZ;
        }
        return measure;
    }

    @Override
    public int getWidth() {
        return WorkbookStyles.WIDTH_N;
    }
}
