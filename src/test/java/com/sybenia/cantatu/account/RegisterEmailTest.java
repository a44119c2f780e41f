/*
 * Drives registration and the account checks that follow it through the real activities under
 * Robolectric, using the statically imported Account helpers to fill forms, store sessions, start
 * activities and answer dialogs. Each test builds its own state first: either a new address made
 * unique with System.nanoTime, or a session stored before an activity starts. The order of steps
 * matters. A dialog is captured before the server-side change it reacts to, such as confirming the
 * mail, and is pressed only after that change, so its handler sees the new state. Shared
 * preferences keys such as isRegistration, isfacebookuser and token are the outcomes each test
 * checks.
 */
package com.sybenia.cantatu.account;

import android.app.Dialog;
import android.widget.Button;
import android.widget.CheckBox;

import com.sybenia.cantatu.CoreActivity;
import com.sybenia.cantatu.GDPRActivity;
import com.sybenia.cantatu.Launcher;
import com.sybenia.cantatu.LoginRegisterPwdActivity;
import com.sybenia.cantatu.MainActivity;
import com.sybenia.cantatu.R;
import com.sybenia.cantatu.rest.RestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.sybenia.cantatu.account.Account.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Registration and its dialogs, the e-mail check when CoreActivity starts, GDPR consent. */
@RunWith(RobolectricTestRunner.class)
public class RegisterEmailTest {

    @Test
    public void registerThenConfirmTheMailShowsCongratulationCouponPopupAndInstructions() throws Exception {
        LoginRegisterPwdActivity login = loginScreen();
        login.findViewById(R.id.fragLoginRegisterUser).performClick();
        // Tapping register first raises the coupon popup, which is dismissed with its positive
        // button before the form is filled.
        press(dialog(R.string.popup_coupon_registration_text), BUTTON_POSITIVE);
        // A nanoTime-based address keeps each run from colliding with an earlier registration,
        // since a taken address is refused, as registrationRefusesATakenEmailAndAnUnknownCoupon
        // shows.
        String email = "u" + System.nanoTime() + "@cantatu.test";
        type(login, R.id.fragRegisterMailText, email);
        type(login, R.id.fragRegisterPassText, PASSWORD);
        login.findViewById(R.id.fragRegisterBtnRegister).performClick();
        CoreActivity core = next(login, CoreActivity.class);
        assertTrue(prefs().getBoolean("isRegistration", false));
        // The default passed here is true, so the assertion holds only if registration wrote the
        // flag as false.
        assertFalse(prefs().getBoolean("isfacebookuser", true));

        // The check-mail dialog is captured before confirm(email) and pressed after it, so
        // pressing positive finds the account already confirmed and moves on to the
        // congratulation.
        Dialog check = dialog(R.string.dialogchackEmailDescriotion);
        confirm(email);
        press(check, BUTTON_POSITIVE);
        Dialog congratulation = dialog(R.string.dialogCongratulationMessage);
        // The condition never holds, so the wait lasts its whole limit, letting queued work settle
        // before the congratulation is answered.
        Launcher.idleUntil(() -> false, 1);
        press(congratulation, BUTTON_POSITIVE);
        // No coupon was typed, so the coupon popup comes between the congratulation and the
        // instructions; compare registrationWithACouponSkipsTheCouponPopup.
        press(dialog(core.getString(R.string.popup_coupon_text)), BUTTON_POSITIVE);
        dialog(core.getString(R.string.download_instruction_text));
        // The flag set at registration is removed once the welcome sequence has been shown.
        assertFalse(prefs().contains("isRegistration"));
    }

    @Test
    public void registrationWithACouponSkipsTheCouponPopup() throws Exception {
        // The account is registered with a coupon code outside the form, then the session and
        // isRegistration are set by hand to recreate what a registration through the screen leaves
        // behind.
        String email = register("AMICI2021");
        confirm(email);
        session(email, PASSWORD);
        prefs().edit().putBoolean("isRegistration", true).commit();
        CoreActivity core = start(CoreActivity.class);
        Dialog congratulation = dialog(R.string.dialogCongratulationMessage);
        Launcher.idleUntil(() -> false, 1);
        press(congratulation, BUTTON_POSITIVE);
        // With a coupon the instructions follow the congratulation directly, with no coupon popup
        // between them.
        dialog(core.getString(R.string.download_instruction_text));
    }

    @Test
    public void registrationRefusesATakenEmailAndAnUnknownCoupon() throws Exception {
        LoginRegisterPwdActivity login = loginScreen();
        login.openRightFragment(LoginRegisterPwdActivity.REGISTERFRAGMENT, true);
        // The register fragment is added asynchronously, so the test waits for its button before
        // typing.
        Launcher.idleUntil(() -> login.findViewById(R.id.fragRegisterBtnRegister) != null, 5);
        String refused = login.getString(R.string.fragRegisterErrorMsgRegister);
        // Each case is {address, coupon}: an address that is already registered with no coupon,
        // and a new address with an unrecognised code; both must produce the same refusal text.
        String[][] cases = {{"mario@cantatu.test", ""}, {"u" + System.nanoTime() + "@cantatu.test", "NONVALE"}};
        for (String[] c : cases) {
            // The error text is cleared first, so the wait below cannot succeed on the message
            // left by the previous case.
            type(login, R.id.fragRegisterErrorMsgText, "");
            type(login, R.id.fragRegisterMailText, c[0]);
            type(login, R.id.fragRegisterPassText, PASSWORD);
            type(login, R.id.fragRegisterCouponText, c[1]);
            login.findViewById(R.id.fragRegisterBtnRegister).performClick();
            // The coupon is the assertion message, which tells which case failed.
            assertTrue(c[1], Launcher.idleUntil(() -> refused.equals(text(login, R.id.fragRegisterErrorMsgText)), 10));
        }
        assertFalse(prefs().contains("token"));
    }

    @Test
    public void unconfirmedAccountWaitsForItsMailAndCanAskForItAgain() throws Exception {
        // Registering with an empty coupon leaves the account unconfirmed, because confirm is not
        // called until later.
        String email = register("");
        session(email, PASSWORD);
        start(CoreActivity.class);
        // The last mail sent to the address is recorded so the comparison below can prove that the
        // resend produced a new one.
        String firstMail = Launcher.startHost().lastMail(email);
        // The negative button asks for the mail again; the dialog reappears because the account is
        // still unconfirmed.
        press(dialog(R.string.dialogchackEmailDescriotion), BUTTON_NEGATIVE);
        Dialog again = dialog(R.string.dialogchackEmailDescriotion);
        assertNotEquals(firstMail, Launcher.startHost().lastMail(email));
        confirm(email);
        // Once the account is confirmed, the positive button closes the dialog, and the check
        // below finds no dialog left showing.
        press(again, BUTTON_POSITIVE);
        Launcher.idleUntil(() -> false, 2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void accountOlderThanTheCutoffIsLoggedOut() throws Exception {
        // The session is for an account that, as the test name says, is older than the cutoff, so
        // CoreActivity forces the logout dialogs instead of opening normally.
        session("anna@cantatu.test", "anna123");
        CoreActivity core = start(CoreActivity.class);
        press(dialog(R.string.dialogForceLogOutDescription2), BUTTON_NEUTRAL);
        press(dialog(R.string.dialogLogoutMessage), BUTTON_POSITIVE);
        next(core, MainActivity.class);
        // Logging out removes both the token and the stored user.
        assertFalse(prefs().contains("token"));
        assertFalse(prefs().contains("userinfo"));
    }

    @Test
    public void userWithoutConsentGetsTheGdprScreenUntilAccepting() throws Exception {
        String email = freshUser();
        session(email, PASSWORD);
        GDPRActivity gdpr = next(start(CoreActivity.class), GDPRActivity.class);
        // Back does not finish the screen, so consent cannot be skipped.
        gdpr.onBackPressed();
        assertFalse(gdpr.isFinishing());
        Button accept = gdpr.findViewById(R.id.bAccept);
        assertFalse(accept.isEnabled());
        gdpr.<CheckBox>findViewById(R.id.gdrpCheckbox).performClick();
        assertTrue(accept.isEnabled());
        // The valid token is kept aside and replaced with one the server refuses, so the first
        // acceptance fails with the error dialog and stored consent stays 0.
        String token = prefs().getString("token", null);
        prefs().edit().putString("token", "scaduto").commit();
        accept.performClick();
        press(dialog(R.string.dialogErrorMessage), BUTTON_POSITIVE);
        assertFalse(gdpr.isFinishing());
        assertEquals(0, storedUser().gdpr);
        // With the real token restored, acceptance succeeds, the screen finishes and the stored
        // user reports consent 1.
        prefs().edit().putString("token", token).commit();
        accept.performClick();
        assertTrue(Launcher.idleUntil(gdpr::isFinishing, 10));
        assertEquals(1, storedUser().gdpr);
        // A fresh login through the REST API shows that the consent was saved on the server, not
        // only in local preferences.
        assertEquals(1, RestClient.getApi().getUserLogin(email, PASSWORD).execute().body().user.gdpr);
    }
}
