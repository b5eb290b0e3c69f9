package com.evledex.thinkmail.lib.datastatistics.interfaces;

import android.content.Context;

import com.evledex.thinkmail.lib.Account;

/**
 * 数据统计接口
 */
public interface IDataStatisticsManager {

    /**
     *  收集上报日志_新
     *
     * @param account Account
     * @param category 模块名称 (邮件为mail)
     * @param operationType 操作类型
     * @param buttonName 按钮的名称
     * @param module 操作模块
     * @param otherInfo 其他信息 (swipe－滑动，click－点击，long click－长按，widget_click－wiget点击)
     * @param target 用于标明改操作执行的目标
     * @param reserved_one 单个操作中，区分各步骤
     * @param reserved_two 保留域二
     */
    public void reportDataStatisticsToServer(Context context,Account account,String category,String operationType,String buttonName,String module,String otherInfo,String target,String reserved_one,String reserved_two);


    /**
     * 上报统计日志(自己组装)
     * @param jsonData 组装好的统计数据
     */
    public void reportDataStatisticsToServer(Context context,String jsonData);

}
