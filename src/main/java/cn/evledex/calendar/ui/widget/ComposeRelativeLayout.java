/*
 * Shows a list of invitees as one row per Attendees entry and keeps the rows, the entries and an
 * SMS-charge tip in step. addButton adds an attendee once per inviter uin, inflates its row and
 * inserts the row at child index list position + 1, because child 0 is the view already inside the
 * layout. Each row has email, SMS and delete controls that write back into the tagged Attendees.
 * layout() gives every child its own row through margins. Every layout pass and every SMS toggle
 * recounts the selected attendees and reports the result to the SmsChargeListener.
 */
package cn.evledex.calendar.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evledex.calendar.database.model.Attendees;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.PackageUtil;
import cn.evledex.library.util.StringUtil;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;

import java.util.LinkedList;

public class ComposeRelativeLayout extends RelativeLayout
{

	private static final String TAG = "ComposeRelativeLayout";
	/**
	 * Pixel gap before each row, so with rows of height h the row at index n gets top margin
	 * n*(h+2)+2 and left margin 2.
	 */
	private static final int VIEW_MARGIN = 2;

	private Context context;
	/**
	 * Attendees in display order; entry i belongs to child view i + 1, and no two entries share an
	 * inviter uin.
	 */
	private LinkedList<Attendees> linkedList;
	public ImageView imageView;
	public EditText editText;
	public Handler handler;
	/**
	 * Read only when a row is built, so rows already shown keep the enabled state they were
	 * created with.
	 */
	private boolean enable;
	private SmsChargeListener mSmsChargeListener;

	/**
	 * The list index plus one gives the row's child index. The row is removed and the layout
	 * redone before the entry leaves the list, and the SMS tip is then recomputed from the
	 * shortened list.
	 */
	View.OnClickListener delListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			Object person = v.getTag();
			if (person != null)
			{
				int index = linkedList.indexOf(person);
				removeViewAt(index + 1);
				layout();
				linkedList.remove(person);
				notifySmsChargeListener();
			}
		}
	};

	/**
	 * Toggles the row's email control and stores 1 (selected) or 0 in RecMyEmail of the attendee
	 * kept in the tag.
	 */
	View.OnClickListener emailListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			v.setSelected(!v.isSelected());
			Attendees person = (Attendees) v.getTag();
			if (v.isSelected())
			{
				person.setRecMyEmail(1);
			}
			else
			{
				person.setRecMyEmail(0);
			}
		}
	};

	private Account mAccount;

	/**
	 * On OA mail accounts the toggle writes invite auth 1 (selected) or 2; on other accounts it
	 * writes RecMySms 1 or 0. The tip check reads the same field as the toggle wrote, depending on
	 * the account kind.
	 */
	View.OnClickListener smsListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			v.setSelected(!v.isSelected());
			Attendees person = (Attendees) v.getTag();
			if (oaMailAccount)
			{
				if (v.isSelected())
				{
					person.setInviteAuth(1);
				}
				else
				{
					person.setInviteAuth(2);
				}
			}
			else
			{
				if (v.isSelected())
				{
					person.setRecMySms(1);
				}
				else
				{
					person.setRecMySms(0);
				}
			}
			notifySmsChargeListener();
		}
	};

	/**
	 * Set only by the two-argument constructor; the one-argument constructor leaves it false and
	 * mAccount unset.
	 */
	public boolean oaMailAccount;

	/**
	 * Receives true when at least one attendee has SMS (or invite auth on OA accounts) selected,
	 * and false otherwise.
	 */
	public interface SmsChargeListener
	{
		void showSmsChargeTip(boolean show);
	}

	public void setSmsChargeListener(SmsChargeListener smsChargeListener)
	{
		this.mSmsChargeListener = smsChargeListener;
	}

	public ComposeRelativeLayout(Context context)
	{
		super(context);
		linkedList = new LinkedList<Attendees>();
		this.context = context;
		handler = new Handler();
		enable = true;
	}

	public ComposeRelativeLayout(Context context, AttributeSet attributeset)
	{
		super(context, attributeset);
		this.context = context;
		linkedList = new LinkedList<Attendees>();
		handler = new Handler();
		enable = true;
		mAccount = Preferences.getPreferences(context).getCurrentAccount();
		oaMailAccount = LibCommon.isOAMailAccount(mAccount);
	}

	public void setImg(ImageView img)
	{
		imageView = img;
	}

	public ImageView getImg()
	{
		return imageView;
	}

	public LinkedList<Attendees> getLinkedList()
	{
		return linkedList;
	}

	/**
	 * Inflates cx_invite_item by resource name and shows the attendee's email, or the inviter uin
	 * when the email is null or empty. Each control is tagged with the person so the shared
	 * listeners know which entry to change. Initial selections mirror the attendee's fields.
	 */
	private LinearLayout getInviteLayout(Attendees person)
	{
		LinearLayout inviteLayout = (LinearLayout) View.inflate(context,
				PackageUtil.getIdentifierLayout(context, "cx_invite_item"),
				null);
		TextView uid = (TextView) inviteLayout.findViewById(PackageUtil
				.getIdentifierId(context, "cx_uid"));
		TextView email = (TextView) inviteLayout.findViewById(PackageUtil
				.getIdentifierId(context, "cx_email"));
		TextView sms = (TextView) inviteLayout.findViewById(PackageUtil
				.getIdentifierId(context, "cx_sms"));
		ImageView del = (ImageView) inviteLayout.findViewById(PackageUtil
				.getIdentifierId(context, "cx_del"));
		uid.setSelected(true);
		sms.setSelected(false);
		if (!StringUtil.isNullOrEmpty(person.getRecEmail()))
		{
			uid.setText(person.getRecEmail());
		}
		else
		{
			uid.setText(person.getInviterUin());
		}
		email.setOnClickListener(emailListener);
		email.setTag(person);
		sms.setOnClickListener(smsListener);
		sms.setTag(person);
		del.setOnClickListener(delListener);
		del.setTag(person);

		if (person.getRecMyEmail() == 1)
		{
			email.setSelected(true);
		}
		else
		{
			email.setSelected(false);
		}
		// Same test that notifySmsChargeListener uses, so the control's state and the tip agree.
		if (oaMailAccount ? (person.getInviteAuth() == 1) : (person.getRecMySms() == 1))
		{
			sms.setSelected(true);
		}
		else
		{
			sms.setSelected(false);
		}
		if (enable)
		{
			// When enabled, email stays usable only for a valid address. SMS is always usable on
			// OA accounts, but elsewhere only for a China mobile number, and it then gets the
			// cx_sms_inform label.
			if (!StringUtil.isEmail(person.getRecEmail()))
				email.setEnabled(false);
			if (oaMailAccount)
			{
				sms.setEnabled(true);
			}
			else
			{
				if (!StringUtil.isChinaMobileNumber(person.getRecMobile()))
					sms.setEnabled(false);
				else
					sms.setEnabled(true);
				sms.setText(PackageUtil.getIdentifierString(context, "cx_sms_inform"));
			}
		}
		else
		{
			// A disabled layout builds rows whose three controls cannot be pressed.
			email.setEnabled(false);
			sms.setEnabled(false);
			del.setEnabled(false);
		}
		return inviteLayout;
	}

	// 添加del btn
	public void addButton(final Attendees person, boolean bgThread)
	{
		// Attendees without an inviter uin are ignored, so every listed entry has a non-empty uin.
		// An attendee whose uin equals a listed one is skipped as a duplicate.
		if (!StringUtil.isNullOrEmpty(person.getInviterUin()))
		{
			for (Attendees attendees : linkedList)
			{
				String inviterUin = attendees.getInviterUin();
				if (inviterUin.equals(person.getInviterUin()))
				{
					return;
				}
			}
			// The entry is added first, so the insert index linkedList.size() equals its list
			// index + 1. For example, the third attendee goes to child 3, after child 0 and two
			// earlier rows.
			linkedList.add(person);
			final LinearLayout inviteLayout = getInviteLayout(person);
			((Activity) context).runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					// context must be an Activity. runOnUiThread runs this at once on the UI
					// thread and posts it from any other thread.
					addView(inviteLayout, linkedList.size(), layoutparams);
				}
			});
			// From a background caller, layout is posted to the handler 100 ms later, after the
			// queued addView has had time to run. Otherwise it runs at once.
			if (bgThread)
			{
				handler.postDelayed(new BackGroundRun(this), 100L);
			}
			else
			{
				layout();
			}
		}
	}

	/**
	 * 通知短信资费提示监听器
	 */
	private void notifySmsChargeListener()
	{
		// Stops at the first selected attendee and reports true. An empty list or no selection
		// reports false, and nothing is sent when no listener is set.
		boolean showSmsChargeTip = false;
		for (Attendees attendees : linkedList)
		{
			boolean selected = oaMailAccount ? (attendees.getInviteAuth() == 1) : (attendees.getRecMySms() == 1);
			if (selected)
			{
				showSmsChargeTip = true;
				if (mSmsChargeListener != null)
				{
					mSmsChargeListener.showSmsChargeTip(showSmsChargeTip);
				}
				return;
			}
		}

		if (mSmsChargeListener != null)
		{
			mSmsChargeListener.showSmsChargeTip(showSmsChargeTip);
		}
	}

	/**
	 * Lets a posted task call layout() on the thread whose looper the handler was created with.
	 */
	class BackGroundRun implements Runnable
	{
		public ComposeRelativeLayout group;

		public BackGroundRun(ComposeRelativeLayout composeRelativeLayout)
		{
			group = composeRelativeLayout;
		}

		@Override
		public void run()
		{
			group.layout();
		}
	}

	public void method()
	{

	}

	/**
	 * Places children by setting margins, not by overriding onLayout. A lone EditText uses its
	 * current size and gets margins left 2 and top 2. Otherwise each child is measured and put on
	 * its own row, and the last EditText seen is kept in editText.
	 */
	public void layout()
	{
		int lengthX = 0;
		int lengthY = 0;
		int row = 0;
		int cou = getChildCount();
		if (cou == 1)
		{
			View view = getChildAt(0);
			if (view instanceof EditText)
			{
				int w = view.getWidth();
				int h = view.getHeight();
				editText = (EditText) view;
				lengthX = lengthX + w + VIEW_MARGIN;
				lengthY = (h + VIEW_MARGIN) * row + h + VIEW_MARGIN;
				RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) editText.getLayoutParams();
				localLayoutParams.setMargins(lengthX - w, lengthY - h, localLayoutParams.rightMargin,
						localLayoutParams.bottomMargin);
				editText.setLayoutParams(localLayoutParams);
			}
		}
		else
		{
			// 每个子视图单独占一行
			for (int i = 0; i < cou; i++)
			{
				View view = this.getChildAt(i);
				// Zero specs mean UNSPECIFIED, so the child reports its wanted size even before
				// its first layout pass. For example, children 40 px tall get top margins 2, 44
				// and 86.
				view.measure(0, 0);
				if (view instanceof EditText)
				{
					editText = (EditText) view;
				}
				int w = view.getMeasuredWidth();
				int h = view.getMeasuredHeight();
				lengthX = w + VIEW_MARGIN;
				lengthY = (h + VIEW_MARGIN) * row + VIEW_MARGIN + h;
				row++;
				RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
				localLayoutParams.setMargins(lengthX - w, lengthY - h, localLayoutParams.rightMargin,
						localLayoutParams.bottomMargin);
				view.setLayoutParams(localLayoutParams);
				EvtLog.d(TAG, String.format("debug 1, left %s, top %s, right %s, bottom %s", lengthX - w, lengthY - h,
						localLayoutParams.rightMargin, localLayoutParams.bottomMargin));
			}
		}
		notifySmsChargeListener();
	}

	/**
	 * Also saves the flag for rows built later; rows already shown are left as they are.
	 */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		enable = enabled;
	}

}
