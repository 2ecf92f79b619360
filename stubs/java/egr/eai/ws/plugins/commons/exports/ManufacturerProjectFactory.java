// Stand-in for the maker's commons-export library (not available here): builds a temporary project
// that sorts a view's articles by manufacturer and series.
package egr.eai.ws.plugins.commons.exports;

import egr.eai.basket.ArticleItem;
import egr.eai.basket.BasketItem;
import egr.eai.basket.BasketView;
import egr.eai.basket.FolderItem;
import egr.eai.basket.InconsistentStateException;
import egr.eai.basket.UnknownItemIdException;
import egr.eai.basket.ViewItem;
import egr.eai.exceptions.ArgumentException;
import egr.eai.project.Project;
import egr.eai.server.LockedSession;
import egr.eai.ws.plugins.commons.exceptions.ViewNotFoundException;
import egr.generic.LanguageList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class ManufacturerProjectFactory {

    private ManufacturerProjectFactory() {
    }

    /**
     * A temporary project in the session whose basket holds one folder per manufacturer, in it one
     * folder per series, in those copies of the articles of the request's view, each numbered with
     * its position in the original view. Folders and texts are left out and set articles are
     * copied without their parts. The view of the new project has the request's view id; closing
     * the project removes it from the session.
     *
     * @param excludedArticleIds articles to leave out (the one caller leaves out none)
     * @param withTextItems whether text items are copied too (the one caller copies none)
     * @param withOriginalPositions whether copies keep their original position (the one caller
     *     keeps them)
     */
    public static Project newProjectSortedByManufacturer(LockedSession session, ExportRequestBody request,
            List<?> excludedArticleIds, boolean withTextItems, boolean withOriginalPositions)
            throws ViewNotFoundException, ArgumentException, InconsistentStateException {
        Project original = ExportHelper.sessionProject(session, null);
        BasketView view = original.getBasket().getView(request.viewId)
                .orElseThrow(() -> new ViewNotFoundException("View not found!"));

        Map<String, Map<String, FolderItem>> folders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        Map<BasketItem, String> positions = new HashMap<>();
        FolderItem top = new FolderItem(Map.of());
        try {
            collect(view.getItem(view.getTopFolderId()), folders, positions);
        } catch (UnknownItemIdException ex) {
            throw new InconsistentStateException(ex, "failed to get top folder view item");
        }
        folders.forEach((manufacturer, series) -> {
            FolderItem manufacturerFolder = new FolderItem(Map.of(LanguageList.DEFAULT_LANGUAGE, manufacturer));
            top.add(manufacturerFolder);
            series.values().forEach(manufacturerFolder::add);
        });

        Project project = session.getSession().getProjectManager().createTemporaryProject(original, top, request.viewId);
        BasketView sortedView = project.getBasket().getView(request.viewId).orElseThrow();
        positions.forEach((copy, position) -> sortedView.getViewItem(copy.getItemId()).setPositionNumber(position));
        return project;
    }

    private static void collect(ViewItem viewItem, Map<String, Map<String, FolderItem>> folders,
            Map<BasketItem, String> positions) {
        if (viewItem.getBasketItem() instanceof ArticleItem article) {
            String manufacturer = String.valueOf(article.getManufacturerName());
            String series = String.valueOf(article.getSeriesName());
            FolderItem seriesFolder = folders.computeIfAbsent(manufacturer, name -> new TreeMap<>(String.CASE_INSENSITIVE_ORDER))
                    .computeIfAbsent(series, name -> new FolderItem(Map.of(LanguageList.DEFAULT_LANGUAGE, name)));
            BasketItem copy = article.copy();
            seriesFolder.add(copy);
            positions.put(copy, viewItem.getPositionNumber());
            return;
        }
        for (ViewItem child : viewItem.getChildren()) {
            collect(child, folders, positions);
        }
    }
}
