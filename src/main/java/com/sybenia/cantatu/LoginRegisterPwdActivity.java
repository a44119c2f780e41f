/*
 * Hosts the login, password recovery and registration screens as fragments swapped in one
 * container, chosen by the "fragment_to_open" extra. onCreate sets up the toolbar and shows the
 * first fragment. openRightFragment is public, so a later switch can be made with addToBackStack
 * true, letting Back return to the previous screen.
 */
package com.sybenia.cantatu;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.sybenia.cantatu.fragments.LoginFragment;
import com.sybenia.cantatu.fragments.RecoveryPwdFragment;
import com.sybenia.cantatu.fragments.RegisterFragment;

public class LoginRegisterPwdActivity extends AppCompatActivity{

    /**
     * Values for "fragment_to_open", and the cases of openRightFragment.
     */
    public static final int LOGINFRAGMENT = 1;
    public static final int RECOVERYPWDFRAGMENT = 2;
    public static final int REGISTERFRAGMENT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register_pwd);
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Intent getIntent = getIntent();
        // A missing extra leaves 0, which the default branch of openRightFragment handles by
        // finishing the activity.
        int fragToOpen = 0;
        if(getIntent.hasExtra("fragment_to_open")){
            fragToOpen = getIntent.getIntExtra("fragment_to_open",0);
        }
        // The first fragment is not put on the back stack, so Back leaves the activity instead of
        // showing an empty container. After recreation the FragmentManager restores the open one.
        if(savedInstanceState == null) openRightFragment(fragToOpen, false);
    }

    /**
     * Each case replaces whatever fragment is in loginFrameToReplace with a new instance. The
     * back-stack entry names differ per screen, so an entry can be found by name. Any value other
     * than the three constants, including 0, finishes the activity.
     */
    public void openRightFragment(int i, boolean addToBackStack){
        switch (i){
            case LOGINFRAGMENT:
                LoginFragment fl = new LoginFragment();
                FragmentTransaction ftl = getSupportFragmentManager().beginTransaction();
                ftl.replace(R.id.loginFrameToReplace, fl);
                if(addToBackStack){
                    ftl.addToBackStack("login_fragment");
                }
                // commit() schedules the transaction on the main thread, so the new fragment
                // appears after the current work returns, not during this call.
                ftl.commit();
                break;
            case RECOVERYPWDFRAGMENT:
                RecoveryPwdFragment fpwd = new RecoveryPwdFragment();
                FragmentTransaction ftpwd = getSupportFragmentManager().beginTransaction();
                ftpwd.replace(R.id.loginFrameToReplace, fpwd);
                if(addToBackStack){
                    ftpwd.addToBackStack("recovery_fragment");
                }
                ftpwd.commit();
                break;
            case REGISTERFRAGMENT:
                RegisterFragment freg = new RegisterFragment();
                FragmentTransaction ftreg = getSupportFragmentManager().beginTransaction();
                ftreg.replace(R.id.loginFrameToReplace, freg);
                if(addToBackStack){
                    ftreg.addToBackStack("register_fragment");
                }
                ftreg.commit();
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Up behaves as Back: it pops the last fragment added to the back stack, or leaves the
        // activity when none was added.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
