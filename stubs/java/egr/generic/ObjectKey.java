// Stand-in for the host server's object key (the server is not available here).
package egr.generic;

import java.util.UUID;

/**
 * Opaque key of a host object such as a project.
 */
public final class ObjectKey {

    private final UUID id = UUID.randomUUID();

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ObjectKey && id.equals(((ObjectKey) obj).id);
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
