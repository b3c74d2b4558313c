package com.xuexiang.xupdate.aria;

import android.text.TextUtils;

import com.xuexiang.xupdate.utils.FileUtils;

import java.io.File;

final class Utils {
    private Utils() {
        // Throwing here also blocks creating an instance through reflection.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 获取文件路径
     *
     * @param dirPath 文件夹地址
     * @param fileName 文件名
     * @return filPath
     */
    public static String getFilePath(String dirPath, String fileName) {
        // A null or empty dirPath makes this return just fileName.
        return getDirPath(dirPath) + fileName;
    }

    /**
     * 获得文件夹路径，以"/"结尾
     *
     * @param dirPath 文件夹地址
     * @return dirPath
     */
    public static String getDirPath(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) return "";
        // Example: "/sdcard/dl " becomes "/sdcard/dl/". A path that already ends with the
        // separator is returned as given.
        return dirPath.trim().endsWith(File.separator) ? dirPath : dirPath.trim() + File.separator;
    }

    /**
     * 文件夹是否存在，不存在则创建
     *
     * @param dirPath 文件夹地址
     * @return {@code true}: 存在<br>{@code false}: 不存在
     */
    public static boolean createOrExistsDir(String dirPath) {
        return createOrExistsDir(FileUtils.getFileByPath(dirPath));
    }

    /**
     * 文件夹是否存在，不存在则创建
     *
     * @param file 文件
     * @return {@code true}: 存在<br>{@code false}: 不存在
     */
    public static boolean createOrExistsDir(final File file) {
        // 如果存在，是目录则返回 true，是文件则返回 false，不存在则返回是否创建成功
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }

}
