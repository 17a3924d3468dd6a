// Stand-in for PermissionsDispatcher 2.x (permissions.dispatcher): the @OnNeverAskAgain annotation, marking
// the method run when the user denied the given permissions and chose not to be asked again.
// The dispatchers are checked in, so no processor reads it; it keeps the processor's retention.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnNeverAskAgain {

    String[] value();
}
