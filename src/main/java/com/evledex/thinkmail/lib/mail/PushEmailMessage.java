/*
 * Turns a push notification payload made of "&"-separated "key=value" pairs into a plain holder of
 * subject, sender, recipient, date and uid strings. populate holds all the parsing logic; the
 * remaining members are plain accessors. populate does not set topic, so it stays null unless a
 * caller sets it.
 */
package com.evledex.thinkmail.lib.mail;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 推送邮件大对象实体
 */
public class PushEmailMessage {

	private String subject;

	private String from;

	private String to;

	private String date;

	private String topic;

	private String uid;

	/**
	 * Splits on "&" and then each pair on "=", so a value that contains "=" is cut short:
	 * "Subject=a=b" stores only "a". Date and uid must match exactly, while From, To and Subject
	 * match by suffix, so "X-From" is also treated as a sender. Unknown keys are skipped.
	 * String.split never returns null, so a non-null message is always returned, possibly with
	 * every field still null.
	 */
	public static PushEmailMessage populate(String pushContent) {
		PushEmailMessage message = null;
		String contentTemp[] = pushContent.split("&");
		if (contentTemp != null) {
			message = new PushEmailMessage();
			for (int i = 0; i < contentTemp.length; i++) {
				String tempContent[] = contentTemp[i].split("=");
				if (tempContent[0] != null) {
					if (tempContent[0].equals("Date")) {
						try {
							// The value must parse as epoch milliseconds. If it does not, or if
							// there is no value, the exception is swallowed and date stays unset.
							// The raw millisecond string is stored; the formatted text goes only
							// to standard output.
							long dateTemp = Long.parseLong(tempContent[1]);
							Date d = new Date(dateTemp);
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							System.out.println(sdf.format(d));
							message.setDate(tempContent[1]);
						} catch (Exception e) {
						}
					} else if (tempContent[0].endsWith("From")) {
						// Only the first parsed address is kept, in its friendly form.
						Address[] from = Address.parse(tempContent.length > 1 ? tempContent[1] : null);
						if (from != null && from.length > 0) {
							message.setFrom(from[0].toFriendly().toString());
						}
					} else if (tempContent[0].endsWith("To")) {
						Address[] to = Address.parse(tempContent.length > 1 ? tempContent[1] : null);
						if (to != null && to.length > 0) {
							message.setTo(to[0].toFriendly().toString());
						}
					} else if (tempContent[0].endsWith("Subject")) {
						if (tempContent.length > 1 && tempContent[1] != null) {
							message.setSubject(tempContent[1]);
						}
					} else if (tempContent[0].equals("uid")) {
						if (tempContent.length > 1 && tempContent[1] != null) {
							message.setUid(tempContent[1]);
						}
					}
				}
			}
		}

		return message;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
