/*
 * Feeds a RecyclerView with video effect items, each row showing the item's bitmap and a label
 * looked up from its effect, and reports taps back as the tapped item itself. The adapter holds
 * the list and a single click listener and hands that same listener to every view holder it
 * creates. Each holder remembers the item it last bound, so a tap on a recycled row delivers
 * whatever item that row currently shows. setItems swaps in a whole new list and redraws every
 * row.
 */
package com.sybenia.cantatu.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybenia.cantatu.R;
import com.sybenia.cantatu.models.MCantatuVideoEffect;
import com.sybenia.cantatu.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class CantaTuVideoEffectAdapter extends RecyclerView.Adapter<CantaTuVideoEffectAdapter.ViewHolder> {
    private List<MCantatuVideoEffect> list = new ArrayList<>();
    private ViewHolder.ClickListener holderListener = null;

    public CantaTuVideoEffectAdapter(ArrayList<MCantatuVideoEffect> item, CantaTuVideoEffectAdapter.ViewHolder.ClickListener listener){
        // Keeps the caller's list reference without copying, so edits the caller makes to that
        // list reach the screen only after a notify call.
        list = item;
        holderListener = listener;
    }

    public MCantatuVideoEffect getItem(int id) {
        return list.get(id);
    }

    public void setItems(ArrayList<MCantatuVideoEffect> items) {
        list = items;
        // A full refresh is used because the new list may differ in length and order from the old
        // one.
        notifyDataSetChanged();
    }

    @Override
    public CantaTuVideoEffectAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_video_effect, parent, false);
        return new CantaTuVideoEffectAdapter.ViewHolder(v, holderListener);
    }

    @Override
    public void onBindViewHolder(CantaTuVideoEffectAdapter.ViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ClickListener listener = null;
        private MCantatuVideoEffect itemHolder = null;

        public ViewHolder(View itemView, ClickListener listener) {
            super(itemView);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        public void bind(MCantatuVideoEffect item) {
            // Stored before the views are filled so onClick reports this item once the row is
            // bound.
            itemHolder = item;

            ImageView img = (ImageView) itemView.findViewById(R.id.list_video_effect_image);
            TextView text = (TextView) itemView.findViewById(R.id.list_video_effect_text);
            // The null checks let a layout that lacks the image or the text view still bind
            // without crashing.
            if(img != null) { img.setImageBitmap(item.bitmap); }
            if(text != null) { text.setText(Utility.getEffectResourceString(item.effect)); }
        }

        public interface ClickListener {
            void onClick(MCantatuVideoEffect item);
        }

        @Override
        public void onClick(View view) {
            // Before the first bind itemHolder is null, so the listener would receive null.
            if (listener != null) listener.onClick(itemHolder);
        }
    }
}
