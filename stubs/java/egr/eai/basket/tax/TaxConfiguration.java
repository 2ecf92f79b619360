// Stand-in for the host server's tax configuration (the server is not available here).
package egr.eai.basket.tax;

public class TaxConfiguration {

    private final ITaxScheme currentTaxScheme;

    public TaxConfiguration(ITaxScheme currentTaxScheme) {
        this.currentTaxScheme = currentTaxScheme;
    }

    public ITaxScheme getCurrentTaxScheme() {
        return currentTaxScheme;
    }
}
