/*
 * Lists the user's own recordings with song name, artist, date and a thumbnail made from the
 * recorded video file. Thumbnails go through one shared Picasso instance fitted with a
 * VideoThumbHandler; the first adapter created builds both into static fields, and every
 * ViewHolder receives them through its constructor. A tap on the card asks the listener to play
 * the recording, and a tap on the submenu view reports the recording together with that view.
 */
package com.sybenia.cantatu.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybenia.cantatu.R;
import com.sybenia.cantatu.models.MCantatuRegistration;
import com.sybenia.cantatu.utils.Utility;
import com.sybenia.cantatu.utils.VideoThumbHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CantaTuMyRegistrationAdapter extends RecyclerView.Adapter<CantaTuMyRegistrationAdapter.ViewHolder> {

    private List<MCantatuRegistration> list = new ArrayList<>();
    private CantaTuMyRegistrationAdapter.ViewHolder.ClickListener holderListener = null;
    private static VideoThumbHandler videoRequestHandler;
    private static Picasso picassoInstance;

    /**
     * The activity is used only for its application context, and only by the call that first
     * builds the shared Picasso; later calls ignore it.
     */
    public CantaTuMyRegistrationAdapter(Activity activity, ArrayList<MCantatuRegistration> list, CantaTuMyRegistrationAdapter.ViewHolder.ClickListener holderListener) {
        this.list = list;
        this.holderListener = holderListener;
        // A separate Picasso built once on the application context, so that requests with the
        // video scheme reach VideoThumbHandler. Every adapter and its holders share this instance
        // and the handler it was built with.
        if (picassoInstance == null) {
            videoRequestHandler = new VideoThumbHandler();
            picassoInstance = new Picasso.Builder(activity.getApplicationContext())
                    .addRequestHandler(videoRequestHandler)
                    .build();
        }
    }

    public MCantatuRegistration getItem(int position) {
        return list.get(position);
    }

    /**
     * Swaps in the new list reference and redraws all rows at once, without per-item animations.
     */
    public void setItems(ArrayList<MCantatuRegistration> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public CantaTuMyRegistrationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_cantatu_myregistration, parent, false);
        return new ViewHolder(v, this.holderListener, picassoInstance, videoRequestHandler);
    }

    @Override
    public void onBindViewHolder(CantaTuMyRegistrationAdapter.ViewHolder holder, int position) {
        holder.bind(getItem(position));
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ClickListener listener = null;
        private MCantatuRegistration itemHolder = null;
        private Picasso picasso = null;
        private VideoThumbHandler videoThumbHandler;

        public ViewHolder(View itemView, ClickListener listener, Picasso picassoInstance, VideoThumbHandler videoRequestHandler) {
            super(itemView);
            this.listener = listener;
            this.picasso = picassoInstance;
            this.videoThumbHandler = videoRequestHandler;
        }

        /**
         * Fills every view anew because holders are recycled; the click listeners are replaced on
         * each bind but read itemHolder when clicked, so a tap reports the recording bound last.
         */
        public void bind(MCantatuRegistration data) {
            this.itemHolder = data;

            TextView name = (TextView) itemView.findViewById(R.id.list_cantatu_myregistration_name);
            // The name, artist and date views are used without null checks, so the row layout has
            // to contain all three.
            name.setText(data.songname);

            TextView artist = (TextView) itemView.findViewById(R.id.list_cantatu_myregistration_artist);
            artist.setText(data.artist);

            TextView date = (TextView) itemView.findViewById(R.id.list_cantatu_song_myregistration_date);
            date.setText(data.getStringDate());

            View menu = itemView.findViewById(R.id.list_cantatu_myregistration_submenu);
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Passes the submenu view itself along with the recording.
                        listener.onClick(itemHolder, view);
                    }
                }
            });

            View cardview = itemView.findViewById(R.id.list_cantatu_myregistration_cardview);
            cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // A tap anywhere on the card, outside the submenu view, asks the listener
                        // to play this recording.
                        listener.onClickPlay(itemHolder);
                    }
                }
            });

            ImageView thumb = (ImageView)itemView.findViewById(R.id.list_cantatu_myregistration_thumb);
            // Without the thumb view or the shared Picasso and handler no thumbnail is requested,
            // and a recycled thumb view keeps the picture it showed before.
            if (thumb != null && picasso != null && videoThumbHandler != null) {

                // The video scheme routes the request to VideoThumbHandler
                String videoUri = videoThumbHandler.SCHEME_VIDEO + ":" + Utility.getPathForVideoCompatFileName(data.filename);
                // thumb_no_video shows while the thumbnail loads and stays if the request fails.
                picasso
                    .load(videoUri)
                    .error(R.drawable.thumb_no_video)
                    .placeholder(R.drawable.thumb_no_video)
                    .into(thumb);
            }
        }

        public interface ClickListener {
            void onClick(MCantatuRegistration model, View view);
            void onClickPlay(MCantatuRegistration model);
        }

    }

}
