/*
 * Tests the signed-in area: drawer, logout, profile, profile editing, avatar upload and password
 * change. They run against the backend brought up by Launcher.startHost and drive the screens
 * through clicks, dialogs and Intents captured by Robolectric's shadows. Session state goes
 * through the app's shared preferences: Account.session logs in over the real API and stores user
 * and token before an activity is started. Later checks read those preferences or ask the server
 * through RestClient. Tests that change a user start with freshUser, so each one works on its own
 * address.
 */
package com.sybenia.cantatu.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;

import com.sybenia.cantatu.ChangePasswordActivity;
import com.sybenia.cantatu.CoreActivity;
import com.sybenia.cantatu.EditProfileActivity;
import com.sybenia.cantatu.Launcher;
import com.sybenia.cantatu.LoginRegisterPwdActivity;
import com.sybenia.cantatu.MainActivity;
import com.sybenia.cantatu.R;
import com.sybenia.cantatu.fragments.AllMusicsFragment;
import com.sybenia.cantatu.rest.RestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.sybenia.cantatu.account.Account.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drawer and logout, profile, edit profile, change password. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static NavigationView drawer(Activity core) {
        return core.findViewById(R.id.actCoreNavigationView);
    }

    /**
     * Reads the colour painted on the drawer header; the cast requires that background to be a
     * ColorDrawable.
     */
    private static int headerColour(Activity core) {
        return ((ColorDrawable) drawer(core).getHeaderView(0).getBackground()).getColor();
    }

    /**
     * EditProfileActivity loads the profile behind the overlayWaiting view. This helper returns
     * only once the overlay is GONE, so later clicks act on filled fields, and it fails after 10
     * seconds.
     */
    private static EditProfileActivity editProfile() throws InterruptedException {
        EditProfileActivity edit = start(EditProfileActivity.class);
        assertTrue(Launcher.idleUntil(() -> edit.findViewById(R.id.overlayWaiting).getVisibility() == View.GONE, 10));
        return edit;
    }

    @Test
    public void drawerFollowsTheLoginStateAndLogoutClearsTheSession() throws Exception {
        // Robolectric starts each test with empty preferences, so this CoreActivity runs without a
        // session, as a guest.
        CoreActivity guest = start(CoreActivity.class);
        assertFalse(drawer(guest).getMenu().findItem(R.id.menu_profile).isVisible());
        assertEquals(guest.getString(R.string.menu_login), drawer(guest).getMenu().findItem(R.id.menu_login_logout).getTitle());
        drawer(guest).getMenu().performIdentifierAction(R.id.menu_login_logout, 0);
        // The guest's Login item must open LoginRegisterPwdActivity with fragment_to_open 1. The
        // default 0 makes a missing extra fail the check.
        assertEquals(1, next(guest, LoginRegisterPwdActivity.class).getIntent().getIntExtra("fragment_to_open", 0));

        // Storing a session and then starting a new CoreActivity is what switches the drawer to
        // the signed-in menu; the guest instance is not checked again.
        session("mario@cantatu.test", "mario123");
        CoreActivity core = start(CoreActivity.class);
        assertTrue(drawer(core).getMenu().findItem(R.id.menu_mymusics).isVisible());
        assertTrue(drawer(core).getMenu().findItem(R.id.menu_profile).isVisible());
        assertEquals(core.getString(R.string.menu_logout), drawer(core).getMenu().findItem(R.id.menu_login_logout).getTitle());
        assertEquals("mario@cantatu.test", text(core, R.id.header_profile_username));
        // The header colour follows the colour stored with the user, which for this account is
        // blue.
        assertEquals(core.getColor(R.color.colorBlue), headerColour(core));
        drawer(core).getMenu().performIdentifierAction(R.id.menu_login_logout, 0);
        // Logout asks for confirmation. Only after the positive button does the app open
        // MainActivity, and the token must then be gone from the preferences.
        press(dialog(R.string.dialogLogoutMessage), BUTTON_POSITIVE);
        next(core, MainActivity.class);
        assertFalse(prefs().contains("token"));
    }

    @Test
    public void allMusicsAskedForWhileTheScreenIsStoppedIsShownOnReturn() throws Exception {
        Launcher.startHost();
        // setup runs create, start and resume. Pausing and stopping afterwards makes the broadcast
        // arrive while the screen is not visible.
        ActivityController<CoreActivity> core = Robolectric.buildActivity(CoreActivity.class).setup();
        core.pause().stop();
        // The one-second idle lets the local broadcast be delivered while the activity is still
        // stopped.
        LocalBroadcastManager.getInstance(core.get()).sendBroadcast(new Intent("gotokaraokeevent"));
        Launcher.idleUntil(() -> false, 1);
        // On return the deferred request must take effect: AllMusicsFragment must be in
        // actCoreFrame and its drawer item checked.
        core.start().resume();
        assertTrue(core.get().getSupportFragmentManager().findFragmentById(R.id.actCoreFrame) instanceof AllMusicsFragment);
        assertTrue(drawer(core.get()).getMenu().findItem(R.id.menu_allmusics).isChecked());
    }

    @Test
    public void profileShowsTheServerDataAndItsMenuOpensEditProfile() throws Exception {
        session("mario@cantatu.test", "mario123");
        CoreActivity core = start(CoreActivity.class);
        drawer(core).getMenu().performIdentifierAction(R.id.menu_profile, 0);
        // The profile arrives over the network, so the test waits up to 10 seconds for the coupon
        // text before checking the other fields.
        assertTrue(Launcher.idleUntil(() -> "CANTATU10".equals(text(core, R.id.fragProfileTextCoupon)), 10));
        assertEquals("mario@cantatu.test", text(core, R.id.fragProfileTextEmail));
        assertEquals(core.getColor(R.color.colorBlue),
                ((ColorDrawable) core.findViewById(R.id.fragProfileInterfaceColorSelected).getBackground()).getColor());
        shadowOf(core).clickMenuItem(R.id.menu_edit);
        // The edit menu must hand the loaded profile to the next screen as the "userprofile"
        // parcelable.
        assertNotNull(started(core).getParcelableExtra("userprofile"));

        // The server does not recognise this token, so the profile request fails and the
        // no-connection dialog appears. With no profile loaded, the edit menu must then start
        // nothing.
        prefs().edit().putString("token", "scaduto").commit();
        CoreActivity expired = start(CoreActivity.class);
        drawer(expired).getMenu().performIdentifierAction(R.id.menu_profile, 0);
        press(dialog(R.string.dialogNoConnectionMessage), BUTTON_POSITIVE);
        shadowOf(expired).clickMenuItem(R.id.menu_edit);
        assertNull(shadowOf(expired).getNextStartedActivity());
    }

    @Test
    public void editProfileKeepsAValidCouponRefusesAnInvalidOneAndReThemesTheScreens() throws Exception {
        String token = session(freshUser(), PASSWORD);
        // Only the HTTP method is checked here; request() builds the request without sending it.
        assertEquals("POST", RestClient.getApi().postEditProfile("nuovo", "avatar.png", token).request().method());
        // This CoreActivity stays alive so the test can later see how it reacts to the colour
        // change when it resumes.
        ActivityController<CoreActivity> core = Robolectric.buildActivity(CoreActivity.class).setup();
        EditProfileActivity edit = editProfile();
        // An invalid coupon must produce the coupon-not-valid dialog. A valid one is then
        // accepted, which is checked by polling the server profile until it shows SCUOLA5.
        type(edit, R.id.actEditProfileCouponText, "NONVALE");
        edit.findViewById(R.id.actEditProfileBtnSave).performClick();
        press(dialog(R.string.dialogCouponNotValidMessage), BUTTON_POSITIVE);
        type(edit, R.id.actEditProfileCouponText, "SCUOLA5");
        edit.findViewById(R.id.actEditProfileBtnSave).performClick();
        assertTrue(Launcher.idleUntil(() -> "SCUOLA5".equals(profile(token).coupon), 10));

        // Choosing green must change the colour both in the stored user and in the server profile,
        // each recorded in its own format.
        edit.findViewById(R.id.btnInterfaceColorGreen).performClick();
        assertTrue(Launcher.idleUntil(() -> storedUser().color == 102, 10));
        assertEquals("009640", profile(token).uicolor);
        // Pausing and resuming the older CoreActivity makes it notice the new colour. It finishes
        // and starts a fresh CoreActivity whose drawer header is green.
        core.pause().resume();
        assertTrue(core.get().isFinishing());
        assertEquals(core.get().getColor(R.color.colorGreen), headerColour(next(core.get(), CoreActivity.class)));
    }

    @Test
    public void avatarButtonOffersGalleryOrCameraAndTheUploadedPictureIsShown() throws Exception {
        String token = session(freshUser(), PASSWORD);
        // Both permissions are granted up front, so the avatar flow goes straight to the gallery
        // and camera Intents without permission prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        EditProfileActivity edit = editProfile();
        edit.findViewById(R.id.actEditProfileAvatarImageBtn).performClick();
        press(dialog(R.string.dialogAvatarMessage), BUTTON_POSITIVE);
        Intent gallery = started(edit);
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        assertEquals("image/*", gallery.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        // A real 40×30 PNG in the cache directory is handed back as the gallery result through its
        // file Uri.
        File picked = new File(edit.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The upload is asynchronous, so the server's img field is polled until it is set. Its
        // value is kept to tell the next upload apart.
        assertTrue(Launcher.idleUntil(() -> profile(token).img != null, 10));
        String fromGallery = profile(token).img;

        edit.findViewById(R.id.actEditProfileAvatarImageBtn).performClick();
        // The negative button chooses the camera. The result carries a bitmap in the "data" extra,
        // and a changed img on the server proves the second upload.
        press(dialog(R.string.dialogAvatarMessage), BUTTON_NEGATIVE);
        Intent camera = started(edit);
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        assertTrue(Launcher.idleUntil(() -> !fromGallery.equals(profile(token).img), 10));

        // The overlay must be gone before the third attempt, so that the VISIBLE state checked
        // below can only come from that upload.
        View overlay = edit.findViewById(R.id.overlayWaiting);
        assertTrue(Launcher.idleUntil(() -> overlay.getVisibility() == View.GONE, 10));
        edit.findViewById(R.id.actEditProfileAvatarImageBtn).performClick();
        press(dialog(R.string.dialogAvatarMessage), BUTTON_NEGATIVE);
        Intent refused = started(edit);
        String backend = System.getProperty("cantatu.backend");
        // The extra path segment points uploads at an address the backend does not serve, so the
        // request fails. The overlay must show during the request and hide again afterwards;
        // finally restores the address.
        System.setProperty("cantatu.backend", backend + "nessuno/");
        try {
            shadowOf(edit).receiveResult(refused, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
            assertEquals(View.VISIBLE, overlay.getVisibility());
            assertTrue(Launcher.idleUntil(() -> overlay.getVisibility() == View.GONE, 10));
        } finally {
            System.setProperty("cantatu.backend", backend);
        }

        // A newly opened edit screen and the profile section of a new CoreActivity must both show
        // the uploaded avatar as a bitmap.
        ImageView shown = editProfile().findViewById(R.id.actEditProfileAvatarImage);
        assertTrue(Launcher.idleUntil(() -> shown.getDrawable() instanceof BitmapDrawable, 10));
        CoreActivity core = start(CoreActivity.class);
        drawer(core).getMenu().performIdentifierAction(R.id.menu_profile, 0);
        assertTrue(Launcher.idleUntil(() -> core.<ImageView>findViewById(R.id.fragProfileAvatarImage).getDrawable() instanceof BitmapDrawable, 10));
    }

    @Test
    public void changePasswordRefusesDifferentOrShortPasswordsAndChangesIt() throws Exception {
        String email = freshUser();
        session(email, PASSWORD);
        EditProfileActivity edit = editProfile();
        edit.findViewById(R.id.actEditProfileBtnPassword).performClick();
        ChangePasswordActivity change = next(edit, ChangePasswordActivity.class);
        // Both pairs must be refused with the not-equal message. The first pair differs; the
        // second matches but has three characters, and it gets that same message.
        String[][] refused = {{"nuova1", "nuova2"}, {"abc", "abc"}};
        for (String[] c : refused) {
            // The error text is cleared before each attempt, so the assertion sees the message set
            // by this click and not the previous one.
            type(change, R.id.actModifyPwdErrorMsgText, "");
            type(change, R.id.actModifyPwdFirstText, c[0]);
            type(change, R.id.actModifyPwdSecondText, c[1]);
            change.findViewById(R.id.actModifyPwdBtn).performClick();
            assertEquals(change.getString(R.string.actModifyPwdErrorNotEquals), text(change, R.id.actModifyPwdErrorMsgText));
        }
        // Four characters are accepted. Success shows a dialog, finishes the screen and stores the
        // new password in the saved user.
        type(change, R.id.actModifyPwdSecondText, "abcd");
        type(change, R.id.actModifyPwdFirstText, "abcd");
        change.findViewById(R.id.actModifyPwdBtn).performClick();
        press(dialog(R.string.dialogPwdModifiedSuccess), BUTTON_POSITIVE);
        assertTrue(change.isFinishing());
        assertEquals("abcd", storedUser().pass);
        // On the server the old password must now get 401, and the new one must log in.
        assertEquals(401, RestClient.getApi().getUserLogin(email, PASSWORD).execute().code());
        assertEquals("success", RestClient.getApi().getUserLogin(email, "abcd").execute().body().status);

        // With the account marked as a Facebook user, the edit screen must hide the
        // change-password button.
        prefs().edit().putBoolean("isfacebookuser", true).commit();
        assertEquals(View.GONE, editProfile().findViewById(R.id.actEditProfileBtnPassword).getVisibility());
    }
}
