/*
 * Shows a list of filter entries, each with an optional round or square picture and a name, and
 * reports a tap on an entry to a ClickListener. The adapter keeps the list and tells the
 * RecyclerView of every change it makes to it. animateTo turns the current list into a new one
 * through single removals, insertions and moves, so each change can be animated. Each ViewHolder
 * keeps the filter it last bound, and a tap reports that filter.
 */
package com.sybenia.cantatu.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybenia.cantatu.R;
import com.sybenia.cantatu.models.MCantatuFilter;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class CantaTuFiltersAdapter extends RecyclerView.Adapter<CantaTuFiltersAdapter.ViewHolder> {

    /**
     * Holds the reference given to the constructor or setItems, not a copy, so removeItem,
     * addItem, moveItem and animateTo change the caller's list as well.
     */
    private ArrayList<MCantatuFilter> list = new ArrayList<>();
    private CantaTuFiltersAdapter.ViewHolder.ClickListener holderListener = null;

    public CantaTuFiltersAdapter(ArrayList<MCantatuFilter> list, CantaTuFiltersAdapter.ViewHolder.ClickListener holderListener) {
        this.list = list;
        this.holderListener = holderListener;
    }

    public MCantatuFilter getItem(int position) {
        return list.get(position);
    }

    public void setItems(ArrayList<MCantatuFilter> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public CantaTuFiltersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_cantatu_filters, parent, false);
        return new CantaTuFiltersAdapter.ViewHolder(v, this.holderListener);
    }

    @Override
    public void onBindViewHolder(CantaTuFiltersAdapter.ViewHolder holder, int position) {
        MCantatuFilter item = getItem(position);
        holder.bind(item);
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Each edit changes the list first and then sends the notify call for the same position, so
     * the RecyclerView's item count matches the list when it asks.
     */
    public MCantatuFilter removeItem(int position) {
        final MCantatuFilter model = list.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, MCantatuFilter model) {
        list.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final MCantatuFilter model = list.remove(fromPosition);
        list.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }


    /**
     * Order matters: removals first, then insertions at target indexes, then moves to sort what
     * remains; items are matched with the models' equals. Example: list A,B,C and target C,D,A: B
     * is removed giving A,C; D is added at 1 giving A,D,C; moving A from 0 to 2 gives D,C,A;
     * moving D from 0 to 1 gives C,D,A.
     */
    public void animateTo(ArrayList<MCantatuFilter> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(ArrayList<MCantatuFilter> newModels) {
        // Walks from the end so removing index i does not shift the indexes still to be visited.
        for (int i = list.size() - 1; i >= 0; i--) {
            final MCantatuFilter model = list.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(ArrayList<MCantatuFilter> newModels) {
        // Inserts each missing item at its index in the target; the moves that follow put the
        // remaining items in place.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final MCantatuFilter model = newModels.get(i);
            if (!list.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(ArrayList<MCantatuFilter> newModels) {
        // Goes from the last target position down; indexOf returns the first equal item, so
        // duplicates are not told apart.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final MCantatuFilter model = newModels.get(toPosition);
            final int fromPosition = list.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ClickListener listener = null;
        private MCantatuFilter filter = null;

        public ViewHolder(View itemView, ClickListener listener) {
            super(itemView);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        public void bind(MCantatuFilter filter) {
            this.filter = filter;
            ImageView image;

            // Picks the round or the plain image view per filter; both ids are looked up in the
            // same row layout.
            if (filter.isCircle()) {
                image = (CircleImageView) itemView.findViewById(R.id.list_cantatu_filters_circleimage);
            } else {
                image = (ImageView) itemView.findViewById(R.id.list_cantatu_filters_normalimage);
            }

            RelativeLayout image_container = (RelativeLayout) itemView.findViewById(R.id.list_cantatu_filters_container_image);
            // The container is shown or hidden on every bind, so a recycled row does not keep the
            // visibility it had for its previous filter.
            if (image != null && filter.getImg() != null) {
                if (image_container != null) {
                    image_container.setVisibility(View.VISIBLE);
                }
                // The generic artist icon shows while loading and stays if loading fails; noFade
                // sets the picture without a fade-in.
                Picasso
                        .with(itemView.getContext())
                        .load(filter.getImg())
                        .placeholder(R.drawable.generic_artist_icon)
                        .error(R.drawable.generic_artist_icon)
                        .noFade()
                        .into(image);

            } else {
                if (image_container != null) {
                    image_container.setVisibility(View.GONE);
                }
            }

            TextView name = (TextView) itemView.findViewById(R.id.list_cantatu_filters_name);
            name.setText(filter.getName());

        }

        @Override
        public void onClick(View view) {
            if (this.listener != null) {
                this.listener.onClick(filter);
            }
        }

        public interface ClickListener {
            void onClick(MCantatuFilter model);
        }
    }
}
