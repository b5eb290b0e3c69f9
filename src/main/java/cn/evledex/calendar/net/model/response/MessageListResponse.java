/*
 * Holds a message list reply: code, summary, a count and MessageVar entries; nothing here keeps
 * count equal to vars.size().
 */
package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

import java.io.Serializable;
import java.util.List;

/**
 * 获取用户短信列表响应信息
 * 
 */
public class MessageListResponse implements DroidType {

	public String code = "";
	public String summary = "";
	public int count;

	public List<MessageVar> vars;

	@Override
	public String toString() {
		return "MessageListResponse[code=" + code + ",summary=" + summary
				+ ",count=" + count + ",vars=" + vars + "]";
	}

	/**
	 * 短信变量列表
	 * 
	 */
	public static class MessageVar implements DroidType ,Serializable {

		/**
		 * A fixed serialVersionUID keeps MessageVar data serialized earlier readable while field
		 * changes stay compatible.
		 */
		private static final long serialVersionUID = 2616149033723771567L;


		public String seqno = "";
		public String message = "";
		public int status;
		public int type;
		public String createTime = "";
	}

}
