/*
 * Pairs a stored value with the text shown for it; toString returns the label, so adapters that
 * display toString show the label while code reads value.
 */
package com.evledex.thinkmail.ui.setup;

/**
 * 选择列表中的一项：保存的值value和显示的文字label
 */
public class SpinnerOption {
	public final Object value;
	public final String label;

	public SpinnerOption(Object value, String label) {
		this.value = value;
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
