/*
 * Holds raw image bytes with an integer format code; the array is stored and returned as given,
 * not copied.
 */
package egr.eai.ws.plugins.excel.model;

public class ArticleImage {

    private final byte[] bytes;
    private final int format;

    public ArticleImage(int format, byte[] bytes) {
        this.format = format;
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getFormat() {
        return format;
    }
}
