// Stand-in for the host server's article view item (the server is not available here).
package egr.eai.basket;

import egr.eai.exceptions.DataProcessingException;
import egr.eai.exceptions.DatabaseException;
import egr.eai.types.Money;
import egr.epr.ieee754.Decimal64;

import java.time.LocalDate;

public interface IArticleViewItem extends IBasketViewItem {

    LocalDate getPriceDate() throws InconsistentStateException;

    Decimal64 getQuantity() throws InconsistentStateException;

    Money getPurchasePrice() throws InconsistentStateException, DataProcessingException, DatabaseException;

    Money getSalesPrice() throws InconsistentStateException, DataProcessingException, DatabaseException;

    InactivePositionState getInactivePositionState() throws InconsistentStateException;

    boolean isPseudoArticle() throws InconsistentStateException;

    boolean isNonOrderArticle() throws InconsistentStateException;

    boolean isNonOfferArticle() throws InconsistentStateException;
}
