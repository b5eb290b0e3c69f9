/*
 * Callback contract for a dialog's three buttons: one method for each of the left, middle and
 * right buttons.
 */
package cn.evledex.calendar.ui.widget.dialog;

/**
 * Title: DialogButtonClickListener.java<br>
 * 公用dialog按钮点击监听
 *
 */
public interface DialogButtonClickListener {

    public void ClickLeft();

    public void ClickMid();

    public void ClickRight();
}
