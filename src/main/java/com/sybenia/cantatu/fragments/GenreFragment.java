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
import com.sybenia.cantatu.rest.models.ApiGenre;
import com.sybenia.cantatu.utils.MyLog;
import com.sybenia.cantatu.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment per i generi con ricerca
 */
public class GenreFragment extends Fragment {

    private static final String TAG = GenreFragment.class.getSimpleName();

    //  recyclerView per i generi
    private RecyclerView recyclerView;

    //  token
    private String token = "notoken";

    //  adapter per la ricerca
    private CantaTuFiltersAdapter adapter = null;
    //  lista utilizzata per l'adattatore
    private ArrayList<MCantatuFilter> list = new ArrayList<>();

    /**
     * Callback per la lista di generi musicale ottenuta al servizio rest
     */
    @SuppressWarnings("FieldCanBeLocal")
    private Callback<List<ApiGenre>> callbackGenre = new Callback<List<ApiGenre>>() {
        // Two lists with equal entries are built. `list` stays the full source for searching and
        // for the tab count. `filterList` is a separate object handed to the adapter, so narrowing
        // what the adapter shows never shrinks the search source.
        @Override
        public void onResponse(Call<List<ApiGenre>> call, Response<List<ApiGenre>> response) {
            // The answer can come after the user has left the page.
            if (!isAdded()) { return; }

            List<ApiGenre> result = response.body();
            if (result != null && result.size() > 0) { // ok
                //  pulisco la lista precedente
                list.clear();

                //   adattatore
                ArrayList<MCantatuFilter> filterList = new ArrayList<>();

                //  ottengo la lista ricevuta dal servizio Rest
                for (ApiGenre index : result) {
                    //  aggiungo l'elemento alla lista
                    list.add(new MCantatuFilter(index.id, index.name,
                            String.format(Locale.getDefault(), "file:///android_asset/genders/%d.png", index.id)
                            , false));
                    //  aggiungo l'elemento all'adattatore
                    filterList.add(new MCantatuFilter(index.id, index.name,
                            String.format(Locale.getDefault(), "file:///android_asset/genders/%d.png", index.id)
                            , false));
                }
                //  aggiorno l'adattatore
                adapter.setItems(filterList);

                //  cambio il conteggio della tabbar
                changeTabTitle();
            } else if (!isStateSaved()) { // se e' vuota
                // This also covers a null body from a non-2xx response. The previous genres stay
                // on screen.
                MyLog.d(TAG, "query getAllGenres fallita");
                //  mostro il messaggio di errore generico
                AlertDialogFragment alert = AlertDialogFragment.newInstance(AlertDialogFragment.NOCONNECTION);
                alert.show(getActivity().getSupportFragmentManager(), "alert_no_connection_dialog");
            }
        }

        @Override
        public void onFailure(Call<List<ApiGenre>> call, Throwable t) {
            MyLog.e(TAG, "Failure callbackGenre", t);
        }
    };

    /**
     * Metodo per la creazione della view
     *
     * @param inflater (creazione degli elementi)
     * @param container (il contenitore)
     * @param savedInstanceState (oggetto salvato)
     *
     * @return la view inizializzata
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        // Without this call, onCreateOptionsMenu is never invoked and the search icon does not
        // appear.
        setHasOptionsMenu(true);
        //  recupero la view
        View view = inflater.inflate(R.layout.fragment_genre, container, false);

        //  aggiungiamo gli elementi corrispondenti all'interfaccia
        //  recupero il token se lo passano
        Bundle bundle = getArguments();

        // Without arguments the token stays "notoken", which changes both the tab index and the
        // request header.
        if (bundle != null) {
            //  inizializzo il token
            token = bundle.getString("token", "notoken");
        }

        //  inizializzo il contenuto della recyclerView
        recyclerView = Utility.getSongsVerticalRecyclerView(getContext(), (RecyclerView) view.findViewById(R.id.fragGenreList));

        //  creo l'adattatore
        adapter = new CantaTuFiltersAdapter(list, new CantaTuFiltersAdapter.ViewHolder.ClickListener() {
            @Override
            public void onClick(MCantatuFilter filter) {
                //  creo il filtro per il genere
                MCantatuShowFilter genreFilter = new MCantatuShowFilter(2,   //  tipo di filtro
                        filter.getId(),         //  id selezionato
                        token,                  //  token
                        null);                 //  facoltativo
                //  creo l'intent
                Intent intent = new Intent(getActivity(), ShowFiltersActivity.class);
                //  passo il filtro
                intent.putExtra("filter", Parcels.wrap(genreFilter));
                // The title is the format string, a space, then the genre name, for example
                // "<fragGenreTitleFormat> Rock".
                intent.putExtra("title_to_show", String.format("%s %s",
                        getResources().getString(R.string.fragGenreTitleFormat), filter.getName()));
                //  chiamo l'attivita'
                getActivity().startActivity(intent);
            }
        });
        //  aggiungo l'adattatore
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }

        //  ritorno la view
        return view;
    }

    /**
     * Popoliamo il menu con l'icona di ricerca
     *
     * @param menu (il menu)
     * @param inflater (l'oggetto pronto per l'uso)
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so that only the search item from R.menu.search remains.
        super.onCreateOptionsMenu(menu, inflater);

        //  cancello il menu attuale
        menu.clear();
        //  definisco ed aggiungo nella action bar il settings
        inflater.inflate(R.menu.search, menu);

        //  recupero i search
        final SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        // Each keystroke filters the full `list`, not the previous result. Deleting characters
        // therefore brings matches back, and an empty query shows every genre because contains("")
        // is true.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit action to SearchView's default handling, since
                // filtering already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                //  conduco l'animazione
                adapter.animateTo(filter(list, newText));
                // riportiamo lo scroll in cima di posizione
                recyclerView.scrollToPosition(0);
                // ritorniamo che ho terminato il lavoro
                return true;
            }
        });
    }

    /**
     * Operazione di filtro sulla basa dell'input utente
     *
     * @param models (lista da analizzare)
     * @param query (il parametro di ricerca)
     *
     * @return (l'oggetto aggiornato)
     */
    private ArrayList<MCantatuFilter> filter(ArrayList<MCantatuFilter> models, String query) {
        //  recupero il testo corretto
        query = query.toLowerCase();

        //  creo la lista filtrata
        ArrayList<MCantatuFilter> filteredModelList = new ArrayList<>();

        //  ciclo tra i vari elementi
        for (MCantatuFilter model : models) {
            //  definisco il nome e/o compilo la suddetta lista
            if (model.getName().toLowerCase().contains(query)) {
                // The same element objects are kept in their original order. Matching is a
                // case-insensitive substring test using the default locale's lowercasing.
                filteredModelList.add(model);
            }
        }

        //  ritorno la lista aggiornata
        return filteredModelList;
    }

    /**
     * Metodo per la gestione del ciclo di vita del fragment
     */
    @Override
    public void onResume() {
        super.onResume();
        callApiGetGenreList();
    }

    /**
     * Cambiamo il titolo della tab di riferimento
     */
    private void changeTabTitle() {

        try {
            //  definisco l'indice corretto della tab
            int indexTab = (! token.equals("notoken")) ? 3 : 2;
            //  cambio il conteggio alla tab contenente le canzoni
            AllMusicsFragment fragment = (AllMusicsFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.actCoreFrame);
            // The count is the full genre total, not the current search result.
            fragment.changeTitleTab(indexTab, list.size());
        } catch (Exception ex) {
            MyLog.e(TAG, "errore nel tentativo di cambiare il titolo della tab bar", ex);
        }
    }

    /**
     * Chiamata la servizio Rest per ottenere la lista di generi
     */
    private void callApiGetGenreList() {
        //  costruisco la chiamata al servizo
        RestClient.getApi().getAllGenres("Bearer " + " " + token).enqueue(callbackGenre);
    }
}
