/*
 * Hosts the music section: a five-tab TabLayout kept in step with a ViewPager whose pages come
 * from AllMusicsPagerAdapter, which is built with the optional token. Without a token the first
 * tab is removed, which moves every later tab down one index. Child fragments update their labels
 * through changeTitleTab(), which undoes that shift before choosing the label.
 */
package com.sybenia.cantatu.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybenia.cantatu.R;
import com.sybenia.cantatu.adapters.AllMusicsPagerAdapter;

import java.util.Locale;

public class AllMusicsFragment extends Fragment {

    private String token = null;
    private TabLayout tabLayout = null;
    private boolean goToAllKaraoke = false;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_all_musics, container, false);

        //titolo alla toolbar
        TextView tvTitle = (TextView)getActivity().findViewById(R.id.toolbar_title);
        if (tvTitle != null){
            tvTitle.setText(R.string.menu_allmusics);
        }

        //eventuale token
        Bundle extras = getArguments();
        if (extras != null){
            token = extras.getString("token", null);
            // Set when the caller wants to land directly on the All karaoke tab.
            goToAllKaraoke = extras.getBoolean("gotoAllKaraoke");
        }

        //tabs configuration
        tabLayout = (TabLayout)v.findViewById(R.id.fragAllMusicsTabLayout);
        if (tabLayout != null){
            // settare qui le voci presenti nel tabLayout
            tabLayout.addTab(tabLayout.newTab().setText(R.string.tabMyKaraoke));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.tabAllKaraoke));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.tabArtists));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.tabGenre));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.tabDifficulty));

            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            final ViewPager viewPager = (ViewPager)v.findViewById(R.id.fragAllMusicsViewPager);
            viewPager.setAdapter(new AllMusicsPagerAdapter(getChildFragmentManager(), token));
            // The two listeners keep pager and tabs in step in both directions: swiping selects
            // the matching tab, and tapping a tab moves the pager.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {}

                @Override
                public void onTabReselected(TabLayout.Tab tab) {}
            });

            //rimuovo la prima tab se non c'è il token
            if (token == null)
                tabLayout.removeTabAt(0);
        }

        // After the removal, All karaoke is tab 0 without a token and tab 1 with one.
        if (goToAllKaraoke)
            tabLayout.getTabAt(token == null ? 0 : 1).select();


        return v;
    }

    /* HELPER FUNCTION */

    public void changeTitleTab(int posTab, int howMany){
        // A child can report before the tabs exist; nothing changes in that case.
        if (tabLayout == null) { return; }

        // The tab is fetched with the caller's index, but the switch uses the index in the full
        // five-tab order. Example: logged out there are 4 tabs and ArtistsFragment passes 1, so
        // tab 1 (Artists) is fetched and case 2 sets e.g. "15 Artists".
        TabLayout.Tab tmpTab = tabLayout.getTabAt(posTab);
        //se la tab1 è rimossa, ma l'indice di ricerca è 1+, quindi cambio l'iteger della posizione da cambiare
        if (tabLayout.getTabCount() < 5) { posTab++; }

        if (tmpTab != null){
            // Cases 0 and 4 restore the plain label, while cases 1 to 3 prefix the count,
            // formatted with the default locale.
            switch (posTab){
                case 0:
                    /* My karaoke - niente contatore */
                    tmpTab.setText(R.string.tabMyKaraoke);
                    break;
                case 1:
                    /* All karaoke */
                    tmpTab.setText(String.format(Locale.getDefault(), "%d %s", howMany, getResources().getString(R.string.tabAllKaraoke)));
                    break;
                case 2:
                    /* Artist */
                    tmpTab.setText(String.format(Locale.getDefault(), "%d %s", howMany, getResources().getString(R.string.tabArtists)));
                    break;
                case 3:
                    /* Genre */
                    tmpTab.setText(String.format(Locale.getDefault(), "%d %s", howMany, getResources().getString(R.string.tabGenre)));
                    break;
                case 4:
                    /* Difficulty */
                    tmpTab.setText(R.string.tabDifficulty); // non ho tenuto il conto di quante canzoni ci sono
                    break;
            }
        }
    }
}
