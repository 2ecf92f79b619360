// Stand-in for the host server's basket item id (the server is not available here).
package egr.eai.basket;

import java.util.UUID;

public final class BItemId {

    private final UUID id;

    public BItemId(UUID id) {
        this.id = id;
    }

    /**
     * Rejects a malformed id with an IllegalArgumentException.
     */
    public static BItemId fromString(String id) {
        return new BItemId(UUID.fromString(id));
    }

    public UUID getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof BItemId && id.equals(((BItemId) obj).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
