/*
 * Registers a new account. The button handler checks the e-mail, requires a non-empty password,
 * then sends e-mail, password and coupon text to postUserRegister asynchronously. The callback
 * field maps the reply to one of three outcomes: an error message for 401 or a non-success status,
 * a no-connection dialog on transport failure, or on success a user record completed with the
 * typed credentials and the returned coupon. That record and the token go to the shared
 * preferences, and CoreActivity then starts as the only screen of a new task. A product carousel
 * above the form opens HtmlActivity pages.
 */
package com.sybenia.cantatu.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sybenia.cantatu.CoreActivity;
import com.sybenia.cantatu.HtmlActivity;
import com.sybenia.cantatu.R;
import com.sybenia.cantatu.adapters.CantatuProductsAdapter;
import com.sybenia.cantatu.rest.RestClient;
import com.sybenia.cantatu.rest.models.ApiLoginRegister;
import com.sybenia.cantatu.rest.models.ApiUser;
import com.sybenia.cantatu.utils.JsonConverter;
import com.sybenia.cantatu.utils.MyLog;
import com.sybenia.cantatu.utils.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment di registrazione con email, password ed eventuale coupon
 */
public class RegisterFragment extends Fragment {

    private static final String TAG = "RegisterFragment";

    private TextView registerMsg;
    private EditText mailTxt;
    private EditText passTxt;
    private EditText couponTxt;
    /**
     * These are copied from the inputs at click time, so the asynchronous callback saves the
     * values that were actually sent even if the fields change meanwhile.
     */
    private String mail = "";
    private String pass = "";

    /**
     * One Retrofit callback serves every attempt. On Android Retrofit delivers it on the main
     * thread, so it can update views directly.
     */
    private Callback<ApiLoginRegister> callbackRegister = new Callback<ApiLoginRegister>() {
        @Override
        public void onResponse(Call<ApiLoginRegister> call, Response<ApiLoginRegister> response) {
            ApiLoginRegister ret = response.body();
            // This is tested before the body because for an error code body() is null. Without
            // this check a wrong password would reach the generic branch.
            if (response.code() == 401) {
                registerMsg.setText(R.string.fragLoginErrorMsgLogin2);
            } else if (ret != null && "success".equals(ret.status)) {
                ApiUser user = ret.user;
                // The server's user carries no credentials or coupon, so they are filled in from
                // the form and the reply before setColorBasedOnServer runs and the record is
                // saved.
                user.mail = mail;
                user.pass = pass;
                user.coupon = ret.coupon;
                user.setColorBasedOnServer();
                goToCoreActivity(ret.token, user);
            } else {
                MyLog.d(TAG, "Register api request error. status: " + (ret == null ? null : ret.status));
                registerMsg.setText(R.string.fragRegisterErrorMsgRegister);
            }
        }

        @Override
        public void onFailure(Call<ApiLoginRegister> call, Throwable t) {
            MyLog.e(TAG, "Register api request failed", t);
            // Transport failures, including timeouts and unreadable replies, all show the same
            // no-connection dialog; the form keeps what was typed so the user can try again.
            AlertDialogFragment noConnectionFragment = AlertDialogFragment.newInstance(AlertDialogFragment.NOCONNECTION);
            noConnectionFragment.show(getActivity().getSupportFragmentManager(), "alert_no_connection_dialog");
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register, container, false);

        // The title belongs to the host activity's toolbar, so it is looked up through getActivity
        // rather than in this fragment's view.
        TextView title = ((TextView) getActivity().findViewById(R.id.toolbar_title));
        Utility.changeTextViewText(title, R.string.fragRegisterTitle);

        registerMsg = (TextView) v.findViewById(R.id.fragRegisterErrorMsgText);
        mailTxt = (EditText) v.findViewById(R.id.fragRegisterMailText);
        passTxt = (EditText) v.findViewById(R.id.fragRegisterPassText);
        couponTxt = (EditText) v.findViewById(R.id.fragRegisterCouponText);
        Utility.tintDrawable(mailTxt);
        Utility.tintDrawable(passTxt);

        v.findViewById(R.id.fragRegisterBtnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBtnRegister();
            }
        });

        // catalogo prodotti in alto, come nella pagina di login
        RecyclerView recyclerView = Utility.getProductsRecyclerView(getContext(),
                (RecyclerView) v.findViewById(R.id.list_cantatu_products_recycler));
        // getProductsRecyclerView can return null; then no adapter is set and registration works
        // without the carousel.
        if (recyclerView != null) {
            recyclerView.setAdapter(new CantatuProductsAdapter(Utility.listCantatuProducts(),
                    new CantatuProductsAdapter.ViewHolder.ClickListener() {
                        @Override
                        public void onClick(int htmlToShow) {
                            Intent showInfo = new Intent(getActivity(), HtmlActivity.class);
                            showInfo.putExtra("html_to_show", htmlToShow);
                            getActivity().startActivity(showInfo);
                        }
                    }));
        }
        return v;
    }

    private void clickBtnRegister() {
        mail = mailTxt.getText().toString();
        pass = passTxt.getText().toString();
        // The e-mail is validated first, so with both fields wrong only the e-mail message
        // appears. The coupon is optional and is sent as typed, even when empty.
        if (!Utility.isValidEmail(mail)) {
            registerMsg.setText(R.string.fragLoginErrorMsgNoMail);
        } else if (TextUtils.isEmpty(pass)) {
            registerMsg.setText(R.string.fragLoginErrorMsgNoPwdNormal);
        } else {
            // enqueue runs the request on a background thread and returns at once; the result
            // arrives in callbackRegister.
            RestClient.getApi().postUserRegister(mail, pass, couponTxt.getText().toString()).enqueue(callbackRegister);
        }
    }

    private void goToCoreActivity(String token, ApiUser user) {
        // come la login, più isRegistration: la CoreActivity mostra il flusso post registrazione
        SharedPreferences.Editor editor = getActivity()
                .getSharedPreferences("cantatu_shared_preferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isfacebookuser", false);
        editor.putString("userinfo", JsonConverter.serialize(user));
        editor.putString("token", token);
        editor.putBoolean("isRegistration", true);
        // apply writes to disk in the background, but the new values are visible in memory
        // immediately, so CoreActivity already reads them when it starts.
        editor.apply();

        Intent intent = new Intent(getActivity(), CoreActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity of the current task.
        // CoreActivity becomes the only screen, and Back leaves the app instead of returning to
        // registration.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }
}
