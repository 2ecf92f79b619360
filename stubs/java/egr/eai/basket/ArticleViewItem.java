// Stand-in for the host server's article view item (the server is not available here).
package egr.eai.basket;

import egr.eai.types.Money;
import egr.epr.ieee754.Decimal64;

import java.math.BigDecimal;
import java.time.LocalDate;

public class ArticleViewItem extends ViewItem implements IArticleViewItem {

    ArticleViewItem(BasketItem item, ViewItem father, String positionNumber) {
        super(item, father, positionNumber);
    }

    private ArticleItem article() {
        return (ArticleItem) item;
    }

    private Money money(BigDecimal value) {
        return new Money(Decimal64.valueOf(value), item.basket.currency);
    }

    @Override
    public LocalDate getPriceDate() {
        return article().priceDate;
    }

    @Override
    public Decimal64 getQuantity() {
        return article().getQuantity();
    }

    @Override
    public Money getPurchasePrice() {
        return money(article().purchasePrice);
    }

    @Override
    public Money getSalesPrice() {
        return money(article().salesPrice);
    }

    @Override
    public InactivePositionState getInactivePositionState() {
        return article().inactive;
    }

    @Override
    public boolean isPseudoArticle() {
        return article().pseudo;
    }

    @Override
    public boolean isNonOrderArticle() {
        return article().nonOrder;
    }

    @Override
    public boolean isNonOfferArticle() {
        return article().nonOffer;
    }
}
