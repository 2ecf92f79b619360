// Stand-in for the maker's commons-export library (not available here): what an export reads from
// the session, its project and the request.
package egr.eai.ws.plugins.commons.exports;

import egr.eai.basket.ArticleTextManager;
import egr.eai.basket.IBasket;
import egr.eai.basket.IBasketView;
import egr.eai.basket.pricing.IDocumentCalculation;
import egr.eai.basket.pricing.PricingProcedure;
import egr.eai.exceptions.ArgumentException;
import egr.eai.project.IProject;
import egr.eai.project.IProjectSettings;
import egr.eai.project.Project;
import egr.eai.project.ProjectManager;
import egr.eai.server.IHttpExchange;
import egr.eai.server.ISessionContext;
import egr.eai.server.LockedSession;
import egr.eai.ws.plugins.commons.exports.utils.AbstractImageUtil;
import egr.generic.LanguageList;
import egr.generic.ObjectKey;

import java.util.Locale;
import java.util.Optional;

public abstract class ExportHelper {

    public final ExportPlugin plugin;
    public final LockedSession lockedSession;
    public final ExportRequestBody exportRequest;
    public final ErrorCollector supErrHandler = new ErrorCollector();

    public Locale locale;
    public Locale sessionLocale;
    public LanguageList sessionLanguage;
    public final LanguageList productDataLanguages;

    public final IProject project;
    public final IProjectSettings projectData;
    public final IBasket basket;
    public final ArticleTextManager articleTextManager;
    /**
     * The name of the basket's pricing procedure; null without one.
     */
    public final String ppName;

    /**
     * Works on the project of the key, else of the session context, else the current project.
     */
    public ExportHelper(ExportPlugin plugin, IHttpExchange exchange, LockedSession lockedSession,
            ExportRequestBody request, ObjectKey projectKey) throws ArgumentException {
        this.plugin = plugin;
        this.lockedSession = lockedSession;
        this.exportRequest = request;

        project = sessionProject(lockedSession, projectKey);
        projectData = project.getProjectSettings();
        basket = project.getBasket();
        articleTextManager = basket.getArticleTextManager();
        PricingProcedure procedure = basket.getPricingProcedure();
        ppName = procedure != null ? procedure.getName() : null;

        String language = lockedSession.getSession().getLanguage();
        locale = Locale.of(language);
        sessionLocale = locale;
        sessionLanguage = new LanguageList(language);
        productDataLanguages = project.getEffectiveLanguages().withDefault();
    }

    /**
     * The project of the key, else of the session context, else the session's current project.
     */
    static Project sessionProject(LockedSession lockedSession, ObjectKey projectKey) throws ArgumentException {
        ProjectManager manager = lockedSession.getSession().getProjectManager();
        ISessionContext context = lockedSession.getSessionContext();
        ObjectKey key = projectKey != null ? projectKey : context != null ? context.getProjectKey() : null;
        return key != null ? manager.getProject(key) : manager.getCurrentProject();
    }

    /**
     * The view the request names, or the default view; empty for an unknown view.
     */
    public Optional<IBasketView> getView() {
        return basket.getView(exportRequest.viewId).map(view -> view);
    }

    /**
     * The document calculation of the view; empty without a pricing procedure.
     */
    public Optional<IDocumentCalculation> getCalculation() {
        return getView().map(IBasketView::getDocumentCalculation);
    }

    public ExportRequestBody getExportRequest() {
        return exportRequest;
    }

    public abstract AbstractImageUtil getImageUtil();
}
