/*
 * Shows the logged-in user's bought karaoke songs in a searchable, swipe-to-refresh list and lets
 * them pick a song to play or to record over. Resuming or pulling to refresh asks the REST API for
 * the bought songs. A usable reply replaces the list and caches it as JSON in the default shared
 * preferences, and a network failure reloads that cache. Tapping a song checks for three local
 * files: if all are present, the player/recorder choice dialog opens at once, otherwise an overlay
 * appears and MarketplaceController verifies the song, answering through goPlay, goBuy or
 * onFailure. A purchase runs through PurchaseSongActivity for a result, with
 * songPurchaseFromGoogle carrying the chosen song until onActivityResult passes the store token
 * back to the controller.
 */
package com.sybenia.cantatu.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybenia.cantatu.PlaySongActivity;
import com.sybenia.cantatu.R;
import com.sybenia.cantatu.RegisterSongActivity;
import com.sybenia.cantatu.adapters.CantaTuSongsHorizontalAdapter;
import com.sybenia.cantatu.models.MCantaTuSong;
import com.sybenia.cantatu.models.MCantatuDownload;
import com.sybenia.cantatu.rest.RestClient;
import com.sybenia.cantatu.rest.models.ApiBuyedSongs;
import com.sybenia.cantatu.rest.models.ApiSong;
import com.sybenia.cantatu.rest.models.ApiUser;
import com.sybenia.cantatu.utils.JsonConverter;
import com.sybenia.cantatu.utils.MarketplaceController;
import com.sybenia.cantatu.utils.MyLog;
import com.sybenia.cantatu.utils.Utility;
import com.sybenia.cantatu.utils.purchase.PurchaseSongActivity;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyKaraokeFragment extends Fragment {
    private static final String TAG = "MyKaraokeFragment";
    /**
     * Null means no logged-in user: taps open the required-login dialog and callApiGetBuyedSong
     * sends no request.
     */
    private String token = null;
    /**
     * When true, the toolbar title is left alone and each successful load writes the song count
     * into the tab title instead.
     */
    private boolean isTabFragment = false;
    private CantaTuSongsHorizontalAdapter adapter = null;
    private RecyclerView recyclerView;
    /**
     * The full, unfiltered set of bought songs; search filters from it and the cache is written
     * from it, so it must never be handed to the adapter directly.
     */
    private final ArrayList<MCantaTuSong> list = new ArrayList<>();
    /**
     * Shown while a marketplace verification runs; goPlay, goBuy and onFailure hide it again
     * through removeOverlayFromUiThread.
     */
    private RelativeLayout overlay = null;

    private SwipeRefreshLayout swypeRefresh;
    private MarketplaceController marketplaceController;
    /**
     * Key for the cached song JSON in the default preferences, which are a different store from
     * the "cantatu_shared_preferences" file read for user info.
     */
    private static final String MYKARAOKESAVED = "MYKARAOKESAVED";
    /**
     * Song chosen in the buy dialog, kept across the PurchaseSongActivity round trip so
     * onActivityResult knows what was bought; cleared once the purchase ends either way.
     */
    private MCantaTuSong songPurchaseFromGoogle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments are optional; without them the fragment behaves as logged out and not as a
        // tab.
        Bundle args = getArguments();
        if (args != null){
            this.token = args.getString("token", null);
            this.isTabFragment = args.getBoolean("is_tab", false);
        }

        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.fragment_my_karaoke, container, false);
        overlay = (RelativeLayout) v.findViewById(R.id.overlayWaiting);

        if (!isTabFragment){
            TextView title = (TextView) getActivity().findViewById(R.id.toolbar_title);
            if (title != null){
                title.setText(R.string.menu_mymusics);
            }
        }

        // Red is the default accent; a stored userinfo JSON replaces it with the user's own colour
        // before the adapter is built.
        int color_jellybean = Utility.getInterfaceColor(Utility.COLOR_INTERFACE_RED);
        SharedPreferences prefs = getActivity().getSharedPreferences("cantatu_shared_preferences", Context.MODE_PRIVATE);
        String strUserInfo = prefs.getString("userinfo", null);
        if (strUserInfo != null) {
            ApiUser userInfo = JsonConverter.deserialize(strUserInfo, ApiUser.class);
            color_jellybean = Utility.getInterfaceColor(userInfo.color);
        }

        recyclerView = Utility.getSongsVerticalRecyclerView(getContext(),
                (RecyclerView) v.findViewById(R.id.fragMyKaraokeListSongs));
        adapter = new CantaTuSongsHorizontalAdapter(list, color_jellybean, new CantaTuSongsHorizontalAdapter.ViewHolder.ClickListener() {
            @Override
            public void onClick(final MCantaTuSong itemToPlay) {
                final String voicename;
                final String basename;
                final String textname;

                if (token != null) {
                    // For a song with id 42 these give "42_karaoke_music.mp3",
                    // "42_karaoke_voice.mp3" and "42.txt"; with no '/' in the name,
                    // getUrlForAndroidDir returns it unchanged.
                    basename = getUrlForAndroidDir(itemToPlay.id + "_karaoke_music" + ".mp3");
                    voicename = getUrlForAndroidDir(itemToPlay.id + "_karaoke_voice" + ".mp3");
                    textname = getUrlForAndroidDir(itemToPlay.id + ".txt");

                    // Only when all three files are in the downloads folder is the check skipped;
                    // if any one is missing, the controller decides between playing, buying or
                    // failing.
                    if (checkFileExist(basename) && checkFileExist(voicename) && checkFileExist(textname)) {

                        removeOverlayFromUiThread();
                        // Button one opens the player and button two the recorder; both pass the
                        // same three file names, wrapped with Parceler, in voice, base, text
                        // order.
                        final CustomDialogFragment dialogChoicePlayer = CustomDialogFragment.newInstance(CustomDialogFragment.CHOICEPLAYER, itemToPlay);
                        dialogChoicePlayer.setOneButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), PlaySongActivity.class);
                                intent.putExtra("song_title", itemToPlay.getTitle());
                                MCantatuDownload mCantatuDownload = new MCantatuDownload(voicename, basename, textname);
                                intent.putExtra("song_files", Parcels.wrap(mCantatuDownload));
                                getActivity().startActivity(intent);
                                dialogChoicePlayer.dismiss();
                            }
                        });
                        dialogChoicePlayer.setTwoButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), RegisterSongActivity.class);
                                intent.putExtra("song_title", itemToPlay.getTitle());
                                intent.putExtra("song_artist", itemToPlay.getArtist());
                                MCantatuDownload mCantatuDownload = new MCantatuDownload(voicename, basename, textname);
                                intent.putExtra("song_files", Parcels.wrap(mCantatuDownload));
                                getActivity().startActivity(intent);
                                dialogChoicePlayer.dismiss();
                            }
                        });
                        dialogChoicePlayer.show(getActivity().getSupportFragmentManager(), "choice_player_dialog");

                    } else {
                        MyLog.d(TAG, "inizio il controllo di verifica sulla canzone");
                        if (overlay != null)
                            overlay.setVisibility(View.VISIBLE);
                        // The overlay stays visible until one of the controller callbacks below
                        // hides it.
                        startMarketplaceVerify(itemToPlay, token);
                    }
                }else{
                    DialogFragment dialog = AlertDialogFragment.newInstance(AlertDialogFragment.REQUIREDLOGIN);
                    dialog.show(getActivity().getSupportFragmentManager(), "requiredlogin_dialog");
                }
            }
        });
        // Puts the adapter in its my-karaoke mode for this list of already bought songs.
        adapter.setIsMyKaraoke(true);
        // The helper may return null, in which case the list simply shows nothing.
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }

        swypeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.fragMyKaraokeSwypeRefresh);
        swypeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callApiGetBuyedSong();
            }
        });

        // Each callback first checks isAdded, because a verification result can arrive after the
        // fragment has left its activity, when getActivity would no longer serve for dialogs.
        marketplaceController = new MarketplaceController(getContext(), new MarketplaceController.MarketplaceResults() {
            @Override
            public void goBuy(final MCantaTuSong songToBuy) {
                if (!isAdded()) { return; }
                removeOverlayFromUiThread();

                MyLog.d(TAG, "La canzone deve essere acquistata. Avvio acquisti in-app.");
                final CustomDialogFragment buyDialog = CustomDialogFragment.newInstance(CustomDialogFragment.BUYALERT, songToBuy);
                buyDialog.setOneButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Must be set before the purchase activity starts, since onActivityResult
                        // reads it to know which song to register.
                        songPurchaseFromGoogle = songToBuy;
                        MyLog.d(TAG,"Avvio procedura di acquisto con purchaseSongActivity");
                        Intent purchaseSongIntent = new Intent(getActivity(), PurchaseSongActivity.class);
                        // Called on the fragment, not the activity, so the result comes back to
                        // this fragment's onActivityResult under SONG_BUYED_REQUEST_CODE.
                        startActivityForResult(purchaseSongIntent, Utility.SONG_BUYED_REQUEST_CODE);
                        buyDialog.dismiss();
                    }
                });
                buyDialog.show(getActivity().getSupportFragmentManager(), "custom_buy_song_dialog");
            }

            @Override
            public void goPlay(MCantatuDownload download, MCantaTuSong mCantaTuSong) {
                if (!isAdded()) { return; }
                MyLog.d(TAG, "La canzone è in memoria. Si può decidere quale player far partire");
                MyLog.d(TAG, String.format("Titolo canzone: %s", mCantaTuSong.getTitle()));
                MyLog.d(TAG, String.format("voice: %s - base: %s - text: %s", download.voice, download.base, download.text));

                removeOverlayFromUiThread();

                final CustomDialogFragment dialogChoicePlayer = CustomDialogFragment.newInstance(CustomDialogFragment.CHOICEPLAYER, mCantaTuSong);
                dialogChoicePlayer.setOneButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), PlaySongActivity.class);
                        intent.putExtra("song_title", mCantaTuSong.getTitle());
                        intent.putExtra("song_files", Parcels.wrap(download));
                        getActivity().startActivity(intent);
                        dialogChoicePlayer.dismiss();
                    }
                });
                dialogChoicePlayer.setTwoButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), RegisterSongActivity.class);
                        intent.putExtra("song_title", mCantaTuSong.getTitle());
                        intent.putExtra("song_artist", mCantaTuSong.getArtist());
                        intent.putExtra("song_files", Parcels.wrap(download));
                        getActivity().startActivity(intent);
                        dialogChoicePlayer.dismiss();
                    }
                });
                dialogChoicePlayer.show(getActivity().getSupportFragmentManager(), "choice_player_dialog");
            }

            @Override
            public void onFailure() {
                if (!isAdded()) { return; }
                removeOverlayFromUiThread();

                DialogFragment dialog = AlertDialogFragment.newInstance(AlertDialogFragment.OPERATIONERROR);
                dialog.show(getActivity().getSupportFragmentManager(), "operation_error_dialog");
            }

            @Override
            public void onPurchaseResult(MCantaTuSong songPurchased, boolean result) {
                // After a successful purchase the song is verified again, so the controller can
                // now answer with goPlay; a false result does nothing here.
                if (result) {
                    startMarketplaceVerify(songPurchased, token);
                    songPurchaseFromGoogle = null;
                }
            }
        });

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing first drops any items the activity added, so only the search menu is shown.
        menu.clear();
        inflater.inflate(R.menu.search, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Every keystroke filters the full list again and animates the adapter to the
                // subset, then jumps to the top so the first match is visible.
                adapter.animateTo(filter(list, text));
                recyclerView.scrollToPosition(0);
                return true;
            }
        });
    }

    /**
     * Case-insensitive substring match on title or artist, keeping list order. Query "ros" keeps a
     * song titled "La Rosa"; an empty query keeps every song, since any string contains "".
     */
    private ArrayList<MCantaTuSong> filter(ArrayList<MCantaTuSong> models, String query) {
        String lower = query.toLowerCase();

        final ArrayList<MCantaTuSong> filteredModelList = new ArrayList<>();
        for (final MCantaTuSong model : models) {
            final String text1 = model.getTitle().toLowerCase();
            final String text2 = model.getArtist().toLowerCase();
            if ((text1.contains(lower)) || (text2.contains(lower))) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is requested again on each resume, so songs bought elsewhere show up when the
        // user comes back.
        callApiGetBuyedSong();
    }

    private void callApiGetBuyedSong(){
        if (token != null) {
            // Runs asynchronously; callbackBuyedSong stops the refresh spinner and updates the
            // list.
            RestClient.getApi().getBuyedSongs("Bearer  " + token).enqueue(callbackBuyedSong);
        }
    }

    /**
     * Only turns the spinner off if a swipe started it.
     */
    private void stopSwypeRefreshing() {
        if (swypeRefresh != null)
            if (swypeRefresh.isRefreshing()){
                swypeRefresh.setRefreshing(false);
        }
    }

    private Callback<ApiBuyedSongs> callbackBuyedSong = new Callback<ApiBuyedSongs>() {
        @Override
        public void onResponse(Call<ApiBuyedSongs> call, Response<ApiBuyedSongs> response) {
            // The answer can come after the user has left the page.
            if (!isAdded()) { return; }
            stopSwypeRefreshing();

            ApiBuyedSongs resp = response.body();
            MyLog.d(TAG, "status: " + (resp != null ? resp.status : response.code()));
            // The list and cache are replaced only on a success status with at least one song. An
            // empty or failed result, or an error status with no body, keeps what was shown before.
            if (resp != null && resp.status.contains("success") && resp.songs != null && resp.songs.size() > 0){
                // The old content is dropped only here, after the reply has proved usable.
                list.clear();

                // A separate list goes to the adapter, so its filtering and animation never change
                // list, which stays the source for search and the cache.
                ArrayList<MCantaTuSong> songs = new ArrayList<>();
                for (ApiSong item : resp.songs) {
                    MCantaTuSong song = new MCantaTuSong(item.id, item.name, item.artist, item.genre, item.difficult, item.price);
                    list.add(song);
                    songs.add(song);
                }
                adapter.setItems(songs);

                // As a tab, the song count is shown in the tab title rather than the toolbar.
                if (isTabFragment){
                    changeTabTitle();
                }

                // The cached JSON is what onFailure falls back to when the network is unavailable.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor editor = prefs.edit();
                Gson gson = new Gson();
                String json = gson.toJson(list);
                editor.putString(MYKARAOKESAVED, json);
                editor.apply();
            }else{
                MyLog.d(TAG, "query getBuyedSong fallita");
            }
        }

        @Override
        public void onFailure(Call<ApiBuyedSongs> call, Throwable t) {
            // The answer can come after the user has left the page.
            if (!isAdded()) { return; }
            stopSwypeRefreshing();

            MyLog.e(TAG, "Failure callbackBuyedSong", t);
            // With no cache yet, the list keeps whatever it showed before.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            Gson gson = new Gson();
            String json = prefs.getString(MYKARAOKESAVED, null);
            if (json != null) {
                // The JSON holds an array of MCantaTuSong, matching what onResponse wrote with
                // Gson.
                MCantaTuSong[] songs = gson.fromJson(json, MCantaTuSong[].class);
                list.clear();
                list.addAll(Arrays.asList(songs));
                // As in onResponse, the adapter gets its own copy, so search never shrinks list.
                adapter.setItems(new ArrayList<>(list));
            }
        }
    };

    private void changeTabTitle() {
        try {
            // Expects the fragment in actCoreFrame to be AllMusicsFragment; a wrong type or a
            // missing fragment throws and is only logged, leaving the tab title unchanged.
            AllMusicsFragment allMusFrag = (AllMusicsFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.actCoreFrame);
            // Tab 0 gets the number of bought songs, for example 5 after a reply with five songs.
            allMusFrag.changeTitleTab(0, list.size());
        }catch (Exception e){
            MyLog.e(TAG, "errore nel tentativo di cambiare il titolo della tab bar", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Utility.SONG_BUYED_REQUEST_CODE) {
            // Success needs all three: an OK result, a pending song and the store's purchase
            // token; anything else counts as a failed purchase.
            if (resultCode == Activity.RESULT_OK && songPurchaseFromGoogle != null && data.hasExtra("tokengoogle")) {
                MyLog.d(TAG, "Acquisto effettuato");
                // The user's API token and the store token go to the controller, which answers
                // through onPurchaseResult.
                startMarketplacePurchase(songPurchaseFromGoogle, token, data.getStringExtra("tokengoogle"));
            } else {
                MyLog.d(TAG, "Acquisto fallito");
                // Clearing the pending song keeps a later result from acting on this one.
                songPurchaseFromGoogle = null;
                DialogFragment dialog = AlertDialogFragment.newInstance(AlertDialogFragment.PURCHASEUNSUCCESS);
                dialog.show(getActivity().getSupportFragmentManager(), "purchase_unsuccess_dialog");
            }
        }
    }

    private void startMarketplaceVerify(MCantaTuSong songToVerify, String tokenUser){
        // The controller is created in onCreateView, so these helpers do nothing before the view
        // exists.
        if (marketplaceController != null){
            marketplaceController.verifySong(songToVerify, tokenUser);
        }
    }

    private void startMarketplacePurchase(MCantaTuSong songToPurchase, String tokenUser, String tokenGoogle){
        if (marketplaceController != null){
            marketplaceController.doBuyPurchasedSong(songToPurchase, tokenUser, tokenGoogle);
        }
    }

    private void removeOverlayFromUiThread() {
        // runOnUiThread lets this run from any thread; when it is already on the main thread, it
        // runs at once.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stuff that updates the UI
                if (overlay != null)
                    overlay.setVisibility(View.GONE);
            }
        });
    }

    private String getUrlForAndroidDir(String urlFireBase){
        // Keeps only the part after the last '/', so "a/b/42.txt" becomes "42.txt", and a name
        // without '/' is returned whole because lastIndexOf gives -1.
        int lastIndexOf = urlFireBase.lastIndexOf('/');
        return urlFireBase.substring(lastIndexOf+1);
    }

    private boolean checkFileExist(String filename){
        // Downloaded song files are looked for in a "downloads" folder under the app's private
        // files directory.
        File downloadFolder = new File(getContext().getFilesDir().getPath() + File.separator + "downloads" + File.separator);
        File file = new File(downloadFolder, filename);
        MyLog.d(TAG, "File exist: " + getContext().getFilesDir().getPath() + File.separator + "downloads" + File.separator + filename);

        // True only when the folder and the file both exist; a missing folder is reported the same
        // as a missing file.
        if (downloadFolder.exists() && file.exists()){
            return true;
        }else{
            return false;
        }
    }
}
