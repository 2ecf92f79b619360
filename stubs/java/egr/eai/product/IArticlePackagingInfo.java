// Stand-in for the host server's article packaging info (the server is not available here).
package egr.eai.product;

import egr.eai.types.Quantity;

public interface IArticlePackagingInfo {

    Quantity getWidth();

    Quantity getHeight();

    Quantity getDepth();

    Quantity getVolume();

    Quantity getTareWeight();

    Quantity getNetWeight();

    int getItemsPerPackUnit();

    int getPackUnitsPerArticle();
}
