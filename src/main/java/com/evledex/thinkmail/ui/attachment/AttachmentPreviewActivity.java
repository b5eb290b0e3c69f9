/*
 * Shows a parcelled list of attachments full screen in a swipeable ViewFlow, starting at the page
 * the caller chose. Tapping any page toggles the title bar together with the window's full-screen
 * flag, and the back icon closes the screen.
 */
package com.evledex.thinkmail.ui.attachment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Attachment;
import com.evledex.thinkmail.ui.setting.skin.Common;

import java.util.ArrayList;

import org.taptwo.android.widget.ViewFlow;

public class AttachmentPreviewActivity extends Activity implements View.OnClickListener{
	public final static String ATTACHMENTS = "attachments";
	private ViewFlow vf;
	private final String tag = AttachmentPreviewActivity.class.getSimpleName();

	/**
	 * Writes the extras under the literal keys "attachments" and "position", which are the same
	 * keys onCreate reads back. position is the index of the page shown first.
	 */
	public static void startAttachmentPreviewActivity(Context context, ArrayList<Attachment> attachments, int position){
		Intent intent = new Intent(context, AttachmentPreviewActivity.class);
		intent.putParcelableArrayListExtra("attachments", attachments);
		intent.putExtra("position", position);
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before any content view is set, so both window
		// changes come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		// The skin theme is applied before the layout is inflated, so the inflated views use it.
		setTheme(Common.THEME_COLOR);
		setContentView(R.layout.attach_ment_preview_activity);
		Intent intent = getIntent();
		titleBar = findViewById(R.id.titleBar);
		view = (FrameLayout) findViewById(R.id.rootView);
		back = (ImageView) findViewById(R.id.attach_back);
		back.setImageResource(Common.getDrawable(R.drawable.ic_action_back_blue_selector, 
				R.drawable.ic_action_back_purple_selector));
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.picture_preview);
		ArrayList<Attachment> attachments = intent.getParcelableArrayListExtra("attachments");
		// Falls back to the first page when no position extra was sent.
		int position = intent.getIntExtra("position", 0);
		// Without the attachments extra, the ViewFlow never gets an adapter, a click listener or a
		// selection.
		if(attachments != null){
			vf = (ViewFlow) findViewById(R.id.viewflow);
			AttachmentPreviewAdapter adapter = new AttachmentPreviewAdapter(attachments,this);
			vf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Each tap flips between two states: title bar hidden with full screen on, or
					// title bar shown with full screen off.
					if(titleBar.getVisibility() == View.VISIBLE){
						titleBar.setVisibility(View.GONE);
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					}else{
						titleBar.setVisibility(View.VISIBLE);
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					}
					
				}
			});
			vf.setAdapter(adapter);
			// The selection is applied after setAdapter, so the index refers to the adapter's
			// items.
			vf.setSelection(position);
		}
	}
	private View titleBar;
	private FrameLayout view;
	private ImageView back;
	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch (resId) {
		case R.id.attach_back:
			finish();
			break;

		default:
			break;
		}
	}
}
