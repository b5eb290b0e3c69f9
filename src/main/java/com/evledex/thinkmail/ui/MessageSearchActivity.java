/*
 * Opens and hosts the mail search screen. search fills in defaults for the account and folder
 * extras, starts this activity and applies a centre-zoom transition. onCreate turns off the
 * swipe-back gesture and uses a FrameLayout with id R.id.content as the whole content view. It
 * adds a MessageSearchFragment to that container only on first creation.
 */
package com.evledex.thinkmail.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.evledex.thinkmail.R;

/**
 * 搜索邮件 list 界面
 * 
 */
public class MessageSearchActivity extends ThinkMailBaseActivity {

    /**
     * A null folder defaults to "INBOX" and a null account defaults to "allAccounts".
     */
    public static void search(Activity context, String accoutId, String foldName) {
        Intent intent = new Intent(context, MessageSearchActivity.class);
        String folder;
        if (foldName == null) {
            folder = "INBOX";
        } else {
            folder = foldName;
        }

        String account;
        if (accoutId == null) {
            account = "allAccounts";
        } else {
            account = accoutId;
        }

        intent.putExtra("com.evledex.thinkmail.search_account", account);
        intent.putExtra("com.evledex.thinkmail.search_folder", folder);
        context.startActivity(intent);
        // This must be called right after startActivity for the animation to apply to that
        // transition.
        context.overridePendingTransition(R.anim.in_from_center, R.anim.in_from_center_1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSwipeBackLayout.setEnableGesture(false);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(R.id.content);
        setContentView(frameLayout);

        // When the activity is restored, the fragment manager brings back the existing fragment.
        // Adding another one here would stack a second copy.
        if (savedInstanceState == null) {
            MessageSearchFragment messageSearchFragment = new MessageSearchFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content, messageSearchFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the opening animation as the activity closes.
        overridePendingTransition(R.anim.out_to_center_1, R.anim.out_to_center);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
