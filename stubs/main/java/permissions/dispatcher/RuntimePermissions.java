// Stand-in for PermissionsDispatcher 2.x (permissions.dispatcher): the @RuntimePermissions
// annotation, marking an Activity or Fragment that has a generated *PermissionsDispatcher.
// The dispatchers are checked in, so no processor reads it; it keeps the processor's retention.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {
}
