/*
 * Checks folder names by rejecting any name that contains one of a fixed set of separators and
 * punctuation, including both ASCII and fullwidth parentheses.
 */
package com.evledex.thinkmail.lib.util;

public class StringUtil {

	
	/**
	 * 检查文件夹名中是否不含非法字符
	 * 
	 * @param foldername
	 * @return 不含非法字符时返回true
	 */
	public static boolean chechInputFolerName(String foldername){
		
		// Returns false as soon as a forbidden character is found; an empty name passes, and null
		// throws.
		return !foldername.contains("/") && 
		       !foldername.contains(",")  && 
		       !foldername.contains("%")  &&
	           !foldername.contains("\"") && 
		       !foldername.contains(";")  &&
		       !foldername.contains("|")  &&
		       !foldername.contains("&")  &&
		       !foldername.contains(".")  &&
		        !foldername.contains("*")  &&
		        
		        !foldername.contains("\\") &&
		        !foldername.contains("(")  &&
		        !foldername.contains("（")  &&
		        !foldername.contains(")")  &&
		        !foldername.contains("）");
		        
	}
	
}
