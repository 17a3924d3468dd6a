// Stand-in for PermissionsDispatcher 2.x (permissions.dispatcher): GrantableRequest, a call held
// back until its permission request is answered (the generated dispatchers implement it).
package permissions.dispatcher;

/**
 * Declares proceed and cancel itself here; in PermissionsDispatcher 2.x, GrantableRequest extends
 * PermissionRequest, which declares those two, and adds only grant.
 */
public interface GrantableRequest {

    /** Asks for the permissions again. */
    void proceed();

    /** Gives up: runs the denial handling. */
    void cancel();

    /** Runs the held-back call, with its arguments, once the permissions are granted. */
    void grant();
}
