/*
 * Stand-in for the rebus permission-utils library, which no registry serves: a small working
 * permission request over ContextCompat / ActivityCompat, with only the members LanuchActivity
 * calls. Written from the project's call sites.
 *
 * Already granted -> SmartCallback.result(true, false) at once. Otherwise the system request is
 * made with key() as the request code, and handleResult (called from the activity's
 * onRequestPermissionsResult) ends it: all granted -> result(true, false); some refused for good
 * (no rationale to show) -> result(false, true); refused but askable again with askAgain(true) and
 * an AskAgainCallback -> showRequestPermission(response), where response.result(true) asks again
 * and response.result(false) ends in result(false, false); refused otherwise -> result(false, false).
 */
package rebus.permissionutils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionManager {

    private static final int DEFAULT_KEY = 100;

    /** Requests waiting for their system answer, by request code. */
    private static final Map<Integer, PermissionManager> PENDING = new HashMap<Integer, PermissionManager>();

    private final Activity activity;
    private int key = DEFAULT_KEY;
    private final List<String> permissions = new ArrayList<String>();
    private boolean askAgain;
    private AskAgainCallback askAgainCallback;
    private SmartCallback callback;

    private PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public static PermissionManager with(Activity activity) {
        return new PermissionManager(activity);
    }

    public PermissionManager key(int key) {
        this.key = key;
        return this;
    }

    public PermissionManager permission(PermissionEnum... permissions) {
        this.permissions.clear();
        for (PermissionEnum permission : permissions) {
            this.permissions.add(permission.getManifestPermission());
        }
        return this;
    }

    public PermissionManager askAgain(boolean askAgain) {
        this.askAgain = askAgain;
        return this;
    }

    public PermissionManager askAgainCallback(AskAgainCallback askAgainCallback) {
        this.askAgainCallback = askAgainCallback;
        return this;
    }

    public PermissionManager callback(SmartCallback callback) {
        this.callback = callback;
        return this;
    }

    public void ask() {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            answer(true, false);
            return;
        }
        synchronized (PENDING) {
            PENDING.put(key, this);
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), key);
    }

    /**
     * Hands the system's answer to the request that was made with this request code; answers to
     * other requests are ignored.
     */
    public static void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager request;
        synchronized (PENDING) {
            request = PENDING.remove(requestCode);
        }
        if (request != null) {
            request.onResult(permissions, grantResults);
        }
    }

    private void onResult(String[] resultPermissions, int[] grantResults) {
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (!isGrantedIn(permission, resultPermissions, grantResults)) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            answer(true, false);
            return;
        }
        boolean deniedForever = false;
        for (String permission : denied) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                deniedForever = true;
            }
        }
        if (deniedForever) {
            answer(false, true);
        } else if (askAgain && askAgainCallback != null) {
            askAgainCallback.showRequestPermission(new AskAgainCallback.UserResponse() {
                @Override
                public void result(boolean askAgain) {
                    if (askAgain) {
                        ask();
                    } else {
                        answer(false, false);
                    }
                }
            });
        } else {
            answer(false, false);
        }
    }

    /** A permission missing from the answer (e.g. a cancelled request) is checked afresh. */
    private boolean isGrantedIn(String permission, String[] resultPermissions, int[] grantResults) {
        if (resultPermissions != null && grantResults != null) {
            for (int i = 0; i < resultPermissions.length && i < grantResults.length; i++) {
                if (permission.equals(resultPermissions[i])) {
                    return grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
            }
        }
        return isGranted(permission);
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void answer(boolean allPermissionsGranted, boolean somePermissionsDeniedForever) {
        if (callback != null) {
            callback.result(allPermissionsGranted, somePermissionsDeniedForever);
        }
    }
}
