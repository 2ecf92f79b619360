// Stand-in for the host server's basket (the server is not available here): the item tree of the
// project file, its pricing procedure and the results of the host's pricing, and one view.
package egr.eai.basket;

import egr.eai.basket.pricing.Calculation;
import egr.eai.basket.pricing.PricingProcedure;
import egr.eai.basket.tax.TaxConfiguration;
import egr.eai.exceptions.NameNotFoundException;
import egr.generic.DispRef;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class Basket implements IBasket, IBasketConfig {

    public Currency currency;
    public String taxScheme;
    public PricingProcedure pricingProcedure;
    public UUID viewId = UUID.randomUUID();
    public FolderItem topFolder;

    private final Map<BItemId, BasketItem> items = new HashMap<>();
    private final ArticleTextManager articleTextManager = new ArticleTextManager();
    private BasketView view;

    /**
     * Sets fathers, resolves image paths against the project file's folder and builds the view.
     */
    public void link(Path folder) {
        link(topFolder, null, folder);
        view = new BasketView(viewId, this);
    }

    private void link(BasketItem item, BasketItem father, Path folder) {
        item.father = father;
        item.basket = this;
        items.put(item.getItemId(), item);
        // Copies in a temporary basket (no folder) keep the image path of their original.
        if (folder != null && item instanceof ArticleItem article && article.image != null) {
            article.imagePath = folder.resolve(article.image).toAbsolutePath().normalize();
        }
        item.children.forEach(child -> link(child, item, folder));
    }

    /**
     * A basket with this one's currency, tax scheme and pricing procedure over other items.
     */
    public Basket copyWith(FolderItem topFolder, UUID viewId) {
        Basket basket = new Basket();
        basket.currency = currency;
        basket.taxScheme = taxScheme;
        basket.pricingProcedure = pricingProcedure;
        basket.viewId = viewId;
        basket.topFolder = topFolder;
        basket.link(null);
        return basket;
    }

    @Override
    public BItemId getTopFolderId() {
        return topFolder.getItemId();
    }

    @Override
    public BasketItem getItem(BItemId id) throws UnknownItemIdException {
        BasketItem item = items.get(id);
        if (item == null) {
            throw new UnknownItemIdException("Unknown basket item " + id);
        }
        return item;
    }

    @Override
    public Optional<BasketView> getView(UUID viewId) {
        return viewId == null || viewId.equals(view.getViewId()) ? Optional.of(view) : Optional.empty();
    }

    @Override
    public PricingProcedure getPricingProcedure() {
        return pricingProcedure;
    }

    @Override
    public ArticleTextManager getArticleTextManager() {
        return articleTextManager;
    }

    @Override
    public TaxConfiguration getTaxConfiguration() {
        return new TaxConfiguration(() -> taxScheme);
    }

    @Override
    public DispRef<Calculation> initCalculation(BItemId id, String ppName, boolean pseudoAsActive)
            throws UnknownItemIdException, NameNotFoundException {
        BasketItem item = getItem(id);
        if (pricingProcedure == null) {
            return null;
        }
        if (!pricingProcedure.name.equals(ppName)) {
            throw new NameNotFoundException("Unknown pricing procedure " + ppName);
        }
        Calculation calculation = calculate(item, pseudoAsActive);
        return calculation != null ? new DispRef<>(calculation) : null;
    }

    /**
     * An article's own results (inactive unless it is active, or a pseudo article taken as
     * active); a folder's sum of the active articles beneath it, parts of sets left to their set.
     */
    Calculation calculate(BasketItem item, boolean pseudoAsActive) {
        if (pricingProcedure == null) {
            return null;
        }
        if (item instanceof ArticleItem article) {
            boolean active = article.isActive() || (pseudoAsActive && article.pseudo);
            return Calculation.ofArticle(pricingProcedure, currency, article.lines, article.quantity, !active);
        }
        if (item instanceof FolderItem) {
            List<Calculation> parts = new ArrayList<>();
            collectActiveArticles(item, parts);
            return Calculation.sum(pricingProcedure, currency, parts);
        }
        return null;
    }

    private void collectActiveArticles(BasketItem folder, List<Calculation> parts) {
        for (BasketItem child : folder.children) {
            if (child instanceof FolderItem) {
                collectActiveArticles(child, parts);
            } else if (child instanceof ArticleItem article && article.isActive()) {
                parts.add(calculate(article, false));
            }
        }
    }
}
