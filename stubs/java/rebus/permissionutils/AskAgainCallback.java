/*
 * Stand-in for the rebus permission-utils library, which no registry serves: called when some
 * permissions were refused but may still be granted, so the app can explain and ask again.
 * Written from the project's call sites.
 */
package rebus.permissionutils;

public interface AskAgainCallback {

    void showRequestPermission(UserResponse response);

    interface UserResponse {
        /**
         * @param askAgain true asks the system again; false ends the request as refused
         */
        void result(boolean askAgain);
    }
}
