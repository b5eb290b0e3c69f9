/*
 * Writes a file, or the contents of a directory, into a zip archive. ZipFolder creates the
 * archive's parent directories, opens one stream and hands each top-level child to zipFiles.
 * zipFiles recurses into subdirectories and builds entry names relative to the source, so the
 * source directory itself is never an entry. The stream is closed in finally, even when copying a
 * file throws.
 */
package com.evledex.thinkmail.lib.commonutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩文件夹
 */
public class XZip {

    /**
     * 把srcFilePath（文件或文件夹）压缩到zipFilePath
     */
    public static void ZipFolder(String srcFilePath, String zipFilePath) throws Exception {
        File zipFile = new File(zipFilePath);
        if (zipFile.getParentFile() != null) {
            zipFile.getParentFile().mkdirs();
        }
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            File src = new File(srcFilePath);
            if (src.isDirectory()) {
                File[] files = src.listFiles();
                if (files != null) {
                    for (File f : files) {
                        // Leaves out the archive when it is being written directly inside the
                        // source directory, so it is not zipped into itself.
                        if (!f.getAbsolutePath().equals(zipFile.getAbsolutePath())) {
                            zipFiles(f, f.getName(), out);
                        }
                    }
                }
            } else {
                // A single file becomes one entry, named after the file.
                zipFiles(src, src.getName(), out);
            }
        } finally {
            out.close();
        }
    }

    private static void zipFiles(File file, String entryName, ZipOutputStream out) throws Exception {
        if (file.isDirectory()) {
            // The trailing slash marks the entry as a directory, so empty directories are kept in
            // the archive.
            out.putNextEntry(new ZipEntry(entryName + "/"));
            out.closeEntry();
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    zipFiles(f, entryName + "/" + f.getName(), out);
                }
            }
        } else {
            out.putNextEntry(new ZipEntry(entryName));
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 at the end of the file; only len bytes are written because the last
            // chunk is usually shorter than 4096.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.closeEntry();
        }
    }
}
