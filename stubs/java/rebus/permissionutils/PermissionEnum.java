/*
 * Stand-in for the rebus permission-utils library, which no registry serves: the permissions
 * LanuchActivity asks for, each mapped to its Manifest permission name. Written from the project's
 * call sites; only the members the project uses.
 */
package rebus.permissionutils;

import android.Manifest;

public enum PermissionEnum {
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
    READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE);

    private final String manifestPermission;

    PermissionEnum(String manifestPermission) {
        this.manifestPermission = manifestPermission;
    }

    String getManifestPermission() {
        return manifestPermission;
    }
}
