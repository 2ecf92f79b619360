// Stand-in for the host server's basket item types (the server is not available here).
package egr.eai.basket;

public enum ItemType {
    Folder, Group, BasketFolder, Article, Aggregate, PartialPlanning, BasketArticle, BasketAggregate,
    BasketPartialPlanning, OCDArticle, UserArticle, SetArticle, AddText
}
