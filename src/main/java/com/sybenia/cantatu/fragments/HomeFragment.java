package com.sybenia.cantatu.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybenia.cantatu.CoreActivity;
import com.sybenia.cantatu.LoginRegisterPwdActivity;
import com.sybenia.cantatu.PlaySongActivity;
import com.sybenia.cantatu.R;
import com.sybenia.cantatu.RegisterSongActivity;
import com.sybenia.cantatu.adapters.CantaTuSongsAdapter;
import com.sybenia.cantatu.models.MCantaTuSong;
import com.sybenia.cantatu.models.MCantatuDownload;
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
 * Fragment for the homepage. This fragment shows the list of available songs taken from the apis.
 * A logged user can verify, buy and play every song of the list.
 *
 * The behaviours of this fragment are:
 * 1) Sets the toolbar title
 * 2) get the songs from apis and show them in the list
 * 3) on a song click verify the song with the marketplace controller, then buy or play it
 */
public class HomeFragment extends Fragment {

    private final String TAG = HomeFragment.class.getSimpleName();

    // the local token to call apis
    private String token = null;

    private MarketplaceController marketplaceController;
    private MCantaTuSong songPurchaseFromGoogle;

    CantaTuSongsAdapter adapter = null;
    private final ArrayList<MCantaTuSong> listSongs = new ArrayList<>();

    private RelativeLayout overlay = null;

    /**
     * On create view override method
     * @param inflater          inflater of this fragment
     * @param container         layout container of this fragment
     * @param savedInstanceState    saved state of the instance
     * @return this fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        // sets the title to the toolbar of the fragment
        TextView title = ((TextView) getActivity().findViewById(R.id.toolbar_title));
        if (title != null)
            title.setText(R.string.menu_home);

        // get the token value passed from the activity
        Bundle b = getArguments();
        if (b != null) {
            token = b.getString("token", null);
        }

        int listColor = Utility.getInterfaceColor(Utility.COLOR_INTERFACE_RED);

        // get user info to sets the color of the entire app
        SharedPreferences sharedPref = getActivity().getSharedPreferences("cantatu_shared_preferences", Context.MODE_PRIVATE);
        String userInfo = sharedPref.getString("userinfo", null);
        if (userInfo != null) {
            ApiUser user = JsonConverter.deserialize(userInfo, ApiUser.class);
            listColor = Utility.getInterfaceColor(user.color);
        }

        // sets the loading box
        overlay = (RelativeLayout) v.findViewById(R.id.overlayWaiting);
        // get controllers from layout
        Button btnLogin = (Button) v.findViewById(R.id.fragHomeBtnLogin);

        // the recyclerview adapter
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.list_cantatu_songs_recycler);
        recyclerView = Utility.getSongsRecyclerView(getContext(), recyclerView);
        adapter = new CantaTuSongsAdapter(listSongs, listColor,
                new CantaTuSongsAdapter.ViewHolder.ClickListener() {
                    // this callback is called every time a song of the list is clicked
                    @Override
                    public void onClick(MCantaTuSong song) {
                        // verify if the user is logged or not
                        if (token != null) { // user logged in

                            MyLog.d(TAG, "inizio il controllo di verifica sulla canzone");
                            // si verifica la canzone con i server di cantatu
                            if (overlay != null)
                                overlay.setVisibility(View.VISIBLE);
                            startMarketplaceVerify(song, token);
                        } else {    // user not logged
                            // if the user is not logged, before playing the song he must go to the
                            // login page
                            AlertDialogFragment fragment = AlertDialogFragment.newInstance(AlertDialogFragment.REQUIREDLOGIN);
                            fragment.show(getActivity().getSupportFragmentManager(), "requiredlogin_dialog");
                        }
                    }
                });

        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }

        // Gets the songs from apis
        callApiGetSong();


        // the layout changes if user is logged or not:
        // if the user is logged after the btn click the user goes to the mykaraoke tab
        // if not the user goes to the login page
        if (token != null) {
            btnLogin.setText(R.string.fragHomeBtnKaraoke);
            // if the user is logged he can access the mykaraoke page
            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CoreActivity) getActivity()).goToMykaraoke();
                }
            });
        } else {
            // sets btn action
            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent loginPageIntent = new Intent(getActivity(), LoginRegisterPwdActivity.class);
                    loginPageIntent.putExtra("fragment_to_open", LoginRegisterPwdActivity.LOGINFRAGMENT);
                    startActivity(loginPageIntent);
                }
            });
        }

        // other controllers of this layout
        Button btnMusic = (Button) v.findViewById(R.id.fragHomeBtnMusics);

        // all controllers has a click listener which fires a method in this fragment
        // to go to another tab
        btnMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // to show the list of all the cantatu songs
                MyLog.d(TAG, "Vado ad elenco canzoni");
                ((CoreActivity) getActivity()).goToAllMusics();
            }
        });

        /**
         * marketplace controller: is the class responsable for the verify and the purchase/download
         * of every song
         */
        marketplaceController = new MarketplaceController(getContext(), new MarketplaceController.MarketplaceResults() {
            @Override
            public void onFailure() {
                if (!isAdded()) { return; }
                removeOverlayFromUiThread();
                AlertDialogFragment dialog = AlertDialogFragment.newInstance(AlertDialogFragment.OPERATIONERROR);    // errore operazione generico
                dialog.show(getActivity().getSupportFragmentManager(), "operation_error_dialog");
            }

            @Override
            public void goBuy(final MCantaTuSong songToBuy) {
                if (!isAdded()) { return; }
                removeOverlayFromUiThread();
                MyLog.d(TAG, "La canzone deve essere acquistata. Avvio acquisti in-app.");
                // Apro il Dialog per avvisare l'utente che sta per utilizzare l'acquisto in-app
                final CustomDialogFragment fBuy = CustomDialogFragment.newInstance(CustomDialogFragment.BUYALERT, songToBuy);
                fBuy.setOneButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // memorizzo la canzone da acquistare
                        songPurchaseFromGoogle = songToBuy;
                        MyLog.d(TAG, "Avvio procedura di acquisto con purchaseSongActivity");
                        Intent i = new Intent(getActivity(), PurchaseSongActivity.class);
                        startActivityForResult(i, Utility.SONG_BUYED_REQUEST_CODE);
                        fBuy.dismiss();
                    }
                });
                fBuy.show(getActivity().getSupportFragmentManager(), "custom_buy_song_dialog");
            }

            @Override
            public void goPlay(MCantatuDownload files, final MCantaTuSong canzone) {
                if (!isAdded()) { return; }
                // la canzone e' in memoria: l'utente sceglie quale player far partire
                MyLog.d(TAG, "La canzone \u00e8 in memoria. Si pu\u00f2 decidere quale player far partire");
                MyLog.d(TAG, String.format("Titolo canzone: %s", canzone.getTitle()));
                MyLog.d(TAG, String.format("voice: %s - base: %s - text: %s", files.voice, files.base, files.text));

                // levo l'overlay
                removeOverlayFromUiThread();

                final MCantatuDownload songToPlay = files;
                final CustomDialogFragment fChoicePlayer = CustomDialogFragment.newInstance(CustomDialogFragment.CHOICEPLAYER, canzone);
                fChoicePlayer.setOneButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), PlaySongActivity.class);
                        intent.putExtra("song_title", canzone.getTitle());
                        intent.putExtra("song_files", Parcels.wrap(songToPlay));
                        getActivity().startActivity(intent);
                        fChoicePlayer.dismiss();
                    }
                });
                fChoicePlayer.setTwoButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), RegisterSongActivity.class);
                        intent.putExtra("song_title", canzone.getTitle());
                        intent.putExtra("song_artist", canzone.getArtist());
                        intent.putExtra("song_files", Parcels.wrap(songToPlay));
                        getActivity().startActivity(intent);
                        fChoicePlayer.dismiss();
                    }
                });
                fChoicePlayer.show(getActivity().getSupportFragmentManager(), "choice_player_dialog");
            }

            @Override
            public void onPurchaseResult(MCantaTuSong song, boolean isPaid) {
                // Gli acquisti sono stati completati con successo, facciamo scaricare i files
                if (isPaid){
                    // Posso scaricare la canzone
                    startMarketplaceVerify(song, token);
                    songPurchaseFromGoogle = null;
                }
            }
        });

        return v;
    }

    /**
     * Retrofit callback for the response of the api call
     */
    final Callback<List<ApiSong>> callbackSong = new Callback<List<ApiSong>>() {
        @Override
        public void onResponse(Call<List<ApiSong>> call, Response<List<ApiSong>> response) {
            List<ApiSong> songsFromApi = response.body();
            if (songsFromApi != null && songsFromApi.size() > 0) {
                listSongs.clear();
                for (ApiSong s : songsFromApi) {
                    listSongs.add(new MCantaTuSong(s.id, s.name, s.artist, s.genre, s.difficult, s.price));
                }
                adapter.setItems(listSongs);
            }
        }

        @Override
        public void onFailure(Call<List<ApiSong>> call, Throwable t) {
            MyLog.e(TAG, "Failure callbacksong", t);
        }
    };

    private void callApiGetSong() {
        Call<List<ApiSong>> call = RestClient.getApi().getSongs(0, 25, "Bearer " + token);
        call.enqueue(callbackSong);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ritorno dall'activity di acquisto
        if (requestCode == Utility.SONG_BUYED_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && songPurchaseFromGoogle != null &&
                    data.hasExtra("tokengoogle")) {
                // L'acquisto è avvenuto con successo, faccio partire la procedura di acquisto sui server
                MyLog.d(TAG, "Acquisto effettuato");
                startMarketplacePurchase(songPurchaseFromGoogle, token, data.getStringExtra("tokengoogle"));
            } else {
                // L'acquisto risulta fallito: avviso l'utente del fallimento dell'acquisto
                MyLog.d(TAG, "Acquisto fallito");
                songPurchaseFromGoogle = null;
                AlertDialogFragment singleError = AlertDialogFragment.newInstance(AlertDialogFragment.PURCHASEUNSUCCESS);      // "Acquisti non andati a buon fine"
                singleError.show(getActivity().getSupportFragmentManager(), "purchase_unsuccess_dialog");
            }
        } // Fine controllo sui dati dell'acquisto
    }

    private void startMarketplaceVerify(MCantaTuSong adaptItem, String token) {
        if (marketplaceController != null) {
            marketplaceController.verifySong(adaptItem, token);
        }
    }

    private void startMarketplacePurchase(MCantaTuSong songPurchaseFromGoogle, String token, String tokenFromGoogle) {
        if (marketplaceController != null) {
            marketplaceController.doBuyPurchasedSong(songPurchaseFromGoogle, token, tokenFromGoogle);
        }
    }

    private void removeOverlayFromUiThread(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (overlay != null)
                    overlay.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }
}
