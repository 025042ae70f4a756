package com.syrivel.common.util.file;

import java.io.File;

public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Joins a folder and a name with one separator between them.
     */
    public static String concatFileName(String folder, String name) {
        return new File(folder, name).getPath();
    }
}
