// Stand-in for the host server's data conversion annotations (the server is not available here).
package egr.generic.gdr.convert.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type the host converts, with its id and the factory that rebuilds it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GDCType {

    String uuid();

    Class<?> factoryClass();
}
