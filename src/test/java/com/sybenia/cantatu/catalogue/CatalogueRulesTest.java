/*
 * Robolectric checks against the backend from Launcher.startHost: the all-music tabs and start
 * page when logged out, how MarketplaceController.verifySong routes a song and token to play, buy
 * or failure, how DownloadSongsController reports a download that cannot complete, and how a
 * purchase result lacking data is judged. Callbacks append to a StringBuilder that each check
 * polls with Launcher.idleUntil, which returns whether the condition held before the limit ran
 * out.
 */
package com.sybenia.cantatu.catalogue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.sybenia.cantatu.CoreActivity;
import com.sybenia.cantatu.Launcher;
import com.sybenia.cantatu.R;
import com.sybenia.cantatu.fragments.AllMusicsFragment;
import com.sybenia.cantatu.models.MCantaTuSong;
import com.sybenia.cantatu.models.MCantatuDownload;
import com.sybenia.cantatu.rest.models.ApiMarketplace;
import com.sybenia.cantatu.utils.DownloadSongsController;
import com.sybenia.cantatu.utils.MarketplaceController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the catalogue jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueRulesTest {

    /** Without a token My karaoke is gone: every page counts into the tab one place to the left, All karaoke is page 0. */
    @Test
    public void loggedOutTabsShiftByOne() throws Exception {
        // A null token leaves no token in the preferences, so the screen starts logged out;
        // Shop.core also turns Wi-Fi on.
        CoreActivity core = Shop.core(null);
        core.goToAllMusics();
        Shop.tab(core, 1);
        // Shop.tabs returns the titles it last read even if they never matched, so a mismatch
        // prints the real tab row; four titles here means no My karaoke tab.
        assertEquals("10 Tutti i karaoke|5 Artisti|5 Generi|Difficoltà",
                Shop.tabs(core, "10 Tutti i karaoke|5 Artisti|5 Generi|Difficoltà"));

        Bundle toAllKaraoke = new Bundle();
        toAllKaraoke.putBoolean("gotoAllKaraoke", true);
        AllMusicsFragment all = new AllMusicsFragment();
        all.setArguments(toAllKaraoke);
        // commitNow makes the replacement happen at once, so the ViewPager exists when it is
        // looked up; with My karaoke gone, All karaoke is index 0.
        core.getSupportFragmentManager().beginTransaction().replace(R.id.actCoreFrame, all).commitNow();
        assertEquals(0, ((ViewPager) core.findViewById(R.id.fragAllMusicsViewPager)).getCurrentItem());
    }

    /** free and buyed download and offer play, unbuyed asks to buy, anything else fails. */
    @Test
    public void verifyStatusesLeadToPlayBuyOrFailure() throws Exception {
        String mario = Shop.mario();
        String fresh = Shop.freshUser();
        Shop.wifi(true);
        StringBuilder outcome = new StringBuilder();
        MarketplaceController controller = new MarketplaceController(RuntimeEnvironment.getApplication(),
                new MarketplaceController.MarketplaceResults() {
                    public void goBuy(MCantaTuSong song) { outcome.append("buy ").append(song.id); }
                    public void goPlay(MCantatuDownload files, MCantaTuSong song) { outcome.append("play ").append(files.text); }
                    public void onFailure() { outcome.append("failure"); }
                    public void onPurchaseResult(MCantaTuSong song, boolean paid) { outcome.append("paid ").append(paid); }
                });
        // Per case: song id, token, expected text; for example song 4 with mario's token ends in
        // goBuy, written "buy 4", and id 99 or the token "notoken" ends in onFailure.
        String[][] cases = {{"1", fresh, "play 1.txt"}, {"2", mario, "play 2.txt"}, {"4", mario, "buy 4"},
                {"99", mario, "failure"}, {"1", "notoken", "failure"}};
        for (String[] c : cases) {
            outcome.setLength(0);
            controller.verifySong(new MCantaTuSong(Integer.parseInt(c[0]), "t", "a", "g", 1, 0), c[1]);
            // The outcome must equal the expected text exactly; the message names that text and
            // the song id.
            assertTrue(c[2] + " for " + c[0], Launcher.idleUntil(() -> outcome.toString().equals(c[2]), 10));
        }
    }

    /** A song whose files can't all be fetched reports failure: one file missing, or no server. */
    @Test
    public void aFailedOrPartialDownloadReportsFailure() throws Exception {
        String songs = Launcher.startHost().getBaseUrl() + "media/songs/";
        Shop.wifi(true);
        // The first song lacks only its text file on the server; the second points at port 1 on
        // the loopback address, where nothing is expected to listen.
        String[][] cases = {{songs + "3_karaoke_music.mp3", songs + "3_karaoke_voice.mp3", songs + "missing.txt"},
                {"http://127.0.0.1:1/4_karaoke_music.mp3", "http://127.0.0.1:1/4_karaoke_voice.mp3", "http://127.0.0.1:1/4.txt"}};
        for (String[] urls : cases) {
            ApiMarketplace song = new ApiMarketplace();
            song.base = urls[0];
            song.voice = urls[1];
            song.text = urls[2];
            StringBuilder outcome = new StringBuilder();
            new DownloadSongsController(RuntimeEnvironment.getApplication(), new DownloadSongsController.DownloadResults() {
                public void onSuccess(MCantatuDownload download) { outcome.append("success"); }
                public void onFailure() { outcome.append("failure"); }
            }).downloadSong(song);
            // Any callback ends the wait, so a success also stops it and is then caught by the
            // equals below.
            assertTrue(urls[2], Launcher.idleUntil(() -> outcome.length() > 0, 10));
            assertEquals("failure", outcome.toString());
        }
    }

    /** Only RESULT_OK with a Google token counts as paid; an OK without it is a failed purchase. */
    @Test
    public void aPurchaseResultWithoutTokenIsUnsuccessful() throws Exception {
        String token = Shop.freshUser();
        CoreActivity core = Shop.buySong2(token);
        ShadowActivity.IntentForResult started = shadowOf(core).getNextStartedActivityForResult();
        // An OK result with an empty Intent carries no purchase data, so it must count as
        // unsuccessful: the unsuccess dialog shows and the server lists no song for the user.
        shadowOf(core).receiveResult(started.intent, Activity.RESULT_OK, new Intent());

        assertNotNull(Shop.dialog(core, "purchase_unsuccess_dialog"));
        assertTrue(Shop.owned(token).isEmpty());
    }
}
