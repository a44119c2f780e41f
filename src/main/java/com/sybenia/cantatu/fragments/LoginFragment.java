package com.sybenia.cantatu.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.sybenia.cantatu.CoreActivity;
import com.sybenia.cantatu.HtmlActivity;
import com.sybenia.cantatu.LoginRegisterPwdActivity;
import com.sybenia.cantatu.R;
import com.sybenia.cantatu.adapters.CantatuProductsAdapter;
import com.sybenia.cantatu.rest.RestClient;
import com.sybenia.cantatu.rest.models.ApiLoginRegister;
import com.sybenia.cantatu.rest.models.ApiUser;
import com.sybenia.cantatu.rest.models.ApiUserProfile;
import com.sybenia.cantatu.utils.JsonConverter;
import com.sybenia.cantatu.utils.MyLog;
import com.sybenia.cantatu.utils.Utility;

import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment di login -> vuoi per email e pass, vuoi per profilo facebook
 */

public class LoginFragment extends Fragment {

    private static final String TAG = "LoginFragment";

    // controller della view
    private TextView loginMsg;
    private EditText mailTxt;
    private EditText passTxt;
    // variabili locali
    private String mail = "";
    private String pass = "";

    private CallbackManager callbackManager;
    private LoginButton fbLoginButton;

    // flag per sapere se è avvenuto il login con facebook
    private boolean loginFacebookOk = false;

    /**
     * Callback retrofit per la pagina della login, sia per facebook che per mail+password
     */
    private Callback<ApiLoginRegister> callbackLoginMailPass = new Callback<ApiLoginRegister>() {
        @Override
        public void onResponse(Call<ApiLoginRegister> call, Response<ApiLoginRegister> response) {
            try {
                final ApiLoginRegister ret = response.body();
                if (response.code() == 401) {
                    // User non autorizzato
                    loginMsg.setText(R.string.fragLoginErrorMsgLogin2);
                } else {
                    if (ret.status != null && ret.status.equals("success")) {
                        final ApiUser user = ret.user;
                        // Devo andare nella home utente
                        user.mail = mail;
                        user.pass = pass;
                        user.coupon = ret.coupon;
                        final boolean isNewUser = ret.new_user != null;

                        Call<ApiUserProfile> call2 = RestClient.getApi().getUserProfile("Bearer  " + ret.token);
                        call2.enqueue(new Callback<ApiUserProfile>() {
                            @Override
                            public void onResponse(Call<ApiUserProfile> call, Response<ApiUserProfile> response) {
                                if (response != null && response.body() != null) {
                                    user.colorServer = response.body().uicolor;
                                    user.setColorBasedOnServer();
                                } else {
                                    user.colorServer = null;
                                    user.setColorBasedOnServer();
                                }
                                goToCoreActivity(ret.token, user, isNewUser);
                            }

                            @Override
                            public void onFailure(Call<ApiUserProfile> call, Throwable t) {
                                // setta colore di default nel caso di errore
                                user.colorServer = null;
                                user.setColorBasedOnServer();
                                goToCoreActivity(ret.token, user, isNewUser);
                            }
                        });
                    } else {
                        // qualche errore durante il login -> e' lo status che ce lo comunica
                        MyLog.d(TAG, String.format("Login api request (mail - password) error. status: %s", ret.status));
                        loginMsg.setText(R.string.fragLoginErrorMsgLogin);
                    }
                }
            } catch (Exception e) {
                // An error code other than 401 comes without a body: the login failed all the same.
                MyLog.e(TAG, "Login api request (mail - password) fatal error", e);
                loginMsg.setText(R.string.fragLoginErrorMsgLogin);
            }
        }

        @Override
        public void onFailure(Call<ApiLoginRegister> call, Throwable t) {
            MyLog.e(TAG, "Login api request (mail - password) failed", t);
            // The user may have left the screen before the failure arrived.
            if (getActivity() == null) return;
            AlertDialogFragment noConnectionFragment = AlertDialogFragment.newInstance(AlertDialogFragment.NOCONNECTION);
            noConnectionFragment.show(getActivity().getSupportFragmentManager(), "alert_no_connection_dialog");
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inizializzo facebook
        FacebookSdk.sdkInitialize(getContext());

        // trovo la view
        View v = inflater.inflate(R.layout.fragment_login, container, false);

        // Cambio il testo al titolo
        TextView title = ((TextView) getActivity().findViewById(R.id.toolbar_title));
        Utility.changeTextViewText(title, R.string.fragLoginTitle);

        // trovo i textview della pagina (username / password)
        loginMsg = (TextView) v.findViewById(R.id.fragLoginErrorMsgText);
        mailTxt = (EditText) v.findViewById(R.id.fragLoginMailText);
        passTxt = (EditText) v.findViewById(R.id.fragLoginPassText);

        // termini del servizio e trattamento dei dati
        final TextView serviceTerms = (TextView) v.findViewById(R.id.fragServiceTerms);
        final TextView privacyPolicy = (TextView) v.findViewById(R.id.fragPrivacyPolicy);

        // trovo il bottone per accedere
        Button loginBtn = (Button) v.findViewById(R.id.fragLoginBtnLogin);

        // trovo i bottoni inclusi nella view per effettuare il cambio fragment
        TextView restorePassFrag = (TextView) v.findViewById(R.id.fragLoginRestorePwd);
        TextView registerUser = (TextView) v.findViewById(R.id.fragLoginRegisterUser);
        registerUser.setPaintFlags(registerUser.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // cambio colore icona per testo
        Utility.tintDrawable(mailTxt);
        Utility.tintDrawable(passTxt);

        serviceTerms.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());

        // al tap sul textfield della password posso avviare la procedura di login
        passTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    handled = true;
                    clickBtnLogin();
                }
                return handled;
            }
        });

        // setto il comportamento del bottone per loggare l'utente
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBtnLogin();
            }
        });

        // sottolineo la scritta di recupero password
        restorePassFrag.setPaintFlags(restorePassFrag.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // setto il cambio fragment: si switcha tra 3 pagine all'interno dell'activity:
        // login, recupero password, registrazione
        restorePassFrag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // faccio vedere la finestra per recuperare la password
                // chiamo un metodo dell'activity che gestisca i movimenti e i fragment
                ((LoginRegisterPwdActivity) getActivity()).openRightFragment(LoginRegisterPwdActivity.RECOVERYPWDFRAGMENT, true);
            }
        });

        // riuso il textview come mostrato prima
        registerUser.setPaintFlags(restorePassFrag.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        registerUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // faccio vedere la finestra di registrazione utente
                // chiamo un metodo dell'activity che gestisca i movimenti e i fragment
                // first of all alert the user that if he doesn't want to use his coupon
                // he doesn't have to start register from here
                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.popup_coupon_registration_title);
                builder.setMessage(R.string.popup_coupon_registration_text);

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((LoginRegisterPwdActivity) getActivity()).openRightFragment(LoginRegisterPwdActivity.REGISTERFRAGMENT, true);
                    }
                });

                builder.show();
            }
        });

        /**
         * Recycler view del catalogo prodotti di cantatu in alto nella login e registration page
         */
        // the recyclerview adapter
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.list_cantatu_products_recycler);
        recyclerView = Utility.getProductsRecyclerView(getContext(), recyclerView);

        CantatuProductsAdapter adapter = new CantatuProductsAdapter(Utility.listCantatuProducts(),
                new CantatuProductsAdapter.ViewHolder.ClickListener() {
                    @Override
                    public void onClick(int htmlToShow) {
                        Intent showInfo = new Intent(getActivity(), HtmlActivity.class);
                        showInfo.putExtra("html_to_show", htmlToShow);
                        getActivity().startActivity(showInfo);
                    }
                });
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }

        /**
         * Login with facebook procedures
         */

        callbackManager = CallbackManager.Factory.create();
        fbLoginButton = (LoginButton) v.findViewById(R.id.faceboook_login_button);
        fbLoginButton.setReadPermissions("email");
        fbLoginButton.setFragment(this);
        fbLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                loginFacebookOk = true;
                // Whatever was typed for an earlier e-mail login does not belong to this user.
                mail = "";
                pass = "";
                MyLog.d(TAG, "login con facebook avvenuto con successo. Mando i dati alle api ora");
                // ora è il momento di chiamare l'api alla quale vado a passare il token
                Call<ApiLoginRegister> call = RestClient.getApi().getUserLogin(loginResult.getAccessToken().getToken());
                call.enqueue(callbackLoginMailPass);        // vale gli stessi callback del login di mail / passw
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                loginMsg.setText(R.string.facebook_error_login);
            }
        });


        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void clickBtnLogin() {
        try {
            if (mailTxt != null && passTxt != null) {
                mail = mailTxt.getText().toString();
                pass = passTxt.getText().toString();
            }
            // ora controllo i dati inseriti
            if (!Utility.isValidEmail(mail)) {
                loginMsg.setText(R.string.fragLoginErrorMsgNoMail);
            } else if (TextUtils.isEmpty(pass)) {
                loginMsg.setText(R.string.fragLoginErrorMsgNoPwdNormal);
            } else {
                // i dati ci sono: chiamo l'api per loggare, il callback gestirà il resto
                loginFacebookOk = false;
                Call<ApiLoginRegister> call = RestClient.getApi().getUserLogin(mail, pass);
                call.enqueue(callbackLoginMailPass);
            }
        } catch (Exception e) {
            MyLog.e(TAG, "Error during login procedure", e);
        }
    }

    private void goToCoreActivity(String token, ApiUser user, boolean isNewUser) {
        // salvo il token in una shared preference, in modo che al prossimo avvio
        // la splash possa mostrarsi e poi andare subito all'activity giusta:
        // corefragmentactivity o la login
        SharedPreferences sharedPref = getActivity().getSharedPreferences("cantatu_shared_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean("isfacebookuser", loginFacebookOk);
        // salvo sulle shared preference i dati dell'utente appena loggato
        editor.putString("userinfo", JsonConverter.serialize(user));
        editor.putString("token", token);
        editor.apply();

        // Vado alla core activity
        Intent intent = new Intent(getActivity(), CoreActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("userinfo", Parcels.wrap(user));
        intent.putExtra("token", token);
        if (isNewUser)
            intent.putExtra("fromregisterpage", true);
        startActivity(intent);
        // chiudo l'activity di login
        getActivity().finish();
    }
}
