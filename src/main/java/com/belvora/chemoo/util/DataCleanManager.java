package com.belvora.chemoo.util;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存: the app's internal and external cache folders (the image loader keeps its disk cache
 * there). Logins, settings, databases and files are kept.
 */
public class DataCleanManager {

    public static void cleanApplicationData(Context context) {
        deleteContents(context.getCacheDir());
        // getExternalCacheDir() can be null when external storage is not available, and
        // deleteContents skips null.
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        // listFiles() gives null on an I/O error.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Contents go first, because File.delete fails on a directory that isn't empty.
            if (file.isDirectory()) {
                deleteContents(file);
            }
            // The result is ignored, so a file that can't be deleted stays and the loop goes on.
            file.delete();
        }
    }
}
