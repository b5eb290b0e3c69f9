/*
 * Describes one chooser entry: a path, a display name, a directory or file type, and the disk it
 * lives on. Only getSize touches the file system, and it reads the length at call time rather than
 * caching it. Instances are Serializable, so they can be passed between screens.
 */
package com.evledex.thinkmail.lib.mail;

import java.io.File;
import java.io.Serializable;

/**
 * A file or directory picked in the file chooser (to attach or upload).
 */
public class CustomFile implements Serializable {
    private static final long serialVersionUID = 1L;

    /** type: a directory. */
    public static final int TYPE_DIRECTORY = 0;
    /** type: a file. */
    public static final int TYPE_FILE = 1;

    private final String mPath;
    private final String mName;
    private final int mType;
    /**
     * Distinguishes entries from different disks; the shorter constructor sets it to empty.
     */
    private final String mDiskType;
    /**
     * Starts at -1 and is only read here.
     */
    private int mVersion = -1;

    public CustomFile(String path, String name, int type) {
        this(path, name, type, "");
    }

    /**
     * @param diskType the disk the file is on (empty for the device)
     */
    public CustomFile(String path, String name, int type, String diskType) {
        mPath = path;
        mName = name;
        mType = type;
        mDiskType = diskType;
    }

    public String getPath() {
        return mPath;
    }

    public String getName() {
        return mName;
    }

    public boolean isDirectory() {
        // Any type other than TYPE_DIRECTORY counts as a file.
        return mType == TYPE_DIRECTORY;
    }

    public String getDiskType() {
        return mDiskType;
    }

    public int getVersion() {
        return mVersion;
    }

    /**
     * The file's length in bytes (0 for a directory or a missing file).
     */
    public int getSize() {
        if (mPath == null || isDirectory()) {
            return 0;
        }
        // File.length returns 0 for a path that does not exist, so a missing file reports size 0
        // without throwing.
        return (int) new File(mPath).length();
    }
}
