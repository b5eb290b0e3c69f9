/*
 * A title-less progress dialog that shows a custom inflated layout in a centered window sized as a
 * fraction of the screen. createDialog builds the dialog and, on its first call only, stores a
 * width of 56% and a height of 21.7% of the display in static fields shared by all later dialogs.
 * show(title, message) sizes the window from those values and fills in the texts.
 */
package cn.evledex.calendar.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.evledex.library.util.PackageUtil;
import cn.evledex.library.util.StringUtil;

public class CustomProgressDialog extends ProgressDialog {
	/**
	 * -1 marks "not computed yet". For example, a 1080 px wide display gives w = 604.8, which show
	 * casts to 604.
	 */
	private static float w = -1;
	private static float h = -1;
	
	private static float wRate = 0.56f;
	private static float hRate = 0.217f;
	
	private Context context = null;
	
	private View contentView = null;
	

	public CustomProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		
		this.context = context;		
	}

	/**
	 * This constructor keeps the default title feature and the default touch-outside behavior.
	 */
	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog customProgressDialog = new CustomProgressDialog(
				context);
		if (w == -1 || h == -1) {
			w = context.getResources().getDisplayMetrics().widthPixels * wRate;
			h = context.getResources().getDisplayMetrics().heightPixels * hRate;
		}

		return customProgressDialog;
	}

	public CustomProgressDialog show(String title, String message) {
		// Showing first runs the dialog's onCreate, which installs ProgressDialog's own content;
		// the custom view set after it replaces that content.
		super.show();
		contentView = LayoutInflater.from(context).inflate(PackageUtil.getIdentifierLayout(context, "cx_customprogressdialog"), null);
		setContentView(contentView);
		
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);

		WindowManager.LayoutParams lp = window.getAttributes();
		// Without an earlier createDialog call w and h are still -1, which as a window size means
		// MATCH_PARENT.
		lp.width = (int)w;
		lp.height = (int)h;
		lp.alpha = 1.0f;
		// A zero dim amount leaves the screen behind the dialog undimmed.
		lp.dimAmount = 0.0f;
		window.setAttributes(lp);		
		
		getWindow().getAttributes().gravity = Gravity.CENTER;
		
		TextView txtTitle = (TextView)contentView.findViewById(PackageUtil.getIdentifierId(context, "cx_id_tv_loadingtitle"));
		// A null or empty title hides the title view instead of showing a blank line.
		if(StringUtil.isNullOrEmpty(title))
		{
			txtTitle.setVisibility(View.GONE);
		}
		else
		{
			txtTitle.setText(title);	
			txtTitle.setVisibility(View.VISIBLE);
		}			
		
		TextView txtMsg = (TextView)contentView.findViewById(PackageUtil.getIdentifierId(context, "cx_id_tv_loadingmsg"));
		txtMsg.setText(message);
		
		return this;
	}

	@Override
	public void dismiss() 
	{
		super.dismiss();
	}	
}
