package com.evledex.thinkmail.ui.netdisk;

import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 文件名称比较
 */
public class FileCompareByName implements Comparator<NetDiskFileItem> {

	private static final int FOLDER = 1;
	
	private static final int FILE = 0;

	public FileCompareByName() {
		Collator.getInstance(Locale.CHINA);
	}

	/*
	 * 比较原则 1 、如果是同种文件类型 采取 01、02、03... 方式排序 2、文件夹在前面，文件在后面
	 */
	@Override
	public int compare(NetDiskFileItem rhs, NetDiskFileItem lhs) {
		// As in FileCompareByDate the argument names are swapped, so a -1 here puts the first
		// argument, which has a name, before the nameless second one.
		if (lhs == null || (lhs.getName() == null || lhs.getName().length() == 0)) {
			return -1;
		} else if (rhs == null || (rhs.getName() == null || rhs.getName().length() == 0)) {
			return 1;
		} else if (lhs.getType() == FOLDER && rhs.getType() == FILE) {
			return 1;
		} else if (lhs.getType() == FILE && rhs.getType() == FOLDER) {
			return -1;
		} else {
			// Lower-casing first makes "Report" and "report" compare as equal.
			String lFileName = lhs.getName().toLowerCase();
			String rFileName = rhs.getName().toLowerCase();
			Collator collator = Collator.getInstance(Locale.US);
			// The empty-name checks above guarantee there is at least one character to take.
			String  lAlphabet= lFileName.substring(0, 1);
			String  rAlphabet= rFileName.substring(0, 1);
			// For example, two names that both start with Chinese characters use the China
			// collator, while a name starting with "a" against one starting with a Chinese
			// character uses the US collator.
			if(lAlphabet.matches("[\\u4e00-\\u9fa5]+")&&rAlphabet.matches("[\\u4e00-\\u9fa5]+")){
				 collator = Collator.getInstance(Locale.CHINA);
			}
			
			// A first name that sorts before the second returns -1, so names end up in ascending
			// order.
			if (collator.compare(lFileName, rFileName) < 0) {
				return 1;
			} else if (collator.compare(lFileName, rFileName) > 0) {
				return -1;
			} else {
				return 0;
			}
		}
	}
}
