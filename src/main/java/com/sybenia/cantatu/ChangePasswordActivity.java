/*
 * Lets a signed-in user set a new password. It themes itself from the user record cached as JSON
 * in shared preferences and takes a bearer token from the launching intent. On a button press it
 * checks that the two entries match and are at least four characters long, then posts the password
 * to the REST API. The server reply picks the dialog to show; on success, confirming the dialog
 * rewrites the cached preferences with the new password and the token, then leaves the screen.
 * Without a token the activity closes at once, and the emptied menu leaves the toolbar up arrow as
 * the exit.
 */
package com.sybenia.cantatu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sybenia.cantatu.fragments.AlertDialogFragment;
import com.sybenia.cantatu.rest.RestClient;
import com.sybenia.cantatu.rest.models.ApiSuccess;
import com.sybenia.cantatu.rest.models.ApiUser;
import com.sybenia.cantatu.utils.JsonConverter;
import com.sybenia.cantatu.utils.MyLog;
import com.sybenia.cantatu.utils.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordActivity extends AppCompatActivity {
    private static final String TAG = "ChangePasswordActivity";

    /**
     * Read once in onCreate from the "token" extra; it stays null if the extra is absent or
     * reading it throws. The click handler sends it as a bearer header, and the success handler
     * writes it back to preferences.
     */
    private String token = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file name and the "userinfo" key must match the ones the success handler below reads
        // and writes; if nothing is cached, the layout's default theme is used.
        SharedPreferences pref = getSharedPreferences("cantatu_shared_preferences", Context.MODE_PRIVATE);
        String usersJson = pref.getString("userinfo", null);

        ApiUser me = null;
        if (usersJson != null) {
            me = JsonConverter.deserialize(usersJson, ApiUser.class);
        }

        if (me != null) {
            MyLog.d(TAG, "Colore app: " + me.color);
            // setTheme has to run before setContentView, or the inflated views would not pick up
            // the user's colour.
            this.setTheme(Utility.getThemeColor(me.color));
        }
        setContentView(R.layout.activity_change_password);

        if (getResources().getBoolean(R.bool.portrait_only)){
            // disabilito l'auto rotazione
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView titleTextView = findViewById(R.id.toolbar_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // set up the toolbar home button, as the menu is hidden, this will be the only way
            // to get back up the hierarchy
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (titleTextView != null) {
            titleTextView.setText(R.string.edit_hidden_text);
        }

        try {
            Intent intent = getIntent();
            if (intent.hasExtra("token")) {
                token = intent.getStringExtra("token");
            }
        } catch (Exception e) {
            token = null;

            MyLog.e(TAG, "Error while trying to get token from intent", e);
        }

        // onCreate still returns normally after onBackPressed; the form views and the click
        // listener are simply never set up.
        if (token == null) {
            onBackPressed();
        } else {
            final EditText pwdOne = findViewById(R.id.actModifyPwdFirstText);
            final EditText pwdTwo = findViewById(R.id.actModifyPwdSecondText);
            final TextView textMsg = findViewById(R.id.actModifyPwdErrorMsgText);

            Button btn = findViewById(R.id.actModifyPwdBtn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pwdOne != null && pwdTwo != null) {
                        final String one = pwdOne.getText().toString();
                        final String two = pwdTwo.getText().toString();

                        // Example: "abcd"/"abcd" passes, "abc"/"abc" fails on length and
                        // "abcd"/"abce" fails on equality. Both failures show the same not-equal
                        // message, and no request is made.
                        if (one.equals(two) && one.length() >= 4) {
                            Call<ApiSuccess> postCall = RestClient.getApi().postChangePassword(
                                    one, "Bearer " + token);
                            postCall.enqueue(new Callback<ApiSuccess>() {
                                @Override
                                public void onResponse(Call<ApiSuccess> call,
                                                       Response<ApiSuccess> response) {
                                    // Success needs a parsed body whose status contains "success".
                                    // An HTTP error with no body, or any other status text, falls
                                    // through to the generic error dialog.
                                    if (response.body() != null && response.body().status.contains("success")) {
                                        MyLog.d(TAG, "password cambiata con success");
                                        AlertDialogFragment dialog = AlertDialogFragment.newInstance(AlertDialogFragment.PASSWORDMODIFIED);
                                        dialog.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Runs only when the user presses the dialog's
                                                // positive button, so preferences stay untouched if
                                                // the dialog is dismissed another way.
                                                SharedPreferences pref = getSharedPreferences(
                                                        "cantatu_shared_preferences", Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = pref.edit();
                                                String userjson = pref.getString("userinfo", null);
                                                MyLog.d(TAG, "userjson dalle preferenze letto: " + (userjson != null));
                                                ApiUser user = null;
                                                if (userjson != null){
                                                    user = JsonConverter.deserialize(userjson, ApiUser.class);
                                                    // svuoto le preferenze
                                                    editor.clear().apply();
                                                    user.pass = one;
                                                    editor.putString("userinfo", JsonConverter.serialize(user));
                                                    editor.putString("token", token);
                                                    editor.apply();
                                                }
                                                // Leaves the screen even when no cached user was
                                                // found, in which case preferences are not changed.
                                                onBackPressed();
                                            }
                                        });
                                        dialog.show(getSupportFragmentManager(),
                                                "changed_pwd_dialog");
                                    } else {
                                        AlertDialogFragment.newInstance(AlertDialogFragment.OPERATIONERROR).show(getSupportFragmentManager(),
                                                "alert_error_dialog");
                                    }
                                }

                                @Override
                                public void onFailure(Call<ApiSuccess> call,
                                                      Throwable t) {
                                    // onFailure is reached when no HTTP response is obtained, for
                                    // example on a network error, and every such case shows the
                                    // no-connection dialog.
                                    MyLog.d(TAG, "fallito cambia password");
                                    AlertDialogFragment dialog = AlertDialogFragment
                                            .newInstance(AlertDialogFragment.NOCONNECTION);
                                    dialog.show(getSupportFragmentManager(),
                                            "alert_no_connection_dialog");
                                }
                            });
                        } else {
                            if (textMsg != null) {
                                Utility.changeTextViewText(textMsg, R.string.actModifyPwdErrorNotEquals);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // hide all menu items
        menu.clear();
        // The menu is cleared before super is called, so the toolbar shows no items and only the
        // home arrow remains.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle presses on the action bar items
        // respond to menu item selection
        switch (item.getItemId()) {
            // The toolbar up arrow behaves exactly like the back button and finishes this screen,
            // including while a request is still pending.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
