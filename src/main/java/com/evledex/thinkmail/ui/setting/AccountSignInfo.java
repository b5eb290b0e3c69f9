/*
 * Lets the user edit one account's signature text and save it. actionSignInfo starts this activity
 * for a result with request code 1 and passes the account uuid. onCreate looks up the account in
 * Preferences and fills the editor with its current signature. The save button writes the text
 * back, stores the account, returns result code 1 with the same uuid, and finishes with the
 * slide-out animation.
 */
package com.evledex.thinkmail.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.view.MenuItem;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.setting.skin.Common;

public class AccountSignInfo extends ThinkMailBaseActivity implements View.OnClickListener {

    private Account     mAccount;

    /**
     * Key of the intent extra carrying the account uuid, used both to start the activity and to
     * build the result.
     */
    private static String accountUuid = "uuid";

    private EditText    signedit;

    private Button      save;

    private Context     context;

    protected boolean allowChangeColor;

    public static void actionSignInfo( Activity context, String uuid ) {
        Intent i = new Intent( context, AccountSignInfo.class );
        i.putExtra( accountUuid, uuid );
        // The caller's onActivityResult receives request code 1, and result code 1 when the user
        // saves.
        context.startActivityForResult( i, 1 );
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        Intent it = getIntent();
        String uuid = it.getStringExtra( accountUuid );

        setContentView( R.layout.account_sign_info );
        setTitle( R.string.personalsign );

        context = this;

        Preferences pref = Preferences.getPreferences( this );

        mAccount = pref.getAccount( uuid );

        signedit = (EditText) findViewById( R.id.signedit );

        allowChangeColor = true;

        save = (Button) findViewById( R.id.save );

        save.setTextColor( getResources().getColor( Common.getDrawable( R.color.bottombar_text_color, R.color.setting_green_text ) ) );

        save.setOnClickListener( this );

        String signInfo = mAccount.getSignInfo();

        signedit.setText( signInfo );
        // Puts the cursor at the start of the loaded signature.
        signedit.setSelection( 0 );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // The home item finishes with the same animation as back, and other items are passed to
        // the base class.
        boolean result = true;
        switch ( item.getItemId() ) {
            case android.R.id.home: {
                finish();
                overridePendingTransition( R.anim.in_from_left_scale, R.anim.out_to_right );
                break;
            }
            default:
                result = super.onOptionsItemSelected( item );
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition( R.anim.in_from_left_scale, R.anim.out_to_right );
    }

    @Override
    public void onClick( View v ) {
        switch ( v.getId() ) {
            case R.id.save: {
                // The text is saved exactly as typed, an empty string included, and the account is
                // stored through Preferences before the result is set.
                mAccount.setSignInfo( signedit.getText().toString() );
                mAccount.save( Preferences.getPreferences( AccountSignInfo.this ) );

                Intent intent = new Intent();
                // The uuid is read again from the launching intent so the caller can tell which
                // account was changed.
                String uuid = getIntent().getStringExtra( accountUuid );
                intent.putExtra( "uuid", uuid );
                setResult( 1, intent );
                finish();
                overridePendingTransition( R.anim.in_from_left_scale, R.anim.out_to_right );
                break;
            }
            default:
                break;
        }
    }

}
