/*
 * Lets a signed-in user view and edit their profile: email, username, coupon, avatar and interface
 * colour. onCreate reads the stored user JSON and token from the "cantatu_shared_preferences"
 * store, applies the saved theme and fetches the profile; only a reply with a null status reaches
 * generateViewWithInfo, which fills the fields and wires every button. A colour swatch posts the
 * new colour and, on success, rewrites the stored user and recreates the activity so the theme
 * changes. An avatar pick passes a permission check, then a camera or gallery activity; the bitmap
 * is scaled, encoded and uploaded on a worker thread, and a successful upload calls
 * callSaveProfile. The waiting overlay is shown before each network call and hidden on its failure
 * paths.
 */
package com.sybenia.cantatu;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.sybenia.cantatu.fragments.AlertDialogFragment;
import com.sybenia.cantatu.rest.RestClient;
import com.sybenia.cantatu.rest.interfaces.CantatuApi;
import com.sybenia.cantatu.rest.models.ApiCoupon;
import com.sybenia.cantatu.rest.models.ApiSuccess;
import com.sybenia.cantatu.rest.models.ApiUploadImage;
import com.sybenia.cantatu.rest.models.ApiUser;
import com.sybenia.cantatu.rest.models.ApiUserProfile;
import com.sybenia.cantatu.utils.JsonConverter;
import com.sybenia.cantatu.utils.MyLog;
import com.sybenia.cantatu.utils.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfileActivity extends AppCompatActivity {

    /**
     * Request codes passed to startActivityForResult; onActivityResult matches them to decide how
     * to read the returned image.
     */
    private static final int PICK_IMAGE_GALLERY = 1;
    private static final int PICK_IMAGE_CAMERA = 2;
    private static final String TAG = EditProfileActivity.class.getSimpleName();
    private TextView mailtxt ;
    private EditText usernametxt;
    private EditText coupontxt;
    /**
     * Profile from the server; null until getUserProfile answers. Every method that reads it is
     * reached through listeners wired in generateViewWithInfo, which runs only once it is set.
     */
    private ApiUserProfile user = null;
    private CantatuApi api = RestClient.getApi();
    private String imgUploaded = null;
    /**
     * Local colour code (a Utility.COLOR_INTERFACE_* value), red until the profile arrives;
     * overwritten from the server's uicolor and by each swatch tap, converted to a server code
     * before posting and written to the stored user on success.
     */
    private int colorChoice = Utility.COLOR_INTERFACE_RED;
    /**
     * User stored in preferences; its color picks the theme in onCreate and the highlighted swatch
     * in generateViewWithInfo.
     */
    private ApiUser userColor = null;
    private String token = null;
    /**
     * Waiting overlay; every use checks it for null before changing its visibility.
     */
    private View overlayWaiting = null;
    private View viewblue, viewpink, viewyellow, viewgreen, viewred;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences("cantatu_shared_preferences", Context.MODE_PRIVATE);
        String userJson = sp.getString("userinfo", null);
        String token = sp.getString("token", null);
        // The stored JSON is deserialized only when present, so without a stored user the default
        // theme stays.
        if (userJson != null) userColor = JsonConverter.deserialize(userJson, ApiUser.class);
        if(userColor != null){
            MyLog.d(TAG, "Colore app: " + userColor.color);
            // setTheme runs before setContentView so the inflated views take the chosen theme's
            // colours.
            setTheme(Utility.getThemeColor(userColor.color));
        }
        setContentView(R.layout.activity_edit_profile);
        // A boolean resource decides whether the screen is locked to portrait on this device.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView textViewToolbarTitle = (TextView)findViewById(R.id.toolbar_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (textViewToolbarTitle != null) textViewToolbarTitle.setText(R.string.edit_hidden_text);
        // With no stored token the activity asks to finish.
        if(token == null) this.finish();
        overlayWaiting = findViewById(R.id.overlayWaiting);
        // The overlay stays visible until the profile reply; generateViewWithInfo hides it.
        if ( overlayWaiting != null ) overlayWaiting.setVisibility( View.VISIBLE );
        Call<ApiUserProfile> userProfileCall = RestClient.getApi().getUserProfile("Bearer  " + token);
        userProfileCall.enqueue(new Callback<ApiUserProfile>() {
            @Override
            public void onResponse(Call<ApiUserProfile> call, Response<ApiUserProfile> response) {
                user = response.body();
                // A non-null status marks an error reply; it closes the screen just as a transport
                // failure does in onFailure.
                if (user != null && user.status == null) {
                    // The server colour is mapped to a local code so changeAppTheme can compare it
                    // with a swatch choice.
                    colorChoice = Utility.getColorCodeFromServerCode(user.uicolor);
                    generateViewWithInfo();
                } else {
                    MyLog.d(TAG, "Status erore da api getUserProfile");
                    finish();
                }
            }
            @Override
            public void onFailure(Call<ApiUserProfile> call, Throwable t) {
                MyLog.e(TAG, "Errore nella callback userProfileCall", t);
                finish();
            }
        });
    }

    /**
     * Runs once after the profile arrives: hides the overlay, fills the fields and attaches every
     * listener, so nothing on screen can trigger an edit before user is set.
     */
    private void generateViewWithInfo(){
        if (overlayWaiting != null) overlayWaiting.setVisibility( View.GONE );
        CircleImageView imagetxt = (CircleImageView)findViewById(R.id.actEditProfileAvatarImage);
        ImageView imagetxt1 = (ImageView)findViewById(R.id.actEditProfileAvatarImageBtn);
        // Picasso loads the avatar only when the profile has an image URL; otherwise the layout's
        // default image stays.
        if (user.img != null) Picasso.with(this).load(user.img).noFade().into(imagetxt);
        imagetxt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogFragment avatarDialog = AlertDialogFragment.newInstance(AlertDialogFragment.AVATARPROFILE);
                // The dialog's positive button picks from the gallery and its negative button
                // takes a photo.
                avatarDialog.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getImageFromGallery();
                    }
                });
                avatarDialog.setNegativeButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getImageFromCamera();
                    }
                });
                avatarDialog.show(getSupportFragmentManager(), "avatar_dialog");
            }
        });
        mailtxt  = (TextView) findViewById(R.id.actEditProfileTextEmail);
        usernametxt = (EditText) findViewById(R.id.actEditProfileUsernameText);
        coupontxt = (EditText) findViewById(R.id.actEditProfileCouponText);

        if( mailtxt != null ) mailtxt.setText(user.mail);
        if( usernametxt != null ) usernametxt.setText(user.username);
        // Fields start from the profile; callSaveProfile later compares the coupon text with
        // user.coupon to detect a change.
        if( coupontxt != null ) coupontxt.setText(user.coupon);
        Button buttonsave = (Button)findViewById(R.id.actEditProfileBtnSave);
        buttonsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSaveProfile();
            }
        });

        Button pwdbutton = (Button)findViewById(R.id.actEditProfileBtnPassword);
        pwdbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditProfileActivity.this, ChangePasswordActivity.class);
                // The profile's own token, not the stored one, is handed to the password screen.
                intent.putExtra("token", user.token);
                startActivity(intent);
            }
        });
        SharedPreferences sp = getSharedPreferences("cantatu_shared_preferences", Context.MODE_PRIVATE);
        // Accounts flagged as Facebook users get no password button.
        if (sp.contains("isfacebookuser") && sp.getBoolean("isfacebookuser", false)) {
            pwdbutton.setVisibility(View.GONE);
        }

        // Each of the five swatches sets its colour code and calls changeAppTheme, which posts
        // only when that code differs from the server's colour.
        viewred = findViewById(R.id.btnInterfaceColorRed);
        viewgreen = findViewById(R.id.btnInterfaceColorGreen);
        viewyellow = findViewById(R.id.btnInterfaceColorYellow);
        viewpink = findViewById(R.id.btnInterfaceColorPink);
        viewblue = findViewById(R.id.btnInterfaceColorBlue);
        if (viewred != null){
            viewred.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    colorChoice = Utility.COLOR_INTERFACE_RED;
                    changeAppTheme();
                }
            });
        }
        if (viewgreen != null){
            viewgreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    colorChoice = Utility.COLOR_INTERFACE_GREEN;
                    changeAppTheme();
                }
            });
        }
        if (viewyellow != null){
            viewyellow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    colorChoice = Utility.COLOR_INTERFACE_YELLOW;
                    changeAppTheme();
                }
            });
        }
        if (viewpink != null){
            viewpink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    colorChoice = Utility.COLOR_INTERFACE_PINK;
                    changeAppTheme();
                }
            });
        }
        if (viewblue != null){
            viewblue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    colorChoice = Utility.COLOR_INTERFACE_BLUE;
                    changeAppTheme();
                }
            });
        }
        // Highlights the swatch of the colour stored in preferences, the same colour that set the
        // theme in onCreate.
        showSelectedColor(userColor.color);
    }

    /**
     * Swaps the background of the one swatch whose code matches to its selected drawable; others
     * keep their layout backgrounds and an unmatched code highlights none. Example:
     * COLOR_INTERFACE_GREEN changes only viewgreen.
     */
    private void showSelectedColor(int colorSelected){
        if (viewred != null && colorSelected == Utility.COLOR_INTERFACE_RED) viewred.setBackground(ContextCompat.getDrawable(this, R.drawable.edit_color_red_selected));
        if (viewgreen != null && colorSelected == Utility.COLOR_INTERFACE_GREEN) viewgreen.setBackground(ContextCompat.getDrawable(this, R.drawable.edit_color_green_selected));
        if (viewyellow != null && colorSelected == Utility.COLOR_INTERFACE_YELLOW) viewyellow.setBackground(ContextCompat.getDrawable(this, R.drawable.edit_color_yellow_selected));
        if (viewpink != null && colorSelected == Utility.COLOR_INTERFACE_PINK) viewpink.setBackground(ContextCompat.getDrawable(this, R.drawable.edit_color_pink_selected));
        if (viewblue != null && colorSelected == Utility.COLOR_INTERFACE_BLUE) viewblue.setBackground(ContextCompat.getDrawable(this, R.drawable.edit_color_blue_selected));
    }

    private void callSaveProfile(){
        SharedPreferences sp = getSharedPreferences("cantatu_shared_preferences", Context.MODE_PRIVATE);
        // The token is read again from preferences for the Authorization header.
        String token = sp.getString("token", null);

        // A coupon is posted only when the text is non-empty and differs from the profile's
        // coupon; empty or unchanged text sends nothing.
        if( coupontxt != null && !coupontxt.getText().toString().isEmpty()){
            if(!coupontxt.getText().toString().equals(user.coupon) ) {
                Call<ApiCoupon> sendcouponCall = api.postNewCoupon(coupontxt.getText().toString(), "Bearer " + token);
                sendcouponCall.enqueue(new Callback<ApiCoupon>() {
                    @Override
                    public void onResponse(Call<ApiCoupon> call, Response<ApiCoupon> response) {
                        ApiCoupon apiCoupon = response.body();
                        // A null body or a status without "success" shows the not-valid dialog and
                        // leaves user.coupon unchanged, so the same code is posted again on the
                        // next save.
                        if (apiCoupon == null || !(apiCoupon.status.contains("success"))) {
                            MyLog.d(TAG, "Errore in postNewCoupon");
                            AlertDialogFragment.newInstance(AlertDialogFragment.COUPONNOTVALID).show(getSupportFragmentManager(), "notvalidcoupon_dialog");
                        } else {
                            // Recording the accepted code locally stops a later save from posting
                            // it a second time.
                            user.coupon = coupontxt.getText().toString();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiCoupon> call, Throwable t) {
                        MyLog.e(TAG, "apiCouponCall errore nella chiamata", t);
                        // A transport failure shows the no-connection dialog; the coupon field
                        // keeps the typed text.
                        AlertDialogFragment.newInstance(AlertDialogFragment.NOCONNECTION).show(getSupportFragmentManager(), "alert_no_connection_dialog");
                    }
                });
            }
        }
    }

    private void changeAppTheme(){
        // Compares the server colour, mapped to a local code, with the choice. Example: the
        // profile's uicolor maps to red and the user taps red, so nothing is posted and only a log
        // line is written.
        if (Utility.getColorCodeFromServerCode(user.uicolor) != colorChoice){
            if ( overlayWaiting != null ) overlayWaiting.setVisibility( View.VISIBLE );
            CantatuApi api = RestClient.getApi();
            SharedPreferences sp = getSharedPreferences("cantatu_shared_preferences", Context.MODE_PRIVATE);
            String userJson = sp.getString("userinfo", null);
            String token = sp.getString("token", null);
            Call<ApiSuccess> retrofitCall;
            // The local code is converted back to the server's code for the request.
            retrofitCall = api.postProfileColor(Utility.getServerCodeFromColorCode(colorChoice), "Bearer " + token);
            retrofitCall.enqueue(new Callback<ApiSuccess>() {
                @Override
                public void onResponse(Call<ApiSuccess> call, Response<ApiSuccess> response) {
                    // Any missing response or body, or a status without "success", hides the
                    // overlay and keeps the current theme.
                    if (response == null || response.body() == null || !(response.body().status.contains("success"))){
                        MyLog.d(TAG, "Non è stato impostato il nuovo colore dell'interfaccia");
                        if ( overlayWaiting != null ) overlayWaiting.setVisibility( View.GONE );
                    } else {
                        // On success the stored user gets the new colour and the activity is
                        // recreated; onCreate then reapplies the theme from storage and fetches
                        // the profile again.
                        setNewSharedPreferences(false);
                    }
                }

                @Override
                public void onFailure(Call<ApiSuccess> call, Throwable t) {
                    MyLog.e(TAG, "Fallita chiamata post su colore interfaccia", t);
                    if ( overlayWaiting != null ) overlayWaiting.setVisibility( View.GONE );
                    AlertDialogFragment.newInstance(AlertDialogFragment.NOCONNECTION).show(getSupportFragmentManager(), "alert_no_connection_dialog");
                }
            });
        } else {
            MyLog.d(TAG, "colore gia' selezionato. non serve ricreare la pagina");
        }
    }

    /**
     * Without the read-storage permission the system prompt is shown and
     * onRequestPermissionsResult opens the gallery once it is granted; with it the gallery opens
     * at once.
     */
    private void getImageFromGallery() {
        if (ContextCompat.checkSelfPermission(EditProfileActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(EditProfileActivity.this, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE}, Utility.PERMISSION_READ_EXT_STORAGE);
        }
        else {
            callGalleryIntent();
        }
    }

    /**
     * Same flow as the gallery path, for the camera permission and callCameraIntent.
     */
    private void getImageFromCamera(){
        if (ContextCompat.checkSelfPermission(EditProfileActivity.this, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(EditProfileActivity.this, new String[]{
                Manifest.permission.CAMERA}, Utility.PERMISSION_CAMERA);
        }
        else {
            callCameraIntent();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        // Each request asks for one permission, so only the first result is checked; a denial or
        // an empty array (a cancelled prompt) does nothing.
        if (requestCode == Utility.PERMISSION_CAMERA){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callCameraIntent();
            }
        }
        if (requestCode == Utility.PERMISSION_READ_EXT_STORAGE){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callGalleryIntent();
            }
        }
    }

    private void callCameraIntent() {
        // No output URI is supplied, so the camera app returns a small bitmap in the "data" extra,
        // which onActivityResult reads.
        Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, PICK_IMAGE_CAMERA);
    }

    private void callGalleryIntent() {
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        Intent takePhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        takePhotoIntent.setType("image/*");
        // The chooser offers a GET_CONTENT picker plus a media store ACTION_PICK as an extra
        // option, both limited to image types.
        Intent chooserIntent = Intent.createChooser(pickIntent, "Select Image");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,new Intent[] { takePhotoIntent });
        startActivityForResult(chooserIntent, PICK_IMAGE_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A gallery result carries a content Uri that Utility turns into a bitmap; a null bitmap
        // skips the upload.
        if (resultCode == RESULT_OK && data != null && requestCode == PICK_IMAGE_GALLERY) {
            Bitmap bitmap = Utility.getBitmapFromUri(this, data.getData());
            if(bitmap != null) uploadImageWithApi(bitmap);
        } else if (resultCode == RESULT_OK && data != null && requestCode == PICK_IMAGE_CAMERA) {
            // A camera result carries the bitmap itself in the "data" extra.
            Bundle extras = data.getExtras();
            Bitmap imageBitmap = (Bitmap) extras.get("data");
            uploadImageWithApi(imageBitmap);
        }
        // Runs after every result, including cancelled ones and unknown request codes.
        imgUploaded = null;
    }

    /**
     * Rebuilds the preferences store: the token, user JSON and Facebook flag are read first
     * because editor.clear() wipes every key; only those three are written back, so any other key
     * in the store is lost.
     */
    private void setNewSharedPreferences(boolean message){
        try {
            MyLog.d(TAG, "ora aggiorno le shared preference");
            SharedPreferences sp = getSharedPreferences("cantatu_shared_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            String token = sp.getString("token", null);
            String userJson = sp.getString("userinfo", null);
            Boolean isFacebookUser = sp.getBoolean("isfacebookuser", false);
            MyLog.d(TAG, "userjson dalle preferenze: " + userJson);
            // With no stored user nothing is cleared or written, and neither the dialog nor the
            // recreate happens.
            if (userJson != null){
                ApiUser user = JsonConverter.deserialize(userJson, ApiUser.class);
                editor.clear().apply();
                user.mail = this.user.mail;
                // The profile's username goes into the stored user's name field.
                user.name = this.user.username;
                MyLog.d(TAG, "immagine salvata su shared" + this.user.img);
                user.color = colorChoice;
                editor.putString("userinfo", JsonConverter.serialize(user));
                editor.putString("token", token);
                editor.putBoolean("isfacebookuser", isFacebookUser);
                editor.apply();
                // With message set, a confirmation dialog is shown whose OK button goes back;
                // otherwise the activity is recreated so the new colour takes effect.
                if (message) {
                    AlertDialogFragment fragment = AlertDialogFragment.newInstance(AlertDialogFragment.PROFILEUPDATED);
                    fragment.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    });
                    fragment.show(getSupportFragmentManager(),"updatedprofile_dialog");
                } else {
                    recreate();
                }
            }
        } catch (Exception e) {
            MyLog.e(TAG, "Errore durante il save delle preferenze", e);
        }
    }

    /**
     * The overlay is shown on the calling thread; scaling and PNG encoding run on a new thread to
     * keep that work off the main thread.
     */
    private void uploadImageWithApi(final Bitmap bitmap){
        if ( overlayWaiting != null ) overlayWaiting.setVisibility( View.VISIBLE );
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Target width is 600 and the height follows the source aspect; see
                    // resizeBitmap.
                    Bitmap resized = resizeBitmap(bitmap, 600, 600);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument has no effect on the output.
                    resized.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    MyLog.d(TAG, "Inizio upload foto");
                    RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), byteArray);
                    // The image goes in the "user_img" form field, with the profile token sent as
                    // the part's filename.
                    MultipartBody.Part body = MultipartBody.Part.createFormData("user_img", user.token, requestFile);
                    Call<ApiUploadImage> retrofitApiUploadImage = RestClient.getApiUpload().uploadProfileImage(body);
                    // Retrofit on Android delivers these callbacks on the main thread, so they can
                    // change views even though the call is enqueued from the worker thread.
                    retrofitApiUploadImage.enqueue(new Callback<ApiUploadImage>() {
                        @Override
                        public void onResponse(Call<ApiUploadImage> call, Response<ApiUploadImage> response) {
                            if (response != null) {
                                MyLog.d(TAG, "response da api upload img: " + response.body());
                                ApiUploadImage result = response.body();
                                // Only a status containing "success" records the returned image
                                // name. On any other result the overlay is hidden all the same.
                                if (result != null && result.status.contains("success")) {
                                    imgUploaded = result.img;
                                    if (overlayWaiting != null) overlayWaiting.setVisibility(View.GONE);
                                    // A successful upload stores the returned image name in
                                    // imgUploaded and then runs the coupon save.
                                    callSaveProfile();
                                } else if (overlayWaiting != null) {
                                    overlayWaiting.setVisibility(View.GONE);
                                }
                            } else  {
                                MyLog.d(TAG, "Risposta da server a null");
                                if (overlayWaiting != null) overlayWaiting.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiUploadImage> call, Throwable t) {
                            MyLog.e(TAG, "Upload dell'immagine fallito", t);
                            if ( overlayWaiting != null ) overlayWaiting.setVisibility(View.GONE);
                            // A transport failure hides the overlay and shows the no-connection
                            // dialog.
                            AlertDialogFragment.newInstance(AlertDialogFragment.NOCONNECTION).show(getSupportFragmentManager(), "alert_no_connection_dialog");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // The catch runs on the worker thread, so the overlay and dialog are handed to
                    // the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (overlayWaiting != null) overlayWaiting.setVisibility(View.GONE);
                            AlertDialogFragment.newInstance(AlertDialogFragment.OPERATIONERROR).show(getSupportFragmentManager(), "alert_error_dialog");
                        }
                    });
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * With a positive target, a square target makes the else branch keep the width and derive the
     * height from the source aspect: a 1200x800 source has ratio 1.5, so the result is 600x400. A
     * zero or negative target returns the bitmap unchanged.
     */
    private Bitmap resizeBitmap(Bitmap bitmap, int width, int height){
        if (height > 0 && width > 0) {
            float ratio = (float)bitmap.getWidth() / bitmap.getHeight();
            if ((float)width / height > 1) {
                width = (int)(height * ratio);
            } else {
                height = (int)(width / ratio);
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as the back button.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
