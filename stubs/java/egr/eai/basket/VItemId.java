// Stand-in for the host server's view item id (the server is not available here).
package egr.eai.basket;

import java.util.UUID;

public final class VItemId implements Comparable<VItemId> {

    private final UUID id;

    public VItemId(UUID id) {
        this.id = id;
    }

    public UUID getId() {
        return id;
    }

    @Override
    public int compareTo(VItemId other) {
        return id.compareTo(other.id);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof VItemId && id.equals(((VItemId) obj).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
