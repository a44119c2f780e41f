/*
 * Fetches the song list from the REST api each time the fragment resumes: the full catalogue, or,
 * when a filter argument was passed, the songs for one artist, genre or difficulty. It shows the
 * list through the adapter and keeps a full copy in list for the search box. A tap by a logged-in
 * user shows the overlay and hands the song to MarketplaceController, whose goBuy, goPlay and
 * onFailure callbacks hide the overlay again and open a buy, player-choice or error dialog. Buying
 * goes through PurchaseSongActivity; its result returns to onActivityResult, which passes the
 * purchase token to the controller, and a successful onPurchaseResult starts a new verify of the
 * same song. After each non-empty load the song count is pushed into the parent
 * AllMusicsFragment's tab title.
 */
package com.sybenia.cantatu.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.RelativeLayout;

import com.sybenia.cantatu.PlaySongActivity;
import com.sybenia.cantatu.R;
import com.sybenia.cantatu.RegisterSongActivity;
import com.sybenia.cantatu.adapters.CantaTuSongsHorizontalAdapter;
import com.sybenia.cantatu.models.MCantaTuSong;
import com.sybenia.cantatu.models.MCantatuDownload;
import com.sybenia.cantatu.models.MCantatuShowFilter;
import com.sybenia.cantatu.rest.RestClient;
import com.sybenia.cantatu.rest.models.ApiSong;
import com.sybenia.cantatu.rest.models.ApiUser;
import com.sybenia.cantatu.utils.JsonConverter;
import com.sybenia.cantatu.utils.MarketplaceController;
import com.sybenia.cantatu.utils.MyLog;
import com.sybenia.cantatu.utils.Utility;
import com.sybenia.cantatu.utils.purchase.PurchaseSongActivity;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Vertical list of the whole song catalogue, searchable by title or artist. Tapping a song needs
 * a login token. The marketplace controller then decides whether the song must be bought or can be
 * played, and a waiting overlay covers the list while it decides.
 */
public class AllKaraokeFragment extends Fragment {

    private final static String TAG = "AllKaraokeFragment";
    /**
     * Holds the sentinel "notoken" when no token argument was given; the click handler and
     * changeTabTitle() compare against this exact string to detect a logged-out user, and the api
     * call still sends it as the bearer value.
     */
    private String token = "notoken";
    private CantaTuSongsHorizontalAdapter adapter = null;
    /**
     * The full, unfiltered set of songs from the last non-empty response; filter() always searches
     * this list and changeTabTitle() reports its size, so typing a query must not shrink it.
     */
    private ArrayList<MCantaTuSong> list = new ArrayList<>();
    /**
     * Created once per onCreateView; its callbacks hide the overlay and open the buy, play or
     * error dialogs.
     */
    private MarketplaceController marketplaceController;
    private RecyclerView recyclerView;
    private RelativeLayout overlay = null; //overlay per quando si compra una canzone
    // artista, genere o difficoltà da mostrare (ShowFiltersActivity); null per tutto il catalogo
    private MCantatuShowFilter showFilter = null;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // Arguments are optional: without them the token stays "notoken" and showFilter stays
        // null, so the whole catalogue is loaded.
        Bundle extras = getArguments();
        if (extras != null){
            token = extras.getString("token", "notoken");
            showFilter = Parcels.unwrap(extras.getParcelable("filter"));
        }
        // Needed so that onCreateOptionsMenu is called and the search item appears.
        setHasOptionsMenu(true);

        View v = inflater.inflate(R.layout.fragment_all_karaoke, container, false);
        // The red interface color is the fallback when no user is saved; otherwise the color
        // stored in the saved user profile (JSON under "userinfo") tints the list items.
        int col = Utility.getInterfaceColor(Utility.COLOR_INTERFACE_RED);
        SharedPreferences pref = getActivity().getSharedPreferences("cantatu_shared_preferences", Context.MODE_PRIVATE);
        String userinfo = pref.getString("userinfo", null);
        int color = 0;
        if (userinfo != null) {
            ApiUser user = JsonConverter.deserialize(userinfo, ApiUser.class);
            color = Utility.getInterfaceColor(user.color);
        } else {
            color = col;
        }

        //inizializzo l'overlay
        overlay = (RelativeLayout)v.findViewById(R.id.overlayWaiting);

        recyclerView = (RecyclerView)v.findViewById(R.id.fragAllKaraokeListSongs);
        // The view found above is replaced by what Utility.getSongsVerticalRecyclerView returns,
        // and the null check before setAdapter applies to that result.
        recyclerView = Utility.getSongsVerticalRecyclerView(getContext(), recyclerView);
        // The adapter starts on the same, still empty, list; rows arrive later through setItems()
        // in callbackAllSongs.
        adapter = new CantaTuSongsHorizontalAdapter(list, color, new CantaTuSongsHorizontalAdapter.ViewHolder.ClickListener() {
            @Override
            public void onClick(MCantaTuSong song) {
                // Only a real token lets the tap reach the marketplace; the overlay is made
                // visible before the verify call and stays until one of the controller callbacks
                // removes it.
                if (!token.equals("notoken")){
                    //abbiamo il token, quindi l'utente è loggato
                    //faccio la api di verifica della canzone con il marketplace
                    MyLog.d(TAG, "inizio il controllo di verifica sulla canzone");
                    if (overlay != null) overlay.setVisibility(View.VISIBLE);
                    startMarketplaceVerify(song, token);
                } else {
                    //questa canzone è richiedibile solo se l'utente se loggato
                    //visualizziamo una dialog per pregarlo di fare il login
                    AlertDialogFragment mess = AlertDialogFragment.newInstance(AlertDialogFragment.REQUIREDLOGIN);
                    mess.show(getActivity().getSupportFragmentManager(), "requiredlogin_dialog");
                }
            }
        });

        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }

        //marketplace controller
        marketplaceController = new MarketplaceController(getContext(), new MarketplaceController.MarketplaceResults() {
            @Override
            public void goBuy(final MCantaTuSong songToBuy) {
                // Controller callbacks can arrive after the fragment has been removed, when
                // getActivity() can be null; the guard stops the dialog code below from running
                // then.
                if (!isAdded()) { return; }

                //Vado all'acquisto della canzone
                removeOverlayFromUiThread();
                MyLog.d(TAG, "La canzone deve essere acquistata. Avvio acquisti in-app.");
                final CustomDialogFragment buyDialog = CustomDialogFragment.newInstance(CustomDialogFragment.BUYALERT, songToBuy);
                buyDialog.setOneButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //lancio la PurchaseSongActivity
                        //mi salvo la canzone temporaneamente perchè mi servono i suoi dettagli
                        //quando tornerà il risultato dell'acquisto
                        songPurchaseFromGoogle = songToBuy;
                        MyLog.d(TAG, "Avvio procedura di acquisto con purchaseSongActivity");
                        Intent pur = new Intent(getActivity(), PurchaseSongActivity.class);
                        // Started from the fragment rather than the activity, so the result comes
                        // back to this fragment's onActivityResult with SONG_BUYED_REQUEST_CODE.
                        startActivityForResult(pur, Utility.SONG_BUYED_REQUEST_CODE);
                        buyDialog.dismiss();
                    }
                });
                buyDialog.show(getActivity().getSupportFragmentManager(), "custom_buy_song_dialog");
            }

            @Override
            public void goPlay(final MCantatuDownload download, final MCantaTuSong song) {
                if (!isAdded()) { return; }

                //Avvio la riproduzione della canzone dando la possibilità di scegliere
                //quale player far partire
                MyLog.d(TAG, "La canzone è in memoria. Si può decidere quale player far partire");
                MyLog.d(TAG, String.format("Titolo canzone: %s", song.getTitle()));
                MyLog.d(TAG, String.format("voice: %s - base: %s - text: %s", download.voice, download.base, download.text));
                removeOverlayFromUiThread();
                // Button one plays the downloaded files and button two records over them; both
                // send the same wrapped download under "song_files".
                final CustomDialogFragment dialogChoicePlayer = CustomDialogFragment.newInstance(CustomDialogFragment.CHOICEPLAYER, song);
                dialogChoicePlayer.setOneButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //mando alla PlaySongActivity i file del player e avvio la activity
                        //scelta 1 al dialog
                        Intent playsong = new Intent(getActivity(), PlaySongActivity.class);
                        playsong.putExtra("song_title", song.getTitle());
                        playsong.putExtra("song_files", Parcels.wrap(download));
                        getActivity().startActivity(playsong);
                        dialogChoicePlayer.dismiss();
                    }
                });
                dialogChoicePlayer.setTwoButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //mando il brano in registrazione e avvio RegisterSongActivity
                        //scelta 2 al dialog
                        Intent regsong = new Intent(getActivity(), RegisterSongActivity.class);
                        regsong.putExtra("song_title", song.getTitle());
                        regsong.putExtra("song_artist", song.getArtist());
                        regsong.putExtra("song_files", Parcels.wrap(download));
                        getActivity().startActivity(regsong);
                        dialogChoicePlayer.dismiss();
                    }
                });
                dialogChoicePlayer.show(getActivity().getSupportFragmentManager(),"choice_player_dialog");
            }

            @Override
            public void onFailure() {
                // Same guard as in goBuy; on failure the overlay is hidden and the generic
                // operation-error dialog is shown.
                if (!isAdded()) { return; }
                //visualizzare alert dialog di errore!
                removeOverlayFromUiThread();
                AlertDialogFragment message = AlertDialogFragment.newInstance(AlertDialogFragment.OPERATIONERROR);
                message.show(getActivity().getSupportFragmentManager(), "operation_error_dialog");
            }

            @Override
            public void onPurchaseResult(MCantaTuSong song, boolean result) {
                // Only a successful purchase is acted on: the song is verified again exactly as a
                // tap does, and the stored purchase song is cleared.
                if (result) {
                    //acquisto avvenuto con successo, avvio la verifica della canzone
                    startMarketplaceVerify(song, token);
                    songPurchaseFromGoogle = null;
                }
            }
        });

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items that were added to the menu earlier, so only this fragment's search item
        // is shown.
        menu.clear();

        inflater.inflate(R.menu.search, menu);
        SearchView searchView = (SearchView)MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling, since filtering
                // already happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke rebuilds the result from the full list, so deleting characters
                // brings back songs that a longer query had removed; the view then jumps back to
                // the top.
                final ArrayList<MCantaTuSong> filteredModelList = filter(list, newText);
                adapter.animateTo(filteredModelList);
                recyclerView.scrollToPosition(0);
                return true;
            }
        });

    }

    /**
     * Case-insensitive substring match on title or artist, keeping the order of cs. Example: the
     * query "PRIM" becomes "prim" and keeps a song titled "Primavera"; an empty query keeps every
     * song, because every string contains the empty string.
     */
    private ArrayList<MCantaTuSong> filter(ArrayList<MCantaTuSong> cs, String query){
        query = query.toLowerCase();

        final ArrayList<MCantaTuSong> filteredModelList = new ArrayList<>();
        for (MCantaTuSong m : cs) {
            final String text1 = m.getTitle().toLowerCase();
            final String text2 = m.getArtist().toLowerCase();
            if (text1.contains(query) || text2.contains(query)) {
                filteredModelList.add(m);
            }
        }
        return filteredModelList;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so returning from the purchase or player activities fetches the
        // list again.
        callApiGetAllSong();
    }

    //in questa variabile mi salvo la canzone acquistata con google
    //per utilizzarla al ritorno dalla transazione
    private MCantaTuSong songPurchaseFromGoogle = null;

    //intent ritornato dall'acquisto
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the purchase request code is handled; any other code only reaches super.
        switch (requestCode) {

            case Utility.SONG_BUYED_REQUEST_CODE:
                // A purchase counts only with RESULT_OK, a stored song and a "tokengoogle" extra.
                // The song then stays stored so that onPurchaseResult can clear it after the
                // controller answers; any other outcome clears it here and shows the
                // purchase-failed dialog.
                if (resultCode == Activity.RESULT_OK
                        && songPurchaseFromGoogle != null
                        && data.hasExtra("tokengoogle")){
                    MyLog.d(TAG, "Acquisto effettuato");
                    //acquisto avvenuto con successo,
                    startMarketplacePurchase(songPurchaseFromGoogle, token, data.getStringExtra("tokengoogle"));
                }else{
                    MyLog.d(TAG, "Acquisto fallito");
                    songPurchaseFromGoogle = null;
                    //visualizzare un messaggio di errore
                    AlertDialogFragment message = AlertDialogFragment.newInstance(AlertDialogFragment.PURCHASEUNSUCCESS);
                    message.show(getActivity().getSupportFragmentManager(), "purchase_unsuccess_dialog");
                }
                break;
        }
    }

    private void callApiGetAllSong(){

        // With no filter the whole catalogue is requested; otherwise the filter's type and id pick
        // the songs of one artist, genre or difficulty.
        Call<List<ApiSong>> callSongs = showFilter == null
                ? RestClient.getApi().getAllSongs("Bearer " + token)
                : RestClient.getApi().getSongsFiltered(showFilter.filter, showFilter.id, "Bearer " + token);

        // enqueue runs the request in the background, and on Android Retrofit delivers the answer
        // to callbackAllSongs on the main thread, so the callback can touch views.
        callSongs.enqueue(callbackAllSongs);
    }

    private Callback<List<ApiSong>> callbackAllSongs = new Callback<List<ApiSong>>() {

        @Override
        public void onResponse(Call<List<ApiSong>> call, Response<List<ApiSong>> response) {
            // The answer can come after the user has left the page.
            if (!isAdded()) { return; }
            List<ApiSong> listaSong = response.body();
            // A null body (Retrofit's result for an error status) and an empty list are both
            // treated as failure: list keeps its previous songs and the no-connection dialog is
            // shown.
            if (listaSong != null && listaSong.size() > 0){
                list.clear();
                // Two lists of separate objects are built from the same response: list stays the
                // complete set used for searching and counting, and listaMod is handed to the
                // adapter.
                ArrayList<MCantaTuSong> listaMod = new ArrayList<>();
                for (ApiSong song : listaSong){
                    list.add(new MCantaTuSong(
                            song.id,
                            song.name,
                            song.artist,
                            song.genre,
                            song.difficult,
                            song.price
                    ));
                    listaMod.add(new MCantaTuSong(
                            song.id,
                            song.name,
                            song.artist,
                            song.genre,
                            song.difficult,
                            song.price
                    ));
                }
                adapter.setItems(listaMod);
                // Runs after list has been refilled, so the tab shows the new count.
                changeTabTitle();

            } else if (!isStateSaved()) {
                MyLog.d(TAG, "query getAllSongs fallita");
                // visualizzo il dialog di alert per non connessione.
                AlertDialogFragment message = AlertDialogFragment.newInstance(AlertDialogFragment.NOCONNECTION);
                message.show(getActivity().getSupportFragmentManager(), "alert_no_connection_dialog");
            }
        }

        @Override
        public void onFailure(Call<List<ApiSong>> call, Throwable t) {
            // Network-level failures are only logged; no dialog is shown and the current list
            // stays.
            MyLog.e(TAG, "Failure callbackAllSongs", t);
        }
    };

    /* HELPER FUNCTION */
    private void changeTabTitle (){
        try {
            // Looks up the parent in the activity's fragment manager at R.id.actCoreFrame; if
            // nothing is there or it is another fragment type, the exception is caught and logged
            // and no title changes.
            AllMusicsFragment allMusFrag = (AllMusicsFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.actCoreFrame);
            // Passes index 0 when logged out and 1 when logged in;
            // AllMusicsFragment.changeTitleTab maps both to its All karaoke case, so 120 songs
            // give "120" followed by the All karaoke label.
            allMusFrag.changeTitleTab(token.equals("notoken")?0:1, list.size());
        } catch (Exception e) {
            MyLog.e(TAG, "errore nel tentativo di cambiare il titolo della tab bar", e);
        }
    }

    private void startMarketplaceVerify(MCantaTuSong song, String token){
        marketplaceController.verifySong(song, token);
    }

    private void startMarketplacePurchase(MCantaTuSong song, String token, String mtokengoogle){
        // Does nothing until onCreateView has created the controller.
        if (marketplaceController != null){
            marketplaceController.doBuyPurchasedSong(song, token, mtokengoogle);
        }
    }

    private void removeOverlayFromUiThread(){
        // Posted with runOnUiThread so that the visibility change runs on the UI thread, whichever
        // thread the controller uses for its callbacks.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (overlay != null) { overlay.setVisibility(View.GONE); }
            }
        });
    }
}
