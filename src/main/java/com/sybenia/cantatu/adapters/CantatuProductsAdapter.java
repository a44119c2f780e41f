/*
 * Lists products in a RecyclerView, each row loading the product image through Picasso and showing
 * its name. A tap reports the product's integer HTML type instead of the product itself. bind
 * copies that type into the holder, and onClick later reads it back, so every recycled row reports
 * the type of the product it was last bound to. The adapter passes its single listener to every
 * holder it creates.
 */
package com.sybenia.cantatu.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybenia.cantatu.R;
import com.sybenia.cantatu.models.MCantatuProduct;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CantatuProductsAdapter extends RecyclerView.Adapter<CantatuProductsAdapter.ViewHolder> {
    private ArrayList<MCantatuProduct> list = new ArrayList<>();
    private ViewHolder.ClickListener holderListener = null;

    public CantatuProductsAdapter(ArrayList<MCantatuProduct> items,
                                  CantatuProductsAdapter.ViewHolder.ClickListener listener){
        // The given list is stored by reference and is never replaced, since this adapter offers
        // no setter for it.
        list = items;
        holderListener = listener;
    }

    public MCantatuProduct getItem(int position) { return list.get(position); }

    @Override
    public CantatuProductsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return new CantatuProductsAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_cantatu_product, parent, false), holderListener);
    }

    @Override
    public void onBindViewHolder(CantatuProductsAdapter.ViewHolder holder, int position) {
        MCantatuProduct holderProduct = getItem(position);
        holder.bind(holderProduct);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ClickListener listener = null;
        /**
         * Stays 0 until the first bind, which is the value a click would report before then.
         */
        private int typeToShow = 0;

        public ViewHolder(View itemView, ClickListener listener) {
            super(itemView);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        public void bind(MCantatuProduct holderProduct) {
            ImageView img = (ImageView) itemView.findViewById(R.id.list_cantatu_product_img);
            // Picasso loads the image asynchronously into the row's view.
            Picasso.with(itemView.getContext()).load(holderProduct.getImgRes()).into(img);
            TextView txtProductName = (TextView) itemView.findViewById(R.id.list_cantatu_product_name);
            // The name view must exist in the row layout, because it is used with no null check.
            txtProductName.setText(holderProduct.getNome());
            typeToShow = holderProduct.getHtmlType();
        }

        public interface ClickListener {
            void onClick(int type);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) listener.onClick(typeToShow);
        }
    }
}
