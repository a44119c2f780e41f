/*
 * Shows one of a fixed set of alert dialogs, chosen by an int code that newInstance stores in the
 * fragment's arguments. onCreateDialog reads that code back and fills in a title, a message and
 * one to three buttons from string resources. Button and key listeners are plain fields set
 * through setters rather than saved in the arguments, so they must be set before the dialog is
 * built. A fragment the system recreates starts with them null, and its buttons then only dismiss
 * the dialog.
 */
package com.sybenia.cantatu.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.sybenia.cantatu.R;

public class AlertDialogFragment extends DialogFragment {
    private static final String TAG = "AlertDialogFragment";

    /**
     * These codes select the case in onCreateDialog; a code with no matching case, such as 0,
     * yields a dialog with no title, message or buttons, carrying only the key listener.
     */
    public static final int LOGOUT = 1;
    public static final int CONGRATULATION = 2;
    public static final int AVATARPROFILE = 3;
    public static final int PROFILEUPDATED = 4;
    public static final int COUPONNOTVALID = 5;
    public static final int REQUIREDLOGIN = 6;
    public static final int OPERATIONERROR = 7;
    public static final int DELETEVIDEO = 8;
    public static final int VIDEOEDITED = 9;
    public static final int PROFILENOTUPDATED = 10;
    public static final int ANDROIDSIXNOPERMISSION = 11;
    public static final int PASSWORDMODIFIED = 12;
    public static final int PURCHASEUNSUCCESS = 13;
    public static final int NOFACEBOOKNATIVEAPP = 14;
    public static final int VIDEOEFECTSERROR = 15;
    public static final int FFMPEGNOTSUPPORTED = 16;
    public static final int FILECOMPATNOEDIT = 18;
    public static final int NOCONNECTION = 19;
    public static final int CONFIRM_EMAIL = 20;
    public static final int CONFIRM_EMAIL_ERROR = 21;
    public static final int FORCELOGOUT = 22;

    /**
     * Read only by the CONFIRM_EMAIL case, where it sits on the negative button.
     */
    private DialogInterface.OnClickListener resendButtonListener = null;
    private DialogInterface.OnClickListener positiveButtonListener = null;
    /**
     * Also wired to the neutral exit button in FORCELOGOUT and CONFIRM_EMAIL, so one handler
     * serves every exit or cancel action.
     */
    private DialogInterface.OnClickListener negativeButtonListener = null;
    /**
     * Applied to every dialog type, whatever its code.
     */
    private DialogInterface.OnKeyListener onKeyListener = null;

    /**
     * The type goes into the arguments Bundle under "dialogType", which is the key onCreateDialog
     * reads, so it survives recreation where the listeners do not.
     */
    public static AlertDialogFragment newInstance(int dialogType) {
        AlertDialogFragment instance = new AlertDialogFragment();

        Bundle args = new Bundle();
        args.putInt("dialogType", dialogType);

        instance.setArguments(args);

        return instance;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments is null for an instance built with the plain constructor, and this line
        // then throws NullPointerException; use newInstance.
        int dialogType = getArguments().getInt("dialogType");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        switch (dialogType) {
            // The only button is neutral and runs the negative listener, so closing the dialog is
            // the caller's sole hook.
            case FORCELOGOUT:
                builder.setTitle(R.string.dialogForceLogOutTitle);
                builder.setMessage(R.string.dialogForceLogOutDescription2);
                builder.setNeutralButton(R.string.dialogchackEmailExit, negativeButtonListener);
                break;

            // Three buttons: resend in the negative slot, check in the positive slot and exit as
            // neutral, with exit using the negative listener.
            case CONFIRM_EMAIL:
                builder.setTitle(R.string.dialogchackEmailTitle);
                builder.setMessage(R.string.dialogchackEmailDescriotion);
                builder.setNegativeButton(R.string.dialogResendNow, resendButtonListener);
                builder.setPositiveButton(R.string.dialogchackEmailCheckNow, positiveButtonListener);
                builder.setNeutralButton(R.string.dialogchackEmailExit, negativeButtonListener);
                break;
            // Here the exit action moves to the negative slot, since no resend button is offered.
            case CONFIRM_EMAIL_ERROR:
                builder.setTitle(R.string.dialogchackEmailErrorTitle);
                builder.setMessage(R.string.dialogchackEmaiErrorlDescriotion);
                builder.setPositiveButton(R.string.dialogchackEmailErrorCheckNow, positiveButtonListener);
                builder.setNegativeButton(R.string.dialogchackEmailExit, negativeButtonListener);
                break;
            // Single-button notices like this one use the generic positive label; with a null
            // listener the button just dismisses the dialog.
            case NOCONNECTION:
                builder.setTitle(R.string.dialogErrorTitle);
                builder.setMessage(R.string.dialogNoConnectionMessage);
                builder.setPositiveButton(R.string.dialogGenericPositive, positiveButtonListener);
                break;
            case FILECOMPATNOEDIT:
                builder.setTitle(R.string.dialogNoticeTitle);
                builder.setMessage(R.string.dialogFleCompatNoEdit);
                builder.setPositiveButton(R.string.dialogGenericPositive, positiveButtonListener);
                break;
            case FFMPEGNOTSUPPORTED:
                builder.setTitle(R.string.dialogNoticeTitle);
                builder.setMessage(R.string.dialogFfmpegNotSupported);
                builder.setPositiveButton(R.string.dialogGenericPositive, positiveButtonListener);
                break;
            case VIDEOEFECTSERROR:
                builder.setTitle(R.string.dialogNoticeTitle);
                builder.setMessage(R.string.dialogVideoEffectError);
                builder.setPositiveButton(R.string.dialogGenericPositive, positiveButtonListener);
                break;
            case NOFACEBOOKNATIVEAPP:
                builder.setTitle(R.string.dialogNoticeTitle);
                builder.setMessage(R.string.dialogNoFacebookNativeApp);
                builder.setPositiveButton(R.string.dialogGenericPositive, positiveButtonListener);
                break;
            case PURCHASEUNSUCCESS:
                builder.setTitle(R.string.dialogNoticeTitle);
                builder.setMessage(R.string.dialogPurchaseUnsuccess);
                builder.setPositiveButton(R.string.dialogGenericPositive, positiveButtonListener);
                break;
            case PASSWORDMODIFIED:
                builder.setTitle(R.string.dialogNoticeTitle);
                builder.setMessage(R.string.dialogPwdModifiedSuccess);
                builder.setPositiveButton(R.string.dialogGenericPositive, positiveButtonListener);
                break;
            case ANDROIDSIXNOPERMISSION:
                builder.setTitle(R.string.dialogNoticeTitle);
                builder.setMessage(R.string.dialogAndroidSixNoPermissionMessage);
                builder.setPositiveButton(R.string.dialogGenericPositive, positiveButtonListener);
                break;
            case PROFILENOTUPDATED:
                builder.setTitle(R.string.dialogNoticeTitle);
                builder.setMessage(R.string.dialogNotUpdatedProfileMessage);
                builder.setPositiveButton(R.string.dialogGenericPositive, positiveButtonListener);
                break;
            // Two-button confirmations send the positive and negative choices to their respective
            // listeners.
            case VIDEOEDITED:
                builder.setTitle(R.string.dialogEditedVideoTitle);
                builder.setMessage(R.string.dialogEditedVideoMessage);
                builder.setPositiveButton(R.string.dialogEditedVideoPositive, positiveButtonListener);
                builder.setNegativeButton(R.string.dialogEditedVideoNegative, negativeButtonListener);
                break;
            case DELETEVIDEO:
                builder.setTitle(R.string.dialogDeleteVideoTitle);
                builder.setMessage(R.string.dialogDeleteVideoMessage);
                builder.setPositiveButton(R.string.dialogDeleteVideoPositive, positiveButtonListener);
                builder.setNegativeButton(R.string.dialogDeleteVideoNegative, negativeButtonListener);
                break;
            case OPERATIONERROR:
                builder.setTitle(R.string.dialogErrorTitle);
                builder.setMessage(R.string.dialogErrorMessage);
                builder.setPositiveButton(R.string.dialogGenericPositive, positiveButtonListener);
                break;
            case REQUIREDLOGIN:
                builder.setTitle(R.string.dialogNoticeTitle);
                builder.setMessage(R.string.dialogRequiredLoginMessage);
                builder.setPositiveButton(R.string.dialogGenericPositive, positiveButtonListener);
                break;
            case COUPONNOTVALID:
                builder.setTitle(R.string.dialogNoticeTitle);
                builder.setMessage(R.string.dialogCouponNotValidMessage);
                builder.setPositiveButton(R.string.dialogGenericPositive, positiveButtonListener);
                break;
            case PROFILEUPDATED:
                builder.setTitle(R.string.dialogNoticeTitle);
                builder.setMessage(R.string.dialogUpdatedProfileMessage);
                builder.setPositiveButton(R.string.dialogGenericPositive, positiveButtonListener);
                break;
            case AVATARPROFILE:
                builder.setTitle(R.string.dialogAvatarTitle);
                builder.setMessage(R.string.dialogAvatarMessage);
                builder.setPositiveButton(R.string.dialogAvatarPositive, positiveButtonListener);
                builder.setNegativeButton(R.string.dialogAvatarNegative, negativeButtonListener);
                break;
            case CONGRATULATION:
                builder.setTitle(R.string.dialogCongratulationTitle);
                builder.setMessage(R.string.dialogCongratulationMessage);
                builder.setPositiveButton(R.string.dialogCongratulationPositive, positiveButtonListener);
                break;
            case LOGOUT:
                builder.setTitle(R.string.dialogLogoutTitle);
                builder.setMessage(R.string.dialogLogoutMessage);
                builder.setPositiveButton(R.string.dialogLogoutPositive, positiveButtonListener);
                builder.setNegativeButton(R.string.dialogLogoutNegative, negativeButtonListener);
                break;
        }

        // A null listener leaves key presses such as back to the default dialog handling.
        builder.setOnKeyListener(onKeyListener);

        // Only built here; the DialogFragment itself shows and dismisses it.
        return builder.create();
    }

    /**
     * The builder reads these fields when the dialog is created, so setting them after it is shown
     * does not change the buttons already built.
     */
    public void setResendButtonListener(DialogInterface.OnClickListener listener) {
        this.resendButtonListener = listener;
    }

    public void setPositiveButtonListener(DialogInterface.OnClickListener listener) {
        this.positiveButtonListener = listener;
    }

    public void setNegativeButtonListener(DialogInterface.OnClickListener listener) {
        this.negativeButtonListener = listener;
    }

    public void setKeyListener(DialogInterface.OnKeyListener listener) {
        this.onKeyListener = listener;
    }
}
