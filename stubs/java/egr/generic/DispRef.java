// Stand-in for the host server's disposable reference (the server is not available here).
package egr.generic;

/**
 * Hands out an object until it is disposed; afterwards get() answers null.
 */
public class DispRef<T> {

    private T object;

    public DispRef(T object) {
        this.object = object;
    }

    public T get() {
        return object;
    }

    public void dispose() {
        object = null;
    }
}
