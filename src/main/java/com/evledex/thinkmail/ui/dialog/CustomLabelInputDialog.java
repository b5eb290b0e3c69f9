/*
 * Offers the same two-button text prompt plus a GridView backed by ColorSelectAdapter over the
 * colors array. onCreate builds the adapter and registers this dialog as the grid's item listener.
 * onItemClick stores the tapped index in the adapter and redraws the grid, and getSelColor reads
 * the position back. Buttons run the caller listener and then dismiss unless isCustomeDismiss is
 * set. Views and the adapter exist only after onCreate, so the accessors must be called once the
 * dialog has been shown.
 */
package com.evledex.thinkmail.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.evledex.thinkmail.R;

public class CustomLabelInputDialog extends Dialog implements AdapterView.OnItemClickListener {

	private View.OnClickListener leftClick;
	private View.OnClickListener rightClick;
	private String leftTitle;
	private String rightTitle;
	private String strContent;
	private TextView content;
	private GridView colorgrid;
	private TextView div;
	private EditText inputText;
	private Button sure_btn;
	private Button cancel_btn;
	private boolean mCancelable;
	
	private int inputLength = 0;//0表示不限制长度
	private boolean isCustomeDismiss = false;//是否有调用者开发者自己调用dialog dismiss 方法
	private String preInputText;
	/**
	 * colors and context are set only by the constructor that takes colors. With any other
	 * constructor both are still null when onCreate builds the adapter.
	 */
	private int[] colors = null;
	private ColorSelectAdapter adapter;
	private Context context;
	public CustomLabelInputDialog(Context context, View.OnClickListener leftClick,
			View.OnClickListener rightClick, String content, String lefttitle,
			String righttitle) {
		this(context, leftClick, rightClick, content, lefttitle, righttitle,
				false);
	}

	/**
	 * two button with input dialog
	 * 
	 * @param context
	 * @param leftClick
	 * @param rightClick
	 * @param content
	 * @param lefttitle
	 * @param righttitle
	 * @param inputLength
	 * @param isCustomeDismiss
	 */
	public CustomLabelInputDialog(Context context, View.OnClickListener leftClick,
			View.OnClickListener rightClick, String content, String lefttitle,
			String righttitle, int inputLength, boolean isCustomeDismiss, int colors[]) {
		// Chains with cancelable false. The remaining fields are read in onCreate, so they apply
		// when the dialog is first shown.
		this(context, leftClick, rightClick, content, lefttitle, righttitle,
				false);
		this.inputLength = inputLength;
		this.isCustomeDismiss = isCustomeDismiss;
		this.colors = colors;
		this.context = context;
	}
	
	public CustomLabelInputDialog(Context context, View.OnClickListener leftClick,
			View.OnClickListener rightClick, String content, String lefttitle,
			String righttitle, String preInputText) {
		this(context, leftClick, rightClick, content, lefttitle, righttitle,
				false);
		this.preInputText = preInputText;
	}

	public CustomLabelInputDialog(Context context, View.OnClickListener leftClick,
			View.OnClickListener rightClick, String content, String lefttitle,
			String righttitle, boolean mCancelable) {
		super(context, R.style.MyDialog);
		// set Click Listener
		this.leftClick = leftClick;
		this.rightClick = rightClick;
		this.strContent = content;
		this.leftTitle = lefttitle;
		this.rightTitle = righttitle;
		this.mCancelable = mCancelable;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_label_two_button_input);
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(mCancelable);
		content = (TextView) findViewById(R.id.content);
		colorgrid = (GridView) findViewById(R.id.colorgrid);
		// The adapter is built here rather than in a constructor, so getSelColor called before the
		// dialog is shown finds adapter null.
		adapter = new ColorSelectAdapter(context, colors,0);
		colorgrid.setAdapter(adapter);
		colorgrid.setOnItemClickListener(this);
		content.setText(strContent);// set content
		div = (TextView) findViewById(R.id.div);
		// The divider is kept only when both titles are non-empty, that is, when both buttons are
		// visible.
		if (leftTitle == null || leftTitle.equalsIgnoreCase("")
				|| rightTitle == null || rightTitle.equalsIgnoreCase("")) {
			div.setVisibility(View.GONE);
		}
		inputText = (EditText) findViewById(R.id.input);
		if (!TextUtils.isEmpty(preInputText)) {
			inputText.setText(preInputText);
		}
		//设置编辑框内容长度
		if(inputLength != 0){
			inputText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(inputLength) });
		}
		sure_btn = (Button) findViewById(R.id.sure_btn);
		sure_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so it can still read the input and the
				// selected index.
				if(leftClick != null){
					leftClick.onClick(v);
				}
				if(!isCustomeDismiss){
					dismiss();
				}
			}
		});

		// A null or empty title hides the button.
		if (leftTitle != null && !leftTitle.equalsIgnoreCase("")) {
			sure_btn.setText(leftTitle);// set button content
		} else {
			sure_btn.setVisibility(View.GONE);
		}
		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(rightClick != null){
					rightClick.onClick(v);
				}
				if(!isCustomeDismiss){
					dismiss();
				}
			}
		});
		if (rightTitle != null && !rightTitle.equalsIgnoreCase("")) {
			cancel_btn.setText(rightTitle);
		} else {
			cancel_btn.setVisibility(View.GONE);
		}
	}

	public String getInputText() {
		return inputText.getText().toString().trim();
	}

	public void setInputText(String text) {
			// There is no null guard here, and inputText exists only after onCreate, so call this
			// once the dialog is shown.
			inputText.setText(text);
	}
	
	public void setInputSelectAll(){
		inputText.setSelectAllOnFocus(true);
	}
	
	/**
	 * 获取当前选中的颜色
	 */
	public int getSelColor(){
		// Returns the adapter's position, which onItemClick feeds with the tapped grid index, for
		// example 2 for the third cell.
		return adapter.getPosition();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// adapter is null until onCreate. notifyDataSetChanged makes the grid rebind, so the new
		// selection is redrawn.
		if(adapter != null){
			adapter.setPosition(pos);
			adapter.notifyDataSetChanged();
		}
		
	}
}
