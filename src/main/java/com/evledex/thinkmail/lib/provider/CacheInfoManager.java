/*
 * Reads and writes the cached-message and cached-attachment tables through the app's
 * ContentResolver, using the URIs from CacheProvider and the column constants of CacheMessageInfo
 * and CacheAttachInfo. getInstance creates a single instance lazily, and that instance keeps the
 * first Context it is given; every method then runs resolver queries, inserts or deletes on that
 * context. Messages are found by their uid string or by their row id, and attachments point to a
 * message through message_id, so each delete path removes a message's attachment rows before the
 * message row. Saving takes two calls: saveCacheMessage inserts the message, then saveCacheAttach
 * inserts attachments under a message id the caller supplies, such as one read back with
 * getCacheMessageId.
 */
package com.evledex.thinkmail.lib.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class CacheInfoManager {

    /**
     * The shared instance; it stays null until the first getInstance call.
     */
    private static CacheInfoManager sInstance;

    private CacheInfoManager() {}

    private CacheInfoManager(Context context) {
        mContext = context;
    }

    private Context mContext;

    /**
     * Synchronized so two threads cannot both see null and create two instances; the context
     * passed on later calls is ignored, so the first caller's context serves every query.
     */
    public static synchronized CacheInfoManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CacheInfoManager(context);
        }
        return sInstance;
    }

    /**
     * 邮件是否已经缓存
     * 
     * @param messageuid
     */
    public boolean isCacheMessageExist(String messageuid) {
        boolean isExist = false;
        // A null projection asks for all columns, although only whether a first row exists matters
        // here.
        Cursor cursor = mContext.getContentResolver().query(CacheProvider.CONTENT_URI_CACHEMSG, null,
                CacheMessageInfo.COLUMN_UID + "=?", new String[] { messageuid }, null);
        // A null cursor is treated as not cached and gives false.
        if (cursor != null) {
            isExist = cursor.moveToFirst();
            cursor.close();
        }
        return isExist;
    }

    /**
     * 获取缓存邮件ID
     * 
     * @param messageuid
     */
    public Integer getCacheMessageId(String messageuid) {
        // Stays 0 when no row has this uid or the query returns null, so callers get 0 rather than
        // null for a missing message.
        Integer msgid = 0;
        String[] projection = new String[] { CacheMessageInfo.COLUMN_ID };
        Cursor cursor = mContext.getContentResolver().query(CacheProvider.CONTENT_URI_CACHEMSG,
                projection, CacheMessageInfo.COLUMN_UID + "=?", new String[] { messageuid }, null);
        if (cursor != null) {
            // Only the first matching row is read; if several rows share the uid, the others are
            // ignored.
            if (cursor.moveToNext()) {
                msgid = cursor.getInt(0);
            }
            cursor.close();
        }
        return msgid;
    }

    /**
     * 获取缓存邮件的所有附件信息
     * 
     * @param msgid
     */
    public ArrayList<CacheAttachInfo> getCacheAttachmentInfos(String msgid) {
        // The list is never null: a message without attachments, or a null cursor, gives an empty
        // list.
        ArrayList<CacheAttachInfo> msginfos = new ArrayList<CacheAttachInfo>();
        Cursor cursor = mContext.getContentResolver().query(CacheProvider.CONTENT_URI_CACHEATTACH,
                new String[] { CacheAttachInfo.COLUMN_FILEID, CacheAttachInfo.COLUMN_TYPE, CacheAttachInfo.COLUMN_FILENAME,
                        CacheAttachInfo.COLUMN_MODE, CacheAttachInfo.COLUMN_CONTENTTYPE, CacheAttachInfo.COLUMN_FILESIZE,
                        CacheAttachInfo.COLUMN_FILEOFFSET, CacheAttachInfo.COLUMN_FILEREALSIZE,
                        CacheAttachInfo.COLUMN_ENCODING, CacheAttachInfo.COLUMN_INLINED, CacheAttachInfo.COLUMN_DELETED, CacheAttachInfo.COLUMN_URL },
                CacheAttachInfo.COLUMN_MSGID + "=?", new String[] { msgid }, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Cursor indexes 0 to 11 follow the order of the projection above, so adding or
                // moving a column there means shifting every index here.
                String fileId = cursor.getString(0);
                String type = cursor.getString(1);
                String fileName = cursor.getString(2);
                String mode = cursor.getString(3);
                String contentType = cursor.getString(4);
                int fileSize = cursor.getInt(5);
                int fileOffSet = cursor.getInt(6);
                int fileRealSize = cursor.getInt(7);
                int encoding = cursor.getInt(8);
                int inlined = cursor.getInt(9);
                int deleted = cursor.getInt(10);
                String url = cursor.getString(11);
                // Each row gets a fresh object.
                CacheAttachInfo attachmentInfo = new CacheAttachInfo();
                attachmentInfo.setFileId(fileId);
                attachmentInfo.setType(type);
                attachmentInfo.setFileName(fileName);
                attachmentInfo.setMode(mode);
                attachmentInfo.setContentType(contentType);
                attachmentInfo.setFileSize(fileSize);
                attachmentInfo.setFileOffSet(fileOffSet);
                attachmentInfo.setFileRealSize(fileRealSize);
                attachmentInfo.setEncoding(encoding);
                attachmentInfo.setInlined(inlined);
                attachmentInfo.setDeleted(deleted);
                attachmentInfo.setUrl(url);
                msginfos.add(attachmentInfo);
            }
            cursor.close();
        }
        return msginfos;
    }

    /**
     * 删除缓存邮件
     * 
     * @param messageuid
     * @param msgid
     */
    public Void deleteCacheMessage(String messageuid,String msgid) {
        // Attachments are matched by msgid against message_id, while the message is matched by
        // messageuid against uid. Both arguments must therefore refer to the same message, or rows
        // of different messages are removed. The attachment rows are deleted first.
        mContext.getContentResolver().delete(CacheProvider.CONTENT_URI_CACHEATTACH,
                CacheAttachInfo.COLUMN_MSGID + "=?", new String[] { msgid });
        mContext.getContentResolver().delete(CacheProvider.CONTENT_URI_CACHEMSG,
                CacheMessageInfo.COLUMN_UID + "=?", new String[] { messageuid });
        // The return type is Void, so null is the only value it can return.
        return null;
    }

    /**
     * 按uid获取缓存邮件
     * 
     * @param msgid
     */
    public CacheMessageInfo getCacheMessage(String msgid) {
        // Starts from a default object, so when no row matches, the caller gets id 0 and empty
        // strings, with a null meeting organizer, instead of null.
        CacheMessageInfo httpMsg = new CacheMessageInfo();
        // The msgid argument is compared with the uid column, not with the row id.
        Cursor cursor = mContext.getContentResolver().query(CacheProvider.CONTENT_URI_CACHEMSG,
                new String[] { CacheMessageInfo.COLUMN_HTMLCONTENT, CacheMessageInfo.COLUMN_TEXTCONTENT,
                        CacheMessageInfo.COLUMN_SUBJECT, CacheMessageInfo.COLUMN_TO, CacheMessageInfo.COLUMN_CC,
                        CacheMessageInfo.COLUMN_ID ,
                        CacheMessageInfo.COLUMN_ISMEETTING,CacheMessageInfo.COLUMN_MEETTING_STATUS,CacheMessageInfo.COLUMN_MEETTING_UID,CacheMessageInfo.COLUMN_MEETTING_ORGANIZER
                }, CacheMessageInfo.COLUMN_UID + "=?", new String[] { msgid }, null);
        if (cursor != null) {
            // Every matching row overwrites the same object, so if several rows share a uid, the
            // last one read wins.
            while (cursor.moveToNext()) {
                // Indexes 0 to 9 follow the projection order above.
                String html_content = cursor.getString(0);
                String text_content = cursor.getString(1);
                String subject = cursor.getString(2);
                String to_list = cursor.getString(3);
                String cc_list = cursor.getString(4);
                int id = cursor.getInt(5);
                int ismeeting = cursor.getInt(6);
                int meeting_status = cursor.getInt(7);
                String meeting_uid = cursor.getString(8);
                String meeting_organizer = cursor.getString(9);
                httpMsg.setId(id);
                httpMsg.setCc(cc_list);
                httpMsg.setTo(to_list);
                httpMsg.setSubject(subject);
                httpMsg.setHtmlContent(html_content);
                httpMsg.setTextContent(text_content);
                httpMsg.setIsMeetting(ismeeting);
                httpMsg.setMeettingStatus(meeting_status);
                httpMsg.setMeettingUid(meeting_uid);
                httpMsg.setMeettingOrganizer(meeting_organizer);
            }
            cursor.close();
        }
        return httpMsg;
    }

    /**
     * 获取缓存邮件总数
     */
    public Integer getCacheMessageNum() {
        int cachenum = 0;
        Cursor cursor = null;
        try {
            // Only one column is fetched because only the row count is used.
            cursor = mContext.getContentResolver().query(CacheProvider.CONTENT_URI_CACHEMSG,
                    new String[] { CacheMessageInfo.COLUMN_HTMLCONTENT }, null, null, null);
            // With no selection, the count covers every row in the message table.
            cachenum = cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cachenum;
    }

    /**
     * 清除最早的若干封缓存邮件
     * 
     * @param clearnum
     */
    public Void clearCacheMessage(int clearnum) {
        Cursor cursor = null;
        try {
            // DEFAULT_SORT orders by internal_date ascending, so the oldest cached messages come
            // first and are the ones removed.
            cursor = mContext.getContentResolver().query(CacheProvider.CONTENT_URI_CACHEMSG,
                    new String[] { CacheMessageInfo.COLUMN_ID }, null, null,
                    CacheMessageInfo.DEFAULT_SORT);
            String[] ids = null;
            if (cursor.getCount() > 0) {
                // The array has clearnum slots even when fewer rows exist; with 3 rows and
                // clearnum 5, for example, slots 3 and 4 stay null and the loop below skips them.
                ids = new String[clearnum];
                int i = 0;
                // Stops after clearnum ids or at the end of the cursor, whichever comes first;
                // with clearnum 0 nothing is collected.
                while (cursor.moveToNext() && i < clearnum) {
                    int id = cursor.getInt(0);
                    ids[i] = "" + id;
                    i++;
                }
            }
            // Closes the cursor before the deletes start; the finally block also closes it, which
            // covers an exception thrown before this line.
            cursor.close();
            if (ids != null) {
                for (String id : ids) {
                    // The null check skips unused slots; for each id, the attachment rows with
                    // that message_id are deleted before the message row with that id.
                    if (id != null && !id.equalsIgnoreCase("") && !id.equalsIgnoreCase("null")) {
                        mContext.getContentResolver().delete(CacheProvider.CONTENT_URI_CACHEATTACH,
                                CacheAttachInfo.COLUMN_MSGID + "=?", new String[] { id });
                        mContext.getContentResolver().delete(CacheProvider.CONTENT_URI_CACHEMSG,
                                CacheMessageInfo.COLUMN_ID + "=?", new String[] { id });
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, so some of the chosen messages can be left in
            // place without the caller being told.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 获取指定时间前缓存邮件的内容长度总和
     * 
     * @param time
     */
    public int getCacheMsgByTime(long time) {
        Cursor cursor = null;
        int size = 0;
        try {
            // Selects only messages whose date is earlier than time; the DESC order does not
            // change the sum.
            cursor = mContext.getContentResolver().query(CacheProvider.CONTENT_URI_CACHEMSG,
                    new String[] { CacheMessageInfo.COLUMN_SUBJECT, CacheMessageInfo.COLUMN_HTMLCONTENT,
                            CacheMessageInfo.COLUMN_TEXTCONTENT, CacheMessageInfo.COLUMN_DATE },
                    CacheMessageInfo.COLUMN_DATE + "<?", new String[] { "" + time },
                    CacheMessageInfo.DESC_SORT);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // A failure on one row is swallowed and that row adds nothing; a failure
                    // outside the loop returns whatever was summed so far.
                    try {
                        String subject = cursor.getString(0);
                        String html = cursor.getString(1);
                        String content = cursor.getString(2);
                        // Counts characters, not bytes, and treats a null column as length 0; for
                        // example, subject "Hi", null html and text "abc" add 5.
                        int i = subject == null ? 0 : subject.length();
                        i += html == null ? 0 : html.length();
                        i += content == null ? 0 : content.length();
                        size += i;
                    } catch (Exception e1) {
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return size;
    }

    /**
     * 清除指定时间前缓存邮件
     * 
     * @param time
     */
    public Void clearCacheMsgByTime(long time) {
        Cursor cursor = null;
        try {
            // Uses the same selection as getCacheMsgByTime, so for a given time both methods act
            // on the same set of messages.
            cursor = mContext.getContentResolver().query(CacheProvider.CONTENT_URI_CACHEMSG,
                    new String[] { CacheMessageInfo.COLUMN_ID },
                    CacheMessageInfo.COLUMN_DATE + "<?", new String[] { "" + time },
                    CacheMessageInfo.DESC_SORT);
            String[] ids = null;
            if (cursor.getCount() > 0) {
                // Sized to the row count, so the id of every matching row is collected.
                ids = new String[cursor.getCount()];
                int i = 0;
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    ids[i] = "" + id;
                    i++;
                }
            }
            cursor.close();
            if (ids != null) {
                for (String id : ids) {
                    if (id != null && !id.equalsIgnoreCase("") && !id.equalsIgnoreCase("null")) {
                        // As in clearCacheMessage, the attachments are deleted by message_id
                        // before the message row is deleted by id; any exception here ends the
                        // loop silently, and the remaining messages are kept.
                        mContext.getContentResolver().delete(CacheProvider.CONTENT_URI_CACHEATTACH,
                                CacheAttachInfo.COLUMN_MSGID + "=?", new String[] { id });
                        mContext.getContentResolver().delete(CacheProvider.CONTENT_URI_CACHEMSG,
                                CacheMessageInfo.COLUMN_ID + "=?", new String[] { id });
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 保存邮件信息
     * 
     * @param httpMimeMessage
     */
    public Void saveCacheMessage(CacheMessageInfo httpMimeMessage) {
        Cursor cursor = null;
        try {
            // The message date is written to both date and internal_date, so the object's own
            // internal date is not stored, and the internal_date sort orders follow the message
            // date.
            long msgDate = httpMimeMessage.getDate();
            ContentValues values = new ContentValues();
            // No id is written; a caller that needs the new row's id can read it back by uid with
            // getCacheMessageId.
            values.put(CacheMessageInfo.COLUMN_UID, httpMimeMessage.getUid());
            values.put(CacheMessageInfo.COLUMN_SUBJECT, httpMimeMessage.getSubject());
            values.put(CacheMessageInfo.COLUMN_TO, httpMimeMessage.getTo());
            values.put(CacheMessageInfo.COLUMN_CC, httpMimeMessage.getCc());
            values.put(CacheMessageInfo.COLUMN_HTMLCONTENT, httpMimeMessage.getHtmlContent());
            values.put(CacheMessageInfo.COLUMN_TEXTCONTENT, httpMimeMessage.getTextContent());
            values.put(CacheMessageInfo.COLUMN_DATE, msgDate);
            values.put(CacheMessageInfo.COLUMN_INTERNALDATE, msgDate);
            values.put(CacheMessageInfo.COLUMN_ISMEETTING, httpMimeMessage.getIsMeetting());
            values.put(CacheMessageInfo.COLUMN_MEETTING_STATUS, httpMimeMessage.getMeettingStatus());
            values.put(CacheMessageInfo.COLUMN_MEETTING_UID, httpMimeMessage.getMeettingUid());
            values.put(CacheMessageInfo.COLUMN_MEETTING_ORGANIZER, httpMimeMessage.getMeettingOrganizer());
            // There is no catch, so an exception from the insert reaches the caller.
            mContext.getContentResolver().insert(CacheProvider.CONTENT_URI_CACHEMSG, values);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 保存附件信息
     * 
     * @param msgid
     * @param attachmets
     */
    public Void saveCacheAttach(Integer msgid, CacheAttachInfo[] attachmets) {
        Cursor cursor = null;
        // A null array inserts nothing and returns null.
        if (attachmets != null) {
            try {
                for (CacheAttachInfo attachmet : attachmets) {
                    ContentValues values = new ContentValues();
                    // Every row takes the msgid argument as message_id; the attachment's own id
                    // and message id fields are not written.
                    values.put(CacheAttachInfo.COLUMN_MSGID, msgid);
                    values.put(CacheAttachInfo.COLUMN_FILEID, attachmet.getFileId());
                    values.put(CacheAttachInfo.COLUMN_TYPE, attachmet.getType());
                    values.put(CacheAttachInfo.COLUMN_FILENAME, attachmet.getFileName());
                    values.put(CacheAttachInfo.COLUMN_MODE, attachmet.getMode());
                    values.put(CacheAttachInfo.COLUMN_CONTENTTYPE, attachmet.getContentType());
                    values.put(CacheAttachInfo.COLUMN_FILESIZE, attachmet.getFileSize());
                    values.put(CacheAttachInfo.COLUMN_FILEOFFSET, attachmet.getFileOffSet());
                    values.put(CacheAttachInfo.COLUMN_FILEREALSIZE, attachmet.getFileRealSize());
                    values.put(CacheAttachInfo.COLUMN_ENCODING, attachmet.getEncoding());
                    values.put(CacheAttachInfo.COLUMN_INLINED, attachmet.getInlined());
                    values.put(CacheAttachInfo.COLUMN_DELETED, attachmet.getDeleted());
                    values.put(CacheAttachInfo.COLUMN_URL, attachmet.getUrl());
                    // One insert runs per attachment; if one throws, the rows inserted before it
                    // stay and the rest are skipped.
                    mContext.getContentResolver().insert(CacheProvider.CONTENT_URI_CACHEATTACH, values);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
