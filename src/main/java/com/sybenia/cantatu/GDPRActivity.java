/*
 * Shows the privacy PDF and records the user's consent to it. onCreate enables the accept button
 * only while the checkbox is ticked and opens the document on a background task, handing the
 * stream to PDFView on the main thread. acceptGDPR posts the acceptance with the stored token; a
 * success reply sets gdpr to 1 in the stored user and closes the screen. Back is ignored, so the
 * screen closes through a successful acceptance.
 */
package com.sybenia.cantatu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.sybenia.cantatu.fragments.AlertDialogFragment;
import com.sybenia.cantatu.rest.RestClient;
import com.sybenia.cantatu.rest.models.ApiSuccess;
import com.sybenia.cantatu.rest.models.ApiUser;
import com.sybenia.cantatu.utils.JsonConverter;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GDPRActivity extends AppCompatActivity {
    PDFView pdfView;
    Button bAccept;
    CheckBox gdrpCheckbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdpr);

        bAccept = findViewById(R.id.bAccept);
        gdrpCheckbox = findViewById(R.id.gdrpCheckbox);

        // The accept button follows the checkbox on each change; unticking disables it again.
        gdrpCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                bAccept.setEnabled(isChecked);
            }
        });

        pdfView = findViewById(R.id.pdfView);
        // The URL is opened on a background task because network access on the main thread throws
        // on Android.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                InputStream inputStream;
                URL url;
                try {
                    url = new URL("https://privacy.example/gdpr.pdf");
                    inputStream = url.openStream();
                    // Only the connection is opened here: the view is loaded on the main thread and
                    // reads the stream in the background itself.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pdfView.fromStream(inputStream).load();
                        }
                    });
                } catch (IOException e) {
                    // A failed download is only logged and the viewer stays empty.
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        // Back is disabled so the consent screen cannot be skipped
    }

    public void acceptGDPR(View view) {
        SharedPreferences sharedPreferences = getSharedPreferences("cantatu_shared_preferences", Context.MODE_PRIVATE);
        // The token comes from preferences and forms the Bearer header.
        String token = sharedPreferences.getString("token", null);
        RestClient.getApi().postAcceptGDPR("Bearer " + token).enqueue(new Callback<ApiSuccess>() {
            @Override
            public void onResponse(Call<ApiSuccess> call, Response<ApiSuccess> response) {
                // Consent is stored only once the server has recorded it; an error reply keeps the
                // screen open, so the user can tap accept again.
                if (response.body() == null || !response.body().status.contains("success")) {
                    AlertDialogFragment.newInstance(AlertDialogFragment.OPERATIONERROR).show(getSupportFragmentManager(), "alert_error_dialog");
                    return;
                }
                String stringUser = getSharedPreferences("cantatu_shared_preferences", Context.MODE_PRIVATE).
                    getString("userinfo", null);
                // Without a stored user nothing is written and the screen stays open.
                if (stringUser != null) {
                    ApiUser apiUser = JsonConverter.deserialize(stringUser, ApiUser.class);
                    // Setting gdpr to 1 marks consent in the stored user.
                    apiUser.gdpr = 1;
                    getSharedPreferences("cantatu_shared_preferences", Context.MODE_PRIVATE).edit().
                        putString("userinfo", JsonConverter.serialize(apiUser)).apply();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ApiSuccess> call, Throwable t) {
                // A transport failure shows the no-connection dialog and the screen stays open for
                // another try.
                AlertDialogFragment.newInstance(AlertDialogFragment.NOCONNECTION).
                    show(getSupportFragmentManager(), "alert_no_connection_dialog");
            }
        });
    }
}
