/*
 * Works out and creates the app's folders. These are a data folder with an internal fallback, an
 * image cache, and a temp tree where each feedback report gets its own folder named by a time
 * string. Helpers write text files, delete and copy folder trees, list a folder for a file picker,
 * and choose an icon by suffix. Most failures are logged and swallowed rather than thrown.
 */
package com.evledex.thinkmail.lib.commonutil;

import com.evledex.thinkmail.lib.FileManage;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.mail.CustomFile;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.helper.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 文件工具：缓存目录、意见反馈的临时文件、本地文件列表
 */
public class FileUtil {

    private static final String TEMP_FEEDBACK = "feedback";
    private static final String TEMP_IMAGE = "tempImage";

    /**
     * 应用在SD卡上的数据目录，SD卡不可用时为应用私有的外部目录
     */
    public static File getSdcardDataFolder() {
        File folder = null;
        try {
            // A null path, or one of length 1 or less, is not used. An exception from FileManage
            // is logged and also leads to the fallback under the internal files directory.
            String path = FileManage.getAppSDPath();
            if (path != null && path.length() > 1) {
                folder = new File(path);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        if (folder == null) {
            folder = new File(ThinkMailSDKManager.instance.getApplication().getFilesDir(), "sdcard");
        }
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * 图片缓存目录
     */
    public static File getCacheFile() {
        File cache = new File(ThinkMailSDKManager.instance.getApplication().getCacheDir(), "imageloader");
        if (!cache.exists()) {
            cache.mkdirs();
        }
        return cache;
    }

    private static File getTempRoot() {
        // This root is not created here. Each helper below creates only the folders it needs.
        return new File(ThinkMailSDKManager.instance.getApplication().getCacheDir(), "temp");
    }

    public static File getTempFeedBackFolder(String time) {
        // One report is laid out as temp/feedback/<time>/ holding data/, sdcard/ and phone.txt.
        // Its zip sits beside that folder as temp/feedback/<time>.zip, so clearTempFile removes
        // both.
        File folder = new File(new File(getTempRoot(), TEMP_FEEDBACK), time);
        folder.mkdirs();
        return folder;
    }

    public static File getTempFeedBackDataFolder(String time) {
        File folder = new File(getTempFeedBackFolder(time), "data");
        folder.mkdirs();
        return folder;
    }

    public static File getTempFeedBackSdcardDataFolder(String time) {
        File folder = new File(getTempFeedBackFolder(time), "sdcard");
        folder.mkdirs();
        return folder;
    }

    public static String getTempFeedBackPhonePathName(String time) {
        return new File(getTempFeedBackFolder(time), "phone.txt").getPath();
    }

    public static String getTempFeedBackZipPathName(String time) {
        // Only builds the path. The temp/feedback folder is created by the folder helpers above or
        // by whoever writes the file.
        return new File(new File(getTempRoot(), TEMP_FEEDBACK), time + ".zip").getPath();
    }

    public static void clearTempFile() {
        deleteFile(new File(getTempRoot(), TEMP_FEEDBACK));
    }

    public static void clearTempImageFile() {
        deleteFile(new File(getTempRoot(), TEMP_IMAGE));
    }

    private static void deleteFile(File file) {
        // Depth-first: children are removed before their folder, because File.delete does not
        // remove a non-empty directory. For a missing file, delete just returns false.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFile(f);
                }
            }
        }
        file.delete();
    }

    public static void saveStringToFile(String content, String pathName) {
        File file = new File(pathName);
        // Missing parent folders are created first. Any write error is logged and the method
        // returns normally, so the caller cannot tell whether the file was written.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * 复制目录（含子目录）
     */
    public static void copyDirectiory(String sourceDir, String targetDir) throws Exception {
        File source = new File(sourceDir);
        File target = new File(targetDir);
        target.mkdirs();
        // A missing or unreadable source gives null, and the copy ends after the target folder has
        // been created.
        File[] files = source.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            File dest = new File(target, f.getName());
            if (f.isDirectory()) {
                // 不把目标目录复制进它自己
                if (!target.getAbsolutePath().startsWith(f.getAbsolutePath())) {
                    copyDirectiory(f.getPath(), dest.getPath());
                }
            } else {
                InputStream in = new FileInputStream(f);
                OutputStream out = new FileOutputStream(dest);
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
                out.close();
            }
        }
    }

    /**
     * 列出目录下的文件：目录在前，按名字排序；showHidden为false时不列出"."开头的文件
     */
    public static List<CustomFile> getCustomFileList(String path, boolean showHidden) {
        List<CustomFile> dirs = new ArrayList<CustomFile>();
        List<CustomFile> files = new ArrayList<CustomFile>();
        File[] list = new File(path).listFiles();
        // listFiles returns null for a missing path or a plain file, which gives an empty list.
        if (list != null) {
            for (File f : list) {
                if (!showHidden && f.getName().startsWith(".")) {
                    continue;
                }
                if (f.isDirectory()) {
                    // Type 0 marks a folder and 1 a file. Both groups are sorted by name ignoring
                    // case, and folders always come first. For example, "b/", "A.txt" and "c/"
                    // list as b, c, A.txt.
                    dirs.add(new CustomFile(f.getAbsolutePath(), f.getName(), 0));
                } else {
                    files.add(new CustomFile(f.getAbsolutePath(), f.getName(), 1));
                }
            }
        }
        Comparator<CustomFile> byName = new Comparator<CustomFile>() {
            @Override
            public int compare(CustomFile a, CustomFile b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        };
        Collections.sort(dirs, byName);
        Collections.sort(files, byName);
        dirs.addAll(files);
        return dirs;
    }

    /**
     * 文件名对应的小图标
     */
    public static int getFoldSmallIconResourceId(String name) {
        // Suffixes are compared exactly against the lowercase names below. Anything unmatched gets
        // the unknown-file icon.
        String suffix = StringUtils.getFileType(name);
        if (suffix.equals("apk")) {
            return R.drawable.ic_file_apk;
        } else if (suffix.equals("xls") || suffix.equals("xlsx")) {
            return R.drawable.ic_file_excel;
        } else if (suffix.equals("html") || suffix.equals("htm")) {
            return R.drawable.ic_file_html;
        } else if (suffix.equals("pdf")) {
            return R.drawable.ic_file_pdf;
        } else if (suffix.equals("ppt") || suffix.equals("pptx")) {
            return R.drawable.ic_file_ppt;
        } else if (suffix.equals("txt")) {
            return R.drawable.ic_file_txt;
        } else if (suffix.equals("doc") || suffix.equals("docx")) {
            return R.drawable.ic_file_word;
        } else if (suffix.equals("xml")) {
            return R.drawable.ic_file_xml;
        } else if (suffix.equals("zip") || suffix.equals("rar") || suffix.equals("7z")) {
            return R.drawable.ic_file_zip;
        } else if (suffix.equals("jpg") || suffix.equals("jpeg") || suffix.equals("png") || suffix.equals("gif") || suffix.equals("bmp")) {
            return R.drawable.ic_file_img;
        } else if (suffix.equals("mp3") || suffix.equals("wav") || suffix.equals("amr")) {
            return R.drawable.ic_file_music;
        } else if (suffix.equals("mp4") || suffix.equals("3gp") || suffix.equals("avi")) {
            return R.drawable.ic_file_video;
        }
        return R.drawable.ic_file_unknow;
    }
}
