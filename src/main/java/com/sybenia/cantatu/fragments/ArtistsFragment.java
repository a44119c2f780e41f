/*
 * Loads the artist list from the REST api on every resume and shows it through
 * CantaTuFiltersAdapter, keeping a full copy in list that the search box filters by name. A tap
 * wraps an MCantatuShowFilter and starts ShowFiltersActivity with the artist's name as title.
 * MCantatuShowFilter is the type that AllKaraokeFragment reads from its "filter" argument to
 * request one filter's songs. After each non-empty load, the artist count is written into the
 * parent AllMusicsFragment's Artists tab.
 */
package com.sybenia.cantatu.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybenia.cantatu.R;
import com.sybenia.cantatu.ShowFiltersActivity;
import com.sybenia.cantatu.adapters.CantaTuFiltersAdapter;
import com.sybenia.cantatu.models.MCantatuFilter;
import com.sybenia.cantatu.models.MCantatuShowFilter;
import com.sybenia.cantatu.rest.RestClient;
import com.sybenia.cantatu.rest.models.ApiArtist;
import com.sybenia.cantatu.utils.MyLog;
import com.sybenia.cantatu.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Vertical list of artists, searchable by name. Tapping one opens ShowFiltersActivity filtered
 * by that artist, whether or not the user is logged in.
 */
public class ArtistsFragment extends Fragment {

    private final static String TAG = "ArtistsFragment";
    /**
     * Stays "notoken" without arguments; changeTabTitle() relies on this exact value to choose the
     * tab index.
     */
    private String token = "notoken";
    private CantaTuFiltersAdapter adapter = null;
    /**
     * The complete artist set from the last non-empty response; searching and the tab count always
     * use it.
     */
    private ArrayList<MCantatuFilter> list = new ArrayList<>();
    private RecyclerView recyclerView;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        Bundle extras = getArguments();
        if (extras != null){
            token = extras.getString("token", "notoken");
        }
        // Needed so that onCreateOptionsMenu runs and the search item is shown.
        setHasOptionsMenu(true);

        View v = inflater.inflate(R.layout.fragment_artists, container, false);

        recyclerView = (RecyclerView)v.findViewById(R.id.fragArtistsListSongs);
        recyclerView = Utility.getSongsVerticalRecyclerView(getContext(), recyclerView);
        adapter = new CantaTuFiltersAdapter(list, new CantaTuFiltersAdapter.ViewHolder.ClickListener() {
            @Override
            public void onClick(MCantatuFilter artist) {
                // 1: filtro per artista
                MCantatuShowFilter filter = new MCantatuShowFilter(1, artist.getId(), token, artist.getImg());
                Intent showfilter = new Intent(getActivity(), ShowFiltersActivity.class);
                showfilter.putExtra("filter", Parcels.wrap(filter));
                showfilter.putExtra("title_to_show", artist.getName());
                getActivity().startActivity(showfilter);
            }
        });

        if (recyclerView != null){
            recyclerView.setAdapter(adapter);
        }

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops items added by others before the search menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.search, menu);
        SearchView searchView = (SearchView)MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering restarts from the full list on each change, so shorter queries bring
                // artists back; the list then scrolls to the top.
                final ArrayList<MCantatuFilter> filteredModelList = filter(list, newText);
                adapter.animateTo(filteredModelList);
                recyclerView.scrollToPosition(0);
                return true;
            }
        });
    }

    /**
     * Case-insensitive substring match on the name only. Example: the query "RO" becomes "ro" and
     * keeps any name containing "Ro" or "ro"; an empty query keeps every artist.
     */
    private ArrayList<MCantatuFilter> filter(ArrayList<MCantatuFilter> cs, String query) {
        query = query.toLowerCase();

        final ArrayList<MCantatuFilter> filteredModelList = new ArrayList<>();
        for (MCantatuFilter m : cs) {
            final String text1 = m.getName().toLowerCase();
            if (text1.contains(query)) {
                filteredModelList.add(m);
            }
        }
        return filteredModelList;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on each resume, so the list is fetched again every time the page comes back.
        callApiGetArtists();
    }

    /* CHIAMATE DI RETE */
    private void callApiGetArtists(){

        // The token is sent as the bearer value even when it is the "notoken" sentinel.
        Call<List<ApiArtist>> callArtists = RestClient
                .getApi()
                .getAllArtists("Bearer  " + token);

        callArtists.enqueue(callbackArtists);
    }

    private Callback<List<ApiArtist>> callbackArtists = new Callback<List<ApiArtist>>() {

        @Override
        public void onResponse(Call<List<ApiArtist>> call, Response<List<ApiArtist>> response) {
            // The answer can come after the user has left the page.
            if (!isAdded()) { return; }
            List<ApiArtist> listartist = response.body();
            // A null body from an error status or an empty list counts as failure: list keeps the
            // previous artists and, unless state is already saved, the no-connection dialog is
            // shown.
            if (listartist != null && listartist.size() > 0){
                list.clear();
                // list and listmod are built from separate objects, so list stays the full set
                // while listmod goes to the adapter.
                ArrayList<MCantatuFilter> listmod = new ArrayList<>();
                for (ApiArtist artist : listartist){
                    list.add(new MCantatuFilter(
                            artist.id,
                            artist.name,
                            artist.img
                    ));
                    listmod.add(new MCantatuFilter(
                            artist.id,
                            artist.name,
                            artist.img
                    ));
                }
                adapter.setItems(listmod);
                changeTabTitle(); //aggiorno il titolo della tab

            } else if (!isStateSaved()) {
                MyLog.d(TAG, "query getAllSongs fallita");
                // visualizzo il dialog di alert per non connessione.
                AlertDialogFragment message = AlertDialogFragment.newInstance(AlertDialogFragment.NOCONNECTION);
                message.show(getActivity().getSupportFragmentManager(), "alert_no_connection_dialog");
            }
        }

        @Override
        public void onFailure(Call<List<ApiArtist>> call, Throwable t) {
            // Transport failures are only logged; the list and the tabs stay as they are.
            MyLog.e(TAG, "Failure callbackAllSongs", t);
        }
    };

    /* HELPER FUNCTION */

    private void changeTabTitle (){
        try {
            // If the container holds no AllMusicsFragment, the exception is caught and logged and
            // no title changes.
            AllMusicsFragment allMusFrag = (AllMusicsFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.actCoreFrame);
            // Passes 1 when logged out and 2 when logged in; both reach the Artists case in
            // changeTitleTab, so 30 artists give "30" before the Artists label.
            allMusFrag.changeTitleTab(token.equals("notoken")?1:2, list.size());
        } catch (Exception e) {
            MyLog.e(TAG, "errore nel tentativo di cambiare il titolo della tab bar", e);
        }
    }
}
