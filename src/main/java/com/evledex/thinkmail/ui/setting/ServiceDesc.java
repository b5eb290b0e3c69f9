/*
 * Shows a terms-of-service page inside a WebView. The caller picks which of two bundled HTML
 * assets to show through a boolean intent extra set by actionServiceDesc. onCreate reads that
 * extra, sets the title, and loads the asset text through getSuningSDHtmlTemplate. It then hands
 * the text to ReadMailUtil, which inserts a quote button and wraps the result in the read-mail
 * HTML template before it is loaded. Leaving by back or the back view uses a custom slide
 * animation; the action-bar home item finishes without one.
 */
package com.evledex.thinkmail.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.util.ReadMailUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 行云魔邮 服务条款受理
 *
 */
public class ServiceDesc extends ThinkMailBaseActivity implements android.view.View.OnClickListener 
{
    private WebView webview;
    private TextView titleTextView;
    /**
     * Copy of the "servicedesc" extra: true selects the service-terms asset and title, false
     * selects the other asset and an empty title.
     */
    private boolean servicedesc = false;
	
    
    
    /**
     * The extra key here must match the one read in onCreate, where a missing extra counts as
     * false.
     */
    public static void actionServiceDesc(Context context, boolean servicedesc)
	{
		Intent intent = new Intent(context, ServiceDesc.class);
		intent.putExtra("servicedesc", servicedesc);
		context.startActivity(intent);
	}
    
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.servicedesc);
		
		webview = (WebView)findViewById(R.id.webview);
		
        titleTextView = (TextView) findViewById(R.id.title);
        
	     // Routes the on-screen back view through onBackPressed so it gets the same exit animation
	     // as the hardware back key.
	     findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
	        servicedesc = getIntent().getBooleanExtra("servicedesc", false);
	        if(servicedesc)
	        {
	        	titleTextView.setText(getResources().getString(R.string.serviceterm));
	        }
	        else
	        {
	        	titleTextView.setText("");
	        }
	        // The quote button is inserted into the asset body first, and that body is then placed
	        // into the template, so the button ends up inside the page content.
	        String emailText = getSuningSDHtmlTemplate(servicedesc);
	        emailText = ReadMailUtil.insertThinkmailQuoteHtmlButton(emailText);  
	        
	        String mailContent = ReadMailUtil.getReadmailHtmlTemplate(ServiceDesc.this);
	        mailContent = ReadMailUtil.buildContentFromTemplate(mailContent, emailText);
	        webview.loadDataWithBaseURL("http://", mailContent,
	        		"text/html", "utf-8",null);
	    }
    
    /**
     * Reads the whole chosen asset into a string; if opening or reading throws, it prints the
     * stack trace and returns "", so the page shows only the template.
     */
    public String getSuningSDHtmlTemplate(boolean servicedesc)
    {
    	String strHtmlTemplate = "";
    	InputStream inputStream = null;
    	if(servicedesc)
    	{
			try {					
			    inputStream = getResources().getAssets().open("suning_servicedesc.html");
				strHtmlTemplate = ReadMailUtil.convertStreamToString(inputStream);	
			} catch (IOException e) {				
				e.printStackTrace();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
    	}
    	else
    	{
    		try {					
			    inputStream = getResources().getAssets().open("chinamobile_pass_the_terms_of_service.htm");
				strHtmlTemplate = ReadMailUtil.convertStreamToString(inputStream);	
			} catch (IOException e) {				
				e.printStackTrace();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
    	}

		return strHtmlTemplate;
	}    
    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Runs after super.onBackPressed so this transition replaces the default finish animation.
		overridePendingTransition(R.anim.in_from_left_scale,
				R.anim.out_to_right);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		// Unlike back, the home item calls finish directly, so no custom transition is applied.
		case android.R.id.home:
			finish();
			ret = true;
			break;
		default:			
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
}
