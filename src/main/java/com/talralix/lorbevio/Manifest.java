/*
 * Exposes one permission name string as a constant in a nested class.
 */
package com.talralix.lorbevio;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String lorbevio="getui.permission.GetuiService.com.finalclash.lorbevio";
    }
}
