/*
 * Hosts the app's main screen: a drawer menu whose choices swap fragments into one frame, plus a
 * session read from shared preferences (the JSON user under "userinfo" and the "token"). onCreate
 * applies the stored theme color, builds the drawer, shows the items that need a session only when
 * both user and token exist, opens home on a fresh start, and checks the account's e-mail when a
 * token exists. onResume reloads the session, restarts the activity when the color changed, and
 * handles an "action_menu" extra. The e-mail check and logout dialogs call back into each other
 * until the account is verified or logged out. Right after a registration, a queue of dialogs
 * runs.
 */
package com.sybenia.cantatu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.sybenia.cantatu.fragments.AlertDialogFragment;
import com.sybenia.cantatu.fragments.AllMusicsFragment;
import com.sybenia.cantatu.fragments.HomeFragment;
import com.sybenia.cantatu.fragments.MyKaraokeFragment;
import com.sybenia.cantatu.fragments.MyRegistrationsFragment;
import com.sybenia.cantatu.fragments.ProfileFragment;
import com.sybenia.cantatu.rest.RestClient;
import com.sybenia.cantatu.rest.models.ApiUser;
import com.sybenia.cantatu.rest.models.ApiUserProfile;
import com.sybenia.cantatu.utils.JsonConverter;
import com.sybenia.cantatu.utils.MyLog;
import com.sybenia.cantatu.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CoreActivity extends AppCompatActivity {

    /**
     * Log tag passed to MyLog.
     */
    private static final String TAG = "CoreActivity";
    /**
     * Launch intent captured in onCreate; onResume reads and consumes its "action_menu" extra.
     */
    private Intent mIntent;
    /**
     * Session user parsed from preferences; null for a guest, and read by the menu, header, theme
     * and GDPR logic.
     */
    private ApiUser user = null;

    /**
     * Session token, read again in each onResume so a login finished in another screen is picked
     * up; fragments receive it in their arguments.
     */
    private String token = null;
    private NavigationView navigationView = null;
    /**
     * Color the theme was built with when this instance was created; onResume compares it with the
     * stored user's color to decide whether to restart.
     */
    private int oldColor = Utility.COLOR_INTERFACE_RED;

    /**
     * Queue of the dialogs shown after a registration. The head is the dialog showing or about to
     * show, and each dialog's Ok button removes it before the next one is shown.
     */
    private List<AlertDialog> alertDialogList = new ArrayList<>();

    // Handler for received Intents. This will be called whenever an Intent
    // with the action "gotokaraokeevent" is broadcasted.
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Opens the all-musics list no matter which fragment is in the frame, and checks the
        // matching drawer item so the menu agrees with the content.
        @Override
        public void onReceive(Context context, Intent intent) {

            //Cerco il fragment che mi serve
            AllMusicsFragment fragment = new AllMusicsFragment();

            // Only a session gets the "gotoAllKaraoke" flag; a guest gets a fragment with no
            // arguments at all.
            if (token != null) {
                Bundle b = new Bundle();
                b.putString("token", token);
                b.putBoolean("gotoAllKaraoke", true);
                fragment.setArguments(b);
            }
            //lo carico
            // The broadcast can arrive while the activity is stopped, after its state was saved.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.actCoreFrame, fragment)
                    .commitAllowingStateLoss();
            // Marks the item without going through the menu listener, so the fragment is not
            // replaced a second time.
            navigationView.setCheckedItem(R.id.menu_allmusics);
        }
    };
    /**
     * Guards the GDPR screen so it starts once per activity instance, even though the stored user
     * keeps gdpr equal to 0 across each later onResume.
     */
    private boolean shownGDPR = false;

    /**
     * Steps run in a fixed order: the session must be read before setTheme, and setTheme before
     * setContentView, since a theme applied after the views are inflated does not restyle them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is set up here because both logout paths call LoginManager.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // A resource boolean, so layouts for different configurations can decide whether the
        // screen is locked to portrait.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Paired with unregisterReceiver in onDestroy, so the receiver lives as long as the
        // activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("gotokaraokeevent"));

        // A missing "userinfo" leaves user null, which makes the screen behave as a guest session
        // even when a token is stored.
        SharedPreferences prefs = getSharedPreferences("cantatu_shared_preferences", MODE_PRIVATE);
        String value = prefs.getString("userinfo", null);
        token = prefs.getString("token", null);
        if (value != null) {
            user = JsonConverter.deserialize(value, ApiUser.class);
        }
        mIntent = getIntent();
        if (user != null) {
            MyLog.d(TAG, "Colore app: " + user.color);
            oldColor = user.color;
            // Utility maps the stored color to a theme resource; the matching header background is
            // set later in onResume.
            setTheme(Utility.getThemeColor(user.color));
        }

        setContentView(R.layout.activity_core);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        /** View che contiene il menu laterale */
        navigationView = findViewById(R.id.actCoreNavigationView);

        /** View che contiene TUTTO, menu laterale e frame */
        final DrawerLayout drawerLayout = findViewById(R.id.actCoreDrawerLayout);

        // If the layout lacks the drawer or the navigation view, no menu listener or toggle is
        // installed.
        if (navigationView != null && drawerLayout != null) {

            /** Imposto il listener per tutti i click del bottone del menù laterale */
            navigationView.setNavigationItemSelectedListener(
                    new NavigationView.OnNavigationItemSelectedListener() {
                        /**
                         * This method will be invoked when a menu item is selected.
                         *
                         * @param menuItem The menu item that was selected
                         * @return Return false to allow normal menu processing to
                         * proceed, true to consume it here.
                         */
                        @Override
                        public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                            /** Se l'utente clicca sul pulsante chiudo il drawer e prendo il menuItem
                             * propreitario del listener */
                            drawerLayout.closeDrawers();

                            // Checking the item here marks it before the fragment transaction
                            // runs, so the drawer highlight matches the new content.
                            if (!menuItem.isChecked()) {
                                /** Se non viene fatto subito il checkable action viene eseguito dopo */
                                menuItem.setChecked(true);
                            }
                            /** Controllo il tipo di azione e viene eseguita ofgni volta che effetuo un click */
                            switch (menuItem.getItemId()) {

                                /** utente clicca home */
                                case R.id.menu_home: {

                                    /** Cerco il fragment che mi serve */
                                    HomeFragment fragment = new HomeFragment();

                                    /** lo carico */
                                    if (token != null) {
                                        // Only the token is passed on; without one the fragment
                                        // receives no arguments.
                                        Bundle b = new Bundle();
                                        b.putString("token", token);
                                        fragment.setArguments(b);
                                    }
                                    // Every choice replaces the single frame actCoreFrame, so one
                                    // fragment is shown at a time and the previous one is removed.
                                    getSupportFragmentManager().beginTransaction()
                                            .replace(R.id.actCoreFrame, fragment)
                                            .commit();
                                }
                                break;

                                /** utente clicca tutti i brani */
                                case R.id.menu_allmusics: {

                                    /** Cerco il fragment che mi serve */
                                    AllMusicsFragment fragment = new AllMusicsFragment();

                                    /** lo carico */
                                    if (token != null) {
                                        Bundle b = new Bundle();
                                        b.putString("token", token);
                                        fragment.setArguments(b);
                                    }
                                    getSupportFragmentManager().beginTransaction()
                                            .replace(R.id.actCoreFrame, fragment)
                                            .commit();
                                }
                                break;

                                /** utente clicca miei brani */
                                case R.id.menu_mymusics:
                                    // Requires a token. Without one the click does nothing, and
                                    // the item is hidden below.
                                    if (token != null) {
                                        // My karaoke and my registrations are built only with a
                                        // token, so their fragments can count on finding it in the
                                        // arguments.
                                        MyKaraokeFragment fragment = new MyKaraokeFragment();
                                        Bundle b = new Bundle();
                                        b.putString("token", token);
                                        fragment.setArguments(b);
                                        getSupportFragmentManager().beginTransaction()
                                                .replace(R.id.actCoreFrame, fragment)
                                                .commit();
                                    }
                                    break;

                                /** utente clicca le mie registrazioni */
                                case R.id.menu_myregistrations:
                                    if (token != null) {
                                        MyRegistrationsFragment fragment = new MyRegistrationsFragment();
                                        Bundle b = new Bundle();
                                        b.putString("token", token);
                                        fragment.setArguments(b);
                                        getSupportFragmentManager().beginTransaction()
                                                .replace(R.id.actCoreFrame, fragment)
                                                .commit();
                                    }

                                    break;

                                /** utente clicca impostazioni */
                                case R.id.menu_profile:
                                    // The profile is gated on the user, not on the token, so a
                                    // stored user with a missing token yields a profile fragment
                                    // whose token argument is null.
                                    if (user != null) {
                                        ProfileFragment fragment = new ProfileFragment();
                                        Bundle b = new Bundle();
                                        b.putString("token", token);
                                        fragment.setArguments(b);
                                        getSupportFragmentManager().beginTransaction()
                                                .replace(R.id.actCoreFrame, fragment)
                                                .commit();
                                    }
                                    break;

                                /** utente clicca su termini e condizioni */
                                case R.id.menu_termscondition:
                                    // Terms and conditions open in a separate activity and work
                                    // for guests too; the frame content does not change.
                                    Intent iTerms_Send_Activity = new Intent(CoreActivity.this, HtmlActivity.class);
                                    iTerms_Send_Activity.putExtra("html_to_show", HtmlActivity.TERMSCONDITIONS);
                                    startActivity(iTerms_Send_Activity);
                                    break;

                                /** utente clicca sul pulsante per fare il login */
                                case R.id.menu_login_logout:
                                    // Login when either user or token is missing, logout only when
                                    // both are present. This is the same rule that sets the item
                                    // title below.
                                    if (user == null || token == null)
                                        goToLoginPage();
                                    else {
                                        doLogout();
                                    }

                                    break;
                            }
                            // Returning true lets NavigationView show the chosen item as selected.
                            return true;
                        }
                    });


            // Imposto il listener per l'apertura e la chiusura del drawer layout
            ActionBarDrawerToggle actionBarDrawerToggle =
                    new ActionBarDrawerToggle(this, drawerLayout,
                            toolbar,
                            R.string.default_drawer_open,
                            R.string.default_drawer_close) {
                        @Override
                        public void onDrawerClosed(View drawerView) {
                            super.onDrawerClosed(drawerView);
                        }

                        @Override
                        public void onDrawerOpened(View drawerView) {
                            super.onDrawerOpened(drawerView);
                        }
                    };

            // The toggle has to be registered as a listener to animate the hamburger icon as the
            // drawer slides.
            drawerLayout.addDrawerListener(actionBarDrawerToggle);
            // calling sync state is necessary or else your hamburger icon won't show up
            actionBarDrawerToggle.syncState();

            /** disabilito le capabilities se il token è null */
            if (user != null && token != null) {

                /** Utente loggato */
                navigationView.getMenu().findItem(R.id.menu_mymusics).setVisible(true);
                // These three items stay hidden for a guest, so their cases in the listener are
                // reached only with a session, apart from the token checks there.
                navigationView.getMenu().findItem(R.id.menu_myregistrations).setVisible(true);
                navigationView.getMenu().findItem(R.id.menu_profile).setVisible(true);
                // The same menu item serves as login and logout; its title has to match the branch
                // in the menu listener above.
                navigationView.getMenu().findItem(R.id.menu_login_logout).setTitle(R.string.menu_logout);

                /** Aggiorna l'header del menu laterale */
                changenavigationHeader();
            } else {

                /** Utente NON loggato */
                navigationView.getMenu().findItem(R.id.menu_mymusics).setVisible(false);
                navigationView.getMenu().findItem(R.id.menu_myregistrations).setVisible(false);
                navigationView.getMenu().findItem(R.id.menu_profile).setVisible(false);
                // Example: a stored user without a token still gets the login title, which matches
                // the listener's login branch for a null token.
                navigationView.getMenu().findItem(R.id.menu_login_logout).setTitle(R.string.menu_login);
            }
        }

        // Only on a fresh start; after a recreation the fragment manager restores the fragment
        // that was shown, and opening home again would replace it.
        if (savedInstanceState == null) {
            // apre di default il fragment Home all'avvio.
            navigationView.getMenu().performIdentifierAction(R.id.menu_home, 0);
        }

        // A guest has no token, so there is no account whose e-mail could be checked.
        if (token != null) checkEmailVerify();

    }

    /**
     * Runs once after a registration whose e-mail is verified: it shows a congratulation dialog at
     * once and, while that is visible, fetches the profile to decide which dialogs to queue after
     * it.
     */
    private void previusFlow() {
        SharedPreferences sharedPreferences = getSharedPreferences("cantatu_shared_preferences",
                Context.MODE_PRIVATE);
        // Removing the flag before anything else keeps later calls of checkEmailVerify from
        // starting this flow again; commit writes it synchronously.
        sharedPreferences.edit().remove("isRegistration").commit();

        // This dialog is shown at once, while the profile request below is still running. Its
        // button starts the queue in alertDialogList; when it was tapped before the response
        // arrived, the response starts the queue instead.
        AlertDialogFragment congratulation = AlertDialogFragment.newInstance(AlertDialogFragment.CONGRATULATION);
        // Closing the congratulation starts the queue; if the profile has not arrived yet the
        // queue is still empty and nothing more is shown until the response adds to it.
        congratulation.setPositiveButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showNextDialog();

            }
        });
        congratulation.show(getSupportFragmentManager(), "dadasd");

        // The builder for the download instructions, which end every branch of the queue; each
        // create() call makes a separate dialog from it.
        final AlertDialog.Builder alertdialogbuilder2 =
                new AlertDialog.Builder(this);
        alertdialogbuilder2.setTitle(getString(R.string.download_instruction_title));
        alertdialogbuilder2.setMessage(Utility.spannableStringWithNumber(this, getString(R.string.download_instruction_text), 1, 6));

        alertdialogbuilder2.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The dialog is taken out of the queue before showNextDialog, so the next call
                // shows the following entry and not this one again.
                alertDialogList.remove(dialogInterface);
                dialogInterface.dismiss();
                showNextDialog();
            }
        });

        /** Effettuo la chiamate per ottenere le informazioni dell'utente */
        RestClient.getApi().getUserProfile("Bearer  " + token).enqueue(new Callback<ApiUserProfile>() {

            @Override
            public void onResponse(Call<ApiUserProfile> call, Response<ApiUserProfile> response) {
                ApiUserProfile u = response.body();
                // A body whose status is null is the only case treated as a profile; an empty body
                // or one with a status queues just the instructions.
                if (u != null && u.status == null) {
                    // A profile with a non-empty coupon queues only the instructions; otherwise
                    // the coupon popup comes first. Example: no coupon gives [coupon,
                    // instructions], and after Ok on the coupon the list is [instructions], which
                    // is then shown.
                    if (u.coupon != null && !u.coupon.isEmpty()) {
                        alertDialogList.add(alertdialogbuilder2.create());
                    } else {
                        final AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(CoreActivity.this);
                        alertdialogbuilder.setTitle(getString(R.string.popup_coupon_title));
                        alertdialogbuilder.setMessage(Utility.spannableStringWithNumber(CoreActivity.this, getString(R.string.popup_coupon_text), 1, 5));
                        alertdialogbuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                alertDialogList.remove(dialogInterface);
                                dialogInterface.dismiss();
                                showNextDialog();
                            }
                        });
                        alertDialogList.add(alertdialogbuilder.create());
                        alertDialogList.add(alertdialogbuilder2.create());
                    }
                } else {
                    alertDialogList.add(alertdialogbuilder2.create());
                }
                // If the congratulation was already closed when the response came, nobody else
                // will start the queue, so it starts here; getDialog is null when the dialog is
                // not yet created or already gone.
                if (congratulation.getDialog() == null || !congratulation.getDialog().isShowing()) showNextDialog();
            }

            @Override
            public void onFailure(Call<ApiUserProfile> call, Throwable t) {
                // Without the profile the coupon is unknown, but the instructions are still shown.
                alertDialogList.add(alertdialogbuilder2.create());
                if (congratulation.getDialog() == null || !congratulation.getDialog().isShowing()) showNextDialog();
            }
        });
    }

    /**
     * Asks the server to send the verification mail again to the address saved by
     * checkEmailVerify. Whatever the outcome, the check runs again, which brings the confirm-email
     * dialog back until the address is verified.
     */
    private void resendNow() {
        RestClient.getApiBase().getSendEmail(email).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                try {
                    checkEmailVerify();
                } catch (Exception e) {
                    checkEmailVerify();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                checkEmailVerify();
            }
        });
    }

    /**
     * Address taken from the last successful profile response in checkEmailVerify; resendNow is
     * reached only from the dialog shown after it was set.
     */
    String email;

    /**
     * Fetches the profile and decides by its creation time and verification state: accounts
     * created after a fixed cutoff must verify their e-mail, older ones, missing or unreadable
     * creation times are forced to log out, and verified accounts fresh from registration go on to
     * previusFlow. Each dialog it shows leads back here or to a logout, so the user cannot leave
     * the check without deciding.
     */
    private void checkEmailVerify() {
        final AlertDialog.Builder alertdialogbuilder2 = new AlertDialog.Builder(this);

        /** Effettuo la chiamate per ottenere le informazioni dell'utente */
        RestClient.getApi().getUserProfile("Bearer  " + token).enqueue(new Callback<ApiUserProfile>() {

            @Override
            public void onResponse(Call<ApiUserProfile> call, Response<ApiUserProfile> response) {
                ApiUserProfile u = response.body();
                if (u != null && u.status == null) {
                    email = u.mail;
                    if (u.created_at != null) {
                        // The pattern must match the server string from its start: a value with
                        // only the date and no HH:mm:ss part throws ParseException and ends in the
                        // forced-logout dialog. Parsing uses the device's default time zone.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        try {
                            Date d2 = sdf.parse(u.created_at);
                            Date d1 = sdf.parse("2021-05-10 00:00:00");
                            // after is strict, so an account created exactly at the cutoff is
                            // treated as older and forced to log out.
                            if (d2.after(d1)) {
                                if (u.email_verified_at == null) {
                                    // Not cancelable, so the only ways out are its buttons: resend
                                    // the mail, check again, or log out.
                                    AlertDialogFragment justYourFragment = AlertDialogFragment.newInstance(AlertDialogFragment.CONFIRM_EMAIL);
                                    justYourFragment.setCancelable(false);
                                    justYourFragment.setResendButtonListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            resendNow();
                                        }
                                    });
                                    justYourFragment.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            checkEmailVerify();
                                        }
                                    });
                                    justYourFragment.setNegativeButtonListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            doLogoutCheckEmail();
                                        }
                                    });

                                    justYourFragment.show(getSupportFragmentManager(), "dadasd");
                                } else {
                                    SharedPreferences sharedPreferences = getSharedPreferences("cantatu_shared_preferences",
                                            Context.MODE_PRIVATE);
                                    // Set when a registration finished; previusFlow removes it, so
                                    // the post-registration dialogs appear once.
                                    boolean isRegistration = sharedPreferences.getBoolean("isRegistration", false);
                                    if (isRegistration) {
                                        previusFlow();
                                    }
                                }
                            } else {

                                // This dialog has only the logout button wired, so the user can
                                // only go through the logout confirmation.
                                AlertDialogFragment justYourFragment = AlertDialogFragment.newInstance(AlertDialogFragment.FORCELOGOUT);
                                justYourFragment.setCancelable(false);
                                justYourFragment.setNegativeButtonListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        doLogoutCheckEmail();
                                    }
                                });
                                justYourFragment.show(getSupportFragmentManager(), "dadasd2");
                            }
                        } catch (ParseException e) {
                            AlertDialogFragment justYourFragment = AlertDialogFragment.newInstance(AlertDialogFragment.FORCELOGOUT);
                            justYourFragment.setCancelable(false);
                            justYourFragment.setNegativeButtonListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    doLogoutCheckEmail();
                                }
                            });
                            justYourFragment.show(getSupportFragmentManager(), "dadasd2");
                        }
                    } else {

                        // A profile without a creation time is handled like an account older than
                        // the cutoff.
                        AlertDialogFragment justYourFragment = AlertDialogFragment.newInstance(AlertDialogFragment.FORCELOGOUT);
                        justYourFragment.setCancelable(false);
                        justYourFragment.setNegativeButtonListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                doLogoutCheckEmail();
                            }
                        });
                        justYourFragment.show(getSupportFragmentManager(), "dadasd2");

                    }


                } else {
                    alertDialogList.add(alertdialogbuilder2.create());
                }
            }

            @Override
            public void onFailure(Call<ApiUserProfile> call, Throwable t) {

                // A network failure does not log the user out; the dialog's button runs the whole
                // check again.
                AlertDialogFragment justYourFragment = AlertDialogFragment.newInstance(AlertDialogFragment.CONFIRM_EMAIL_ERROR);
                justYourFragment.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        checkEmailVerify();
                    }
                });

                justYourFragment.show(getSupportFragmentManager(), "dadasd");
            }
        });
    }

    /**
     * Shows the head of the queue without removing it; removal is done by the dialog's own Ok
     * handler. An empty queue shows nothing.
     */
    private void showNextDialog() {
        if (alertDialogList.size() > 0)
            alertDialogList.get(0).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onResume() {
        // Preferences are read again on every resume, so changes made by the login, profile or
        // GDPR screens take effect when the user comes back.
        super.onResume();
        /** Aggiorna l'header del menu laterale */
        SharedPreferences prefs = getSharedPreferences("cantatu_shared_preferences", MODE_PRIVATE);
        String value = prefs.getString("userinfo", null);
        token = prefs.getString("token", null);
        if (value != null) {
            user = JsonConverter.deserialize(value, ApiUser.class);
        }
        if (user != null && token != null) {
            // A color changed elsewhere cannot restyle views that are already inflated, so the
            // activity relaunches itself; the new instance applies the theme in onCreate before
            // setContentView and this one finishes.
            if (oldColor != user.color) {
                setTheme(Utility.getThemeColor(user.color));
                startActivity(getIntent());
                finish();
            } else {
                changenavigationHeader();
                // Example: with gdpr 0 the first resume starts the GDPR screen and sets the guard;
                // when the user comes back, the guard stops the screen from starting again in a
                // loop.
                if (user.gdpr == 0 && !shownGDPR) {
                    shownGDPR = true;
                    startActivity(new Intent(this, GDPRActivity.class));
                }
            }
            /** Aggiorno il colore dell'header del menu laterale */
            ChangeThemeColor();
        }

        /** Controllo gli intent e ricevo eventuali bundle */
        try {
            /** Controllo che la navigationView sia settata correttamente */
            if (navigationView != null) {

                /** Recupero eventuali extra dall'intent precedente */
                int en = 0;
                // No extra, or any value other than 3, leaves en unmatched and nothing happens.
                if (mIntent.hasExtra("action_menu")) {
                    en = mIntent.getIntExtra("action_menu", 0);
                }
                MyLog.d(TAG, "Action menu trovato da intent: " + en);
                switch (en) {
                    case 3:

                        /** remove action from intent to avoid loop */
                        mIntent.removeExtra("action_menu");
                        // Removing the extra first means a later resume of the same instance does
                        // not open the registrations list again.
                        navigationView.getMenu().performIdentifierAction(R.id.menu_myregistrations, 0);

                        break;
                }
            }
        } catch (Exception e) {
            // Any exception while handling the extra falls back to home; if that fails too, the
            // activity closes.
            MyLog.e(TAG, "Eccezione generata dal click nella home", e);
            try {
                navigationView.getMenu().performIdentifierAction(R.id.menu_home, 0);
            } catch (Exception e1) {
                MyLog.e(TAG, "Secondo tentativo su menu di default fallito", e1);
                finish();
            }
        }
    }

    /**
     * Needs a non-null user and navigationView; the only call site is inside the branch where user
     * and token are set. The value from Utility is used as a drawable resource for the header
     * background.
     */
    private void ChangeThemeColor() {
        int c = Utility.getInterfaceColor(user.color);
        View navigationHeader = navigationView.getHeaderView(0);
        RelativeLayout headerContainer = (RelativeLayout) navigationHeader.findViewById(R.id.navigation_header_container);
        if (headerContainer != null) {
            headerContainer.setBackgroundResource(c);
        }

    }

    /**
     * Switches the drawer header to the logged-in look: hides the guest block, shows the user
     * block and writes the user's name. It needs a non-null user, and nothing here switches the
     * header back to the guest look.
     */
    private void changenavigationHeader() {
        View navigationHeader = navigationView.getHeaderView(0);
        RelativeLayout floatingTextContainer = (RelativeLayout) navigationHeader.findViewById(R.id.navigation_header_guest);
        RelativeLayout header = (RelativeLayout) navigationHeader.findViewById(R.id.navigation_header_loggedin);
        TextView name = (TextView) navigationHeader.findViewById(R.id.header_profile_username);
        if (floatingTextContainer != null) {
            floatingTextContainer.setVisibility(View.GONE);
        }
        if (header != null) {
            header.setVisibility(View.VISIBLE);
        }
        if (name != null) {
            name.setText(user.name);
        }
    }

    /**
     * This activity is not finished, so returning from the login screen lands in onResume, which
     * reloads the new session.
     */
    private void goToLoginPage() {
        Intent intent = new Intent(CoreActivity.this, LoginRegisterPwdActivity.class);
        intent.putExtra("fragment_to_open", LoginRegisterPwdActivity.LOGINFRAGMENT);
        startActivity(intent);
    }

    /**
     * performIdentifierAction goes through the same menu path as a tap, so the fragment is built
     * by the listener's switch.
     */
    public void goToMykaraoke() {
        // The token check mirrors the menu rule in onCreate. All musics works without a token.
        if (token != null) {
            navigationView.getMenu().performIdentifierAction(R.id.menu_mymusics, 0);
        }

    }

    /**
     * Works for guests too, since the all-musics case builds its fragment with or without a token.
     */
    public void goToAllMusics() {
        navigationView.getMenu().performIdentifierAction(R.id.menu_allmusics, 0);
    }

    /**
     * Logout offered from the e-mail check: it cannot be cancelled, and choosing not to log out
     * runs checkEmailVerify again, so the user returns to the same check. The registration flag is
     * dropped here so a later login does not replay previusFlow.
     */
    private void doLogoutCheckEmail() {
        SharedPreferences sharedPreferences = getSharedPreferences("cantatu_shared_preferences",
                Context.MODE_PRIVATE);
        sharedPreferences.edit().remove("isRegistration").commit();

        AlertDialogFragment justYourFragment = AlertDialogFragment.newInstance(AlertDialogFragment.LOGOUT);
        justYourFragment.setCancelable(false);
        justYourFragment.setPositiveButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoginManager.getInstance().logOut();
                // clear() removes every key in this file, including token, userinfo and
                // isRegistration, so the next screen starts as a guest.
                getSharedPreferences("cantatu_shared_preferences", MODE_PRIVATE).edit().clear().apply();
                Intent i = new Intent(CoreActivity.this, MainActivity.class);
                startActivity(i);
                // Finishing after starting MainActivity keeps the back button from returning to a
                // screen built for the old session.
                finish();
            }
        });
        justYourFragment.setNegativeButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkEmailVerify();
            }
        });

        justYourFragment.show(getSupportFragmentManager(), "logout_dialog");
    }

    private void doLogout() {
        // The Facebook session and the local preferences both end only when the dialog is
        // confirmed.
        AlertDialogFragment justYourFragment = AlertDialogFragment.newInstance(AlertDialogFragment.LOGOUT);
        // Unlike doLogoutCheckEmail, this dialog is cancelable and has no negative handler, so
        // cancelling leaves the session untouched.
        justYourFragment.setPositiveButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoginManager.getInstance().logOut();
                getSharedPreferences("cantatu_shared_preferences", MODE_PRIVATE).edit().clear().apply();
                Intent i = new Intent(CoreActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        });
        justYourFragment.show(getSupportFragmentManager(), "logout_dialog");
    }
}
