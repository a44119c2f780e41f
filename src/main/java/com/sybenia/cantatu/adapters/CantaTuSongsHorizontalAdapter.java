/*
 * Shows songs as rows and reports a tap on a row to a ClickListener. The footer is found by view
 * type: getItemCount adds one in my-karaoke mode and getItemViewType marks the position equal to
 * the list size, so onCreateViewHolder inflates a FooterViewHolder there. A tap on the footer
 * shows a dialog and sends a local broadcast asking to go to karaoke. animateTo turns the list
 * into a new one through single animated removals, insertions and moves.
 */
package com.sybenia.cantatu.adapters;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybenia.cantatu.R;
import com.sybenia.cantatu.models.MCantaTuSong;
import com.sybenia.cantatu.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Song rows for the vertical song lists. In my-karaoke mode an extra footer cell after the last song opens the
 * download instructions.
 */
public class CantaTuSongsHorizontalAdapter extends RecyclerView.Adapter<CantaTuSongsHorizontalAdapter.ViewHolder> {

    /**
     * View type for the footer; song rows get the default type 0 from the superclass.
     */
    private static final int FOOTER_VIEW = 1;
    private List<MCantaTuSong> list = new ArrayList<>();
    private CantaTuSongsHorizontalAdapter.ViewHolder.ClickListener holderListener = null;
    /**
     * Read live by getItemCount but copied into each ViewHolder when it is created, so holders
     * made earlier keep the old value.
     */
    private boolean isMyKaraoke = false;
    private int colorInterface;

    public CantaTuSongsHorizontalAdapter(ArrayList<MCantaTuSong> list, int colorInterface, CantaTuSongsHorizontalAdapter.ViewHolder.ClickListener holderListener) {
        this.list = list;
        this.colorInterface = colorInterface;
        this.holderListener = holderListener;
    }

    /**
     * A position at or past the list end, such as the footer's, yields a new MCantaTuSong instead
     * of an exception; bind then fills a row only when the song's id is above 0.
     */
    public MCantaTuSong getItem(int position) {
        if (position >= this.list.size()) {
            return new MCantaTuSong();
        }
        return list.get(position);
    }

    public void setItems(ArrayList<MCantaTuSong> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public CantaTuSongsHorizontalAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == FOOTER_VIEW) {
            View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.add_song_layout, parent, false);
            return new FooterViewHolder(v);
        }

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_cantatu_song_horizontal, parent, false);
        return new CantaTuSongsHorizontalAdapter.ViewHolder(v, this.holderListener, this.colorInterface, this.isMyKaraoke);
    }

    @Override
    public void onBindViewHolder(CantaTuSongsHorizontalAdapter.ViewHolder holder, int position) {

        // The footer has nothing to bind; its click handler is set in its own constructor.
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder)holder;
        } else {
            holder.bind(getItem(position));
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Only reachable in my-karaoke mode, since otherwise getItemCount stops at list.size().
        // Example: 3 songs give positions 0 to 2 as songs and 3 as the footer.
        if (position == this.list.size()) {
            return FOOTER_VIEW;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // In "my karaoke" mode an extra footer item is appended
        if (this.isMyKaraoke) {
            return list.size() + 1;
        } else {
            return list.size();
        }
    }

    /**
     * Does not call notifyDataSetChanged, so the caller has to refresh the list for the footer to
     * appear or vanish.
     */
    public void setIsMyKaraoke(boolean isKarVal) {
        this.isMyKaraoke = isKarVal;
    }

    /**
     * These edits change the caller's list, whose reference the adapter holds, and notify with
     * list positions; the footer stays at list.size() and shifts with it.
     */
    public MCantaTuSong removeItem(int position) {
        final MCantaTuSong model = list.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, MCantaTuSong model) {
        list.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final MCantaTuSong model = list.remove(fromPosition);
        list.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }


    /**
     * Removals first, then insertions at target indexes, then moves. Example: list A,B,C and
     * target C,D,A: B is removed, D is inserted at 1 giving A,D,C, then A moves to 2 and D to 1,
     * giving C,D,A.
     */
    public void animateTo(ArrayList<MCantaTuSong> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(ArrayList<MCantaTuSong> newModels) {
        // Runs backwards so a removal does not shift the indexes still to be visited.
        for (int i = list.size() - 1; i >= 0; i--) {
            final MCantaTuSong model = list.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(ArrayList<MCantaTuSong> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final MCantaTuSong model = newModels.get(i);
            if (!list.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(ArrayList<MCantaTuSong> newModels) {
        // Moves from the last target position down; indexOf finds the first equal item, so
        // duplicates are not told apart.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final MCantaTuSong model = newModels.get(toPosition);
            final int fromPosition = list.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ClickListener listener = null;
        private MCantaTuSong itemHolder = null;
        private int colorInterfaceholder;
        private boolean isMyKaraoke;

        /**
         * Used by FooterViewHolder: no listener, colour or click handler is set here.
         */
        public ViewHolder(View itemView) {
            super(itemView);
        }

        public ViewHolder(View itemView, ClickListener listener, int colorInterface, boolean isMyKaraokeVal) {
            super(itemView);
            this.colorInterfaceholder = colorInterface;
            this.listener = listener;
            itemView.setOnClickListener(this);
            this.isMyKaraoke = isMyKaraokeVal;
        }

        public void bind(MCantaTuSong data) {
            // A row whose song id is not above 0 is left as it was, and itemHolder keeps the song
            // bound before.
            if (data.id > 0) {
                this.itemHolder = data;

                TextView name = (TextView) itemView.findViewById(R.id.list_cantatu_song_horizontal_name);
                if (name != null) {
                    name.setText(data.getTitle());
                    name.setTextColor(ContextCompat.getColor(itemView.getContext(), this.colorInterfaceholder));
                }

                TextView artist = (TextView) itemView.findViewById(R.id.list_cantatu_song_horizontal_artist);
                artist.setText(data.getArtist());

                TextView style = (TextView) itemView.findViewById(R.id.list_cantatu_song_horizontal_genre);
                style.setText(data.getGenre());

                TextView difficulty = (TextView) itemView.findViewById(R.id.list_cantatu_song_horizontal_difficulty);
                difficulty.setText(data.getDifficulty());

                String money = data.getMoney();
                // In my-karaoke mode a "free" song shows songFreePrice; otherwise the second check
                // replaces it with song_free. Any other value is shown as given.
                if (money.equals("free")) {
                    money = itemView.getResources().getString(R.string.songFreePrice);
                }
                if (!this.isMyKaraoke && data.getMoney().equals("free")) {
                    money = itemView.getResources().getString(R.string.song_free);
                }
                TextView changeview = (TextView) itemView.findViewById(R.id.list_cantatu_song_horizontal_money);
                if (changeview != null) {
                    changeview.setText(money);
                    changeview.setBackgroundResource(this.colorInterfaceholder);
                }
            }
        }

        @Override
        public void onClick(View view) {
            if (this.listener != null) {
                this.listener.onClick(itemHolder);
            }
        }
        public interface ClickListener {
            void onClick(MCantaTuSong model);
        }

    }

    /**
     * Its own onClick overrides ViewHolder.onClick, so a tap on the footer never reaches a song
     * ClickListener.
     */
    public static class FooterViewHolder extends ViewHolder implements View.OnClickListener {

        public FooterViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(view.getContext());
            dlgAlert.setMessage(Utility.spannableStringWithNumber(
                view.getContext(),
                view.getResources().getString(R.string.download_instruction_text),
                1,
                6
            ));
            dlgAlert.setTitle(R.string.download_instruction_title);
            // The OK button needs no action of its own, since the dialog closes when it is
            // pressed.
            dlgAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //dismiss the dialog
                }
            });
            dlgAlert.show();

            // The broadcast goes out right after the dialog is shown, not when OK is pressed; it
            // reaches only receivers registered on LocalBroadcastManager for the action
            // "gotokaraokeevent", and it carries the boolean extra "gotokaraoke" set to true.
            Intent intentMain = new Intent("gotokaraokeevent");
            intentMain.putExtra("gotokaraoke", true);
            LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intentMain);
        }
    }
}
