/*
 * Covers the catalogue screens of CoreActivity through the app's own views: the home list, the
 * all-music ViewPager tabs, search, filter pages, downloads, buying and my karaoke. The Shop
 * helpers open the activity for a token (null for a guest), tap list rows, switch tabs, find
 * dialog fragments by tag, and read back the downloaded files and the songs a token owns. The
 * backend address comes from the cantatu.backend system property. Some tests repoint it for a
 * while, to a local HttpServer, a path that only answers errors or an unused port, and then
 * restore it. BUY and CHOICE are the tags of the buy dialog and the player-choice dialog.
 */
package com.sybenia.cantatu.catalogue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.sybenia.cantatu.CoreActivity;
import com.sybenia.cantatu.Launcher;
import com.sybenia.cantatu.PlaySongActivity;
import com.sybenia.cantatu.R;
import com.sybenia.cantatu.RegisterSongActivity;
import com.sybenia.cantatu.ShowFiltersActivity;
import com.sybenia.cantatu.models.MCantatuDownload;
import com.sybenia.cantatu.rest.RestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, the all-music tabs, search, filters, downloads and my karaoke, each through the app's own screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest {

    private static final String BUY = "custom_buy_song_dialog";
    private static final String CHOICE = "choice_player_dialog";

    /** Logged out (the logged-in tap is the free song's test). */
    @Test
    public void homeListsTheSongsAndAGuestsTapAsksToLogIn() throws Exception {
        // A null token opens the home page logged out, so tapping the first song must ask for
        // login instead of offering it.
        CoreActivity core = Shop.core(null);
        Shop.tap(core.findViewById(R.id.list_cantatu_songs_recycler), 10, 0);

        assertNotNull(Shop.dialog(core, "requiredlogin_dialog"));
    }

    @Test
    public void allMusicTabsCountTheirRowsAndTheMyKaraokeFooterSwitchesToAllKaraoke() throws Exception {
        CoreActivity core = Shop.core(Shop.mario());
        core.goToAllMusics();
        // Tab 3 is opened before the labels are read, unlike searchNarrowsAndRestoresEachList,
        // whose expected labels differ for that reason.
        Shop.tab(core, 3);
        assertEquals("I miei karaoke|10 Tutti i karaoke|5 Artisti|5 Generi|Difficoltà",
                Shop.tabs(core, "I miei karaoke|10 Tutti i karaoke|5 Artisti|5 Generi|Difficoltà"));
        RecyclerView genres = core.findViewById(R.id.fragGenreList);
        ImageView rock = genres.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.list_cantatu_filters_normalimage);
        Bitmap asset = BitmapFactory.decodeStream(core.getAssets().open("genders/2.png"));
        // The genre image loads asynchronously, so the test polls until the shown bitmap matches,
        // pixel for pixel, the one decoded from the genders/2.png asset.
        assertTrue(Launcher.idleUntil(() -> rock.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) rock.getDrawable()).getBitmap().sameAs(asset), 5));

        Shop.tab(core, 0);
        // Tapping the footer row of my karaoke shows the download instructions and then moves the
        // pager to the all-karaoke page.
        Shop.tap(core.findViewById(R.id.fragMyKaraokeListSongs), 2, 1);

        Dialog instructions = ShadowDialog.getLatestDialog();
        assertEquals(core.getString(R.string.download_instruction_text),
                ((TextView) instructions.findViewById(android.R.id.message)).getText().toString());
        Launcher.idleUntil(() -> false, 1);
        assertEquals(1, ((ViewPager) core.findViewById(R.id.fragAllMusicsViewPager)).getCurrentItem());
        assertTrue(core.findViewById(R.id.fragAllKaraokeListSongs).isShown());
    }

    /** Pages left before the server answers (empty lists, a tapped song) stay quiet on the page shown. */
    @Test
    public void pagesLeftBeforeTheServerAnswersStayQuiet() throws Exception {
        CoreActivity core = Shop.core(Shop.mario());
        CountDownLatch answer = new CountDownLatch(1);
        AtomicBoolean listed = new AtomicBoolean();
        // Port 0 lets the system pick a free port, which is read back when the property is set.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // compareAndSet lets only the first request for the full song list get the one-song
            // answer immediately; every other request waits on the latch and then gets an empty
            // list.
            boolean songs = ex.getRequestURI().getPath().endsWith("/songs/0/25000000/") && listed.compareAndSet(false, true);
            byte[] body = (songs ? "[{\"id\":2,\"name\":\"Il treno delle nove\",\"artist\":\"I Girasoli Blu\",\"genre\":\"Rock\","
                    + "\"difficult\":2,\"price\":99}]" : "[]").getBytes();
            try {
                // Holding these answers until the pages have been left reproduces late replies
                // reaching fragments that are no longer shown.
                if (!songs) answer.await();
            } catch (InterruptedException e) {
                // An interrupted handler returns without answering, so the request simply fails.
                return;
            }
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        // A cached pool keeps a blocked handler from holding back the answer to the song-list
        // request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        String backend = System.getProperty("cantatu.backend");
        System.setProperty("cantatu.backend", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            // The single song is tapped, then the test moves between pages while the other
            // requests are still held.
            core.goToAllMusics();
            Shop.tab(core, 1);
            Shop.tap(core.findViewById(R.id.fragAllKaraokeListSongs), 1, 0);
            core.goToMykaraoke();
            core.goToAllMusics();
            Shop.tab(core, 3);
            core.goToMykaraoke();
            Launcher.idleUntil(() -> false, 1);
            // The held empty answers are released only after every page that asked for them has
            // been left.
            answer.countDown();
            Launcher.idleUntil(() -> false, 2);
            // The late answers must not have added any dialog fragment.
            assertTrue(core.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment));
        } finally {
            // Released again in finally so blocked handler threads end even if the test failed
            // earlier; counting down a latch already at zero has no effect.
            answer.countDown();
            server.stop(0);
            System.setProperty("cantatu.backend", backend);
        }
    }

    /** Title or artist, any case; an empty query brings every row back. */
    @Test
    public void searchNarrowsAndRestoresEachList() throws Exception {
        CoreActivity core = Shop.core(Shop.mario());
        core.goToAllMusics();
        Shop.tabs(core, "I miei karaoke|10 Tutti i karaoke|Artisti|Generi|Difficoltà");
        // Each step is {tab, list id, query, expected count}. For example, "luna" in tab 1 leaves
        // 2 rows and the empty query brings back 10. Upper-case queries such as "NUVOLE" and
        // "ROCK" check that matching ignores case.
        Object[][] steps = {{0, R.id.fragMyKaraokeListSongs, "zzz", 1}, {0, R.id.fragMyKaraokeListSongs, "", 2},
                {1, R.id.fragAllKaraokeListSongs, "luna", 2}, {1, R.id.fragAllKaraokeListSongs, "NUVOLE", 1},
                {1, R.id.fragAllKaraokeListSongs, "", 10}, {2, R.id.fragArtistsListSongs, "Grilli", 1},
                {2, R.id.fragArtistsListSongs, "", 5}, {3, R.id.fragGenreList, "ROCK", 1}, {3, R.id.fragGenreList, "", 5}};
        for (Object[] step : steps) {
            Shop.tab(core, (int) step[0]);
            assertEquals(step[2] + " in tab " + step[0], step[3],
                    Shop.search(core, core.findViewById((int) step[1]), (String) step[2]));
        }
    }

    /** After a search, a reload (the app left and resumed) binds every row to its new item. */
    @Test
    public void listsReloadedAfterASearchShowTheirNewRows() throws Exception {
        // Shop.core logs the user in; a separate controller is then built so that pause and resume
        // can be driven on it.
        Shop.core(Shop.mario());
        ActivityController<CoreActivity> app = Robolectric.buildActivity(CoreActivity.class).setup();
        CoreActivity core = app.get();
        core.goToAllMusics();
        // Each step is {tab, list id, query, id of the text view read, expected text of row 1
        // after the reload}.
        Object[][] steps = {{1, R.id.fragAllKaraokeListSongs, "luna", R.id.list_cantatu_song_horizontal_name,
                "Il treno delle nove"}, {2, R.id.fragArtistsListSongs, "an", R.id.list_cantatu_filters_name, "Luna Ferretti"}};
        RecyclerView list = null;
        for (Object[] step : steps) {
            Shop.tab(core, (int) step[0]);
            list = core.findViewById((int) step[1]);
            Shop.search(core, list, (String) step[2]);
            Launcher.idleUntil(() -> false, 1);
            // Pausing and resuming makes the lists reload while the search that narrowed them is
            // still in place.
            app.pause().resume();
            Launcher.idleUntil(() -> false, 2);
            // Row 1 must show the reloaded item, not the one bound to it under the search.
            TextView second = list.findViewHolderForAdapterPosition(1).itemView.findViewById((int) step[3]);
            assertEquals(step[4], second.getText().toString());
        }
        // The row that showed an artist without picture now shows one with it.
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // list holds the artists list from the last step.
        assertTrue(first.findViewById(R.id.list_cantatu_filters_container_image).isShown());
    }

    /** An artist's, a genre's and a difficulty's songs, played as in the tab. */
    @Test
    public void filterPagesListOnlyTheirSongsAndPlayThem() throws Exception {
        // A fresh user owns nothing, so the song tapped at the end brings the buy dialog.
        CoreActivity core = Shop.core(Shop.freshUser());
        core.goToAllMusics();
        // The parallel arrays give, for tabs 2, 3 and 4, the expected page title, the list to tap,
        // the row count passed to Shop.tap and the row tapped.
        String[] titles = {"Luna Ferretti", "Genere: Rock", "Difficile"};
        int[] lists = {R.id.fragArtistsListSongs, R.id.fragGenreList, R.id.fragDifficultyList};
        int[] counts = {5, 5, 3};
        int[] rows = {1, 1, 2};
        ShowFiltersActivity page = null;
        for (int f = 0; f < 3; f++) {
            Shop.tab(core, f + 2);
            Shop.tap(core.findViewById(lists[f]), counts[f], rows[f]);
            // Robolectric only records the started intent, so the intent is built into a
            // ShowFiltersActivity to inspect the page.
            page = Robolectric.buildActivity(ShowFiltersActivity.class, shadowOf(core).getNextStartedActivity()).setup().get();
            assertEquals(titles[f], ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
            RecyclerView songs = page.findViewById(R.id.fragAllKaraokeListSongs);
            // Each filter page must settle on exactly two songs.
            assertTrue(Launcher.idleUntil(() -> songs.getAdapter().getItemCount() == 2, 10));
        }

        // page is the last filter page opened, the difficulty one.
        Shop.tap(page.findViewById(R.id.fragAllKaraokeListSongs), 2, 0);
        assertNotNull(Shop.dialog(page, BUY));
    }

    /** A free song from the home page, not on Wi-Fi: the alert, then one download. */
    @Test
    public void freeSongIsRegisteredDownloadedAndOfferedToPlay() throws Exception {
        String token = Shop.freshUser();
        CoreActivity core = Shop.core(token);
        // With Wi-Fi off, the download is preceded by an alert, and the choice dialog must not
        // appear before that alert is accepted.
        Shop.wifi(false);
        Shop.tap(core.findViewById(R.id.list_cantatu_songs_recycler), 10, 0);

        assertTrue(Launcher.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10));
        assertNull(core.getSupportFragmentManager().findFragmentByTag(CHOICE));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The choice dialog shows the song's title in its title view.
        TextView title = Shop.dialog(core, CHOICE).getDialog().findViewById(android.R.id.title);
        assertTrue(title.isShown());
        assertEquals("Sole di carta", title.getText().toString());
        Launcher.idleUntil(() -> false, 2);
        // After the wait, exactly one choice dialog exists, so accepting the alert did not add it
        // twice.
        assertEquals(1, core.getSupportFragmentManager().getFragments().stream().filter(f -> CHOICE.equals(f.getTag())).count());
        Shop.press(core, CHOICE, R.id.dialog_song_player);

        // Choosing play downloads three files named after the song id, and the free song is now
        // owned by the token.
        assertEquals(Arrays.asList("1.txt", "1_karaoke_music.mp3", "1_karaoke_voice.mp3"), Shop.downloads());
        assertEquals(Collections.singletonList(1), Shop.owned(token));
        Intent play = shadowOf(core).getNextStartedActivity();
        assertEquals(PlaySongActivity.class.getName(), play.getComponent().getClassName());
        // The files are handed to PlaySongActivity as a Parceler-wrapped MCantatuDownload,
        // unwrapped here to check the base file.
        MCantatuDownload files = Parcels.unwrap(play.getParcelableExtra("song_files"));
        assertEquals("1_karaoke_music.mp3", files.base);
    }

    /** A bought song: downloaded once, then its files are reused even off Wi-Fi. */
    @Test
    public void boughtSongIsDownloadedThenReused() throws Exception {
        CoreActivity core = Shop.core(Shop.mario());
        core.goToAllMusics();
        Shop.tab(core, 1);
        RecyclerView all = core.findViewById(R.id.fragAllKaraokeListSongs);
        // For this account the tap opens the choice dialog directly, without the buy dialog.
        Shop.tap(all, 10, 1);
        Shop.press(core, CHOICE, R.id.dialog_song_recorder);
        assertEquals(Arrays.asList("2.txt", "2_karaoke_music.mp3", "2_karaoke_voice.mp3"), Shop.downloads());
        Intent record = shadowOf(core).getNextStartedActivity();
        assertEquals(RegisterSongActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("Il treno delle nove", record.getStringExtra("song_title"));

        // The second tap, with Wi-Fi off, still reaches the choice dialog because the files
        // downloaded before are reused.
        Shop.wifi(false);
        Shop.tap(all, 10, 1);
        assertNotNull(Shop.dialog(core, CHOICE));
    }

    /** A song to buy: the buy dialog, the purchase screen, the billing answers unpaid. */
    @Test
    public void unboughtSongShowsTheBuyDialogAndAnUnpaidPurchaseFails() throws Exception {
        String token = Shop.freshUser();
        CoreActivity core = Shop.core(token);
        core.goToAllMusics();
        Shop.tab(core, 1);
        Shop.tap(core.findViewById(R.id.fragAllKaraokeListSongs), 10, 1);

        Dialog buy = Shop.dialog(core, BUY).getDialog();
        // The buy dialog shows the price and loads the conditions page from the app's assets.
        assertEquals("€ 0.99", ((TextView) buy.findViewById(R.id.dialog_song_money)).getText().toString());
        assertEquals("file:///android_asset/conditions/condizioni.html",
                shadowOf((WebView) buy.findViewById(R.id.dialog_song_html_conditions)).getLastLoadedUrl());
        buy.findViewById(R.id.dialog_song_buy_btn).performClick();
        // Shop.purchase drives the purchase screen, whose billing answer is unpaid, per this
        // test's description.
        Shop.purchase(core);

        assertNotNull(Shop.dialog(core, "purchase_unsuccess_dialog"));
        // A failed purchase leaves the token owning nothing and nothing downloaded.
        assertTrue(Shop.owned(token).isEmpty());
        assertTrue(Shop.downloads().isEmpty());
    }

    /**
     * Bought songs, refresh (an error answer keeps the list), the cached list offline (searchable), downloads
     * open at once.
     */
    @Test
    public void myKaraokeRefreshesKeepsItsListOfflineAndOpensDownloadedSongs() throws Exception {
        String token = Shop.freshUser();
        // Song 1 is registered as a free transaction on the server before the activity opens, so
        // it appears in my karaoke.
        RestClient.getApi().postRegisterTransaction("free", 1, "Bearer " + token).execute();
        CoreActivity core = Shop.core(token);
        core.goToMykaraoke();
        Launcher.idleUntil(() -> false, 1);
        RecyclerView mine = core.findViewById(R.id.fragMyKaraokeListSongs);
        // Tapping it downloads its files; the choice dialog is dismissed so the list stays in
        // front.
        Shop.tap(mine, 2, 0);
        Shop.dialog(core, CHOICE).dismiss();

        // A second purchase is made on the server only, and the list shows it only after a swipe
        // refresh.
        RestClient.getApi().postRegisterTransaction("free", 3, "Bearer " + token).execute();
        SwipeRefreshLayout swipe = core.findViewById(R.id.fragMyKaraokeSwypeRefresh);
        Shop.swipe(swipe);
        assertTrue(Launcher.idleUntil(() -> mine.getAdapter().getItemCount() == 3 && !swipe.isRefreshing(), 10));

        String backend = System.getProperty("cantatu.backend");
        System.setProperty("cantatu.backend", backend + "gone/"); // every answer an error status, no body
        Shop.swipe(swipe);
        assertTrue(Launcher.idleUntil(() -> !swipe.isRefreshing(), 10));
        // The refresh that got an error must keep the three rows it had.
        assertEquals(3, mine.getAdapter().getItemCount());
        // Port 1 on the loopback is used as an address where the test expects no server, so every
        // request fails.
        System.setProperty("cantatu.backend", "http://127.0.0.1:1/");
        try {
            // A new activity has to build my karaoke from the cached list, since no request can
            // succeed.
            CoreActivity offline = Robolectric.buildActivity(CoreActivity.class).setup().get();
            offline.goToMykaraoke();
            Launcher.idleUntil(() -> false, 1);
            RecyclerView cached = offline.findViewById(R.id.fragMyKaraokeListSongs);
            assertTrue(Launcher.idleUntil(() -> cached.getAdapter().getItemCount() == 3, 10));
            // Search also works on the cached list, and an empty query brings back all three rows.
            assertEquals(2, Shop.search(offline, cached, "nuvole"));
            assertEquals(3, Shop.search(offline, cached, ""));
            Shop.tap(cached, 3, 0);
            offline.getSupportFragmentManager().executePendingTransactions();
            assertNotNull(offline.getSupportFragmentManager().findFragmentByTag(CHOICE));
            // The first cached song is already downloaded, so the choice dialog opens at once with
            // no waiting overlay.
            assertFalse(offline.findViewById(R.id.overlayWaiting).isShown());
        } finally {
            System.setProperty("cantatu.backend", backend);
        }
    }
}
