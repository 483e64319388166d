/*
 * Provides two file helpers: unZipFiles extracts every entry of a zip archive under a target
 * directory, and resizeFile shrinks a file in place to its last destSize bytes through a temporary
 * copy. unZipFiles resolves each entry's canonical path, skips any that fall outside a base
 * directory derived from destDir, and creates parent directories as needed. resizeFile reports
 * success as a boolean and logs failures, while unZipFiles lets IOException reach the caller.
 */
package com.obsalix.commonlib.utils;

import com.obsalix.commonlib.utils.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 应用描 述：[文件解压、裁剪工具类]
 */
public class FileUtil
{

    /**
     * @param srcFile   源zip文件
     * @param destDir   解压文件路径
     * @throws IOException
     */
    @SuppressWarnings("unchecked")

    public static void unZipFiles(File srcFile, String destDir)
            throws IOException
    {
        File f = new File(destDir);
        if (!f.exists())
        {
            f.mkdirs();
        }


        // Appending "_" and taking the canonical parent yields the target directory itself when
        // destDir ends in a separator: "/data/out/" gives "/data/out/_", whose parent "/data/out"
        // becomes "/data/out/" after the separator is added.
        String basePath = new File(destDir + "_").getCanonicalFile().getParent();
        if (basePath != null && !basePath.endsWith(File.separator))
        {
            basePath = basePath + File.separator;
        }

        ZipFile zipFile = new ZipFile(srcFile);
        try
        {
            Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zipFile
                    .entries();
            while (entries.hasMoreElements())
            {
                ZipEntry entry = entries.nextElement();
                String fileName = entry.getName();
                InputStream in = zipFile.getInputStream(entry);
                // destDir and the entry name are joined with no separator added, so destDir needs
                // a trailing separator, e.g. "/data/out/" + "a/b.txt".
                String filePath = destDir + fileName;
                // Asterisks in the entry path are turned into '/' before the containment check, so
                // they act as directory separators.
                filePath = filePath.replaceAll("\\*", "/");
                // An entry like "../evil" resolves to "/data/evil", fails the prefix check against
                // "/data/out/", and is logged and skipped; a null basePath skips every entry.
                if (basePath == null || !new File(filePath).getCanonicalPath().startsWith(basePath))
                {
                    Logger.log("FileUtil", " unZipFiles skip entry:" + fileName);
                    in.close();
                    continue;
                }
                // The text before the last '/' is created as a directory, so for a directory entry
                // such as "a/" the directory "a" itself is made here.
                f = new File(filePath.substring(0, filePath.lastIndexOf('/')));
                if (!f.exists())
                {
                    f.mkdirs();

                }
                f = new File(filePath);
                // Directory entries were already created above and have no data to copy.
                if (f.isDirectory())
                {
                    in.close();
                    continue;
                }
                Logger.log("FileUtil", " unZipFiles path:" + filePath);
                // An existing file at this path is overwritten by the entry's bytes.
                OutputStream os = new FileOutputStream(filePath);

                byte[] buf = new byte[1024];

                int len;

                while ((len = in.read(buf)) > 0)
                {
                    os.write(buf, 0, len);
                }
                in.close();
                os.close();
            }
        }
        finally
        {
            // The archive is closed on success and on failure.
            zipFile.close();
        }

        System.out.println("******************解压完毕********************");

    }

    /**
     * 裁剪文件，只保留末尾 destSize 字节
     * @param filePath    源文件路径
     * @param destSize    最终大小
     * @return true 裁剪成功或无需裁剪，false 裁剪失败
     */
    public static boolean resizeFile(String filePath, int destSize)
    {
        Logger.log("FileUtil", " resizeFile, path:" + filePath
                + ", destSize:" + destSize);
        File srcFile = new File(filePath);
        // A missing file, or one already at most destSize bytes, counts as success and is left
        // unchanged.
        if (!srcFile.exists() || srcFile.length() <= destSize)
        {
            Logger.log("FileUtil", " resizeFile, file not exist, or file.length:"
                    + srcFile.length());
            return true;
        }
        boolean result = true;
        // For example, a 1000-byte file with destSize 300 skips the first 700 bytes and keeps the
        // last 300.
        long skipNum = srcFile.length() - destSize;
        // The kept tail is written to a sibling file named path + "-bak", which is then renamed
        // over the original.
        File destFile = new File(filePath + "-bak");
        destFile.deleteOnExit();
        try
        {
            destFile.createNewFile();
            InputStream in = new FileInputStream(srcFile);

            OutputStream os = new FileOutputStream(destFile);
            in.skip(skipNum);
            byte[] buf = new byte[512 * 1024];
            int len;
            while ((len = in.read(buf)) > 0)
            {
                os.write(buf, 0, len);
            }
            os.close();
            in.close();
            // The result is true only if both deleting the original and renaming the copy into its
            // place succeed.
            boolean isDeleted = srcFile.delete();

            File resizedFile = new File(filePath);
            result = isDeleted && destFile.renameTo(resizedFile);

            Logger.log("FileUtil", " resizeFile, destFile.length:"
                    + resizedFile.length());
        }
        catch (Exception e)
        {
            Logger.logException("FileUtil", e);
            // Any exception during the copy makes the method return false.
            result = false;
        }
        return result;
    }

}
