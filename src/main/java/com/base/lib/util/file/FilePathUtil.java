/*
 * The path is the two DownloadUtils parts joined with nothing added between them.
 */
package com.base.lib.util.file;

import vendor.media.core.kit.download.DownloadUtils;

public final class FilePathUtil {

    /**
     * Private constructor, because the class holds static helpers only.
     */
    private FilePathUtil() {
    }

    /**
     * Full path of the file DownloadUtils saves url to.
     */
    public static String getFilePath(String url) {
        return DownloadUtils.getSaveDirPath(url) + DownloadUtils.getFileName(url);
    }
}
