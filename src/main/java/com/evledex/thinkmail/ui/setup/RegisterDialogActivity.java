/*
 * Runs the registration request for RegisterActivity and reports the outcome as an activity
 * result. registerActionDialogActivity starts it with the phone number, password and SMS code as
 * extras. onCreate reads them and shows an indeterminate progress view, and onStart calls
 * UMCSDK.register. The SDK callback maps the error code or success flag to a message for mHandler,
 * which sets the matching result code and finishes, so RegisterActivity.onActivityResult receives
 * it. Because the call sits in onStart, it is sent again whenever the activity restarts.
 */
package com.evledex.thinkmail.ui.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.upgrade.request.model.Register2Bean;
import com.evledex.thinkmail.ui.upgrade.request.model.RegisterBaseBean;

import mail139.umcsdk.UMCSDK;
import mail139.umcsdk.interfaces.CallbackRegister;

public class RegisterDialogActivity extends ThinkMailBaseActivity implements View.OnClickListener
{
    private static final String TAG = RegisterDialogActivity.class.getSimpleName();
    /**
     * These values equal RegisterActivity's request and result constants; both sets must match for
     * onActivityResult to recognise the outcome.
     */
    public static final int REGISTER_REQUEST_CODE = 1;
    private static final int RESULT_REGISTER_FAIL = 2;
    private static final int RESULT_SMS_CODE_ERROR = 3; 
    private static final int RESULT_USER_EXIST = 4; //用户已存在
    /**
     * What-codes for mHandler, each translated into one of the result codes above before
     * finishing.
     */
    private static final int HAVE_PASSPORT = 0x10193;// 帐号存在
    private static final int RESULT_REGISTER = 0x10189;
    private static final int REGISTER_FAIL = 0x10192;
    private static final int SMS_CODE_ERROR = 0x10195;
    /**
     * Used only to post text updates in setMessage.
     */
    private Handler myHandler = new Handler();
	private Context mContext;
    private String errorTip="";
    protected IntentFilter mIntentFilter;
    private String userName="";
    private String userPwd="";
    private String smsCode="";
    private RelativeLayout progressLay;
    /** 是否手动取消了 */
    private boolean mCanceled;
    /** 是否销毁 */
    private boolean mDestroyed;
    private TextView mMessageView;
    private ProgressBar mProgressBar;
    
    /**
     * 用户注册
     * @param userName  用户手机号
     * @param password  用户密码
     * @param smsCode   短信验证码
     */
    
    public static void registerActionDialogActivity(
            Activity context,
            String    userName,
            String    password,
            String    smsCode
            )
    {
        // The extras keys must match the ones onCreate reads. Started for result, so the outcome
        // returns to the caller's onActivityResult with REGISTER_REQUEST_CODE.
        Intent i = new Intent(context, RegisterDialogActivity.class);
        i.putExtra("userName", userName);
        i.putExtra("password", password);
        i.putExtra("smsCode", smsCode);
        context.startActivityForResult(i, REGISTER_REQUEST_CODE);
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY); 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_setup_check_settings);                       
        getWindow().setBackgroundDrawableResource(R.drawable.wholebg);       
        mContext =RegisterDialogActivity.this;        
        progressLay=(RelativeLayout)findViewById(R.id.progress_lay);
        mMessageView = (TextView) findViewById(R.id.progress_message);        
        mProgressBar = (ProgressBar) findViewById(R.id.progress_main);        
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.cancel).setVisibility(View.GONE);
        setMessage(R.string.account_setup_check_settings_register_info_msg);
        mProgressBar.setIndeterminate(true);
        userName=getIntent().getStringExtra("userName");
        userPwd=getIntent().getStringExtra("password");
        smsCode=getIntent().getStringExtra("smsCode");
	}
	
	@Override
    protected void onStart()
    {
        super.onStart();
        registerUser(mContext, userName, userPwd, smsCode);
    }	
	/**
	 * Posts the text change through myHandler and drops it if the activity was destroyed before
	 * the posted runnable runs.
	 */
	private void setMessage(final int resId) 
	//用于在后台完成一些与界面无关的数据操作，如果要将后台操作的结果反映到页面上去，则必须要使用Handler，不能直接在后台工作线程里面直接对UI控件直接赋值，对页面进行更新
    {
        myHandler.post(new Runnable() {//用Handler的post方法来实现更新UI
            public void run() {
                if (mDestroyed) {
                    return;
                }
                
                mMessageView.setText(getString(resId));
            }
        });
    }
	    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // setMessage's posted runnable reads this flag, so text updates arriving after destruction
        // are skipped.
        mDestroyed = true;
        mCanceled  = true;
    }
    private void onCancel() 
    {
        mCanceled = true;
        setMessage(R.string.account_setup_check_settings_canceling_msg);
    }   

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			onCancel();	break;
		default:
			break;
		}
	}	

    private void sendMsg(RegisterBaseBean bean,int msgWhat) 
    {        
        // Message.obtain takes a pooled message; obj is set only when a bean is given, and only
        // RESULT_REGISTER carries one.
        Message msg = Message.obtain();
        msg.what =msgWhat;
        if(bean!=null)
            msg.obj = bean;
        mHandler.sendMessage(msg);
    }    
    
    /**
     * 用户注册
     * @param context 上下文
     * @param telNumber  手机号
     * @param password  号码服务密码 
     * @param smscode 短信验证码
     */
    private void registerUser(Context context,String telNumber,String password,String smscode) {
        UMCSDK.getInstance().register(context, telNumber, password, smscode, new CallbackRegister() {
            
            @Override
            public void onCallback(boolean success, String errorCode, String desc,
                    String passid, String exParam) {
                // Error code 201 is checked first and 104 second, whatever the success flag says;
                // for example, success true with code 104 still reports a wrong SMS code. A null
                // or empty code falls through to the success flag.
                if(errorCode!=null&&!errorCode.equals("")&& (errorCode.equals("201"))){
                	sendMsg(null,HAVE_PASSPORT);
            	} else if(errorCode!=null&&!errorCode.equals("")&&errorCode.equals("104")) { //短信验证码错误
            		sendMsg(null,SMS_CODE_ERROR);
                } else {
                    if(success) {
                        RegisterBaseBean bean = setRegisterBean(success,errorCode,desc,passid,exParam);
                        sendMsg(bean,RESULT_REGISTER);
                    } else {                    
                    	sendMsg(null,REGISTER_FAIL);
                    }
                }
            }
        });
    }
    /**
     * Copies every callback value into a Register2Bean; one is built only on success, so the
     * handler's isSuccess check holds.
     */
    private RegisterBaseBean setRegisterBean(boolean success,String errorCode,String desc,String passid,String exParam)
    {
        Register2Bean register2Bean = new Register2Bean();
        register2Bean.setSuccess(success);
        register2Bean.setErrorCode(errorCode);
        register2Bean.setDesc(desc);
        register2Bean.setPassId(passid);
        register2Bean.setExParam(exParam);
        return register2Bean;
    }    

    /**
     * Created on the main thread with the activity, so setResult and finish run there even if the
     * SDK callback arrives on another thread.
     */
    final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);
            Register2Bean registerBean = null;;            
            //退出Dialog页面
            switch (msg.what) {
            case RESULT_REGISTER:
                // For this code, obj is always the Register2Bean built by setRegisterBean.
                registerBean = (Register2Bean) msg.obj;
                if(registerBean.isSuccess()) {
                    setResult(RESULT_OK);
                    finish();                    
                }
                break;
            case REGISTER_FAIL:
                // Each failure what-code maps to its result code for RegisterActivity, and then
                // the activity finishes.
                setResult(RESULT_REGISTER_FAIL);
                finish();
                break;
            case HAVE_PASSPORT:
                setResult(RESULT_USER_EXIST);
                finish();
                break;
            case SMS_CODE_ERROR:
                setResult(RESULT_SMS_CODE_ERROR);
                finish();
                break;
            default:
                break;                
            }        
        }
    };	  

    
}
