package com.syrivel.android.core.utils.file;

import android.content.Context;

import com.syrivel.android.core.container.ContainerCore;
import com.syrivel.common.util.file.FileUtil;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class SherpaFileUtils {

    private SherpaFileUtils() {
    }

    public static String getFileRootPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * The folder that the current edition's packages are unpacked into.
     */
    public static String getReleasePath(Context context) {
        return ContainerCore.getEditionPath(context, "release", ContainerCore.getCurrentEdition(context));
    }

    /**
     * The text of a file of the current edition, or null when it can't be read.
     */
    public static String readReleaseFileContent(Context context, String fileName) {
        try {
            return FileUtils.readFileToString(new File(getReleasePath(context), fileName), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static String splashScreenReleaseFilePath(Context context, String fileName) {
        return FileUtil.concatFileName(getReleasePath(context), fileName);
    }
}
