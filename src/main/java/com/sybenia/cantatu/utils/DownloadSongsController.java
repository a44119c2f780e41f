/*
 * Fetches the three files of a marketplace song (base track, voice track and text) into the app's
 * private "downloads" folder and reports their local file names through a DownloadResults
 * callback. downloadSong decides whether to start at once or to show a Wi-Fi alert first, and both
 * routes end in startDownload. startDownload runs on an AsyncTask worker and fetches only the
 * files that are not already on disk. Each fetched body is streamed to a temporary file and then
 * renamed to its final name, which is the last URL path segment without the query string, so
 * checkFileExist finds it on the next call. The callback given to the constructor is called from
 * the worker thread when the task ends.
 */
package com.sybenia.cantatu.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.sybenia.cantatu.R;
import com.sybenia.cantatu.models.MCantatuDownload;
import com.sybenia.cantatu.rest.RestClient;
import com.sybenia.cantatu.rest.interfaces.CantatuApi;
import com.sybenia.cantatu.rest.models.ApiMarketplace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class DownloadSongsController {

    private static final String TAG = "DownloadSongsController";
    /**
     * API client used for every file of this controller; each file is fetched with a blocking
     * execute() inside the background task.
     */
    private CantatuApi api = RestClient.getApi();
    /**
     * May be null; every notification checks it first, so a null callback makes the download run
     * without reporting anything.
     */
    private DownloadResults downloadResults = null;
    /**
     * Needed for the files directory, the system services and the alert dialog.
     */
    private Context context = null;

    public DownloadSongsController(Context ctx, DownloadResults callback) {
        context = ctx;
        downloadResults = callback;
    }

    /**
     * Fa il download di una canzone. Prima fa una verifica sul WiFi, in caso di connessione assente mostra un messaggio
     * all'utente informandolo dell'assenza connettività prima di avviare il download.
     */
    public void downloadSong(final ApiMarketplace songToDownload) {
        // These names are used here only to check the disk; startDownload computes them again on
        // the worker.
        String baseFileName = getUrlForAndroidDir(songToDownload.base);
        String voiceFileName = getUrlForAndroidDir(songToDownload.voice);
        String textFileName = getUrlForAndroidDir(songToDownload.text);
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // se i file sono già presenti o il wifi è attivo avvio subito il download, altrimenti creo un alert per avvisare l'utente
        // e avvio il download alla conferma o alla chiusura dell'alert
        boolean existFiles = checkFileExist(baseFileName) && checkFileExist(voiceFileName) && checkFileExist(textFileName);
        // Because || stops at a true existFiles, the Wi-Fi state is only queried when at least one
        // file is missing.
        if (existFiles || connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
            startDownload(songToDownload);
        } else {
            AlertDialog.Builder builder;
            // The Material alert theme exists only from Lollipop (API 21), so older versions fall
            // back to the default dialog theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(context);
            }
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogLayout = inflater.inflate(R.layout.wifi_alert_dialog, null);

            // The download starts from the dismiss listener only: the positive button closes the
            // alert, so confirming or closing it downloads once.
            builder.setPositiveButton(android.R.string.yes, null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            startDownload(songToDownload);
                        }
                    });

            // Nothing is downloaded until this dialog is dismissed; show() needs a context that
            // can host a window, such as an Activity.
            builder.setView(dialogLayout).show();
        }
    }

    /**
     * Fetches the three files one after another on a single AsyncTask worker and ends by calling
     * onSuccess or onFailure from that worker thread, so a receiver that touches views must move
     * to the main thread itself.
     */
    private void startDownload(final ApiMarketplace songToDownload) {
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        String baseFileName = getUrlForAndroidDir(songToDownload.base);
                        String voiceFileName = getUrlForAndroidDir(songToDownload.voice);
                        String textFileName = getUrlForAndroidDir(songToDownload.text);
                        // Counts the files that are on disk at the end, whether they were found or
                        // downloaded; a failed write does not stop the other files from being
                        // tried. Example: base cached, voice saved and text write failing gives 2,
                        // which leads to onFailure.
                        int numSuccessfulDownloads = 0;

                        // base
                        if (checkFileExist(baseFileName)) {
                            MyLog.d(TAG, "File base musicale già presente in memoria.");
                            numSuccessfulDownloads++;
                        } else {
                            MyLog.d(TAG, "Necessario download file base musicale.");
                            // A network error thrown by this blocking call jumps to the catch
                            // below and skips the remaining files.
                            Response<ResponseBody> response = api.downloadFile(songToDownload.base).execute();
                            if (!writeResponseBodyToDisk(response.body(), baseFileName)) {
                                MyLog.d(TAG, "Errore salvataggio file base musicale su disco");
                            } else {
                                numSuccessfulDownloads++;
                            }
                        }

                        // voice
                        if (checkFileExist(voiceFileName)) {
                            MyLog.d(TAG, "File voce musicale già presente in memoria.");
                            numSuccessfulDownloads++;
                        } else {
                            MyLog.d(TAG, "Necessario download file voce musicale.");
                            Response<ResponseBody> response = api.downloadFile(songToDownload.voice).execute();
                            if (!writeResponseBodyToDisk(response.body(), voiceFileName)) {
                                MyLog.d(TAG, "Errore salvataggio file voce musicale su disco");
                            } else {
                                numSuccessfulDownloads++;
                            }
                        }

                        // text
                        if (checkFileExist(textFileName)) {
                            MyLog.d(TAG, "File testo musicale già presente in memoria.");
                            numSuccessfulDownloads++;
                        } else {
                            MyLog.d(TAG, "Necessario download file testo musicale.");
                            Response<ResponseBody> response = api.downloadFile(songToDownload.text).execute();
                            if (!writeResponseBodyToDisk(response.body(), textFileName)) {
                                MyLog.d(TAG, "Errore salvataggio file testo musicale su disco");
                            } else {
                                numSuccessfulDownloads++;
                            }
                        }

                        // Reaching 3 means all three files exist; MCantatuDownload receives them
                        // in the order voice, base, text, as plain names relative to the downloads
                        // folder.
                        if (numSuccessfulDownloads >= 3) {
                            if (downloadResults != null) {
                                downloadResults.onSuccess(new MCantatuDownload(voiceFileName, baseFileName, textFileName));
                            }
                        } else {
                            if (downloadResults != null) {
                                downloadResults.onFailure();
                            }
                        }
                    } catch (Exception e) {
                        // A file that can't be fetched (no connection, no body) is a failed download.
                        MyLog.e(TAG, "download document streaming error", e);
                        if (downloadResults != null) {
                            downloadResults.onFailure();
                        }
                    }
                    return null;
                }
            }.execute();
        } catch (Exception e) {
                // Only failures to create or start the task land here; errors during the download
                // itself are handled inside doInBackground.
                MyLog.e(TAG, "", e);
        }
    }

    /**
     * Turns a file URL into the local file name: the text after the last '/' with any query string
     * cut off, so "a/b/song.mp3?x=1" gives "song.mp3". Without a '/', lastIndexOf returns -1 and
     * the whole string is kept.
     */
    @NonNull
    private String getUrlForAndroidDir(String apiUrl) {
        String fileName = apiUrl.substring(apiUrl.lastIndexOf('/') + 1);
        return fileName.split("\\?")[0];
    }

    private boolean checkFileExist(String fileName) {
        // Same app-private folder that writeResponseBodyToDisk creates: the files directory plus
        // "downloads".
        File dir = new File(context.getFilesDir().getPath()+File.separator+"downloads"+File.separator);
        File file = new File(dir, fileName);
        MyLog.d(TAG, "File exist: "+context.getFilesDir().getPath()+File.separator+"downloads"+File.separator + fileName);
        // Also false when the folder itself is missing, as before the first download.
        return dir.exists() && file.exists();
    }

    /**
     * Scrive il file scaricato dall'API su disco nella cartella downloads
     */
    private boolean writeResponseBodyToDisk(ResponseBody body, String filename) {
        // Returns true only after the whole body has been copied and renamed. It returns false
        // when the folder can't be created, when an IOException occurs or when the body is shorter
        // than announced.
        try {
            File dir = new File(context.getFilesDir().getPath()+File.separator+"downloads"+File.separator);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    MyLog.d(TAG, "Impossibile creare la cartella sul disco");
                    return false;
                }
            }

            // Data goes to "temp_download" first and gets its final name only when complete, so an
            // interrupted download never leaves a file that checkFileExist would take as cached.
            File tempFile = new File(dir, "temp_download");

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                // OkHttp reports -1 when the length is unknown, and in that case the size check
                // below always passes. Example: 1000 bytes announced but 800 read returns false.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(tempFile);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    MyLog.d(TAG, "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();
                if (fileSizeDownloaded < fileSize) {
                    return false;
                } else {
                    // The final name is given only here, after a complete copy.
                    tempFile.renameTo(new File(dir,filename));
                }

                return true;
            } catch (IOException e) {
                MyLog.e(TAG, "errore durante il salvataggio del file", e);
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            MyLog.e(TAG, "errore durante il salvataggio del file", e);
            return false;
        }
    }

    private void showWiFiAlert() {

    }

    /**
     * Receives the outcome of downloadSong; onSuccess carries the local names of the three files.
     */
    public interface DownloadResults {
        void onSuccess(MCantatuDownload download);
        void onFailure();
    }
}
