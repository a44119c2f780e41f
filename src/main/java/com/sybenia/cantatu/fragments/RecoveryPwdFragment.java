package com.sybenia.cantatu.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sybenia.cantatu.R;
import com.sybenia.cantatu.rest.RestClient;
import com.sybenia.cantatu.utils.MyLog;
import com.sybenia.cantatu.utils.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//Recupero pwd
//1) Controllo che l'utente esista su mysql
//2) invio mail di recupero pwd

public class RecoveryPwdFragment extends Fragment {

    //UI
    private TextView pwdMsg;
    private EditText mailTxt;

    //Dati da UI
    private String mail;

    //Tag per il log
    private static final String TAG = "RecoveryPwdFragment";

    //Richiama recupero password
    private Callback<String> callbackPwdRecoveryPwd = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            try {
                Log.d("", "");
                // The server answers with plain text, and the outcome is found by substring. Both
                // failure texts show the same message, and a reply matching none leaves the
                // message unchanged.
                if (response.body().contains("Failed user not found")){
                    pwdMsg.setText(R.string.fragPwdErrorMsgRecovery);
                }
                if (response.body().contains("Failed to connect to MySQL")){
                    pwdMsg.setText(R.string.fragPwdErrorMsgRecovery);
                }
                if (response.body().contains("Success")){
                    pwdMsg.setText(R.string.fragPwdSuccessMsgRecovery);
                }
            }
            catch (Exception e){
                // A null body, which Retrofit gives for unsuccessful responses, ends up here and
                // shows the failure message.
                MyLog.e(TAG,"Recovery pwd api request fatal error", e);
                pwdMsg.setText(R.string.fragPwdErrorMsgRecovery);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // Network or conversion failures show the connection alert.
            MyLog.e(TAG,"Recovery pwd api request failed", t);
            // The user may have left the screen before the failure arrived.
            if (getActivity() == null) return;
            AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(AlertDialogFragment.NOCONNECTION);
            alertDialog.show(getActivity().getSupportFragmentManager(), "alert_no_connection_dialog");
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Inflate del layout fragment recovery pwd
        View myFragmentView = inflater.inflate(R.layout.fragment_recovery_pwd, container, false);

        TextView txtTitle = (TextView)getActivity().findViewById(R.id.toolbar_title);
        Utility.changeTextViewText(txtTitle, R.string.fragPwdTitle);

        //Init elementi UI
        pwdMsg = (TextView) myFragmentView.findViewById(R.id.fragPwdErrorMsgText);
        mailTxt = (EditText) myFragmentView.findViewById(R.id.fragPwdMailText);
        Button pwdRecoveryBtn = (Button) myFragmentView.findViewById(R.id.fragPwdBtnRecovery);

        Utility.tintDrawable(mailTxt);

        //Inserimento mail + invio = lancio procedura
        mailTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Send action starts recovery. Other actions return false so their
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    handled = true;
                    clickBtnRecovery();
                }
                return handled;
            }
        });

        //btn manda pwd recovery
        pwdRecoveryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickBtnRecovery();
            }
        });

        return myFragmentView;
    }

    //Recupero dati fragment e lancio recupero password al server
    private void clickBtnRecovery(){
        try {
            // If mailTxt is null, mail keeps its previous value.
            if (mailTxt != null)
                mail = mailTxt.getText().toString();

            // An empty or invalid address shows the error and sends no request.
            if (!Utility.isValidEmail(mail)){
                pwdMsg.setText(R.string.fragLoginErrorMsgNoMail);
            }
            else {
                //Mail ok, provo a mandare mail per cambia password
                //Invio a server mail x verifica registrazione
                RestClient.getApiBase().getUserChangePwd(mail).enqueue(callbackPwdRecoveryPwd);
            }
        }
        catch (Exception e){
            MyLog.e(TAG, "Error during login procedure", e);
        }
    }

}
