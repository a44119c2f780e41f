/*
 * Start screen that decides whether a saved session can be reused. onCreate reads the user and
 * token stored in shared preferences. When both are present it asks the server for the bought
 * songs. The callback then either forwards the user and token to CoreActivity and closes this
 * screen, or logs out and falls back to the start buttons. Without a saved session the start
 * buttons appear at once: login, opening CoreActivity without a user, and a product list whose
 * items open HtmlActivity. The user and token fields are filled in onCreate and read later by the
 * callback.
 */
package com.sybenia.cantatu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.login.LoginManager;
import com.sybenia.cantatu.adapters.CantatuProductsAdapter;
import com.sybenia.cantatu.rest.RestClient;
import com.sybenia.cantatu.rest.models.ApiBuyedSongs;
import com.sybenia.cantatu.rest.models.ApiUser;
import com.sybenia.cantatu.utils.JsonConverter;
import com.sybenia.cantatu.utils.MyLog;
import com.sybenia.cantatu.utils.Utility;

import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity{

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Set only by onCreate from shared preferences. The callback forwards both to CoreActivity
     * when the server accepts the session.
     */
    private ApiUser user = null;
    private String token = null;

    /**
     * With no token nothing is enqueued and the progress bar stays up. onCreate only calls this
     * once both user and token are set.
     */
    private void callApiGetBuyedSong(){
        if(token != null) {
            Call<ApiBuyedSongs> call = RestClient.getApi().getBuyedSongs("Bearer  " + token);
            call.enqueue(callbackBuyedSong);
        }
    }

    /**
     * Retrofit delivers callbacks on the Android main thread, so both methods can touch views and
     * start activities directly.
     */
    private Callback<ApiBuyedSongs> callbackBuyedSong = new Callback<ApiBuyedSongs>() {
        @Override
        public void onResponse(Call<ApiBuyedSongs> call, Response<ApiBuyedSongs> response) {
            // The session counts as invalid when the body is null, which Retrofit returns for any
            // non-2xx response, or when the server answers with status "error permission".
            if (response.body() == null || response.body().status.equals("error permission")) {
                // Logging out of Facebook and clearing every stored preference means the next
                // start of this screen finds no session and shows the buttons directly.
                LoginManager.getInstance().logOut();
                getSharedPreferences("cantatu_shared_preferences", Activity.MODE_PRIVATE).edit().clear().apply();
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Attenzione")
                        .setMessage("Sessione scaduta, è necessario accedere nuovamente")
                        .setPositiveButton("OK", null)
                        .show();
                try {
                    // Same button setup as the no-session branch in onCreate. An exception from a
                    // missing view is logged, and any views not yet set up stay as they were.
                    findViewById(R.id.mainProgressBar).setVisibility(View.GONE);
                    findViewById(R.id.mainContainerBtns).setVisibility(View.VISIBLE);
                    findViewById(R.id.mainBtnLogin).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent toLogin = new Intent(MainActivity.this, LoginRegisterPwdActivity.class);
                            toLogin.putExtra("fragment_to_open", LoginRegisterPwdActivity.LOGINFRAGMENT);
                            startActivity(toLogin);
                        }
                    });

                    findViewById(R.id.mainBtnMusics).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent mNoStartIntent = new Intent(MainActivity.this, CoreActivity.class);
                            // NEW_TASK together with CLEAR_TASK empties the current task, so Back
                            // from CoreActivity does not return here.
                            mNoStartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(mNoStartIntent);
                        }
                    });

                    RecyclerView prodsRcv = Utility.getProductsRecyclerView(getBaseContext(), (RecyclerView) findViewById(R.id.list_cantatu_products_recycler));
                    CantatuProductsAdapter prodsAdapter = new CantatuProductsAdapter(Utility.listCantatuProducts(),
                            new CantatuProductsAdapter.ViewHolder.ClickListener() {
                                @Override
                                public void onClick(int position) {
                                    Intent openHtmlActivity = new Intent(MainActivity.this, HtmlActivity.class);
                                    // The clicked adapter position is passed unchanged as the page
                                    // code that HtmlActivity switches on.
                                    openHtmlActivity.putExtra("html_to_show",position);
                                    startActivity(openHtmlActivity);
                                }
                            });

                    if (prodsRcv != null) {
                        prodsRcv.setAdapter(prodsAdapter);
                    }

                }catch(Exception e){
                    MyLog.e(TAG, "Error while trying to show main buttons", e);
                }
            } else {
                MyLog.d(TAG, "Utente su sharedpreferences. Vado a CoreActivity");
                // Only a non-null body with any other status reaches this branch. The user is
                // wrapped as a Parcel and sent with the token as extras.
                Intent toSplash = new Intent(MainActivity.this, CoreActivity.class);
                toSplash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                toSplash.putExtra("userinfo", Parcels.wrap(user));
                toSplash.putExtra("token", token);
                startActivity(toSplash);
                // finish() also removes this screen explicitly, alongside the cleared task.
                finish();
            }
        }

        @Override
        public void onFailure(Call<ApiBuyedSongs> call, Throwable t) {
            // Any transport failure, such as no network or a body that cannot be parsed, is
            // treated like an expired session, with the same logout, dialog and buttons as in
            // onResponse.
            LoginManager.getInstance().logOut();
            getSharedPreferences("cantatu_shared_preferences", Activity.MODE_PRIVATE).edit().clear().apply();
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle("Attenzione")
                    .setMessage("Sessione scaduta, è necessario accedere nuovamente")
                    .setPositiveButton("OK", null)
                    .show();
            try {
                findViewById(R.id.mainProgressBar).setVisibility(View.GONE);
                findViewById(R.id.mainContainerBtns).setVisibility(View.VISIBLE);
                findViewById(R.id.mainBtnLogin).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent toLogin = new Intent(MainActivity.this, LoginRegisterPwdActivity.class);
                        toLogin.putExtra("fragment_to_open", LoginRegisterPwdActivity.LOGINFRAGMENT);
                        startActivity(toLogin);
                    }
                });

                findViewById(R.id.mainBtnMusics).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mNoStartIntent = new Intent(MainActivity.this, CoreActivity.class);
                        mNoStartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mNoStartIntent);
                    }
                });

                RecyclerView prodsRcv = Utility.getProductsRecyclerView(getBaseContext(), (RecyclerView) findViewById(R.id.list_cantatu_products_recycler));
                CantatuProductsAdapter prodsAdapter = new CantatuProductsAdapter(Utility.listCantatuProducts(),
                        new CantatuProductsAdapter.ViewHolder.ClickListener() {
                            @Override
                            public void onClick(int position) {
                                Intent openHtmlActivity = new Intent(MainActivity.this, HtmlActivity.class);
                                openHtmlActivity.putExtra("html_to_show",position);
                                startActivity(openHtmlActivity);
                            }
                        });

                if (prodsRcv != null) {
                    prodsRcv.setAdapter(prodsAdapter);
                }

            }catch(Exception e){
                MyLog.e(TAG, "Error while trying to show main buttons", e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        if(getResources().getBoolean(R.bool.portrait_only)){
            Log.d(TAG, "Portrait only mode");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            Log.d(TAG, "Portrait and landscape enabled");
        }

        try{
            SharedPreferences sp = getSharedPreferences("cantatu_shared_preferences", Activity.MODE_PRIVATE);
            // Both keys must be present. Otherwise user and token stay null and the buttons are
            // shown without contacting the server.
            if(sp!= null && sp.contains("userinfo") && sp.contains("token")){
                String userString = sp.getString("userinfo", null);
                token = sp.getString("token", null);
                if(userString != null) {
                    user = JsonConverter.deserialize(userString,ApiUser.class);
                }
            }

        }catch(Exception ex){
            // A failure while reading or parsing resets both fields, so a half-read session never
            // reaches the server call.
            user = null;
            token = null;
            MyLog.e(TAG, "Error while trying to get User from SharedPreferences",ex);
        }

        // On this path the progress bar stays visible until the callback either hides it or leaves
        // the screen.
        if(user != null && token != null){
            callApiGetBuyedSong();
        }else {
            try {
                findViewById(R.id.mainProgressBar).setVisibility(View.GONE);
                findViewById(R.id.mainContainerBtns).setVisibility(View.VISIBLE);
                findViewById(R.id.mainBtnLogin).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent toLogin = new Intent(MainActivity.this, LoginRegisterPwdActivity.class);
                        toLogin.putExtra("fragment_to_open", LoginRegisterPwdActivity.LOGINFRAGMENT);
                        startActivity(toLogin);
                    }
                });

                findViewById(R.id.mainBtnMusics).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mNoStartIntent = new Intent(MainActivity.this, CoreActivity.class);
                        mNoStartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mNoStartIntent);
                    }
                });

                // Utility prepares the products RecyclerView, and the result is checked for null
                // before the adapter is attached. Without it the list simply stays empty.
                RecyclerView prodsRcv = Utility.getProductsRecyclerView(getBaseContext(), (RecyclerView) findViewById(R.id.list_cantatu_products_recycler));
                CantatuProductsAdapter prodsAdapter = new CantatuProductsAdapter(Utility.listCantatuProducts(),
                        new CantatuProductsAdapter.ViewHolder.ClickListener() {
                            @Override
                            public void onClick(int position) {
                                Intent openHtmlActivity = new Intent(MainActivity.this, HtmlActivity.class);
                                openHtmlActivity.putExtra("html_to_show",position);
                                startActivity(openHtmlActivity);
                            }
                        });

                if (prodsRcv != null) {
                    prodsRcv.setAdapter(prodsAdapter);
                }

            }catch(Exception e){
                MyLog.e(TAG, "Error while trying to show main buttons",e);
            }
        }
    }
}
