package com.evledex.thinkmail.lib.misc;

/**
 * 联系人头像加载器。MessageHeader 只声明了此类型的字段，头像实际由 PersonalContactDBManager
 * 的 Icon 列与 Volley ImageRequest 加载，因此这里没有成员。
 */
public class ContactPictureLoader {
}
