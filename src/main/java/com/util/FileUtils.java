package com.util;

import java.io.File;

public class FileUtils {

    /**
     * Deletes everything inside the folder (recursively); the folder itself stays.
     */
    public static void deleteAllFiles(File root) {
        File[] files = root.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteAllFiles(f);
            }
            f.delete();
        }
    }
}
