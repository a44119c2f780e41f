package com.sybenia.cantatu.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Applica un BOTTOM PADDING a tutte le righe della recycler view
 *
 */
public class BottomSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpaceHeight;

    public BottomSpaceItemDecoration(int spaceHeight) {
        mSpaceHeight = spaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item, including the last, gets the same space below it, so the list also ends with
        // a gap.
        outRect.bottom = mSpaceHeight;
    }
}
