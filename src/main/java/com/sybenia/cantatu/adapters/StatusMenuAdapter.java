/*
 * Backs a list of status menu rows, each showing a title and an icon taken from a StatusMenuModel.
 * getView inflates a row only when no recycled view is offered, and caches the child views in a
 * holder kept as the row's tag, so reused rows skip the lookups. Rows are read from the adapter's
 * own data field, which reloadDatas replaces and removeItem shrinks, each followed by a notify so
 * the list redraws.
 */
package com.sybenia.cantatu.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybenia.cantatu.R;
import com.sybenia.cantatu.models.StatusMenuModel;

import java.util.ArrayList;

public class StatusMenuAdapter extends ArrayAdapter<StatusMenuModel> {
    private Context context;
    private int layoutResourceId;
    private ArrayList<StatusMenuModel> data = null;

    public StatusMenuAdapter(Context context, int layoutResourceId, ArrayList<StatusMenuModel> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        StatusMenuHolder holder = null;

        if (row == null) {
            // The context must be an Activity, or this cast throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new StatusMenuHolder();
            holder.imgIcon = (ImageView) row.findViewById(R.id.icon_status_menu);
            holder.txtTitle = (TextView) row.findViewById(R.id.text_status_menu);

            row.setTag(holder);
        } else {
            // A recycled row always carries the holder set when it was first inflated.
            holder = (StatusMenuHolder) row.getTag();
        }

        // position must lie within data, whose size getCount reports.
        StatusMenuModel model = data.get(position);
        holder.txtTitle.setText(model.text);
        holder.imgIcon.setImageResource(model.icon);

        return row;
    }

    // The rows come from data, which reloadDatas replaces, not from the list given to the base
    // adapter.
    @Override
    public int getCount() {
        return data.size();
    }

    static class StatusMenuHolder {
        ImageView imgIcon;
        TextView txtTitle;
        RelativeLayout containerStatusItem;
    }

    public void reloadDatas(ArrayList<StatusMenuModel> newData) {
        // Only the reference changes, so the list passed to the constructor is left as it was.
        this.data = newData;
        StatusMenuAdapter.this.notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Throws IndexOutOfBoundsException unless 0 <= position < size; until reloadDatas runs,
        // data is the same list the base adapter was given, so both views of it shrink.
        this.data.remove(position);
        StatusMenuAdapter.this.notifyDataSetChanged();
    }
}
