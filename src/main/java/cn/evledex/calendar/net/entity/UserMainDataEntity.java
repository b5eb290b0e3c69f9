/*
 * Builds the URL for user:getMainData through the settings URL helper instead of the calendar one;
 * everything else is inherited from BaseEntity.
 */
package cn.evledex.calendar.net.entity;

import android.content.Context;

import cn.evledex.calendar.app.CalendarHttpApiV1;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.RequestParams;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

/**
 * 获取用户主信息
 * 
 */
public class UserMainDataEntity extends BaseEntity
{
    final static String TAG = "UserMainDataEntity";

    public UserMainDataEntity(Context aContext, Parser<DroidType> aParser, IReceiverListener aReceiverListener)
    {
        super(aContext, aParser, aReceiverListener);
    }

    @Override
    protected void init()
    {
        RequestParams params = new RequestParams();
        params.put("sid", sid);
        // The getCguid value is sent under the key rnd here, not cguid as in the calendar
        // entities.
        params.put("rnd", getCguid());
        url = CalendarHttpApiV1.fullSettingUrl(mContext, "?func=user:getMainData",params);
    }
}
