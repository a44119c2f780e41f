/*
 * Shows the end-of-recording dialog with four buttons. Each tap is reported to a listener supplied
 * from outside as the button's index in the buttons array, 0 to 3. The listener is plain instance
 * state, so setVideoDoneClickListener must be called after createInstance and before the user
 * taps. Without a listener, taps do nothing.
 */
package com.sybenia.cantatu.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybenia.cantatu.R;

/**
 * Dialog mostrato a fine registrazione: 0 guarda il video, 1 modifica, 2 condividi, 3 chiudi
 */
public class VideoDoneDialogFragment extends DialogFragment {

    public interface VideoDoneClickListener {
        void onClick(int option);
    }

    // campo semplice: dopo una ricreazione manca e l'activity chiude il dialog
    private VideoDoneClickListener videoDoneClickListener = null;

    public static VideoDoneDialogFragment createInstance() {
        return new VideoDoneDialogFragment();
    }

    public void setVideoDoneClickListener(VideoDoneClickListener listener) {
        videoDoneClickListener = listener;
    }

    @Override @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.dialogVideoDoneTitle);
        View layout = inflater.inflate(R.layout.dialog_video_done, container, false);
        // Array order defines the option numbers. Share is 2 because it is third, so reordering
        // these ids changes what each index means to the listener.
        int[] buttons = {R.id.dialogVideoDonePlay, R.id.dialogVideoDoneTrim, R.id.dialogVideoDoneShare, R.id.dialogVideoDoneClose};
        for (int i = 0; i < buttons.length; i++) {
            // A final local copy is needed for the anonymous listener to capture it, and it gives
            // each button its own index.
            final int option = i;
            layout.findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (videoDoneClickListener != null) {
                        videoDoneClickListener.onClick(option);
                    }
                }
            });
        }
        return layout;
    }
}
