package com.sybenia.cantatu.catalogue;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.sybenia.cantatu.CoreActivity;
import com.sybenia.cantatu.Launcher;
import com.sybenia.cantatu.R;
import com.sybenia.cantatu.rest.RestClient;
import com.sybenia.cantatu.rest.models.ApiSong;
import com.sybenia.cantatu.utils.purchase.PurchaseSongActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the catalogue tests share: users, the core screen, Wi-Fi, rows, dialogs, search, purchase. */
final class Shop {

    private Shop() {
    }

    /** A new user whose e-mail is confirmed through the link of the verification mail; its token. */
    static String freshUser() throws Exception {
        BackendServer backend = Launcher.startHost();
        String email = "shop" + System.nanoTime() + "@cantatu.test";
        String token = RestClient.getApi().postUserRegister(email, "segreta1", null).execute().body().token;
        Matcher link = Pattern.compile("http\\S+").matcher(backend.lastMail(email));
        assertTrue(link.find());
        try (InputStream in = new URL(link.group()).openStream()) {
            in.readAllBytes();
        }
        return token;
    }

    /** Mario's token: he owns song 2. */
    static String mario() throws Exception {
        Launcher.startHost();
        return RestClient.getApi().getUserLogin("mario@cantatu.test", "mario123").execute().body().token;
    }

    /** The ids of the songs the server lists as the user's. */
    static List<Integer> owned(String token) throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (ApiSong s : RestClient.getApi().getBuyedSongs("Bearer " + token).execute().body().songs) ids.add(s.id);
        return ids;
    }

    /** CoreActivity on its home page, on Wi-Fi, logged in with that token or logged out (null). */
    static CoreActivity core(String token) throws Exception {
        Launcher.startHost();
        wifi(true);
        if (token != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences("cantatu_shared_preferences", Context.MODE_PRIVATE)
                    .edit().putString("token", token)
                    .putString("userinfo", "{\"name\":\"Cantante\",\"gdpr\":1,\"color\":101}").commit();
        }
        CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
        Launcher.idleUntil(() -> false, 1);
        return core;
    }

    static void wifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    /** Opens the tab at that index of the all-music page and lets its pages load. */
    static void tab(Activity core, int index) throws Exception {
        Launcher.idleUntil(() -> core.findViewById(R.id.fragAllMusicsTabLayout) != null, 5);
        ((TabLayout) core.findViewById(R.id.fragAllMusicsTabLayout)).getTabAt(index).select();
        Launcher.idleUntil(() -> false, 1);
    }

    /** The tab titles, joined with '|', once they equal the expected ones (or after a wait). */
    static String tabs(Activity core, String expected) throws Exception {
        Launcher.idleUntil(() -> core.findViewById(R.id.fragAllMusicsTabLayout) != null, 5);
        TabLayout tabs = core.findViewById(R.id.fragAllMusicsTabLayout);
        StringBuilder titles = new StringBuilder();
        Launcher.idleUntil(() -> {
            titles.setLength(0);
            for (int i = 0; i < tabs.getTabCount(); i++) titles.append(i > 0 ? "|" : "").append(tabs.getTabAt(i).getText());
            return titles.toString().equals(expected);
        }, 10);
        return titles.toString();
    }

    /** Waits for the list to hold n rows, then taps row i. */
    static void tap(RecyclerView list, int n, int i) throws Exception {
        assertTrue("rows", Launcher.idleUntil(() -> list.getAdapter().getItemCount() == n, 10));
        list.scrollToPosition(i);
        Launcher.idleUntil(() -> list.findViewHolderForAdapterPosition(i) != null, 5);
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    /** The shown dialog fragment with that tag, after waiting for it; null if none shows. */
    static DialogFragment dialog(FragmentActivity activity, String tag) throws Exception {
        Launcher.idleUntil(() -> shown(activity, tag) != null, 10);
        return shown(activity, tag);
    }

    private static DialogFragment shown(FragmentActivity activity, String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                && ((DialogFragment) f).getDialog().isShowing() ? (DialogFragment) f : null;
    }

    /** Taps a button of the shown dialog with that tag. */
    static void press(FragmentActivity activity, String tag, int button) throws Exception {
        dialog(activity, tag).getDialog().findViewById(button).performClick();
    }

    /** Types the query into the toolbar's search box; the rows the list then holds. */
    static int search(Activity activity, RecyclerView list, String query) throws Exception {
        Launcher.idleUntil(() -> false, 1);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery(query, false);
        return list.getAdapter().getItemCount();
    }

    /** Pulls the list down: the refresh the swipe layout reports to its listener. */
    static void swipe(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The home page with the buy dialog of song 2 tapped, and its buy button pressed. */
    static CoreActivity buySong2(String token) throws Exception {
        CoreActivity core = core(token);
        tap(core.findViewById(R.id.list_cantatu_songs_recycler), 10, 1);
        press(core, "custom_buy_song_dialog", R.id.dialog_song_buy_btn);
        return core;
    }

    /** Runs the purchase screen the host started and hands its result back, as the system does. */
    static void purchase(FragmentActivity host) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PurchaseSongActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity purchase = Robolectric.buildActivity(PurchaseSongActivity.class, started.intent).setup().get();
        Launcher.idleUntil(purchase::isFinishing, 5);
        shadowOf(host).receiveResult(started.intent, shadowOf(purchase).getResultCode(), shadowOf(purchase).getResultIntent());
    }

    /** The files in the app's downloads folder, sorted. */
    static List<String> downloads() {
        String[] names = new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads").list();
        List<String> list = new ArrayList<>(names == null ? Arrays.<String>asList() : Arrays.asList(names));
        list.remove("temp_download");
        list.sort(null);
        return list;
    }
}
