/*
 * Builds a path by joining the given parts in order through FileUtil. At least one part is
 * required, because parts[0] is read first.
 */
package com.syrivel.android.core.container;

import com.syrivel.common.util.file.FileUtil;

public final class ContainerPackageManager {

    private ContainerPackageManager() {
    }

    /**
     * Joins path parts with one separator between each.
     */
    public static String concatFileName(String... parts) {
        String path = parts[0];
        for (int i = 1; i < parts.length; i++) {
            path = FileUtil.concatFileName(path, parts[i]);
        }
        return path;
    }
}
