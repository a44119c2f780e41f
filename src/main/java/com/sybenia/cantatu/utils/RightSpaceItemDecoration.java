/*
 * Adds horizontal spacing to RecyclerView items: every item gets the width on its right and the
 * first adapter item also gets it on its left. With 16 px there is 16 px before the first item,
 * between neighbours and after the last.
 */
package com.sybenia.cantatu.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RightSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mRightSpaceWidth;

    public RightSpaceItemDecoration(int rightSpaceWidth) {
        mRightSpaceWidth = rightSpaceWidth;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view without an adapter position (-1, e.g. while it is being removed) gets only the
        // right space.
        if((parent.getChildAdapterPosition(view) == 0)) {
            outRect.left = mRightSpaceWidth;
        }
        outRect.right = mRightSpaceWidth;
    }
}
