package com.sybenia.cantatu.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybenia.cantatu.R;
import com.sybenia.cantatu.ShowFiltersActivity;
import com.sybenia.cantatu.adapters.CantaTuFiltersAdapter;
import com.sybenia.cantatu.models.MCantatuFilter;
import com.sybenia.cantatu.models.MCantatuShowFilter;
import com.sybenia.cantatu.rest.RestClient;
import com.sybenia.cantatu.rest.models.ApiDifficulty;
import com.sybenia.cantatu.utils.MyLog;
import com.sybenia.cantatu.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment delle difficolta'
 */
public class DifficultyFragment extends Fragment {

    private static final String TAG = DifficultyFragment.class.getSimpleName();

    //  token
    private String token = "notoken";

    //  adapter per la ricerca
    private CantaTuFiltersAdapter adapter = null;
    //  lista utilizzata per l'adattatore
    private ArrayList<MCantatuFilter> list = new ArrayList<>();

    /**
     * Callback per la lista di difficolta' ottenuta dal servizio rest
     */
    @SuppressWarnings("FieldCanBeLocal")
    private Callback<List<ApiDifficulty>> callbackDifficulty = new Callback<List<ApiDifficulty>>() {
        // The previous list is replaced only when the body is non-empty. Retrofit gives a null
        // body for non-2xx responses, so those take the alert path along with an empty result, and
        // the old entries stay on screen.
        @Override
        public void onResponse(Call<List<ApiDifficulty>> call, Response<List<ApiDifficulty>> response) {
            // The answer can come after the user has left the page.
            if (!isAdded()) { return; }

            List<ApiDifficulty> result = response.body();
            if (result != null && result.size() > 0) { // ok
                //  pulisco la lista precedente
                list.clear();

                //  ottengo la lista ricevuta dal servizio Rest
                for (ApiDifficulty index : result) {
                    //  aggiungo l'elemento alla lista
                    String name = "";
                    // Only ids 1 to 3 get a label. Any other id is still added, but with an empty
                    // name.
                    switch (index.id) {
                        case 1:
                            name = getResources().getString(R.string.songEasy);
                            break;
                        case 2:
                            name = getResources().getString(R.string.songNormal);
                            break;
                        case 3:
                            name = getResources().getString(R.string.songHard);
                            break;
                    }
                    list.add(new MCantatuFilter(index.id, name));
                }
                //  aggiorno l'adattatore
                adapter.setItems(list);

                //  cambio il conteggio della tabbar
                changeTabTitle();
            } else if (!isStateSaved()) { // se e' vuota
                MyLog.d(TAG, "query getAllGenres fallita");
                //  mostro il messaggio di errore generico
                AlertDialogFragment alert = AlertDialogFragment.newInstance(AlertDialogFragment.NOCONNECTION);
                alert.show(getActivity().getSupportFragmentManager(), "alert_no_connection_dialog");
            }
        }

        @Override
        public void onFailure(Call<List<ApiDifficulty>> call, Throwable t) {
            // A network failure is only logged. No alert is shown and the list keeps its previous
            // contents.
            MyLog.e(TAG, "Failure callbackDifficulty", t);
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

        //  recupero la view
        View view = inflater.inflate(R.layout.fragment_difficulty, container, false);

        //  aggiungiamo gli elementi corrispondenti all'interfaccia
        //  recupero il token se lo passano
        Bundle bundle = getArguments();

        // The token is read again on every view creation. Without arguments it stays "notoken".
        if (bundle != null) {
        //  inizializzo il token
            token = bundle.getString("token", "notoken");
        }

        //  inizializzo il contenuto della recyclerView
        RecyclerView recyclerView = Utility.getSongsVerticalRecyclerView(getContext(), (RecyclerView) view.findViewById(R.id.fragDifficultyList));

        //  creo l'adattatore
        adapter = new CantaTuFiltersAdapter(list, new CantaTuFiltersAdapter.ViewHolder.ClickListener() {
            @Override
            public void onClick(MCantatuFilter filter) {
                //  creo il filtro per la difficolta'
                MCantatuShowFilter difficultyFilter = new MCantatuShowFilter(3,  //  tipo di filtro
                        filter.getId(),         //  id selezionato
                        token,                  //  token
                        null);                  //  facoltativo
                //  creo l'intent
                Intent intent = new Intent(getActivity(), ShowFiltersActivity.class);
                //  passo il filtro
                intent.putExtra("filter", Parcels.wrap(difficultyFilter));

                //  definisco il titolo
                switch (filter.getId()) {
                    // This mapping must match the naming in callbackDifficulty. An id outside 1 to 3
                    // starts the activity with no "title_to_show" extra.
                    case 1:
                        intent.putExtra("title_to_show", getResources().getString(R.string.songEasy));
                        break;
                    case 2:
                        intent.putExtra("title_to_show", getResources().getString(R.string.songNormal));
                        break;
                    case 3:
                        intent.putExtra("title_to_show", getResources().getString(R.string.songHard));
                        break;
                }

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
     * Metodo per la gestione del ciclo di vita del fragment
     */
    @Override
    public void onResume() {
        super.onResume();
        // The list is requested on every resume, so it is refreshed each time the fragment comes
        // back into view.
        callApiGetDifficultyList();
    }

    /**
     * Cambiamo il titolo della tab di riferimento
     */
    private void changeTabTitle() {

        // With a token the tabs shift by one: difficulty is tab 4, otherwise tab 3. GenreFragment
        // uses 3 and 2, one position earlier. Any exception is logged and swallowed, including one
        // thrown when the frame holds a fragment other than AllMusicsFragment.
        try {
            //  definisco l'indice corretto della tab
            int indexTab = (! token.equals("notoken")) ? 4 : 3;
            //  cambio il conteggio alla tab contenente le canzoni
            AllMusicsFragment fragment = (AllMusicsFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.actCoreFrame);
            fragment.changeTitleTab(indexTab, list.size());
        } catch (Exception ex) {
            MyLog.e(TAG, "errore nel tentativo di cambiare il titolo della tab bar", ex);
        }
    }

    /**
     * Chiamata la servizio Rest per ottenere la lista di difficolta'
     */
    private void callApiGetDifficultyList() {
        //  costruisco la chiamata al servizo
        RestClient.getApi().getAllDifficulty("Bearer " + " " + token).enqueue(callbackDifficulty);
    }
}
