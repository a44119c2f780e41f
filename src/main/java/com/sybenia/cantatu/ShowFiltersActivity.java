/*
 * Shows the song list for one filter by placing an AllKaraokeFragment in actShowFiltersFrame. The
 * fragment's arguments are the "filter" extra and the token read from it. Before inflating, the
 * activity applies the stored user's colour theme, then sets up the toolbar with an up arrow and
 * the text passed in "title_to_show". On re-creation no new fragment is built, because the
 * FragmentManager brings back the existing one together with its arguments and state.
 */
package com.sybenia.cantatu;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.sybenia.cantatu.fragments.AllKaraokeFragment;
import com.sybenia.cantatu.models.MCantatuShowFilter;
import com.sybenia.cantatu.rest.models.ApiUser;
import com.sybenia.cantatu.utils.JsonConverter;
import com.sybenia.cantatu.utils.Utility;

import org.parceler.Parcels;

/**
 * Canzoni di un artista, di un genere o di una difficoltà: ospita AllKaraokeFragment con il filtro
 * ricevuto in "filter", così lista, ricerca, riproduzione e acquisto sono quelli della tab.
 */
public class ShowFiltersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sp = getSharedPreferences("cantatu_shared_preferences", Context.MODE_PRIVATE);
        String userInfo = sp.getString("userinfo", null);
        if (userInfo != null) {
            // This has to precede setContentView for the theme to reach the inflated views;
            // without a stored user the default theme stays.
            setTheme(Utility.getThemeColor(JsonConverter.deserialize(userInfo, ApiUser.class).color));
        }

        setContentView(R.layout.activity_show_filters);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // il titolo manca per le difficoltà sconosciute
        ((TextView) findViewById(R.id.toolbar_title)).setText(getIntent().getStringExtra("title_to_show"));

        // al ripristino il fragment torna da solo con i suoi argomenti
        if (savedInstanceState == null) {
            // The extra is a Parceler wrapper; unwrap yields the MCantatuShowFilter model, which
            // is needed here only to read its token.
            MCantatuShowFilter filter = Parcels.unwrap(getIntent().getParcelableExtra("filter"));
            Bundle bundle = new Bundle();
            bundle.putString("token", filter.token);
            // The fragment gets the still-wrapped Parcelable, not the unwrapped model, so it must
            // unwrap "filter" itself. The token travels as a separate string argument.
            bundle.putParcelable("filter", getIntent().getParcelableExtra("filter"));
            AllKaraokeFragment fragment = new AllKaraokeFragment();
            fragment.setArguments(bundle);
            // replace empties the frame before adding. commit only schedules the transaction, so
            // the fragment attaches after onCreate has returned.
            getSupportFragmentManager().beginTransaction().replace(R.id.actShowFiltersFrame, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow simply goes back to the screen that opened this list.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
