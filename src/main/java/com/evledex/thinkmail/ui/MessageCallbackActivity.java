/*
 * Shows a list of mail recall results handed over by another screen. actionToMessageCallback puts
 * the list into the intent extras, and onCreate reads it back into mDatas. onCreate then finds the
 * ListView and attaches an adapter that renders each entry's address, a time and a coloured status
 * label. The call order in onCreate matters: the data must be loaded and the list view found
 * before the adapter is attached.
 */
package com.evledex.thinkmail.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.httpmail.control.entity.CallBackBean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MessageCallbackActivity extends ThinkMailBaseActivity{

	public static final String TAG = "MessageCallbackActivity";

	private List<CallBackBean> mDatas = new ArrayList<>();

	private LayoutInflater inflater;

	private ListView mListView;

	/**
	 * The list is cast to Serializable, so callers must pass a serializable list implementation
	 * such as ArrayList. The key "callbacklist" must match the one read in initIntentData.
	 */
	public static void actionToMessageCallback(Context mContext, List<CallBackBean> list) {
		Intent intent = new Intent(mContext, MessageCallbackActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("callbacklist", (Serializable) list);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_callback);
		// initIntentData fills mDatas before any adapter exists. initView must run before
		// initData, because initData calls setAdapter on mListView.
		initIntentData();
		initView();
		initData();
	}


	private void initIntentData(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// When the activity is started without extras, mDatas stays empty and the list shows no
		// rows.
		if(bundle != null){
			List CallBackList = (List) bundle.getSerializable("callbacklist");
			mDatas.addAll(CallBackList);
		}
	}

	private void initData(){
		setTitle("邮件召回");

		// getView uses this inflater, so it has to be set before the adapter is attached and the
		// list asks for its first rows.
		inflater = LayoutInflater.from(this);

		CallbackAdapter adapter = new CallbackAdapter();
		mListView.setAdapter(adapter);

	}

	private void initView(){
		mListView = (ListView) findViewById(R.id.lv_callback_list);
	}


	class CallbackAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Items have no stable ids, so the position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {



			ViewHolder vh;

			// Only a fresh row is inflated, and its three TextViews are cached in a ViewHolder
			// through setTag. A recycled row gets its holder back from getTag, which avoids
			// repeated findViewById calls.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_message_callback, null);
				vh.email = (TextView) convertView.findViewById(R.id.email);
				vh.time = (TextView) convertView.findViewById(R.id.time);
				vh.status = (TextView) convertView.findViewById(R.id.status);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			CallBackBean bean = mDatas.get(position);
			vh.email.setText(bean.getAddress());

			// The time text is the current clock time at the moment the row is bound, formatted as
			// yyyy-MM-dd HH:mm:ss.
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat dateSimple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			vh.time.setText(dateSimple.format(calendar.getTime()));
			vh.status.setText(getInfoByType(bean.getCallBackType()));
			// Types 2 and 3, the two recalled outcomes, get blue text. Type 1 and every other
			// value get dark grey.
			vh.status.setTextColor((bean.getCallBackType() == 2 || bean.getCallBackType() == 3? Color.parseColor("#42b3f4") : Color.parseColor("#282828")));

			return convertView;
		}

		class ViewHolder {
			TextView email;
			TextView time;
			TextView status;

		}

		/**
		 * Type 1 maps to the "later" label, 2 to "recalled successfully" and 3 to "already
		 * recalled". Any other value, including 0 or a negative number, falls to the failure
		 * label.
		 */
		private String getInfoByType(int callbackType){
			String msg = "";
			switch (callbackType){
				case 1:
					msg = "稍后执行";
					break;

				case 2:
					msg = "成功召回";
					break;

				case 3:
					msg = "已召回";
					break;

				default:
					msg = "召回失败";
					break;

			  }
			return msg;
		 }

	}


}
