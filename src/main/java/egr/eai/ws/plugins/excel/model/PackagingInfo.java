/*
 * Holds an article's packaging measures and derives totals for an ordered quantity, where each
 * total is the single measure times the quantity. Every constructor first resets all fields to
 * Quantity.INVALID, -1 counts and zero quantity, then copies what it gets and calls setQuantity,
 * which in turn calls calculateTotal. Totals therefore exist only for measures set before that
 * call.
 */
package egr.eai.ws.plugins.excel.model;

import egr.eai.product.IArticlePackagingInfo;
import egr.eai.types.Quantity;
import egr.epr.ieee754.Decimal64;

import java.math.BigDecimal;

public class PackagingInfo implements IArticlePackagingInfo {
    
    /**
     * Keeps the reset state: every measure INVALID, both counts -1 and quantity zero.
     */
    public static final PackagingInfo INVALID = new PackagingInfo();

    private Quantity width;
    private Quantity height;
    private Quantity depth;
    private Quantity volume;
    private Quantity tareWeight;
    private Quantity netWeight;
    private Quantity totalVolume;
    private Quantity totalTareWeight;
    private Quantity totalNetWeight;
    private int itemsPerPackUnit;
    private int packUnitsPerArticle;
    private BigDecimal quantity;

    private PackagingInfo() {
        reset();
    }

    /**
     * Copies the dimensions, single weights, volume and both counts from the source; the totals
     * come from setQuantity.
     */
    public PackagingInfo(IArticlePackagingInfo packInfo, BigDecimal quantity) {
        reset();
        width = packInfo.getWidth();
        height = packInfo.getHeight();
        depth = packInfo.getDepth();
        volume = packInfo.getVolume();
        tareWeight = packInfo.getTareWeight();
        netWeight = packInfo.getNetWeight();
        itemsPerPackUnit = packInfo.getItemsPerPackUnit();
        packUnitsPerArticle = packInfo.getPackUnitsPerArticle();
        setQuantity(quantity);
    }
    
    /**
     * Sets only volume and the two weights, replacing null with INVALID; dimensions stay INVALID
     * and both counts stay -1.
     */
    public PackagingInfo(Quantity volume, Quantity tareWeight, Quantity netWeight, BigDecimal quantity) {
        reset();
        this.volume = validate(volume);
        this.tareWeight = validate(tareWeight);
        this.netWeight = validate(netWeight);
        setQuantity(quantity);
    }

    @Override
    public Quantity getDepth() {
        return depth;
    }

    @Override
    public Quantity getHeight() {
        return height;
    }

    @Override
    public int getItemsPerPackUnit() {
        return itemsPerPackUnit;
    }

    @Override
    public Quantity getNetWeight() {
        return netWeight;
    }

    @Override
    public int getPackUnitsPerArticle() {
        return packUnitsPerArticle;
    }

    @Override
    public Quantity getTareWeight() {
        return tareWeight;
    }

    public Quantity getTotalNetWeight() {
        return totalNetWeight;
    }

    public Quantity getTotalTareWeight() {
        return totalTareWeight;
    }
    
    public Quantity getTotalVolume() {
        return totalVolume;
    }
    
    @Override
    public Quantity getVolume() {
        return volume;
    }

    @Override
    public Quantity getWidth() {
        return width;
    }

    /**
     * Only measures that are valid and not null get a total, for example volume 2 and quantity 3
     * give total volume 6. The others keep their INVALID total.
     */
    private void calculateTotal() {
        final Decimal64 qty = Decimal64.valueOf(quantity);
        if (volume.isValid() && !volume.isNull()) {
            totalVolume = volume.multiply(qty);
        }
        if (tareWeight.isValid() && !tareWeight.isNull()) {
            totalTareWeight = tareWeight.multiply(qty);
        }
        if (netWeight.isValid() && !netWeight.isNull()) {
            totalNetWeight = netWeight.multiply(qty);
        }
    }
    
    /**
     * A null or zero quantity leaves the reset zero in place, and calculateTotal still runs with
     * that quantity.
     */
    private void setQuantity(BigDecimal quantity) {
        if (quantity != null && !BigDecimal.ZERO.equals(quantity)) {
            this.quantity = quantity;
        }
        calculateTotal();
    }
    
    private void reset() {
        width = Quantity.INVALID;
        height = Quantity.INVALID;
        depth = Quantity.INVALID;
        volume = Quantity.INVALID;
        tareWeight = Quantity.INVALID;
        netWeight = Quantity.INVALID;
        totalVolume = Quantity.INVALID;
        totalTareWeight = Quantity.INVALID;
        totalNetWeight = Quantity.INVALID;
        itemsPerPackUnit = -1;
        packUnitsPerArticle = -1;
        quantity = BigDecimal.ZERO;
    }

    private Quantity validate(Quantity quantity) {
        return quantity == null ? Quantity.INVALID : quantity;
    }
}
