/*
 * Describes one uploaded attachment through public, non-final fields that callers may read or
 * change directly after construction.
 */
package com.evledex.thinkmail.lib.httpmail.control.entity;

public class UploadAttachment {
    public String name;
    public int encoding;
    public String filedId;
    public String fileName;
    public String type;
    public int fileSize;
    public int fileOffSet;
    public int fileRealSize;

    /**
     * The parameter order differs from the field order, with encoding last; because fileSize,
     * fileOffSet, fileRealSize and encoding are all ints, swapped arguments still compile.
     */
    public  UploadAttachment(String name,String filedId, String fileName, String type, int fileSize,int fileOffSet,int fileRealSize,int encoding){
        this.name = name;
        this.filedId = filedId;
        this.fileName=fileName;
        this.type=type;
        this.fileSize=fileSize;
        this.fileOffSet=fileOffSet;
        this.fileRealSize =  fileRealSize;
        this.encoding = encoding;
    }
}
