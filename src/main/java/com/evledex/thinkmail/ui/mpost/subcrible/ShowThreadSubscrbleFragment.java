/*
 * Declares the row model for a grouped list of subscription mails. Each GroupMessageInfo is either
 * a header carrying a title or a mail row carrying a message, and isEnd marks the last row of a
 * group.
 */
package com.evledex.thinkmail.ui.mpost.subcrible;

import android.support.v4.app.Fragment;

import com.evledex.thinkmail.lib.mail.store.LocalStore;

/**
 * 订阅邮件分组页; ShowThreadSubscribleAdapter 按 GroupMessageInfo 显示分组标题行和邮件行
 */
public class ShowThreadSubscrbleFragment extends Fragment {

	public static class GroupMessageInfo {

		public enum Type {
			/** 分组标题 (订阅源名称, 带"更多") */
			HRADER,
			/** 一封订阅邮件 */
			NORMAL
		}

		public Type type;
		/** 标题行: "地址;名称" */
		public String title;
		public LocalStore.HttpMimeMessage message;
		/** 分组中的最后一封 (不画分隔线) */
		public boolean isEnd;
	}
}
