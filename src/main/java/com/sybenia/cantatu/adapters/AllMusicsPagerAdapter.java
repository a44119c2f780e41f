/*
 * Supplies the fragments for the music-browsing pager, up to five tabs in the fixed order my
 * karaoke, all karaoke, artists, genre and difficulty. The token decides both the tab count and
 * the position-to-tab mapping, and each fragment created gets it as its "token" argument.
 */
package com.sybenia.cantatu.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sybenia.cantatu.fragments.AllKaraokeFragment;
import com.sybenia.cantatu.fragments.ArtistsFragment;
import com.sybenia.cantatu.fragments.DifficultyFragment;
import com.sybenia.cantatu.fragments.GenreFragment;
import com.sybenia.cantatu.fragments.MyKaraokeFragment;

public class AllMusicsPagerAdapter extends FragmentStatePagerAdapter {

    private int TABSCOUNT = 5;
    private String token = null;

    public AllMusicsPagerAdapter(FragmentManager fm, String token) {
        super(fm);
        this.token = token;
    }

    /**
     * Changes getCount and the index shift at once but does not call notifyDataSetChanged, so the
     * caller has to for the pager to show the new tab set.
     */
    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public Fragment getItem(int index) {

        Fragment fragment = null;
        Bundle bundle = new Bundle();
        bundle.putString("token", token);

        // Without a token the "my karaoke" tab is hidden, so positions shift by one
        if (token == null) {
            // Example: with no token, page 0 becomes case 1 (AllKaraokeFragment) and page 3
            // becomes case 4 (DifficultyFragment).
            index++;
        }

        switch (index) {
            case 0:
                fragment = new MyKaraokeFragment();
                bundle.putBoolean("is_tab", true);
                break;
            case 1:
                fragment = new AllKaraokeFragment();
                break;
            case 2:
                fragment = new ArtistsFragment();
                break;
            case 3:
                fragment = new GenreFragment();
                break;
            case 4:
                fragment = new DifficultyFragment();
                break;
        }

        // An index past case 4 matches no case, so null is returned.
        if (fragment != null) {
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return (token != null) ? TABSCOUNT : TABSCOUNT - 1;
    }
}
