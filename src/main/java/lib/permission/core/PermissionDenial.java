package lib.permission.core;

import java.util.List;

/**
 * The permissions a request did not get.
 */
public class PermissionDenial {
    private final List<String> permissions;

    /**
     * Package-private, so only this package creates denials.
     */
    PermissionDenial(List<String> permissions) {
        this.permissions = permissions;
    }

    public List<String> getPermissions() {
        return permissions;
    }
}
