/*
 * Turns the items of a basket view into a flat list of BaseExportArticle for export. build creates
 * an instance that resolves the view, the selected ids from the export request, and an optional
 * root proxy id from the "reporter" app data. buildList then walks the tree from the top folder
 * depth-first into articleListBuilder, filters the items, and maps each kept item to one article.
 * An item is kept when it has a father, so the top folder itself is dropped. It must also not be
 * the root proxy, must lie below the root proxy when one is set, and must match the selection when
 * one is given.
 */
package egr.eai.ws.plugins.excel;

import egr.eai.basket.BItemId;
import egr.eai.basket.IBasketItem;
import egr.eai.basket.IBasketView;
import egr.eai.basket.IBasketViewItem;
import egr.eai.basket.InconsistentStateException;
import egr.eai.basket.UnknownItemIdException;
import egr.eai.exceptions.FeatureNotEnabledException;
import egr.eai.util.xml.AppDataAccess;
import egr.eai.ws.plugins.commons.exceptions.ViewNotFoundException;
import egr.eai.ws.plugins.commons.exports.model.BaseExportArticle;

import java.text.ParseException;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

public class ManufacturerArticleList {
	private final WorkbookHelper helper;
	private final IBasketView view;
	private final Set<UUID> selectedItems;
	private final boolean matchBasketItemIds;
	private final BItemId rootProxyId;
	
	/**
	 * Filled by collectItems. A Stream.Builder can be built only once, so buildList assigns a
	 * fresh one on each call.
	 */
	private Stream.Builder<IBasketViewItem> articleListBuilder;
	
	private ManufacturerArticleList(WorkbookHelper helper)
			throws ViewNotFoundException {
		this.helper = helper;
		view = helper.getView().orElseThrow(
				() -> new ViewNotFoundException("View not found!"));
		// A null item list becomes an empty set, which isSelectedItem treats as "select
		// everything".
		selectedItems = Optional.ofNullable(helper.exportRequest.items)
				.map(items -> new HashSet<>(items)).orElse(new HashSet<>());
		// A null flag counts as false, so view item ids are matched.
		matchBasketItemIds = Boolean.TRUE.equals(helper.exportRequest.matchBasketItemIds);
		rootProxyId = getRootProxyId();
	}
	
	public static List<BaseExportArticle> build(WorkbookHelper helper)
			throws ViewNotFoundException, InconsistentStateException {
		var builder = new ManufacturerArticleList(helper);
		return builder.buildList();
	}
	
	private List<BaseExportArticle> buildList() throws InconsistentStateException {
		articleListBuilder = Stream.builder();
		var root = getRootItem();
		// Pre-order traversal, so each parent comes before its children in the result.
		collectItems(root);
		return articleListBuilder.build()
			.filter(item -> item.getFather() != null && !isRootProxy(item) && isSelectedItem(item))
			.flatMap(this::mapToArticles)
			.collect(Collectors.toList());
	}
	
	private void collectItems(IBasketViewItem item) {
		articleListBuilder.add(item);
		List<? extends IBasketViewItem> children = item.getChildren();
		for(IBasketViewItem child : children) {
			collectItems(child);
		}
	}
	
	private Stream<BaseExportArticle> mapToArticles(IBasketViewItem item) {
		var subListBuilder = Stream.<BaseExportArticle>builder();
		BaseExportArticle article = createArticle(item, false);
		subListBuilder.add(article);
		return subListBuilder.build();
	}
	
	private BaseExportArticle createArticle(IBasketViewItem item, boolean isSubTotal) {
		try {
			return new BaseExportArticle(item, helper, isSubTotal);
		} catch (InconsistentStateException | FeatureNotEnabledException e) {
			// Checked exceptions are wrapped because this runs inside flatMap; they leave build as
			// an unchecked RuntimeException.
			throw new RuntimeException(e);
		}
	}
	
	private IBasketViewItem getRootItem() throws InconsistentStateException {
		try
		{
			return view.getItem(view.getTopFolderId());
		}
		catch(UnknownItemIdException ex)
		{
			// An unknown top folder id is reported as an inconsistent state rather than as an
			// unknown id.
			throw new InconsistentStateException(ex, "failed to get top folder view item");
		}
	}
	
	private boolean isSelectedItem(IBasketViewItem item) {
		if(!includedInRoot(item)) {
			return false;
		}
		if(selectedItems.isEmpty()) {
			return true;
		}
		// In this mode an item is kept if any of its underlying basket item ids is selected;
		// otherwise the view item's own id must be selected.
		if(matchBasketItemIds) {
			return item.getBasketItemIds().stream()
				.anyMatch(basketItem -> selectedItems.contains(basketItem.getId()));
		}
		else {
			return selectedItems.contains(item.getItemId().getId());
		}
	}
	
	private boolean includedInRoot(IBasketViewItem item) {
		if(rootProxyId == null) {
			return true;
		}
		
		IBasketItem bItem;
		try {
			bItem = item.getBasketItem();
		}
		catch(InconsistentStateException ex) {
			// Items whose basket item cannot be resolved are excluded whenever a root proxy is
			// set.
			return false;
		}
		if(bItem == null) {
			return false;
		}
		
		IBasketItem father = bItem.getFather();
		// Walks the ancestors starting at the direct father, so the proxy item itself never
		// matches here.
		while(father != null) {
			if(rootProxyId.equals(father.getItemId())) {
				return true;
			}
			father = father.getFather();
		}
		return false;
	}
	
	private boolean isRootProxy(IBasketViewItem item) {
		if(rootProxyId == null) {
			return false;
		}
		
		IBasketItem bItem;
		try {
			bItem = item.getBasketItem();
		}
		catch(InconsistentStateException ex) {
			return false;
		}
		if(bItem == null) {
			return false;
		}
		return rootProxyId.equals(bItem.getItemId());
	}
	
	private BItemId getRootProxyId() {
		try {
			Element projEl = helper.projectData
					.getAppData("reporter", true);
			AppDataAccess ada = new AppDataAccess();
			String proxyIdString = ada.get(projEl, "rootProxyId");
			// A missing or blank value means no proxy restriction, so includedInRoot accepts every
			// item.
			if(StringUtils.isBlank(proxyIdString)) {
				return null;
			}
			return BItemId.fromString(proxyIdString);
		}
		catch(IllegalArgumentException | ParseException ex) {
			return null;
		}
	}
}
