/*
 * Orders net-disk items for sorting: non-null items before nulls, folders (type 1) before files
 * (type 0), then newer creation time first. Creation times are strings parsed with
 * DateUtil.getDefaultDateByParse, and equal times compare as 0.
 */
package com.evledex.thinkmail.ui.netdisk;

import cn.evledex.library.util.DateUtil;

import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;

import java.util.Comparator;

public class FileCompareByDate implements Comparator<NetDiskFileItem> {

	private static final int FOLDER = 1;

	private static final int FILE = 0;

	@Override
	public int compare(NetDiskFileItem rhs, NetDiskFileItem lhs) {
		// The first argument is named rhs and the second lhs, so returning 1 puts the first
		// argument later; a newer second item therefore moves ahead of the first.
		if (lhs == null) {
			return -1;
		} else if (rhs == null) {
			return 1;
		} else {
			if (lhs.getType() == FOLDER && rhs.getType() == FILE) {
				return 1;
			} else if (lhs.getType() == FILE && rhs.getType() == FOLDER) {
				return -1;
			} else {
				if (DateUtil.getDefaultDateByParse(lhs.getCreateTime()).after(
						DateUtil.getDefaultDateByParse(rhs.getCreateTime()))) {
					return 1;
				} else if (DateUtil.getDefaultDateByParse(lhs.getCreateTime()).before(
						DateUtil.getDefaultDateByParse(rhs.getCreateTime()))) {
					return -1;
				} else {
					return 0;
				}
			}
		}
	}
}
