package cn.evledex.calendar.util;

import android.os.Message;

public class HandlerUtil {

	public static Message obtainMessage(int what) {
		return obtainMessage(what, null);
	}

	public static Message obtainMessage(int what, Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		return msg;
	}
}
