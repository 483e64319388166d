/*
 * Accepts files whose name ends with the given suffix, case-sensitive; clearFilesByType uses it,
 * so "-tmp" matches partial downloads and "apk" matches names like "a.apk".
 */
package com.cyvivik.zbox.config2;

import java.io.File;
import java.io.FileFilter;

/**
 * 文件后缀结尾的Filter
 */
class ExtensionFileFilter implements FileFilter {

    final UpdateManager manager;
    final String extension;

    ExtensionFileFilter(UpdateManager manager, String extension) {
        this.manager = manager;
        this.extension = extension;
    }

    @Override
    public boolean accept(File pathname) {
        String fileName = pathname.getName();
        return fileName.endsWith(extension);
    }

}
