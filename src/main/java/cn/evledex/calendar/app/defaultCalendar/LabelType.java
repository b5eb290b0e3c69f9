/*
 * Gives each label category a fixed integer code. getValue returns that code as a decimal string,
 * so TYPE_SHARE yields "3".
 */
package cn.evledex.calendar.app.defaultCalendar;

public enum LabelType {
    /** 全部 */
    TYPE_ALL(0),
    /** 系统类型 */
    TYPE_SYSTEM(1),
    /** 用户自定义 */
    TYPE_CUSTOMER(2),
    /** 共享日历 */
    TYPE_SHARE(3),
    /** 订阅日历*/
    TYPE_SUBSCRIBE(4);
    int value;

    LabelType(int value) {
        this.value = value;
    }

    public String getValue() {
        return String.valueOf(value);
    }
}
