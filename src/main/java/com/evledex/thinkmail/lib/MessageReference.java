/*
 * Parcelable pointer to one message. It carries the account, folder and uid, plus header and state
 * fields, so a reader screen can show the message without loading it again. It also carries the
 * message's position in the list and the whole list as nested references. All of these are written
 * into the same parcel. Equality and hashing rest only on account, folder and uid.
 */
package com.evledex.thinkmail.lib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 指向一封邮件的引用，由邮件列表传给阅读界面（Intent extra "prefrence"）
 */
public class MessageReference implements Parcelable {
    public String accountUuid;
    public String folderName;
    public String uid;
    public long messageId;
    public String threadId;
    public int isInThread;
    public String fromList;
    public String toList;
    public String ccList;
    public String subject;
    public long date;
    public boolean haveRead;
    public int isflag;
    public boolean denyForward;
    public boolean isMeetting;
    public String location;
    public String startTime;
    public String endTime;
    /**
     * 当前位置与总数（用于阅读界面上一封/下一封）
     */
    public int currentCur;
    public int totalSize;
    public int clickIndex;
    /**
     * 列表中所有邮件的引用
     */
    public ArrayList<MessageReference> preData;

    public MessageReference() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on only one side shifts every later read. Booleans travel as ints, and only 1 reads
     * back as true.
     */
    protected MessageReference(Parcel in) {
        accountUuid = in.readString();
        folderName = in.readString();
        uid = in.readString();
        messageId = in.readLong();
        threadId = in.readString();
        isInThread = in.readInt();
        fromList = in.readString();
        toList = in.readString();
        ccList = in.readString();
        subject = in.readString();
        date = in.readLong();
        haveRead = in.readInt() == 1;
        isflag = in.readInt();
        denyForward = in.readInt() == 1;
        isMeetting = in.readInt() == 1;
        location = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        currentCur = in.readInt();
        totalSize = in.readInt();
        clickIndex = in.readInt();
        // Rebuilds the list through the same CREATOR, so each element is read by this constructor
        // in turn. A list written as null comes back as null.
        preData = in.createTypedArrayList(CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountUuid);
        dest.writeString(folderName);
        dest.writeString(uid);
        dest.writeLong(messageId);
        dest.writeString(threadId);
        dest.writeInt(isInThread);
        dest.writeString(fromList);
        dest.writeString(toList);
        dest.writeString(ccList);
        dest.writeString(subject);
        dest.writeLong(date);
        dest.writeInt(haveRead ? 1 : 0);
        dest.writeInt(isflag);
        dest.writeInt(denyForward ? 1 : 0);
        dest.writeInt(isMeetting ? 1 : 0);
        dest.writeString(location);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeInt(currentCur);
        dest.writeInt(totalSize);
        dest.writeInt(clickIndex);
        // Every element is written with its own writeToParcel, so each element's own preData is
        // written as well.
        dest.writeTypedList(preData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MessageReference> CREATOR = new Parcelable.Creator<MessageReference>() {
        @Override
        public MessageReference createFromParcel(Parcel in) {
            return new MessageReference(in);
        }

        @Override
        public MessageReference[] newArray(int size) {
            return new MessageReference[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Two references are equal when account uuid, folder name and uid match, with null
        // matching null. Message id, thread and all display fields are ignored.
        if (!(o instanceof MessageReference)) {
            return false;
        }
        MessageReference other = (MessageReference) o;
        return eq(accountUuid, other.accountUuid) && eq(folderName, other.folderName) && eq(uid, other.uid);
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, with null counting as 0, so equal references
        // always hash alike in sets and maps.
        int result = 1;
        result = 31 * result + (accountUuid == null ? 0 : accountUuid.hashCode());
        result = 31 * result + (folderName == null ? 0 : folderName.hashCode());
        result = 31 * result + (uid == null ? 0 : uid.hashCode());
        return result;
    }
}
