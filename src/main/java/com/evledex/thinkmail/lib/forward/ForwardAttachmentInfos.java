/*
 * Pairs an id with a list of ForwardAttachmentInfo entries; ForwardCommonRequest sets the id to an
 * empty string wherever it fills one.
 */
package com.evledex.thinkmail.lib.forward;

import java.util.ArrayList;

public class ForwardAttachmentInfos{
	private String Id;
	private ArrayList<ForwardAttachmentInfo> infos;
	
	public void setId(String id) {
		this.Id = id;
	}
	public String getId(){
		return Id;
	}
	public void setInfos(ArrayList<ForwardAttachmentInfo> infos) {
		this.infos = infos;
	}
	public ArrayList<ForwardAttachmentInfo> getInfos(){
		return infos;
	}

}
