package com.evledex.thinkmail.ui.dialog;

/**
 * 单项选择框回调接口
 */
public interface SingleChooseCallback {
	
	/**
	 * 执行单项选择
	 * @param item 当前选项值
	 * @param pos 当前位置
	 */
	public void executeSingleChoose(String item, int pos);

}
