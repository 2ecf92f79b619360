/*
 * Holds the pricing tag names as string constants; the private constructor keeps the class from
 * being instantiated.
 */
package egr.eai.ws.plugins.excel.model;

public class PricingTags {
    
    private PricingTags() {
        
    }
    
    public static final String DISCOUNT = "DISCOUNT";
    public static final String FINAL_VALUE = "FINAL_VALUE";
    public static final String GROSS_PURCHASE_PRICE = "GROSS_PURCHASE_PRICE";
    public static final String GROSS_SALES_PRICE = "GROSS_SALES_PRICE";
    public static final String ITEM_NET_VALUE = "ITEM_NET_VALUE";
    public static final String NET_VALUE = "NET_VALUE";
    
}
