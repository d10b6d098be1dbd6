/*
 * Groups the storage read and write permissions for one request.
 */
package permissions;

public final class PermissionGroups {
    public static final String[] STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
}
