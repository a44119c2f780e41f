/*
 * Exercises the entry screens. MainActivity uses a stored session to decide whether to open
 * CoreActivity or fall back to the login buttons. LoginRegisterPwdActivity handles e-mail and
 * Facebook login and password recovery, and HtmlActivity shows the product and terms pages. Every
 * test first starts the host through Launcher.startHost, then drives screens with the Account
 * helpers. It checks what lands in shared preferences (token, userinfo, isfacebookuser) and which
 * activity is started next. Steps wrapped in offline are the ones the test names describe as
 * unanswered or without connection, so one block of expectations can cover both the refusing
 * server and the silent one.
 */
package com.sybenia.cantatu.account;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.sybenia.cantatu.CoreActivity;
import com.sybenia.cantatu.HtmlActivity;
import com.sybenia.cantatu.Launcher;
import com.sybenia.cantatu.LoginRegisterPwdActivity;
import com.sybenia.cantatu.MainActivity;
import com.sybenia.cantatu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import static com.sybenia.cantatu.account.Account.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start screen, product pages, login with e-mail or Facebook, password recovery. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {

    @Before
    public void host() {
        // Run before every test so that logins, registrations and session checks have a server to
        // reach.
        Launcher.startHost();
    }

    @Test
    public void storedSessionTheServerAcceptsOpensCore() throws Exception {
        String token = session("mario@cantatu.test", "mario123");
        MainActivity main = start(MainActivity.class);
        // The progress bar is visible while the stored session is being checked.
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainProgressBar).getVisibility());
        // started(main) is the intent MainActivity launched; it must pass on the same token the
        // session stored.
        assertEquals(token, started(main).getStringExtra("token"));
        // MainActivity finishes after handing over, so back does not return to it.
        assertTrue(main.isFinishing());
    }

    @Test
    public void rejectedOrUnansweredSessionIsLoggedOut() throws Exception {
        // The same step runs twice: once against the server, which refuses the stored token, and
        // once inside offline. Both runs must end with the session cleared and the login button
        // shown.
        Account.Step expired = () -> {
            // A user and a token the server does not accept are written straight into preferences,
            // bypassing login.
            prefs().edit().putString("userinfo", "{\"name\":\"mario\"}").putString("token", "scaduto").commit();
            MainActivity main = start(MainActivity.class);
            // The expected message is matched as literal text rather than through a resource id.
            dialog("Sessione scaduta, è necessario accedere nuovamente");
            assertTrue(main.findViewById(R.id.mainBtnLogin).isShown());
            assertFalse(main.findViewById(R.id.mainProgressBar).isShown());
            assertFalse(prefs().contains("token"));
            assertFalse(prefs().contains("userinfo"));
        };
        expired.run();
        offline(expired);
    }

    @Test
    public void productPagesFollowTheDeviceLanguageAndTermsOpenFromTheDrawer() throws Exception {
        // The default locale is saved and restored in finally, so switching to Italian does not
        // leak into later tests.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.ITALIAN);
            LoginRegisterPwdActivity login = loginScreen();
            RecyclerView products = login.findViewById(R.id.list_cantatu_products_recycler);
            // The product row at position 1 opens HtmlActivity with the page chosen for the
            // current locale.
            products.findViewHolderForAdapterPosition(1).itemView.performClick();
            HtmlActivity page = next(login, HtmlActivity.class);
            assertEquals(page.getString(R.string.html_cantatu_light_title), text(page, R.id.toolbar_title));
            assertEquals("file:///android_asset/modelli_cantatu/cantatu-light_sound.html",
                    shadowOf((WebView) page.findViewById(R.id.actHtmlWebView)).getLastLoadedUrl());

            CoreActivity core = start(CoreActivity.class);
            // The terms item is triggered through the navigation menu without opening the drawer.
            core.<android.support.design.widget.NavigationView>findViewById(R.id.actCoreNavigationView)
                    .getMenu().performIdentifierAction(R.id.menu_termscondition, 0);
            HtmlActivity terms = next(core, HtmlActivity.class);
            assertEquals(terms.getString(R.string.menu_termscondition), text(terms, R.id.toolbar_title));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void loginWithEmailStoresTheUserWithItsColourAndOpensCore() throws Exception {
        LoginRegisterPwdActivity login = loginScreen();
        type(login, R.id.fragLoginMailText, "mario@cantatu.test");
        type(login, R.id.fragLoginPassText, "mario123");
        login.findViewById(R.id.fragLoginBtnLogin).performClick();
        next(login, CoreActivity.class);
        // storedUser() reads the user back from preferences; the colour comes from the login
        // answer and the password from what was typed.
        assertEquals(105, storedUser().color);
        assertEquals("mario123", storedUser().pass);
        // The default is true, so this passes only if the login wrote the flag as false.
        assertFalse(prefs().getBoolean("isfacebookuser", true));
        assertTrue(prefs().contains("token"));
    }

    @Test
    public void loginRefusesBadInputAndWrongPasswordAndReportsNoConnection() throws Exception {
        LoginRegisterPwdActivity login = loginScreen();
        // The checks run in order: a malformed address is refused locally, then a missing
        // password, then a wrong password, which needs a server round trip, hence the wait.
        type(login, R.id.fragLoginMailText, "mario@");
        login.findViewById(R.id.fragLoginBtnLogin).performClick();
        assertEquals(login.getString(R.string.fragLoginErrorMsgNoMail), text(login, R.id.fragLoginErrorMsgText));
        type(login, R.id.fragLoginMailText, "mario@cantatu.test");
        login.findViewById(R.id.fragLoginBtnLogin).performClick();
        // The password field is still empty here, so the address check passes and the password
        // check reports instead.
        assertEquals(login.getString(R.string.fragLoginErrorMsgNoPwdNormal), text(login, R.id.fragLoginErrorMsgText));
        type(login, R.id.fragLoginPassText, "sbagliata");
        login.findViewById(R.id.fragLoginBtnLogin).performClick();
        String wrong = login.getString(R.string.fragLoginErrorMsgLogin2);
        assertTrue(Launcher.idleUntil(() -> wrong.equals(text(login, R.id.fragLoginErrorMsgText)), 10));

        // The same click, with the wrong password still typed, is repeated inside offline, where a
        // dialog takes the place of the inline message.
        offline(() -> {
            login.findViewById(R.id.fragLoginBtnLogin).performClick();
            dialog(R.string.dialogNoConnectionMessage);
        });
        assertFalse(prefs().contains("token"));
    }

    @Test
    public void loginScreenKeepsItsPageOnRotationAndIgnoresAFailureAfterItIsClosed() throws Exception {
        // The fragment_to_open extra makes the activity open straight on the login fragment.
        Intent intent = new Intent().putExtra("fragment_to_open", LoginRegisterPwdActivity.LOGINFRAGMENT);
        ActivityController<LoginRegisterPwdActivity> closed = Robolectric.buildActivity(LoginRegisterPwdActivity.class, intent).setup();
        type(closed.get(), R.id.fragLoginMailText, "mario@cantatu.test");
        type(closed.get(), R.id.fragLoginPassText, "mario123");
        // The login request goes out with no answer, and the activity is destroyed before the
        // failure arrives. The one-second wait lets the failure reach the closed screen, and the
        // test passes only if that raises nothing.
        offline(() -> {
            closed.get().findViewById(R.id.fragLoginBtnLogin).performClick();
            closed.pause().stop().destroy();
            Launcher.idleUntil(() -> false, 1);
        });

        ActivityController<LoginRegisterPwdActivity> rotated = Robolectric.buildActivity(LoginRegisterPwdActivity.class, intent).setup();
        // The recovery fragment is opened and awaited before recreate(), which mimics a rotation.
        rotated.get().openRightFragment(LoginRegisterPwdActivity.RECOVERYPWDFRAGMENT, true);
        Launcher.idleUntil(() -> rotated.get().findViewById(R.id.fragPwdBtnRecovery) != null, 5);
        rotated.recreate();
        // After recreation the recovery page must still be shown with its own title, not the login
        // page from the intent.
        assertTrue(Launcher.idleUntil(() -> rotated.get().findViewById(R.id.fragPwdBtnRecovery) != null, 2));
        assertEquals(rotated.get().getString(R.string.fragPwdTitle), text(rotated.get(), R.id.toolbar_title));
    }

    @Test
    public void loginWithFacebookStoresAFacebookUserAndOpensCore() throws Exception {
        LoginRegisterPwdActivity login = loginScreen();
        login.findViewById(R.id.faceboook_login_button).performClick();
        next(login, CoreActivity.class);
        // The default is false, so the flag must have been written as true by the Facebook login.
        assertTrue(prefs().getBoolean("isfacebookuser", false));
        assertEquals("Utente Facebook", storedUser().name);
    }

    @Test
    public void passwordRecoveryAnswersForKnownUnknownAndInvalidAddresses() throws Exception {
        LoginRegisterPwdActivity login = loginScreen();
        // The restore-password link swaps in the recovery fragment, which is awaited before its
        // title is checked.
        login.findViewById(R.id.fragLoginRestorePwd).performClick();
        Launcher.idleUntil(() -> login.findViewById(R.id.fragPwdBtnRecovery) != null, 5);
        assertEquals(login.getString(R.string.fragPwdTitle), text(login, R.id.toolbar_title));
        // Each case is {address, expected text}: a known address gets the success text, an unknown
        // one gets the recovery error, and a malformed one gets the same no-mail message the login
        // form uses.
        String[][] cases = {{"anna@cantatu.test", login.getString(R.string.fragPwdSuccessMsgRecovery)},
                {"nessuno@cantatu.test", login.getString(R.string.fragPwdErrorMsgRecovery)},
                {"anna", login.getString(R.string.fragLoginErrorMsgNoMail)}};
        for (String[] c : cases) {
            type(login, R.id.fragPwdMailText, c[0]);
            login.findViewById(R.id.fragPwdBtnRecovery).performClick();
            // The address is the assertion message, so a failure names its case.
            assertTrue(c[0], Launcher.idleUntil(() -> c[1].equals(text(login, R.id.fragPwdErrorMsgText)), 10));
        }
    }
}
