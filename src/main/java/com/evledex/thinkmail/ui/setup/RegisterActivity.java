/*
 * Collects a phone number, SMS code and password for a new account, requests the SMS code through
 * UMCSDK, and hands valid input to RegisterDialogActivity, whose result comes back through
 * onActivityResult. Tapping the code button starts a RegIntervalThread that posts to mHandler once
 * a second. The handler runs on the main thread, counts recLen down on the button label and
 * re-enables the button when the count ends. recLen and againRequestSmscode are shared by the
 * thread and the handler: the handler resets both, and the thread loops until the flag is true.
 */
package com.evledex.thinkmail.ui.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.util.TelephoneNumMatch;
import com.evledex.thinkmail.lib.util.VerificationUtil;
import com.evledex.thinkmail.ui.attachment.Util;
import com.evledex.thinkmail.ui.setting.ServiceDesc;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import mail139.umcsdk.UMCSDK;
import mail139.umcsdk.interfaces.CallbackSMSCode;

/**
 * Register Page
 */
public class RegisterActivity extends Activity implements View.OnClickListener 
{
    static final String TAG = RegisterActivity.class.getSimpleName();
    /**
     * Request code for launching RegisterDialogActivity; it equals the value that activity passes
     * to startActivityForResult, so its results are recognised in onActivityResult.
     */
    public static final int REGISTER_REQUEST_CODE = 1;
    /**
     * Result codes 2 to 4 must stay equal to the ones RegisterDialogActivity passes to setResult,
     * or onActivityResult will not match them.
     */
    private static final int RESULT_REGISTER_FAIL = 2; //注册失败
    private static final int RESULT_SMS_CODE_ERROR = 3; //验证码错误
    private static final int RESULT_USER_EXIST=4; //帐号存在    
    /**
     * What-codes for mHandler messages: the countdown thread sends SEND_INTERVAL and
     * SEND_INTERVAL_OVER, and failed registrations send REGISTER_FAIL_REOBTAIN_CODE.
     */
    private static final int SEND_INTERVAL = 0x10190;
    private static final int SEND_INTERVAL_OVER = 0x10191;
    private static final int HAVE_PASSPORT = 0x10193;
    private static final int REGISTER_FAIL_REOBTAIN_CODE = 0x10194; 
    private Button register2_button;
    private EditText register2_telNum;
    private EditText sms_register2_name;
    private EditText register2_input_password1;
    private Button   register2_sms_verification;
    private RelativeLayout register2_title_return;
    private ImageView register_show_pwd;
    private Context  mContext;
    /**
     * Last message passed to showToast; it starts empty, which showToast ignores.
     */
    private String errorTip="";
    /**
     * Seconds left before the code button is enabled again; only mHandler changes it, decrementing
     * it each tick and resetting it to 60 when the countdown ends or a registration fails.
     */
    private int recLen = 60; //60s   
    /**
     * Loop guard for RegIntervalThread: the thread keeps ticking while this is false and stops
     * once mHandler sets it true.
     */
    private boolean againRequestSmscode=false;                                    //重新请求获取验证码标识
    private UMCSDK umcsdk; 
	private TextView agree_protocol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.theme_blue);
        setContentView(R.layout.register_layout);    
        // Application context, later passed to the UMCSDK SMS code request.
        mContext=RegisterActivity.this.getApplicationContext();
        findViews();
        // 设置单击事件监听器
        setOnClickListeners();  
        umcsdk=UMCSDK.getInstance();//注册sdk
    }
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
        againRequestSmscode=false;
    }
    @Override
    public void onBackPressed(){
       // Back goes to LoginActivity rather than the previous screen, and this activity finishes
       // after the transition.
       forwardActivity(LoginActivity.class);
    } 
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Results from RegisterDialogActivity: success and an existing account both lead to the
		// login page, while the two failure cases clear fields and re-enable the code button
		// through REGISTER_FAIL_REOBTAIN_CODE.
		if(requestCode == REGISTER_REQUEST_CODE) 
		{
			if(resultCode == RESULT_OK) 
			{				
				errorTip=getString(R.string.register_successfull);
				showToast(errorTip);				
				forwardActivity(LoginActivity.class);
			}
			else if(resultCode == RESULT_REGISTER_FAIL)
			{
				//注册失败
				clearAllInputEditText();
				// A failed registration empties all three fields, so the user has to enter the
				// phone number again.
				errorTip=getString(R.string.register_fail);
				showToast(errorTip);
				 // 重新返回手动获取验证码
	            Message msg = new Message();
	            // Handled on the main thread, where it ends any running countdown and resets the
	            // button to its request label.
	            msg.what = REGISTER_FAIL_REOBTAIN_CODE;
	            mHandler.sendMessage(msg);
			}
			else if(resultCode == RESULT_USER_EXIST)
			{
                // 帐号已存在 
                errorTip = getString(R.string.havepassport);
                showToast(errorTip);
                forwardActivity(LoginActivity.class);				
			}
			else if(resultCode == RESULT_SMS_CODE_ERROR)
			{
				//验证码错误
				sms_register2_name.setText("");
				register2_input_password1.setText("");
				errorTip=getString(R.string.sms_error);
				showToast(errorTip);
				 // 重新返回手动获取验证码
                Message msg = new Message();
                msg.what = REGISTER_FAIL_REOBTAIN_CODE;
                mHandler.sendMessage(msg);
			}
		} 		
		else 
		{
		    // For any other request code, RESULT_OK finishes this page after the same 500 ms delay
		    // that forwardActivity uses.
		    if(resultCode == RESULT_OK) 
		    {
	            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	            new Handler().postDelayed(new Runnable(){                    
	                @Override
	                public void run() {
	                    RegisterActivity.this.finish();
	                }                    
	            }, 500);
		    }			
		}
	}
	private void findViews() 
    {    	
    	agree_protocol = (TextView) findViewById(R.id.agree_protocol);
    	agree_protocol.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG); //下划线 
    	
        register2_telNum = (EditText)findViewById(R.id.register2_telNum);
        sms_register2_name = (EditText)findViewById(R.id.sms_register2_name);
        register2_input_password1=(EditText)findViewById(R.id.register2_input_password1);        
        register2_sms_verification=(Button)findViewById(R.id.register2_sms_verification);
        register2_button = (Button)findViewById(R.id.register2_button);   
        register2_title_return=(RelativeLayout)findViewById(R.id.register2_title_return);
        register_show_pwd=(ImageView)findViewById(R.id.register_show_pwd); 
    }
    /**
     * Set on click Listner.
     */
    private void setOnClickListeners() 
    {
    	agree_protocol.setOnClickListener(this);    	//点击协议
        register2_button.setOnClickListener(this);
        register2_sms_verification.setOnClickListener(this);   
        register2_title_return.setOnClickListener(this);
        register_show_pwd.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        boolean checkNet;
        String user_num;
        String smsCode;
        String re_passwd;
        boolean isTelNum;
		// Each branch that contacts the network first calls checkIsNetAvailable, which shows its
		// own toast when there is no connection.
		switch (v.getId()) {
		case R.id.register2_title_return: //快速注册页面
		    forwardActivity(LoginActivity.class);
		    break;

		case R.id.register2_sms_verification:  //获取短信
		    checkNet=checkIsNetAvailable();
		    if(checkNet){
		        user_num = register2_telNum.getText().toString();
		        // The format check is computed before the blank check, but the blank check decides
		        // first: a blank number shows the missing-number tip, not the wrong-format one.
		        isTelNum=matchInputTelNumIsRight(user_num);
	            //手机号不为空就发送请求
	            if(user_num== null || user_num.trim().equals("")) {
	                errorTip=getString(R.string.havenotelnum);
	                showToast(errorTip);
	            } else {
	                if(isTelNum) {
	                    //获取短信验证码时间间隔
	                    register2_sms_verification.setEnabled(false);
	                    againRequestSmscode=false; 
	                    if(!againRequestSmscode) {
	                        //检查&间隔时间启动线程
	                        try {                                
	                            // The countdown starts before the SDK call; if the request fails,
	                            // the callback only shows a toast and the countdown still runs its
	                            // full length.
	                            Thread t=new Thread(new RegIntervalThread());
	                            t.start();
	                            getSmsVerificationCode(mContext, user_num); //获取短信验证码
	                        } catch (Exception e) {                            
	                            e.printStackTrace();
	                        }
	                    }	                                                                    
	                } else {
	                    errorTip=getString(R.string.input_telnum_wrong);
	                    showToast(errorTip);
	                } 
	            }
		    }
		    break;

		case R.id.register_show_pwd:
		    int i_pwd=register2_input_password1.getInputType();
            // 密码为隐藏状态时，切换为明文显示
		    if(i_pwd==(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                register2_input_password1.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                Editable etable1 = register2_input_password1.getText();  
                // After the input type changes, the cursor is placed at the end of the existing
                // text.
                Selection.setSelection(etable1, etable1.length()); 
                register_show_pwd.setBackgroundResource(R.drawable.visible);
            } else {
                register2_input_password1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                Editable etable2 = register2_input_password1.getText();  
                Selection.setSelection(etable2, etable2.length());
                register_show_pwd.setBackgroundResource(R.drawable.invisible);
            }
		    break;
		    
		case R.id.agree_protocol://点击协议
		    checkNet = checkIsNetAvailable();
            if (checkNet) {
                ServiceDesc.actionServiceDesc(this, false);
            }
            break;
        case R.id.register2_button:  //注册
            checkNet=checkIsNetAvailable();
            if (checkNet) {
                // Here the phone number is only checked for being non-blank; the digit and pattern
                // check runs only when the SMS code is requested.
                user_num = register2_telNum.getText().toString();
                smsCode = sms_register2_name.getText().toString();
                re_passwd = register2_input_password1.getText().toString();
                if(user_num==null||user_num.trim().equals("")) {
                    errorTip=getString(R.string.havenotelnum);
                    showToast(errorTip);
                } else {
                    if(smsCode==null||smsCode.trim().equals("")) {
                        errorTip=getString(R.string.input_sms_var);
                        showToast(errorTip);
                    } else {
                        //请输入6-16密码
                        if(re_passwd==null||re_passwd.trim().equals("")) {
                            errorTip=getString(R.string.input_password_length);
                            showToast(errorTip);
                        } else {
                            //不能输入六位相同的字母或数字
                            if(VerificationUtil.equalStr(re_passwd)) {
                                errorTip=getString(R.string.input_diffent_num_letter);
                                showToast(errorTip);
                            } else if(VerificationUtil.isOrderNumeric(re_passwd)) {
                                errorTip=getString(R.string.input_diffent_continuous_num_increase);
                                showToast(errorTip);
                            } else if(VerificationUtil.isOrderNumeric_(re_passwd)){
                                errorTip=getString(R.string.input_diffent_countinous_num_deincrease);
                                showToast(errorTip);
                            } else {
                                // The length range is 6 to 16 inclusive: a 5- or 17-character
                                // password is rejected, while 6 and 16 characters pass.
                                if(re_passwd.length()<6 || re_passwd.length()>16) {
                                    errorTip=getString(R.string.input_password_length);
                                    showToast(errorTip);
                                } else {
                                    // The code button is disabled while the dialog runs; it comes
                                    // back only through REGISTER_FAIL_REOBTAIN_CODE when the
                                    // dialog reports a failure or a wrong code.
                                    register2_sms_verification.setEnabled(false);                                    
                                    //点击注册按钮启动短信注册功能                             
                                    RegisterDialogActivity.registerActionDialogActivity(RegisterActivity.this, user_num, re_passwd, smsCode);
                                }
                            }
                        }
                    }
                }
            }
            break;
		
		default:
			break;
		}
	}  

    private void clearAllInputEditText() 
    {
        register2_telNum.setText("");
        sms_register2_name.setText("");
        register2_input_password1.setText("");
    }   
    
    /**
     * 获取短信验证码
     * @param sms_telNum
     */
    private void getSmsVerificationCode(Context context, String sms_telNum) {
        // Only a failure reaches the user, as a toast; on success the SDK's flag, error code and
        // description are just logged.
        umcsdk.getSmsCode(context, sms_telNum,2,new CallbackSMSCode(){

            @Override
            public void onCallback(boolean success, String errorCode,
                    String desc) {
                        Log.i(TAG," get telephone sms code ,success："+success+"，errorCode："+errorCode+"，desc："+desc);
                       if(!success){
                           errorTip=getString(R.string.get_smscode_fail);
                           showToast(errorTip);
                       }    
            }
        }); 
    } 
    
    /**
     * Skips empty messages; errorString must not be null, since equalsIgnoreCase is called on it.
     */
    public void showToast(String errorString){
        
        if (!(errorString.equalsIgnoreCase(""))) {
            UICommon.showShortToast(TipType.error, errorString, 0);        	            
        }        
    }

    /**
     * Starts the target activity, applies the slide animation, then finishes this activity 500 ms
     * later through a Handler on the calling thread.
     */
    private void forwardActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        new Handler().postDelayed(new Runnable(){                    
            @Override
            public void run() {
                RegisterActivity.this.finish();
            }                    
        }, 500);
    }    

    /**
     * Returns true only when VerificationUtil.isDigit accepts the input and
     * TelephoneNumMatch.matchNum returns 1; any other match result, or non-digit input, gives
     * false.
     */
    private boolean matchInputTelNumIsRight(String userInputTel){
        int flag;
        boolean _isTelNum = false;
        if (VerificationUtil.isDigit(userInputTel)) {
            TelephoneNumMatch telphoneNumMatch = new TelephoneNumMatch(userInputTel);  
            flag = telphoneNumMatch.matchNum(); 
            switch (flag) {
            case 1:
                _isTelNum = true;
                break;
            default:
                _isTelNum = false;
                break;    
            }
        } 
        else {
            _isTelNum = false;
        }
        return _isTelNum;
    }
   
    //判断网络状态
    private boolean checkIsNetAvailable() {
        boolean IsNetAvailable = Util.isNetworkAvailable(this);
        if (!IsNetAvailable) {
            String errorTip=getString(R.string.have_no_net);
            showToast(errorTip);
            return false;
        } else {            
            return true;            
        }        
    }
    
    /**
     * 短信验证码发送间隔；
     * 
     */
    class RegIntervalThread implements Runnable {
        @Override
        public void run() {
            // Each pass sleeps one second, then posts SEND_INTERVAL while recLen is above zero,
            // and mHandler does the decrement. Starting at 60, the label reads 59, 58 and on down
            // to 0. The next tick posts SEND_INTERVAL_OVER and leaves the loop, about 61 seconds
            // in all.
            while(!againRequestSmscode) {
                Message msg = null;                
                try {
                    Thread.sleep(1000);
                    msg = new Message();
                    if (recLen > 0) {
                        msg.what = SEND_INTERVAL;
                        mHandler.sendMessage(msg);
                    } else {
                        msg.what = SEND_INTERVAL_OVER;
                        mHandler.sendMessage(msg);
                        break;
                    }                    
                } catch (InterruptedException e) {                    
                    // An interrupt only prints the trace; the loop goes on with the next pass.
                    e.printStackTrace();
                }               
            }
            Log.i(TAG,"again sms code......");
        }
    }
    
    /**
     * Created on the main thread together with the activity, so every message is handled there.
     * This is the only place recLen changes.
     */
    final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);
            switch (msg.what) {
            case SEND_INTERVAL:
                recLen--;                
                register2_sms_verification.setText(recLen+getString(R.string.sms_send_inteval));
                break;
            case SEND_INTERVAL_OVER:
                // Resets recLen so the next countdown starts from 60 again.
                recLen=60;
                againRequestSmscode=true;
                register2_sms_verification.setEnabled(true);
                register2_sms_verification.setText(getString(R.string.obtain_verification_code2));
                break;
            case REGISTER_FAIL_REOBTAIN_CODE:
                recLen=60;
                // Setting the flag ends a running countdown thread after its current sleep. The
                // button then shows a different label from the one it gets after a normal
                // countdown.
                againRequestSmscode=true;
                register2_sms_verification.setEnabled(true);
                register2_sms_verification.setText(getString(R.string.obtain_verification_code));
                break;
            default:
                break;
            }        
        }
    };

}
