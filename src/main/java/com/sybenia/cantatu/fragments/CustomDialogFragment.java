/*
 * Shows one song in a dialog, either as a choice between playing and recording it or as a prompt
 * to buy it. newInstance stores the dialog type and the Parceler-wrapped song in the arguments.
 * onCreateView picks the layout from the type, and onViewCreated unwraps the song, fills whichever
 * text views that layout has and attaches the click listeners. Both listeners are plain fields
 * that are read only in onViewCreated, so they must be set before the view is created; an instance
 * rebuilt from its arguments alone starts with both set to null.
 */
package com.sybenia.cantatu.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.sybenia.cantatu.R;
import com.sybenia.cantatu.models.MCantaTuSong;

import org.parceler.Parcels;

/**
 * Fragment per mostrare il dialog
 */
public class CustomDialogFragment extends DialogFragment {

    private static final String TAG = CustomDialogFragment.class.getSimpleName();

    /**
     * Dialog types stored under "dialogType"; with any other value the choice layout is inflated
     * but no title or buttons are set up.
     */
    public static final int CHOICEPLAYER = 1;
    public static final int BUYALERT = 2;

    /**
     * The first listener serves the play button in a CHOICEPLAYER dialog and the buy button in a
     * BUYALERT dialog; the second serves only the record button.
     */
    private View.OnClickListener oneButtonListener = null;
    private View.OnClickListener twoButtonListener = null;

    /**
     * Creiamo un istanza con una configurazione ad hoc
     *
     * @param dialogType (tipo di dialog)
     * @param songToShow (canzone)
     *
     * @return (l'oggetto richiesto)
     */
    public static CustomDialogFragment newInstance(int dialogType, MCantaTuSong songToShow) {

        CustomDialogFragment frag = new CustomDialogFragment();
        Bundle args = new Bundle();
        args.putInt("dialogType", dialogType);
        // The song is wrapped with Parceler so it can be stored in the Bundle, and onViewCreated
        // unwraps it under the same key.
        args.putParcelable("song_to_display", Parcels.wrap(songToShow));
        frag.setArguments(args);
        return frag;
    }

    @Override @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout;
        // Choice layout is the default, so only BUYALERT swaps it; for example, type 1 or an
        // unknown type such as 5 both inflate the choice layout.
        int layoutToInflate = R.layout.dialog_choice_player_layout;
        int dialogType = getArguments().getInt("dialogType");

        //  scelgo il giusto dialog
        if (dialogType == BUYALERT) {
            layoutToInflate = R.layout.dialog_buy_song_layout;
        }

        layout = inflater.inflate(layoutToInflate, container);

        //  mostro il layout
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        //  controllo
        int dialogType = getArguments().getInt("dialogType");
        //  vediamo la custom canzone da mostrare
        MCantaTuSong song = Parcels.unwrap(getArguments().getParcelable("song_to_display"));

        TextView artist = (TextView) view.findViewById(R.id.dialog_song_artist);
        TextView genre = (TextView) view.findViewById(R.id.dialog_song_genre);
        TextView difficulty = (TextView) view.findViewById(R.id.dialog_song_difficulty);

        // Each layout holds only some of these views, and findViewById returns null for an id that
        // is not in the inflated layout, so every view is checked before use.
        if (artist != null) {
            artist.setText(song.getArtist());
        }
        if (genre != null) {
            genre.setText(song.getGenre());
        }
        if (difficulty != null) {
            difficulty.setText(song.getDifficulty());
        }

        //  recupero ed assegno i due bottoni
        if (dialogType == CHOICEPLAYER) {

            getDialog().setTitle(song.getTitle());

            Button playButton = (Button) view.findViewById(R.id.dialog_song_player);
            Button recordButton = (Button) view.findViewById(R.id.dialog_song_recorder);

            if (playButton != null) {
                // A null listener here leaves the button with no click action.
                playButton.setOnClickListener(oneButtonListener);
            }
            if (recordButton != null) {
                recordButton.setOnClickListener(twoButtonListener);
            }
        } else if (dialogType == BUYALERT) {

            getDialog().setTitle(R.string.dialogSongBuyTitle);

            TextView songTitle = (TextView) view.findViewById(R.id.dialog_song_name);
            TextView songMoney = (TextView) view.findViewById(R.id.dialog_song_money);
            //  carico il web-view
            WebView conditions = (WebView) view.findViewById(R.id.dialog_song_html_conditions);
            if (songTitle != null) {
                songTitle.setText(song.getTitle());
            }
            if (songMoney != null) {
                songMoney.setText(song.getMoney());
            }
            if (conditions != null) {
                // Loads the terms page bundled in the app's assets folder.
                conditions.loadUrl("file:///android_asset/conditions/condizioni.html");
            }
            //  assegno il listener
            Button buyButton = (Button) view.findViewById(R.id.dialog_song_buy_btn);
            if (buyButton != null) {
                buyButton.setOnClickListener(oneButtonListener);
            }
        }
    }

    /**
     * definisco il listener per il bottone uno
     *
     * @param listener (listener)
     */
    public void setOneButtonListener(View.OnClickListener listener) {
        // Has an effect only if called before onViewCreated, because the listener is read there.
        this.oneButtonListener = listener;
    }
    /**
     * definisco il listener per il bottone due
     *
     * @param listener (listener)
     */
    public void setTwoButtonListener(View.OnClickListener listener) {
        this.twoButtonListener = listener;
    }
}
