// Stand-in for PermissionsDispatcher 2.x (permissions.dispatcher): the @NeedsPermission annotation, marking
// a method that needs the given permissions; its dispatcher runs it once they are granted.
// The dispatchers are checked in, so no processor reads it; it keeps the processor's retention.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface NeedsPermission {

    String[] value();
}
