/*
 * Asks the server whether the user may play a song and turns the answer into a MarketplaceResults
 * call: play after a download, start an in-app purchase, or failure. verifySong drives this flow.
 * A "free" or "buyed" status hands the returned ApiMarketplace to a DownloadSongsController whose
 * callback forwards to goPlay or onFailure, and "free" also records a free purchase alongside.
 * doBuyPurchasedSong records an in-app purchase with its purchase token and reports the outcome
 * through onPurchaseResult. Every server call is an asynchronous Retrofit call carrying the auth
 * token in a Bearer header.
 */
package com.sybenia.cantatu.utils;

import android.content.Context;

import com.sybenia.cantatu.models.MCantaTuSong;
import com.sybenia.cantatu.models.MCantatuDownload;
import com.sybenia.cantatu.rest.RestClient;
import com.sybenia.cantatu.rest.interfaces.CantatuApi;
import com.sybenia.cantatu.rest.models.ApiMarketplace;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MarketplaceController {

    private static final String TAG = "MarketplaceController";
    /**
     * May be null; every notification checks it first.
     */
    private MarketplaceResults callInterface = null;
    private CantatuApi api = RestClient.getApi();
    private Context context = null;

    public MarketplaceController(Context ctx, MarketplaceResults callback) {
        context = ctx;
        callInterface = callback;
    }

    /**
     * The reply's status picks the branch: "free" or "buyed" downloads and plays, "unbuyed" calls
     * goBuy. Any other status, a null body or a network error calls onFailure.
     */
    public void verifySong(final MCantaTuSong song, final String authToken) {
        final Call<ApiMarketplace> callFreeSong = api.getVerifySong(song.getId(), "Bearer " + authToken);

        callFreeSong.enqueue(new Callback<ApiMarketplace>() {
            @Override
            public void onResponse(Call<ApiMarketplace> call, Response<ApiMarketplace> response) {
                // body() is null for a non-2xx response, which takes the NULL branch below.
                ApiMarketplace songToDownload = response.body();
                if (songToDownload != null) {
                    MyLog.d(TAG, String.format("Status da apimarketplace: %s",songToDownload.status));
                    if (songToDownload.status.equals("free") || songToDownload.status.equals("buyed")) {
                        // se la canzone è FREE registro l'acquisto gratuito di questa canzone per l'utente
                        if (songToDownload.status.equals("free")) {
                            // The free purchase is sent without waiting for its answer, and its
                            // result has no effect on the download that starts right after.
                            doBuyFreeSong(authToken, song.getId());
                        }

                        // By default Retrofit runs onResponse on the Android main thread, which
                        // lets downloadSong show its Wi-Fi alert from here; this listener's own
                        // callbacks, however, arrive on the download worker thread.
                        DownloadSongsController downloadSongsController = new DownloadSongsController(context, new DownloadSongsController.DownloadResults() {
                            @Override
                            public void onSuccess(MCantatuDownload download) {
                                MyLog.d(TAG, "Spedisco al player i dati per iniziare la canzone");
                                if (callInterface != null) {
                                    callInterface.goPlay(download, song);
                                }
                            }

                            @Override
                            public void onFailure() {
                                MyLog.d(TAG, "Fallito il download della canzone");
                                if (callInterface != null) {
                                    callInterface.onFailure();
                                }
                            }
                        });
                        // Uses the file URLs from the verify reply, not from the song model.
                        downloadSongsController.downloadSong(songToDownload);
                    } else if (songToDownload.status.equals("unbuyed")) {
                        MyLog.d(TAG, "Status UNBUYED... Avvio acquisti in-app.");
                        if (callInterface != null) {
                            callInterface.goBuy(song);
                        }
                    } else {
                        if (callInterface != null) {
                            callInterface.onFailure();
                        }
                    }
                } else {
                    MyLog.d(TAG, "Risposta da api getVerifySong: NULL");
                    if (callInterface != null) {
                        callInterface.onFailure();
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiMarketplace> call, Throwable t) {
                MyLog.e(TAG, "Errore durante verifySong", t);
                if (callInterface != null) {
                    callInterface.onFailure();
                }
            }
        });
    }

    /**
     * Registra l'acquisto gratuito da parte dell'utente della canzone.
     */
    private void doBuyFreeSong(String authToken, int songID) {
        // Sends the literal "free" in the place where doBuyPurchasedSong sends the store's
        // purchase token. The reply is only logged and never reaches callInterface.
        Call<ApiMarketplace> call = api.postRegisterTransaction("free", songID, "Bearer  " + authToken);
        call.enqueue(new Callback<ApiMarketplace>() {
                    @Override
                    public void onResponse(Call<ApiMarketplace> call, Response<ApiMarketplace> response) {
                        ApiMarketplace szResponse = response.body();
                        if (szResponse != null && szResponse.status.contains("success")) {
                            MyLog.d(TAG, "canzone FREE acquistata con successo");
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiMarketplace> call, Throwable t) {
                        MyLog.e(TAG, "Errore durante postRegisterTransaction", t);
                    }
        });
    }

    /**
     * Listener of this controller; goPlay and the failure reported after a download are called
     * from the download worker thread, the other calls from Retrofit callbacks.
     */
    public interface MarketplaceResults {
        void goBuy(MCantaTuSong song);
        void goPlay(MCantatuDownload download, MCantaTuSong song);
        void onFailure();
        void onPurchaseResult(MCantaTuSong song, boolean status);
    }

    /**
     * Registra la transazione di acquisto in-app della canzone e notifica l'esito tramite onPurchaseResult.
     */
    public void doBuyPurchasedSong(final MCantaTuSong song, String authToken, String purchaseToken) {
        // Same endpoint as the free purchase, with the in-app purchase token in place of "free".
        Call<ApiMarketplace> call = api.postRegisterTransaction(purchaseToken, song.getId(), "Bearer  " + authToken);
        call.enqueue(new Callback<ApiMarketplace>() {
            @Override
            public void onResponse(Call<ApiMarketplace> call, Response<ApiMarketplace> response) {
                ApiMarketplace szResponse = response.body();
                // Any status containing "success" counts as success. A null body, any other status
                // or a network error reports false.
                if (szResponse != null && szResponse.status.contains("success")) {
                    MyLog.d(TAG, "canzone FREE acquistata con successo");
                    if (callInterface != null) {
                        callInterface.onPurchaseResult(song, true);
                    }
                } else {
                    if (callInterface != null) {
                        callInterface.onPurchaseResult(song, false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiMarketplace> call, Throwable t) {
                MyLog.e(TAG, "Errore durante postRegisterTransaction", t);
                if (callInterface != null) {
                    callInterface.onPurchaseResult(song, false);
                }
            }
        });
    }
}
