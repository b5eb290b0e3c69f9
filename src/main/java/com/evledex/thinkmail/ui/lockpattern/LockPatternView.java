/*
 * Custom view that turns touches on a 3×3 grid into an ordered list of cells and draws that list.
 * onTouchEvent hit-tests each position, and addCell appends cells, including a skipped middle
 * cell, while mDrawn blocks repeats. The listener hears the start, each added cell, the finished
 * pattern on finger up, and each clear. The pattern stays drawn after finger up until the next
 * touch down or clearPattern, and setDisplayMode only recolors it.
 */
package com.evledex.thinkmail.ui.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码: 手指依次经过的点组成手势, 抬起时通过 OnPatternListener 报告
 */
public class LockPatternView extends View {

	/** 九宫格中的一个点 */
	public static final class Cell {
		private final int row;
		private final int column;

		/**
		 * The constructor is private, so the only instances are the nine in CELLS and cells can be
		 * compared by identity.
		 */
		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}
	}

	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	/**
	 * Built once in the static block; CELLS[row][column] is the cell at that position.
	 */
	private static final Cell[][] CELLS = new Cell[3][3];
	static {
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				CELLS[r][c] = new Cell(r, c);
			}
		}
	}

	private final ArrayList<Cell> mPattern = new ArrayList<Cell>();
	/**
	 * mDrawn[row][column] mirrors membership in mPattern, which gives a constant-time repeat
	 * check.
	 */
	private final boolean[][] mDrawn = new boolean[3][3];
	private OnPatternListener mListener;
	private DisplayMode mDisplayMode = DisplayMode.Correct;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Last touch point, used to draw the trailing line from the last cell to the finger.
	 */
	private float mTouchX, mTouchY;
	/**
	 * True from the first hit cell until finger up or cancel.
	 */
	private boolean mInProgress;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 4 dp line width converted to pixels with the screen density, so density 2 gives 8 px.
		mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mListener = listener;
	}

	public void setDisplayMode(DisplayMode mode) {
		mDisplayMode = mode;
		invalidate();
	}

	public void clearPattern() {
		mPattern.clear();
		for (boolean[] row : mDrawn) {
			java.util.Arrays.fill(row, false);
		}
		// Clearing also resets a Wrong display back to Correct.
		mDisplayMode = DisplayMode.Correct;
		invalidate();
	}

	private float cellSize() {
		// Square grid sized from the smaller padded side, so 900×1200 content gives 300-px cells.
		// The grid starts at the top-left padding, so any spare space lies to the right or below.
		return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + cellSize() * (column + 0.5f);
	}

	private float centerY(int row) {
		return getPaddingTop() + cellSize() * (row + 0.5f);
	}

	/** The cell whose circle (a third of the cell) contains the point, or null. */
	private Cell hit(float x, float y) {
		float size = cellSize();
		// Zero before layout, when no cell can be hit.
		if (size <= 0) {
			return null;
		}
		int column = (int) ((x - getPaddingLeft()) / size);
		int row = (int) ((y - getPaddingTop()) / size);
		// Truncation toward zero maps points just left of or above the grid to 0; the circle test
		// below then rejects them.
		if (row < 0 || row > 2 || column < 0 || column > 2) {
			return null;
		}
		float dx = x - centerX(column), dy = y - centerY(row);
		// With 300-px cells and no padding, the point (420, 160) lies in row 0, column 1. It is 30
		// and 10 px from that cell's center at (450, 150), inside the 100-px radius, so it hits;
		// the corners of a cell never hit.
		return dx * dx + dy * dy <= (size / 3) * (size / 3) ? CELLS[row][column] : null;
	}

	private void addCell(Cell cell) {
		// A miss gives null, and a cell already in the pattern is ignored, so each cell appears at
		// most once.
		if (cell == null || mDrawn[cell.row][cell.column]) {
			return;
		}
		if (!mPattern.isEmpty()) {
			// a cell passed over between the last one and this one joins too
			Cell last = mPattern.get(mPattern.size() - 1);
			int dr = cell.row - last.row, dc = cell.column - last.column;
			// Both offsets lie in {0, ±2}: the same row or column two apart, or a diagonal two
			// apart. (0,0) to (0,2) adds (0,1) and (0,0) to (2,2) adds (1,1), while (0,0) to (1,2)
			// adds nothing.
			if (Math.abs(dr) != 1 && Math.abs(dc) != 1 && (dr % 2 == 0) && (dc % 2 == 0)) {
				Cell middle = CELLS[last.row + dr / 2][last.column + dc / 2];
				// A middle cell already in the pattern is not added again; the line just crosses
				// it.
				if (!mDrawn[middle.row][middle.column]) {
					mDrawn[middle.row][middle.column] = true;
					mPattern.add(middle);
				}
			}
		}
		mDrawn[cell.row][cell.column] = true;
		mPattern.add(cell);
		if (mListener != null) {
			// Listeners get a copy, so a kept list is unaffected by later changes to mPattern.
			mListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			// A disabled view consumes nothing, so touches go on to other handlers.
			return false;
		}
		mTouchX = event.getX();
		mTouchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Every new touch starts fresh, wiping the previous pattern and any Wrong display.
			clearPattern();
			if (mListener != null) {
				mListener.onPatternCleared();
			}
			Cell first = hit(mTouchX, mTouchY);
			if (first != null) {
				mInProgress = true;
				if (mListener != null) {
					mListener.onPatternStart();
				}
				addCell(first);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			Cell cell = hit(mTouchX, mTouchY);
			// A touch that started outside every cell begins the pattern at the first cell it
			// reaches.
			if (cell != null && !mInProgress) {
				mInProgress = true;
				if (mListener != null) {
					mListener.onPatternStart();
				}
			}
			// addCell ignores a null hit, so moving between cells only updates the trailing line.
			addCell(cell);
			break;
		case MotionEvent.ACTION_UP:
			// A touch that never reached a cell reports nothing on finger up.
			if (mInProgress && !mPattern.isEmpty()) {
				mInProgress = false;
				if (mListener != null) {
					mListener.onPatternDetected(new ArrayList<Cell>(mPattern));
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mInProgress = false;
			clearPattern();
			if (mListener != null) {
				mListener.onPatternCleared();
			}
			break;
		}
		// Redraws after every event so the trailing line follows the finger.
		invalidate();
		// Consuming the down event is what keeps the later move and up events coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = cellSize();
		// Wrong mode draws the lines and visited dots in a second color.
		int color = mDisplayMode == DisplayMode.Wrong ? 0xFFE5534B : 0xFF3D8AF7;
		mPaint.setColor(color);
		for (int i = 1; i < mPattern.size(); i++) {
			Cell a = mPattern.get(i - 1), b = mPattern.get(i);
			canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), mPaint);
		}
		// While drawing, an extra line runs from the last cell to the finger; it disappears after
		// finger up.
		if (mInProgress && !mPattern.isEmpty()) {
			Cell last = mPattern.get(mPattern.size() - 1);
			canvas.drawLine(centerX(last.column), centerY(last.row), mTouchX, mTouchY, mPaint);
		}
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				mPaint.setColor(mDrawn[r][c] ? color : 0xFFCCCCCC);
				// Dots have a radius of a sixth of the cell, half of the hit radius, which is a
				// third.
				canvas.drawCircle(centerX(c), centerY(r), size / 6, mPaint);
			}
		}
	}
}
