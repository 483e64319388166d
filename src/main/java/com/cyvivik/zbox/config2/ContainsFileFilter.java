/*
 * Accepts files whose name contains the keyword anywhere, case-sensitive; findDownloadFile uses it
 * to locate a cached download by a name fragment such as "bin".
 */
package com.cyvivik.zbox.config2;

import java.io.File;
import java.io.FileFilter;

class ContainsFileFilter implements FileFilter {

    final UpdateManager manager;
    final String keyword;

    ContainsFileFilter(UpdateManager manager, String keyword) {
        this.manager = manager;
        this.keyword = keyword;
    }

    @Override
    public boolean accept(File pathname) {
        String fileName = pathname.getName();
        return fileName.contains(keyword);
    }

}
