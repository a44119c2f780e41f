/*
 * Shows song cards and reports a tap on a card to a ClickListener with the song last bound to that
 * card. The adapter holds the list, the listener and the colour resource; each ViewHolder copies
 * the colour and listener when it is created and fills its views from one MCantaTuSong in bind.
 */
package com.sybenia.cantatu.adapters;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybenia.cantatu.R;
import com.sybenia.cantatu.models.MCantaTuSong;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Song cards for Home's horizontal strip. colorInterface is a color resource id used for the title text and for the
 * price label background.
 */
public class CantaTuSongsAdapter extends RecyclerView.Adapter<CantaTuSongsAdapter.ViewHolder> {

    private ArrayList<MCantaTuSong> list = new ArrayList<>();
    private CantaTuSongsAdapter.ViewHolder.ClickListener holderListener = null;
    private int colorInterface;

    public CantaTuSongsAdapter(ArrayList<MCantaTuSong> list, int colorInterface, CantaTuSongsAdapter.ViewHolder.ClickListener holderListener) {
        this.list = list;
        this.holderListener = holderListener;
        this.colorInterface = colorInterface;
    }

    public MCantaTuSong getItem(int position) {
        return list.get(position);
    }

    /**
     * Replaces the list reference and redraws every card; the colour cannot change after
     * construction, since holders copy it once.
     */
    public void setItems(ArrayList<MCantaTuSong> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public CantaTuSongsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_cantatu_song, parent, false);
        return new CantaTuSongsAdapter.ViewHolder(v, this.holderListener, this.colorInterface);
    }

    @Override
    public void onBindViewHolder(CantaTuSongsAdapter.ViewHolder holder, int position) {
        MCantaTuSong item = getItem(position);
        holder.bind(item);
    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ClickListener listener = null;
        private MCantaTuSong itemHolder = null;
        private int colorInterfaceholder;

        public ViewHolder(View itemView, ClickListener listener, int colorInterface) {
            super(itemView);
            this.colorInterfaceholder = colorInterface;
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        public void bind(MCantaTuSong data) {
            this.itemHolder = data;

            ImageView image = (ImageView)itemView.findViewById(R.id.list_cantatu_song_img);
            // Every card shows the same bundled logo drawable, whatever the song.
            Picasso.with(itemView.getContext()).load(R.drawable.logo_landing).into(image);

            TextView name = (TextView) itemView.findViewById(R.id.list_cantatu_song_name);
            // Only the title and price views are null-checked, so a layout may leave those out;
            // the artist, genre and difficulty views have to exist.
            if (name != null) {
                name.setText(data.getTitle());
                // ContextCompat.getColor turns the resource id into a colour value for the text,
                // while setBackgroundResource below takes the same id directly as a background.
                name.setTextColor(ContextCompat.getColor(itemView.getContext(), this.colorInterfaceholder));
            }

            TextView artist = (TextView) itemView.findViewById(R.id.list_cantatu_song_artist);
            artist.setText(data.getArtist());

            TextView style = (TextView) itemView.findViewById(R.id.list_cantatu_song_style);
            style.setText(data.getGenre());

            TextView difficulty = (TextView) itemView.findViewById(R.id.list_cantatu_song_difficulty);
            difficulty.setText(data.getDifficulty());

            String money = data.getMoney();
            // The literal "free" from the model is swapped for the localized song_free text; any
            // other value is shown as it comes, and getMoney must not return null here.
            if (money.equals("free")) {
                money = itemView.getResources().getString(R.string.song_free);
            }
            TextView changeview = (TextView) itemView.findViewById(R.id.list_cantatu_song_money);
            if (changeview != null) {
                changeview.setText(money);
                changeview.setBackgroundResource(this.colorInterfaceholder);
            }

        }

        @Override
        public void onClick(View view) {
            // Reports the song stored by the latest bind.
            if (this.listener != null) {
                this.listener.onClick(itemHolder);
            }
        }
        public interface ClickListener {
            void onClick(MCantaTuSong model);
        }

    }

}
