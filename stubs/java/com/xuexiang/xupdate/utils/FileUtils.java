/*
 * Stand-in for the update library's FileUtils (com.xuexiang.xupdate), which no registry here
 * serves: turns a path into a File.
 */
package com.xuexiang.xupdate.utils;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {
    public static File getFileByPath(String filePath) {
        return TextUtils.isEmpty(filePath) ? null : new File(filePath);
    }
}
