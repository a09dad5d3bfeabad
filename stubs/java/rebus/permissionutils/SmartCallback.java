/*
 * Stand-in for the rebus permission-utils library, which no registry serves: the final answer of
 * a PermissionManager request. Written from the project's call sites.
 */
package rebus.permissionutils;

public interface SmartCallback {

    /**
     * @param allPermissionsGranted        every asked permission is granted
     * @param somePermissionsDeniedForever at least one was refused and the system will not ask
     *                                     again (no rationale to show)
     */
    void result(boolean allPermissionsGranted, boolean somePermissionsDeniedForever);
}
