/*
 * Columns for article rows in the Excel export. Each column reports unit of measure ZZ, and its
 * width is one of the WorkbookStyles width constants chosen by the switch below.
 */
package egr.eai.ws.plugins.excel.model;

import egr.eai.types.UnitOfMeasure;
import egr.eai.ws.plugins.excel.WorkbookStyles;

public enum ArticleColumn implements IColumn {
    POSITION,
    IMAGE,

    // Basket line fields:
    ID,
    TYPE,
    ARTICLE_NO,
    EXTERNAL_REF,
    INTERNAL_NOTES,

    MANUFACTURER_ID,
    MANUFACTURER_NAME,
    OPTIONAL,
    SERIES_ID,
    SERIES_NAME,
    QUANTITY,

    // Order liste:
    ALTERNATIVE,
    VARIANT_CODE,
    // Order:
    NonOrder,
    // Offer:
    NonOffer,

    PseudoArticle,

    // Price fields:
    PRICE_DATE,
    PURCHASE_PRICE,
    PURCHASE_PRICE_CUR,
    SALES_PRICE,
    SALES_PRICE_CUR;

    @Override
    public UnitOfMeasure getUnit() {
        return UnitOfMeasure.ZZ;
    }

    @Override
    public int getWidth() {
        // POSITION and QUANTITY get the small width. IMAGE and the id, type, reference, note,
        // manufacturer, series and variant columns get the medium width. Every other column falls
        // to WIDTH_N, for example OPTIONAL, the order flags and the price fields.
        switch (this) {
        case POSITION:
            return WorkbookStyles.WIDTH_S;
        case QUANTITY:
            return WorkbookStyles.WIDTH_S;

        case IMAGE:
        case ID:
        case TYPE:
        case ARTICLE_NO:
        case EXTERNAL_REF:
        case INTERNAL_NOTES:
        case MANUFACTURER_ID:
        case MANUFACTURER_NAME:
        case SERIES_ID:
        case SERIES_NAME:
        case VARIANT_CODE:
            return WorkbookStyles.WIDTH_M;

        default:
            return WorkbookStyles.WIDTH_N;
        }
    }
}
