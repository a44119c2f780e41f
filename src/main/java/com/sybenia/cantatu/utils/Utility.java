/*
 * Collects stateless helpers used across the app: input checks, setup for lists and popups, file
 * naming and paths for recorded videos, lookup tables between colour, theme and effect codes, and
 * building bitmaps and styled text. The int constants are keys that link the tables. A
 * COLOR_INTERFACE value from getColorCodeFromServerCode feeds getInterfaceColor, getThemeColor and
 * getServerCodeFromColorCode. A VIDEO_EFFECT value selects a preview filter in getBitmapFiltered,
 * a label in getEffectResourceString and an ffmpeg argument string in getVideoEffects.
 * getRegistrationModelFromFile parses the song_artist_timestamp.mp4 names that getNameForVideo
 * builds. No method keeps state between calls, but getBitmapFiltered changes the filter on the
 * GPUImage it is given.
 */
package com.sybenia.cantatu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sybenia.cantatu.R;
import com.sybenia.cantatu.adapters.StatusMenuAdapter;
import com.sybenia.cantatu.models.MCantatuProduct;
import com.sybenia.cantatu.models.MCantatuRegistration;
import com.sybenia.cantatu.models.MCantatuVideoEffect;
import com.sybenia.cantatu.models.StatusMenuModel;

import java.io.File;
import java.io.FileDescriptor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;

/**
 * Classe di utility per l'applicazione Cantatu
 */
public class Utility {

    /**
     * Log tag passed to MyLog by every logging call in this class.
     */
    private static final String TAG = "Utility";
    public static final String SHAREDPREFERENCE = "cantatu_shared_preferences";

    /**
     * The value 1001 does not collide with the permission request codes (20, 30, 40), so one
     * result handler can tell them apart.
     */
    public static final int SONG_BUYED_REQUEST_CODE = 1001;

    /**
     * Interface colour keys 101 to 105. getColorCodeFromServerCode produces them, and
     * getInterfaceColor, getThemeColor and getServerCodeFromColorCode consume them, each falling
     * back to the red entry for any other value.
     */
    public static final int COLOR_INTERFACE_RED = 101;
    public static final int COLOR_INTERFACE_GREEN = 102;
    public static final int COLOR_INTERFACE_YELLOW = 103;
    public static final int COLOR_INTERFACE_PINK = 104;
    public static final int COLOR_INTERFACE_BLUE = 105;

    /**
     * Effect keys 2001 to 2008, shared by getVideoEffects, getBitmapFiltered and
     * getEffectResourceString; they must stay distinct because each one is a case label in those
     * switches.
     */
    public static final int VIDEO_EFFECT_NOEFFECT = 2001;
    public static final int VIDEO_EFFECT_SEPPIA = 2002;
    public static final int VIDEO_EFFECT_COLORINVERT = 2003;
    public static final int VIDEO_EFFECT_GREYSCALE = 2004;
    public static final int VIDEO_EFFECT_CONTRAST = 2005;
    public static final int VIDEO_EFFECT_BALANCE = 2006;
    public static final int VIDEO_EFFECT_MONOCROME = 2007;
    public static final int VIDEO_EFFECT_GAMMA = 2008;



    /**
     * The permission request codes are multiples of this base: 20 for write, 30 for read and 40
     * for camera, so changing the base shifts all three.
     */
    public static final int PERMISSIONS = 10;
    public static final int PERMISSION_WRITE_EXT_STORAGE = PERMISSIONS * 2;
    public static final int PERMISSION_READ_EXT_STORAGE = PERMISSIONS * 3;
    public static final int PERMISSION_CAMERA = PERMISSIONS * 4;

    /**
     * Metodo per verificare se una mail è valida
     *
     * @return true se valida
     */
    public static boolean isValidEmail(CharSequence target) {
        // TextUtils.isEmpty covers both null and the empty string, so the pattern only runs on
        // non-empty input; matches() needs the whole text to fit, so surrounding spaces make it
        // fail.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * modifica il colore dell'immagine dell'edittext per essere gestito nei diversi stati
     *
     * @param editText editText
     */
    public static void tintDrawable(@NonNull EditText editText) {
        // Any exception is logged and swallowed, so if tinting fails before the final set, the
        // view keeps its previous drawables.
        try {
            ColorStateList colorStateList = ContextCompat.getColorStateList(editText.getContext(), R.color.edittext_color_selector);
            Drawable[] compoundDrawables = editText.getCompoundDrawables();
            // Only the left drawable, index 0 of getCompoundDrawables, is wrapped and tinted with
            // the state list.
            Drawable wrappedDrawable = DrawableCompat.wrap(compoundDrawables[0]);
            DrawableCompat.setTintList(wrappedDrawable, colorStateList);
            // setCompoundDrawables keeps the bounds already on the drawable and passes null for
            // top, right and bottom, so any drawables in those positions are removed.
            editText.setCompoundDrawables(wrappedDrawable, null, null, null);
        } catch (Exception e) {
            MyLog.e(TAG, "Error while changing the edittext drawable tint", e);
        }
    }

    /**
     * Imposta il text ad una TextView passando l'id della stringa
     *
     * @param textView textView da modificare
     * @param stringId id della stringa
     */
    public static void changeTextViewText(TextView textView, int stringId) {
        // A null view is ignored; stringId must be a string resource id, because setText(int)
        // looks it up.
        if (textView != null) {
            textView.setText(stringId);
        }
    }

    /**
     * Metodo per impostare correttamente la recyclerview dei prodotti a disposizione da acqusitare
     *
     * @param ctx               contesto
     * @param rvProductsBuyable la recyclerview dei prodotti
     * @return la recyclerview impostata, null se si è verificato un errore
     */
    public static RecyclerView getProductsRecyclerView(Context ctx, RecyclerView rvProductsBuyable) {
        // Configures the passed view in place and returns the same object, or null if any step
        // throws, so callers need to check the result.
        try {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false);
            rvProductsBuyable.setLayoutManager(linearLayoutManager);
            // Each call adds another decoration, so running this twice on the same view stacks the
            // spacing.
            rvProductsBuyable.addItemDecoration(new RightSpaceItemDecoration(20));
        } catch (Exception e) {
            rvProductsBuyable = null;
            MyLog.e(TAG, "Fatal error in getProductsRecyclerView", e);
        }
        return rvProductsBuyable;
    }

    /**
     * Metodo per impostare correttamente la recyclerview delle canzoni
     *
     * @param ctx                contesto
     * @param rvSongsListBuyable la recyclerview delle canzoni
     * @return la recyclerview impostata, null se si è verificato un errore
     */
    public static RecyclerView getSongsRecyclerView(Context ctx, RecyclerView rvSongsListBuyable) {
        // Same setup as getProductsRecyclerView: horizontal and not reversed, a decoration added
        // on every call, and null returned on failure.
        try {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false);
            rvSongsListBuyable.setLayoutManager(linearLayoutManager);
            rvSongsListBuyable.addItemDecoration(new RightSpaceItemDecoration(20));
        } catch (Exception e) {
            rvSongsListBuyable = null;
            MyLog.e(TAG, "Fatal error in getSongsRecyclerView", e);
        }
        return rvSongsListBuyable;
    }

    /**
     * Metodo per impostare correttamente la recyclerview delle canzoni in modalità verticale
     *
     * @param ctx       contesto
     * @param rvSongsV2 la recyclerview delle canzoni
     * @return la recyclerview impostata, null se si è verificato un errore
     */
    public static RecyclerView getSongsVerticalRecyclerView(Context ctx, RecyclerView rvSongsV2) {
        // Vertical variant: returns the view configured, or null if setup threw.
        try {
            // Bottom spacing 25 between items.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false);
            rvSongsV2.setLayoutManager(linearLayoutManager);
            // As with the horizontal lists, repeated calls on one view add one decoration each.
            rvSongsV2.addItemDecoration(new BottomSpaceItemDecoration(25));
        } catch (Exception e) {
            rvSongsV2 = null;
            MyLog.e(TAG, "Fatal error in getSongsVerticalRecyclerView", e);
        }
        return rvSongsV2;
    }

    /**
     * Metodo per creare la lista dei prodotti Cantatu
     *
     * @return una lista popolata con i prodotti
     */
    public static ArrayList<MCantatuProduct> listCantatuProducts() {

        // Returns a new list of eight products in a fixed display order; each entry holds a title
        // string resource, an int and a drawable.
        ArrayList<MCantatuProduct> cantatuProducts = new ArrayList<>();

        String language = Locale.getDefault().getLanguage();

        // Arrays.asList gives a fixed-size view, so copying it into the ArrayList lets callers add
        // or remove items.
        cantatuProducts.addAll(Arrays.asList(
                new MCantatuProduct(R.string.html_cantatu_frozen_title, 1, R.drawable.frozen),
                new MCantatuProduct(R.string.html_cantatu_light_title, 3, R.drawable.light_sound),
                new MCantatuProduct(R.string.html_cantatu_miracletunes_title, 8, R.drawable.miracletunes),
                new MCantatuProduct(R.string.html_cantatu_frozen_title, 1, R.drawable.frozen),
                new MCantatuProduct(R.string.html_cantatu_soyluna_title, 4, R.drawable.soyluna),
                new MCantatuProduct(R.string.html_cantatu_soylunacd_title, 5, R.drawable.soyluna_cd),
                new MCantatuProduct(R.string.html_cantatu_alexco_title, 2, R.drawable.alexco),
                new MCantatuProduct(R.string.html_cantatu_light_mic_title, 7, R.drawable.light_sound_mic)));

        return cantatuProducts;
    }

    /**
     * Metodo per ottenere il path assoluto degli output file delle registrazioni fatte dall'applicazione
     *
     * @return path assoluto degli output file
     */
    public static String getPathForVideo() {
        // Builds DCIM/cantatu/ under public external storage with a trailing separator, so a file
        // name can be appended directly, as getPathForVideoCompatFileName and
        // VideoProcessing.executeCmd do; the folder is not created here.
        return (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "cantatu" + File.separator);
    }

    public static String getPathForVideoCompatibility() {
        // Other location: a cantatu folder at the root of external storage, also ending in a
        // separator.
        return (Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "cantatu" + File.separator);
    }

    public static String getPathForVideoCompatFileName(String mOutputFilename) {
        // contains is used, not endsWith, so '.mov' anywhere in the name selects the root folder:
        // 'clip.mov' resolves under the storage root and 'song_artist_1.mp4' under DCIM.
        if (mOutputFilename.contains(".mov")) {
            return getPathForVideoCompatibility() + mOutputFilename;
        } else {
            return getPathForVideo() + mOutputFilename;
        }
    }

    public static String getFileExtension(String filename) {
        // Returns the text after the last dot, so 'a.b.mp4' gives 'mp4'; with no dot, lastIndexOf
        // returns -1, the start becomes 0 and the whole name comes back.
        return filename.substring(filename.lastIndexOf(".") + 1, filename.length());
    }

    /**
     * Metodo per ottenere il nome con cui salvare le video registrazioni
     *
     * @param songName   nome della canzone
     * @param artistName nome dell'artista
     * @return il nome composto dal titolo della canzone e dall'artista
     */
    public static String getNameForVideo(String songName, String artistName) {
        // Produces song_artist_millis.mp4 with spaces turned into dashes: 'My Song' by 'The Band'
        // at 1500000000000 becomes 'My-Song_The-Band_1500000000000.mp4'. The time part gives two
        // recordings of one song different names unless they share a millisecond.
        // getRegistrationModelFromFile splits on '_', so the round trip works only when neither
        // name contains an underscore. A null name throws to the caller.
        return String.format("%s_%s_%s%s", songName.replace(" ", "-"), artistName.replace(" ", "-"), String.valueOf(System.currentTimeMillis()), ".mp4");
    }

    public static String getDate(long date) {
        // Zero and negative timestamps give an empty string rather than the epoch; other values
        // are formatted as dd/MM/yyyy HH:mm in the default locale and time zone.
        if (date > 0) {
            try {
                // A new formatter on each call avoids sharing a SimpleDateFormat, which is not
                // thread-safe, across threads.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                return sdf.format(new Date(date));
            } catch (Exception e) {
                MyLog.e(TAG, "Eccezione durante il recupero della data dal timestamp", e);
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Metodo per generare il model MCantatuRegistration da un file video salvato in locale
     *
     * @param fileName nome del file video salvato in locale
     * @return model composto
     */
    public static MCantatuRegistration getRegistrationModelFromFile(String fileName) {
        try {
            // Reverses getNameForVideo: 'My-Song_The-Band_1500000000000.mp4' gives song 'My Song',
            // artist 'The Band' and time 1500000000000. Every dash becomes a space, including
            // dashes that were in the original names. A name with no dot, fewer than three parts
            // or a non-numeric third part throws, and the catch returns null.
            String videoNameNoExt = fileName.substring(0, fileName.lastIndexOf("."));
            String[] parts = videoNameNoExt.split("_");
            return new MCantatuRegistration(fileName,
                    parts[0].replace("-", " "),
                    parts[1].replace("-", " "),
                    Long.valueOf(parts[2]));
        } catch (Exception e) {
            MyLog.e(TAG, "errore durante estrapolazione nomi registrazione da file", e);
            return null;
        }
    }

    public static MCantatuRegistration getRegistrationModelFromFileCompatibility(String fileName) {
        try {
            // For names not built by getNameForVideo: the base name with dashes turned into spaces
            // becomes the song, the artist is '-' and the time is 0, so 'my-clip.mov' gives 'my
            // clip'. A name without a dot makes substring throw, and null is returned.
            String videoNameNoExt = fileName.substring(0, fileName.lastIndexOf(".")).replace("-", " ");
            return new MCantatuRegistration(fileName, videoNameNoExt, "-", 0);
        } catch (Exception e) {
            MyLog.e(TAG, "errore durante estrapolazione nomi registrazione da file", e);
            return null;
        }
    }

    /**
     * Metodo per ottenere la lista model per le voci del menu di stato
     *
     * @return lista delle voci del menu
     */
    public static ArrayList<StatusMenuModel> getStatusModelList() {
        // Builds a new list on each call, with four entries added in the order play, edit, share,
        // delete; each pairs an icon drawable with a label string resource.
        ArrayList<StatusMenuModel> statusMenuModels = new ArrayList<>();

        statusMenuModels.add(StatusMenuModel.createStatusItem(R.drawable.user_video_menu_play, R.string.statusMenuShow));
        statusMenuModels.add(StatusMenuModel.createStatusItem(R.drawable.user_video_menu_edit, R.string.statusMenuModify));
        statusMenuModels.add(StatusMenuModel.createStatusItem(R.drawable.user_video_menu_share, R.string.statusMenuShare));
        statusMenuModels.add(StatusMenuModel.createStatusItem(R.drawable.user_video_menu_delete, R.string.statusMenuDelete));

        return statusMenuModels;
    }

    public static ListPopupWindow loadStatusMenu(Activity activity, View anchorView, StatusMenuAdapter statusMenuAdapter) {
        // Returns the popup configured but not shown; the caller still has to call show().
        ListPopupWindow popupWindow = new ListPopupWindow(activity);
        popupWindow.setAnchorView(anchorView);
        popupWindow.setAdapter(statusMenuAdapter);
        // ListPopupWindow takes the width in pixels, so 550 does not scale with screen density.
        popupWindow.setWidth(550);

        return popupWindow;
    }

    public static int getColorCodeFromServerCode(String color_code) {
        // Red is the default, so null or any unknown code yields COLOR_INTERFACE_RED. Matching is
        // exact and case-sensitive, so a lowercase '009ee3' also falls back to red.
        int colorCode = COLOR_INTERFACE_RED;
        if (color_code != null) {
            switch (color_code) {
                case "BD1A29": {
                    colorCode = COLOR_INTERFACE_RED;
                    break;
                }

                case "009640": {
                    colorCode = COLOR_INTERFACE_GREEN;
                    break;
                }

                case "FFED00": {
                    colorCode = COLOR_INTERFACE_YELLOW;
                    break;
                }

                case "E6007D": {
                    colorCode = COLOR_INTERFACE_PINK;
                    break;
                }

                case "009EE3": {
                    colorCode = COLOR_INTERFACE_BLUE;
                    break;
                }
            }
        }
        return colorCode;
    }

    public static Bitmap getVideoThumbnail(String videoPath) {
        // FULL_SCREEN_KIND asks for a large frame; ThumbnailUtils returns null when it cannot read
        // a frame from the path.
        return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
    }

    public static ArrayList<MCantatuVideoEffect> getVideoEffects(GPUImage gpuImage, Bitmap bitmap) {
        // Builds eight effects. The first has an empty command, which VideoProcessing.executeCmd
        // rejects with an error callback, and keeps the unfiltered bitmap. Every other entry
        // carries ffmpeg arguments that executeCmd inserts between the input and '-threads 0';
        // executeCmd splits on single spaces, so no single argument may contain a space. Each of
        // these entries also gets a preview that getBitmapFiltered renders, one after another, on
        // the shared gpuImage. The list puts MONOCROME before BALANCE, unlike the constant order.
        return new ArrayList<>(Arrays.asList(
                new MCantatuVideoEffect(VIDEO_EFFECT_NOEFFECT,
                        "",
                        bitmap,
                        ""),

                new MCantatuVideoEffect(VIDEO_EFFECT_SEPPIA,
                        "-vf colorchannelmixer=.393:.769:.189:0:.349:.686:.168:0:.272:.534:.131 -pix_fmt yuv420p -preset ultrafast",
                        getBitmapFiltered(VIDEO_EFFECT_SEPPIA, gpuImage, bitmap),
                        "Seppia"),

                new MCantatuVideoEffect(VIDEO_EFFECT_COLORINVERT,
                        "-vf lutyuv=r=negval:g=negval:b=negval -preset ultrafast",
                        getBitmapFiltered(VIDEO_EFFECT_COLORINVERT, gpuImage, bitmap),
                        "ColorInvert"),

                new MCantatuVideoEffect(VIDEO_EFFECT_GREYSCALE,
                        "-vf lutyuv=u=128:v=128[x] -preset ultrafast",
                        getBitmapFiltered(VIDEO_EFFECT_GREYSCALE, gpuImage, bitmap),
                        "BlackWhite"),

                new MCantatuVideoEffect(VIDEO_EFFECT_CONTRAST,
                        "-vf eq=contrast=2:saturation=3 -pix_fmt yuv420p -preset ultrafast",
                        getBitmapFiltered(VIDEO_EFFECT_CONTRAST, gpuImage, bitmap),
                        "Contrast"),

                new MCantatuVideoEffect(VIDEO_EFFECT_MONOCROME,
                        "-vf colorchannelmixer=.593:.609:.179:0:.449:.456:.148:0:.352:.404:.101,lutyuv=y='(val/4)*3' -pix_fmt yuv420p -preset ultrafast",
                        getBitmapFiltered(VIDEO_EFFECT_MONOCROME, gpuImage, bitmap),
                        "Monochrome"),

                new MCantatuVideoEffect(VIDEO_EFFECT_BALANCE,
                        "-vf colorbalance=gs=0.45:bs=0.33:rm=0.135 -pix_fmt yuv420p -preset ultrafast",
                        getBitmapFiltered(VIDEO_EFFECT_BALANCE, gpuImage, bitmap),
                        "Balance"),

                new MCantatuVideoEffect(VIDEO_EFFECT_GAMMA,
                        "-vf eq=gamma=0.45 -pix_fmt yuv420p -preset ultrafast",
                        getBitmapFiltered(VIDEO_EFFECT_GAMMA, gpuImage, bitmap),
                        "Gamma")
        ));
    }

    public static Bitmap getBitmapFiltered(int videoeffect, GPUImage gpuImage, Bitmap bitmap) {
        // Each call replaces the filter on gpuImage. For VIDEO_EFFECT_NOEFFECT or any unknown
        // value no case runs, so the filter from the previous call stays and the result depends on
        // call order.
        switch (videoeffect) {
            case VIDEO_EFFECT_SEPPIA: {
                gpuImage.setFilter(new GPUImageSepiaFilter());
                break;
            }

            case VIDEO_EFFECT_COLORINVERT: {
                gpuImage.setFilter(new GPUImageColorInvertFilter());
                break;
            }

            case VIDEO_EFFECT_GREYSCALE: {
                gpuImage.setFilter(new GPUImageGrayscaleFilter());
                break;
            }

            case VIDEO_EFFECT_CONTRAST: {
                gpuImage.setFilter(new GPUImageContrastFilter(4.0f));
                break;
            }

            case VIDEO_EFFECT_BALANCE: {
                GPUImageColorBalanceFilter balanceFilter = new GPUImageColorBalanceFilter();
                balanceFilter.setShowdows(new float[]{0.0f, 1.0f, 0.75f});
                balanceFilter.setMidtones(new float[]{0.3f, 0.0f, 0.0f});
                gpuImage.setFilter(balanceFilter);
                break;
            }

            case VIDEO_EFFECT_MONOCROME: {
                gpuImage.setFilter(new GPUImageMonochromeFilter());
                break;
            }

            case VIDEO_EFFECT_GAMMA: {
                gpuImage.setFilter(new GPUImageGammaFilter(3f));
                break;
            }
        }

        // Renders the bitmap through whichever filter is now set on gpuImage.
        return gpuImage.getBitmapWithFilterApplied(bitmap);
    }

    public static Bitmap getBitmapFromUri(Activity activity, Uri uri) {
        ParcelFileDescriptor parcelFileDescriptor;
        try {
            // Opening through the ContentResolver in read-only mode handles both file and content
            // URIs; any exception, such as a missing source, is logged and returns null.
            parcelFileDescriptor = activity.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            // BitmapFactory returns null rather than throwing when the data is not an image, so
            // null can reach the caller by either path.
            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            // The descriptor is closed only after decoding has finished reading from it.
            parcelFileDescriptor.close();
            return image;
        } catch (Exception e) {
            MyLog.e(TAG, "Errore durante getBitmapFromUri: ", e);
            return null;
        }
    }

    public static SpannableString spannableStringWithNumber(Context context, String value, int firstNumber, int lastNumber) {
        SpannableString ss = new SpannableString(value);
        // The whole text is centred first; number highlights and icon replacements are layered on
        // top of this span.
        ss.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // For each i from firstNumber to lastNumber, the first occurrence of its decimal text gets
        // the accent colour and 1.5x size over exactly two characters, for example '1.' in '1.
        // Tap'. Each number must appear in value, because indexOf returns -1 and setSpan rejects a
        // negative start. A number at the very end fails the same way, because start + 2 passes
        // the length.
        for (int i = firstNumber; i <= lastNumber; i++) {
            int startIndex = value.indexOf(i + "");
            int endIndex = startIndex + 2;
            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new RelativeSizeSpan(1.5f), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        //sostituisco una stringa con un icona
        int start = ss.toString().indexOf("edit_icon");
        // The check is start > 0, so a placeholder at index 0 stays as plain text. The image span
        // covers the nine characters of 'edit_icon', so the icon is drawn in place of them.
        if (start > 0) {
            Drawable d = ContextCompat.getDrawable(context, R.drawable.popup_edit_icon);
            // ImageSpan sizes the icon from the drawable's bounds, so they are set to its
            // intrinsic size first.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), start, start + "edit_icon".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // Same replacement for 'search_icon' (11 characters); only the first occurrence of each
        // placeholder is replaced.
        start = ss.toString().indexOf("search_icon");
        if (start > 0) {
            Drawable d = ContextCompat.getDrawable(context, R.drawable.popup_search_icon);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), start, start + "search_icon".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        start = ss.toString().indexOf("menu_icon");
        if (start > 0) {
            Drawable d = ContextCompat.getDrawable(context, R.drawable.popup_menu_icon);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), start, start + "menu_icon".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return ss;
    }

    public static int getEffectResourceString(int videoEffect) {
        // Unknown keys fall back to the no-effect label.
        int videoEffectRes = R.string.videoEffectNoEffect;
        switch (videoEffect) {
            case VIDEO_EFFECT_NOEFFECT: {
                videoEffectRes = R.string.videoEffectNoEffect;
                break;
            }

            case VIDEO_EFFECT_SEPPIA: {
                videoEffectRes = R.string.videoEffectSeppia;
                break;
            }

            case VIDEO_EFFECT_COLORINVERT: {
                videoEffectRes = R.string.videoEffectColorInvert;
                break;
            }

            case VIDEO_EFFECT_GREYSCALE: {
                videoEffectRes = R.string.videoEffectGreyScale;
                break;
            }

            case VIDEO_EFFECT_CONTRAST: {
                videoEffectRes = R.string.videoEffectContrast;
                break;
            }

            case VIDEO_EFFECT_MONOCROME: {
                videoEffectRes = R.string.videoEffectMonocrome;
                break;
            }

            case VIDEO_EFFECT_BALANCE: {
                videoEffectRes = R.string.videoEffectBalance;
                break;
            }

            case VIDEO_EFFECT_GAMMA: {
                videoEffectRes = R.string.videoEffectGamma;
                break;
            }
        }
        return videoEffectRes;
    }

    public static int getInterfaceColor(int colorCode) {
        // Returns a colour resource id, not a resolved colour, so it still needs resolving, for
        // example with ContextCompat.getColor; unknown keys give red.
        int color = R.color.colorRed;
        switch (colorCode) {
            case COLOR_INTERFACE_RED: {
                color = R.color.colorRed;
                break;
            }

            case COLOR_INTERFACE_GREEN: {
                color = R.color.colorGreen;
                break;
            }

            case COLOR_INTERFACE_YELLOW: {
                color = R.color.colorYellow;
                break;
            }

            case COLOR_INTERFACE_PINK: {
                color = R.color.colorPink;
                break;
            }

            case COLOR_INTERFACE_BLUE: {
                color = R.color.colorBlue;
                break;
            }
        }
        return color;
    }

    public static String getServerCodeFromColorCode(int colorCode) {
        // Inverse of getColorCodeFromServerCode for the five keys, so those server codes
        // round-trip unchanged; unknown keys give the red server code.
        String color_code = "BD1A29";
        switch (colorCode) {
            case COLOR_INTERFACE_RED: {
                color_code = "BD1A29";
                break;
            }

            case COLOR_INTERFACE_PINK: {
                color_code = "E6007D";
                break;
            }

            case COLOR_INTERFACE_GREEN: {
                color_code = "009640";
                break;
            }

            case COLOR_INTERFACE_YELLOW: {
                color_code = "FFED00";
                break;
            }

            case COLOR_INTERFACE_BLUE: {
                color_code = "009EE3";
                break;
            }
        }

        return color_code;
    }

    public static int getThemeColor(int colorCode) {
        // Returns a style resource id; red maps to the base AppTheme, and unknown keys fall back
        // to it too.
        int colorTheme = R.style.AppTheme;
        switch (colorCode) {
            case COLOR_INTERFACE_RED: {
                colorTheme = R.style.AppTheme;
                break;
            }

            case COLOR_INTERFACE_GREEN: {
                colorTheme = R.style.AppThemeGreen;
                break;
            }

            case COLOR_INTERFACE_YELLOW: {
                colorTheme = R.style.AppThemeYellow;
                break;
            }

            case COLOR_INTERFACE_PINK: {
                colorTheme = R.style.AppThemePink;
                break;
            }

            case COLOR_INTERFACE_BLUE: {
                colorTheme = R.style.AppThemeBlue;
                break;
            }
        }

        return colorTheme;
    }

    /**
     * Formats a player position in milliseconds as mm:ss, e.g. 62500 gives "01:02".
     */
    public static String getTimeString(int millis) {
        // Integer division truncates, so 62999 also gives '01:02'; minutes are not wrapped into
        // hours, so 3600000 gives '60:00'. Locale.US keeps ASCII digits whatever the default
        // locale.
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
