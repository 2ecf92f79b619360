// Stand-in for the host server's basket configuration (the server is not available here).
package egr.eai.basket;

import egr.eai.basket.tax.TaxConfiguration;

public interface IBasketConfig {

    TaxConfiguration getTaxConfiguration();
}
