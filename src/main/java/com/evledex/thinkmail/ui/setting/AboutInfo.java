package com.evledex.thinkmail.ui.setting;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.apptype.AppTypeManager;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.view.UnderlineButton;

/**
 * 
 * AboutInfo 关于我们
 * 
 */
public class AboutInfo extends ThinkMailBaseActivity implements View.OnClickListener {
	private TextView versiontxt; // 版本号
	private UnderlineButton servicedesc; //邮箱服务协议按钮
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutinfo);
		setTitle(R.string.about);

		context=this;
        versiontxt = (TextView) findViewById(R.id.versiontxt);
        
        //设置LOGO
  		ImageView logoimg = (ImageView) findViewById(R.id.logoimg);
  		
  		// AppTypeManager supplies the drawable resource id for the logo.
  		logoimg.setImageResource(AppTypeManager.getAboutLogo());
        
        //设置版本号
        PackageManager packageManager = getPackageManager();
		try {
			// If the lookup throws, the exception is printed and versiontxt keeps its layout text.
			// Otherwise the versionno label is joined directly to versionName, so "1.0" is shown
			// right after the label with no separator added here.
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versiontxt.setText(context.getString(R.string.versionno) + packInfo.versionName);
		} catch (PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}

		//设置关于我们的服务协议提示点击按钮
		servicedesc = (UnderlineButton) findViewById(R.id.servicedesc);
		servicedesc.setOnClickListener(this);
		
		//设置版权信息
		TextView copyrighttxt = (TextView) findViewById(R.id.copyrighttxt);
		// getCopyRight returns a string resource id, which is turned into text here.
		copyrighttxt.setText(context.getString(AppTypeManager.getCopyRight()));
		
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The transition is set after super.onBackPressed has started closing the screen, so it
		// animates that exit.
		overridePendingTransition(R.anim.in_from_left_scale, R.anim.out_to_right);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // The home item closes the screen without the custom transition that back uses.
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
	
	@Override
	public void onClick(View v) {
		v.getId();
	}

}
