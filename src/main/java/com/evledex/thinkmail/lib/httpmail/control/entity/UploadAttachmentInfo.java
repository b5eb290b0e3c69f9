/*
 * Pairs a result code with a VarCls holding a file id, name and size. The fields are
 * package-private, so code in other packages goes through the accessors.
 */
package com.evledex.thinkmail.lib.httpmail.control.entity;

public class UploadAttachmentInfo {

	/**
	 * VarCls is a non-static inner class, so creating one needs an enclosing instance, as in
	 * info.new VarCls().
	 */
	public class VarCls{
		String fileId;
		String fileName;
		int fileSize;
		public String getFileId() {
			return fileId;
		}
		public int getFileSize() {
			return fileSize;
		}
		public String getFileName() {
			return fileName;
		}
		public void setFileId(String fileId) {
			this.fileId = fileId;
		}
		public void setFileSize(int fileSize) {
			this.fileSize = fileSize;
		}
		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
		
	}

	String code;
	VarCls varObj;
	public String getCode() {
		return code;
	}
	public VarCls getVarObj() {
		return varObj;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setVarObj(VarCls varObj) {
		this.varObj = varObj;
	}
	
}
