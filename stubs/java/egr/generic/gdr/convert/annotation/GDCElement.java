// Stand-in for the host server's data conversion annotations (the server is not available here).
package egr.generic.gdr.convert.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter whose value the host converts under this id and name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GDCElement {

    int id();

    String name();
}
