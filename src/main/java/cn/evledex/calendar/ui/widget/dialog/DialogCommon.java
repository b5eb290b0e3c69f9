/*
 * Builds a themed dialog with a title, a message and up to three buttons from a layout looked up
 * by name. The constructor inflates the layout, finds the views, applies the current theme colours
 * and wires clicks, in that order. The lookups need the inflated root, and the theme step needs
 * the views. Callers set texts and a listener, then show() sizes the window from the screen width.
 * A button click goes to the listener, and the dialog closes only when a listener is set.
 */
package cn.evledex.calendar.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.evledex.calendar.CalThemeManager;
import cn.evledex.library.util.PackageUtil;

/**
 * Title: DialogCommon.java<br>
 * 公用dialog
 */
public class DialogCommon extends Dialog implements View.OnClickListener, CalThemeManager.ICalThemeChanged {
    /**
     * dialog宽度=屏幕宽度 * 0.85
     */
    private static final float WIDTH_RATE = 0.85f;

    private TextView title, message;
    private Button left, right, mid;
    private View rootView;
    private Context mContext;
    /**
     * While null, button clicks do nothing and the dialog stays open.
     */
    private DialogButtonClickListener buttonClickListener;

    /**
     * Resources of the constructing context, used to turn theme colour ids into colour values.
     */
    private Resources mRes;

    public DialogCommon(Context context) {
        super(context);
        // Android requires window features to be requested before content is set, so this comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        mContext = context;
        mRes = mContext.getResources();
        // The layout and every view id are resolved by their names through PackageUtil rather than
        // generated constants.
        rootView = getLayoutInflater().inflate(PackageUtil.getIdentifierLayout(mContext, "cx_dialog_common"), null);
        setContentView(rootView);
        // initView searches rootView, so it must run after setContentView; it also applies the
        // theme.
        initView();
        setListener();
    }

    @Override
    public void show() {
        Window window = getWindow();
        // The default ColorDrawable is transparent, so only the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable());
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is 85% of the screen width; for example, a 1080-pixel screen gives (int)(1080 *
        // 0.85) = 918. The attributes are set before super.show() so the first layout uses them.
        int width = (int) (PackageUtil.getScreenWidth(getContext()) * WIDTH_RATE);
        lp.width = width;
        window.setAttributes(lp);
        super.show();
    }

    @Override
    public void onCalThemeChange() {
        // Runs once from initView and can run again later; it recolours the title background and
        // all three button texts from the current theme resource.
        CalThemeManager manager = CalThemeManager.getInstance(mContext);
        CalThemeManager.CalThemeResource calThemeResource = manager.getCalThemeResource();
        // 设置标题颜色
        title.setBackgroundResource(calThemeResource.getMainColorId());
        // 设置buttons文本颜色
        int btnColor = mRes.getColor(calThemeResource.getDialogBtnTextColorId());
        left.setTextColor(btnColor);
        mid.setTextColor(btnColor);
        right.setTextColor(btnColor);
    }

    /**
     * 设置dialog按钮监听
     *
     * @param buttonClickListener
     */
    public void setOnDialogButtonClickListener(DialogButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    @Override
    public void setTitle(CharSequence msg) {
        // Writes into the layout's own title view, because the window title feature is turned off
        // in the constructor.
        title.setText(msg);
    }

    @Override
    public void setTitle(int resid) {
        title.setText(mContext.getResources().getText(resid));
    }

    public void setMessage(CharSequence msg) {
        message.setText(msg);
        // The message is only ever made visible here; a null or empty message leaves its
        // visibility as it was.
        if (!TextUtils.isEmpty(msg))
            message.setVisibility(View.VISIBLE);
    }

    public void setMidButtonText(String name) {
        mid.setText(name);
    }

    public void setLeftButtonText(String name) {
        left.setText(name);
    }

    public void setRightButtonText(String name) {
        right.setText(name);
    }

    /**
     * Sets the middle button's text and shows both the button and its divider; nothing in this
     * class hides them again.
     */
    public void setMidButtonVisible(String name) {
        mid.setText(name);
        mid.setVisibility(View.VISIBLE);
        // 添加中间的分割线
        rootView.findViewById(PackageUtil.getIdentifierId(mContext, "cx_mid_line")).setVisibility(View.VISIBLE);
    }

    private void setListener() {
        left.setOnClickListener(this);
        mid.setOnClickListener(this);
        right.setOnClickListener(this);
    }

    private void initView() {
        title = (TextView) rootView.findViewById(PackageUtil.getIdentifierId(mContext, "cx_title"));
        message = (TextView) rootView.findViewById(PackageUtil.getIdentifierId(mContext, "cx_message"));
        left = (Button) rootView.findViewById(PackageUtil.getIdentifierId(mContext, "cx_left"));
        mid = (Button) rootView.findViewById(PackageUtil.getIdentifierId(mContext, "cx_mid"));
        right = (Button) rootView.findViewById(PackageUtil.getIdentifierId(mContext, "cx_right"));
        // Must come after all lookups, since it dereferences title and the three buttons.
        onCalThemeChange();
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity. dismiss() runs after the listener returns, so the
        // listener runs while the dialog is still showing.
        if (v == left) {
            if (buttonClickListener != null) {
                buttonClickListener.ClickLeft();
                this.dismiss();
            }
        } else if (v == mid) {
            if (buttonClickListener != null) {
                buttonClickListener.ClickMid();
                this.dismiss();
            }
        } else if (v == right) {
            if (buttonClickListener != null) {
                buttonClickListener.ClickRight();
                this.dismiss();
            }
        }
    }

}
