/*
 * Builds the flat list of export rows from a basket view, filling itself during construction. It
 * walks the view tree depth-first from the top folder and records each item. It also maps each
 * non-empty, selected folder to the id of its last descendant. The recorded non-root, selected
 * items, folders included, then become rows in walk order. Each row is followed by subtotal rows
 * for every folder that ends at that item, innermost folder first. Selection comes from the export
 * request, either by view item id or by basket item ids.
 */
package egr.eai.ws.plugins.excel;

import egr.eai.basket.IBasketView;
import egr.eai.basket.IBasketViewItem;
import egr.eai.basket.IFolderViewItem;
import egr.eai.basket.InconsistentStateException;
import egr.eai.basket.UnknownItemIdException;
import egr.eai.basket.VItemId;
import egr.eai.ws.plugins.commons.exceptions.ViewNotFoundException;
import egr.eai.ws.plugins.excel.model.RowItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ArticleList extends ArrayList<RowItem> {

    private final WorkbookHelper helper;
    private final IBasketView view;
    private final Set<UUID> selectedItems;
    private final boolean matchBasketItemIds;
    private final Stream.Builder<IBasketViewItem> articleListBuilder;
    /**
     * Maps a last descendant's item id to the subtotal rows of the folders it closes, in the order
     * those folders finish their walk.
     */
    private final HashMap<VItemId, List<RowItem>> lastItemSubTotalsTable;

    public ArticleList(WorkbookHelper helper) throws ViewNotFoundException, InconsistentStateException {
        this.helper = helper;
        // An absent view fails construction with ViewNotFoundException.
        this.view = helper.getView().orElseThrow(() -> new ViewNotFoundException("View not found!"));
        // A null item list becomes an empty set, which isSelectedItem treats as selecting
        // everything.
        this.selectedItems = Optional.ofNullable(helper.exportRequest.items)
                .map(items -> new HashSet<>(items))
                .orElse(new HashSet<>());
        // A null flag counts as false, so matching uses the view item id.
        this.matchBasketItemIds = Boolean.TRUE.equals(helper.exportRequest.matchBasketItemIds);
        this.articleListBuilder = Stream.builder();
        this.lastItemSubTotalsTable = new HashMap<>();

        // Must run last, after the builder and subtotal table exist, because buildList fills both.
        buildList();
    }

    /**
     * collectItems must finish before the stream is collected, because mapToArticles reads the
     * subtotal table that the walk fills; the stream is lazy, so nothing is mapped until collect.
     */
    private void buildList() throws InconsistentStateException {
        // A top folder id unknown to the view is rethrown as InconsistentStateException.
        IBasketViewItem root = getRootItem(); //get the root item

        //collect all items and sub total folders
        collectItems(root);

        //collected all articles and use items
        List<RowItem> articleList = articleListBuilder
                .build()
                .filter(item -> item.getFather() != null)
                .filter(item -> isSelectedItem(item))
                .flatMap(this::mapToArticles)
                .collect(Collectors.toList());

        //add collected article items to this instance
        addAll(articleList);
    }

    private IBasketViewItem getRootItem() throws InconsistentStateException {
        try {
            return view.getItem(view.getTopFolderId());
        } catch (UnknownItemIdException ex) {
            throw new InconsistentStateException(ex, "failed to get top folder view item");
        }
    }

    /**
     * Adds the item in pre-order and returns the last item of its subtree, or the item itself when
     * it has no children. Example: root, then folder F1, then folder F2, then article A. F2
     * returns A, so F2 is recorded under A, and then F1 is recorded under A. An empty folder
     * returns itself, so the id comparison is equal and no subtotal is recorded for it.
     */
    private IBasketViewItem collectItems(IBasketViewItem item) {
        articleListBuilder.add(item);
        List<? extends IBasketViewItem> children = item.getChildren();
        IBasketViewItem lastChild = item;
        for (IBasketViewItem child : children) {
            lastChild = collectItems(child);
            if (child instanceof IFolderViewItem && child.getItemId().compareTo(lastChild.getItemId()) != 0) {
                //this is the last item of the folder
                collectLastItemFolder(lastChild.getItemId(), (IFolderViewItem) child);
            }
        }
        return lastChild;
    }

    private void collectLastItemFolder(VItemId lastItemId, IFolderViewItem folder) {
        if (!isSelectedItem(folder)) {
            return;
        }
        // The put stores the default list on the first hit, so later folders ending at the same
        // item append to that same list.
        List<RowItem> folders = lastItemSubTotalsTable.getOrDefault(lastItemId, new ArrayList<>());
        lastItemSubTotalsTable.put(lastItemId, folders);
        folders.add(createRowItem(folder, true));
    }

    /**
     * Emits the item's own row first, then any subtotal rows recorded for its id. An item without
     * subtotals yields just one row.
     */
    private Stream<RowItem> mapToArticles(IBasketViewItem item) {
        Stream.Builder<RowItem> subListBuilder = Stream.builder();
        List<RowItem> subTotals = lastItemSubTotalsTable.getOrDefault(item.getItemId(), Collections.emptyList());
        RowItem article = createRowItem(item, false);

        //add article and sub total to the returned stream
        subListBuilder.add(article);
        subTotals.forEach(subListBuilder);

        return subListBuilder.build();
    }

    /**
     * An empty selection selects all items. With matchBasketItemIds, an item matches when any of
     * its basket item ids is selected. Otherwise its own view item id must be selected.
     */
    private boolean isSelectedItem(IBasketViewItem item) {
        if (selectedItems.isEmpty()) {
            return true;
        }
        if (matchBasketItemIds) {
            return item.getBasketItemIds().stream()
                    .anyMatch(basketItem -> selectedItems.contains(basketItem.getId()));
        } else {
            return selectedItems.contains(item.getItemId().getId());
        }
    }

    /**
     * The checked exception is wrapped as unchecked because this method is called from stream
     * lambdas and the forEach walk.
     */
    private RowItem createRowItem(IBasketViewItem item, boolean isTotal) {
        try {
            return new RowItem(item, helper, isTotal);
        } catch (InconsistentStateException ex) {
            throw new RuntimeException(ex);
        }
    }
}
