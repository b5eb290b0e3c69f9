/*
 * Horizontal row of dot indicators, one ImageView per page: addIndicate appends an unselected dot,
 * removeIndicate drops one, and updateIndicate marks one position as selected. The row hides
 * itself while it has no dots and shows again once a dot is added.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evledex.thinkmail.R;

public class IndicateImageView extends LinearLayout {

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public IndicateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * 增加指示
	 */
	public void addIndicate() {
		LayoutParams lLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The margins are raw pixels, which leaves 20 px between neighbouring dots.
		lLayoutParams.leftMargin = 10;
		lLayoutParams.rightMargin = 10;

		ImageView lImg = new ImageView(getContext());
		lImg.setImageResource(R.drawable.img_indicate_unsel);
		addView(lImg, lLayoutParams);

		checkVisible();
	}

	/**
	 * 检查缺省可见性
	 */
	private void checkVisible() {
		int lCount = getChildCount();
		if (lCount > 0) {
			setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE, so the empty row keeps its space in the parent layout.
			setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 删除指定索引位置的指示
	 * 
	 * @param pPos
	 *            指定的显示位置索引
	 */
	public void removeIndicate(int pPos) {
		// Out-of-range positions are clamped: with three dots, -2 removes index 0 and 5 removes
		// index 2.
		if (pPos < 0) {
			pPos = 0;
		}

		if (pPos >= getChildCount()) {
			pPos = getChildCount() - 1;
		}

		removeViewAt(pPos);
		checkVisible();
	}

	/**
	 * 更新指示
	 * 
	 * @param pPos
	 *            指定的显示位置索引
	 */
	public void updateIndicate(int pPos) {
		int lCount = getChildCount();
		if (lCount > 0) {
			if (pPos < 0) {
				pPos = 0;
			}

			if (pPos >= lCount) {
				pPos = lCount - 1;
			}

			// Every child is reset, so exactly one dot is selected afterwards; with four dots and
			// pPos 9, only the last dot is selected. The cast relies on every child being an
			// ImageView added by addIndicate.
			for (int i = 0; i < lCount; i++) {
				ImageView lImg = (ImageView) getChildAt(i);
				if (pPos == i) {
					lImg.setImageResource(R.drawable.img_indicate_sel);
				} else {
					lImg.setImageResource(R.drawable.img_indicate_unsel);
				}
			}
		}
	}
}
