/*
 * Checks the logged-out start screen with the backend from Launcher.startHost running. The
 * progress bar must be hidden, the login and music buttons and the product list visible, and
 * exactly eight products listed. Tapping the second product must start HtmlActivity with
 * html_to_show 3, which shows that each item passes its own page id.
 */
package com.sybenia.cantatu;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void loggedOutStartShowsButtonsAndProductsThatOpenTheirPage() throws Exception {
        Launcher.startHost();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.mainProgressBar).getVisibility());
        assertTrue(activity.findViewById(R.id.mainBtnLogin).isShown());
        assertTrue(activity.findViewById(R.id.mainBtnMusics).isShown());
        RecyclerView products = activity.findViewById(R.id.list_cantatu_products_recycler);
        assertTrue(products.isShown());
        assertEquals(8, products.getAdapter().getItemCount());

        // Position 1 is the second item; its view holder exists only because setup() has already
        // laid out the list.
        products.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getIntExtra("html_to_show", 0));
    }
}
