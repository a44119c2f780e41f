package com.sybenia.cantatu.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.sybenia.cantatu.Launcher;
import com.sybenia.cantatu.LoginRegisterPwdActivity;
import com.sybenia.cantatu.MainActivity;
import com.sybenia.cantatu.R;
import com.sybenia.cantatu.rest.RestClient;
import com.sybenia.cantatu.rest.models.ApiLoginRegister;
import com.sybenia.cantatu.rest.models.ApiUser;
import com.sybenia.cantatu.rest.models.ApiUserProfile;
import com.sybenia.cantatu.utils.JsonConverter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the account tests share: sessions on the backend stand-in, the next screen, dialogs. */
final class Account {

    static final String PASSWORD = "segreta";

    private Account() {
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("cantatu_shared_preferences", 0);
    }

    static ApiUser storedUser() {
        return JsonConverter.deserialize(prefs().getString("userinfo", null), ApiUser.class);
    }

    /** Logs in through the app's API and stores user and token as the login screen does. */
    static String session(String email, String password) throws IOException {
        Launcher.startHost();
        ApiLoginRegister r = RestClient.getApi().getUserLogin(email, password).execute().body();
        r.user.mail = email;
        r.user.colorServer = profile(r.token).uicolor;
        r.user.setColorBasedOnServer();
        prefs().edit().putString("userinfo", JsonConverter.serialize(r.user)).putString("token", r.token).commit();
        return r.token;
    }

    /** A new user with its own e-mail and the link of its verification mail opened, for tests that change a user. */
    static String freshUser() throws IOException {
        String email = register("");
        confirm(email);
        return email;
    }

    /** A new user whose e-mail is not confirmed yet. */
    static String register(String coupon) throws IOException {
        Launcher.startHost();
        String email = "u" + System.nanoTime() + "@cantatu.test";
        assertEquals("success", RestClient.getApi().postUserRegister(email, PASSWORD, coupon).execute().body().status);
        return email;
    }

    /** The profile the server holds for that token. */
    static ApiUserProfile profile(String token) {
        try {
            return RestClient.getApi().getUserProfile("Bearer " + token).execute().body();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static void confirm(String email) throws IOException {
        String mail = Launcher.startHost().lastMail(email);
        new URL(mail.substring(mail.indexOf("http")).trim()).openStream().close();
    }

    static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The login screen, reached from the start screen's login button. */
    static LoginRegisterPwdActivity loginScreen() throws InterruptedException {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.mainBtnLogin).performClick();
        return next(main, LoginRegisterPwdActivity.class);
    }

    /** Waits for the activity to start another one and starts that one as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Intent intent = started(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent started(Activity from) throws InterruptedException {
        assertTrue(Launcher.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 10));
        return shadowOf(from).getNextStartedActivity();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for a dialog showing that message. */
    static Dialog dialog(String text) throws InterruptedException {
        Launcher.idleUntil(() -> text.equals(message(ShadowDialog.getLatestDialog())), 10);
        assertEquals(text, message(ShadowDialog.getLatestDialog()));
        return ShadowDialog.getLatestDialog();
    }

    static Dialog dialog(int message) throws InterruptedException {
        return dialog(RuntimeEnvironment.getApplication().getString(message));
    }

    private static String message(Dialog d) {
        TextView text = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of a framework or support AlertDialog. */
    static void press(Dialog d, int which) throws InterruptedException {
        TextView button = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
                : ((android.support.v7.app.AlertDialog) d).getButton(which);
        assertNotNull(button);
        button.performClick();
        Launcher.idleUntil(() -> true, 1);
    }

    /** Runs the steps with the app pointed at a closed port. */
    static void offline(Step step) throws Exception {
        String backend = System.getProperty("cantatu.backend");
        System.setProperty("cantatu.backend", "http://127.0.0.1:1/");
        try {
            step.run();
        } finally {
            System.setProperty("cantatu.backend", backend);
        }
    }

    interface Step {
        void run() throws Exception;
    }
}
