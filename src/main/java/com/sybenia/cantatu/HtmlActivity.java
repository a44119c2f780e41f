/*
 * Shows one page picked by an integer code from the launching intent: either a bundled HTML asset
 * chosen by product and device language, or a remote terms page. onCreate applies the stored
 * user's theme and sets up the toolbar and WebView. It then passes the code from the
 * "html_to_show" extra to openRightHtml, which loads the page and sets the toolbar title. A
 * missing or unknown code, or a layout without the WebView or title view, makes the activity
 * finish instead of showing anything. The progress bar is hidden once the WebView reports that the
 * page has finished loading.
 */
package com.sybenia.cantatu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sybenia.cantatu.rest.models.ApiUser;
import com.sybenia.cantatu.utils.JsonConverter;
import com.sybenia.cantatu.utils.MyLog;
import com.sybenia.cantatu.utils.Utility;

import java.util.Locale;

public class HtmlActivity extends AppCompatActivity {

    private static final String TAG = HtmlActivity.class.getSimpleName();

    /**
     * Codes accepted in "html_to_show". openRightHtml switches on these codes, so a new
     * code needs a matching case there as well. 0 is not a page.
     */
    public static final int ALEXCO = 2;
    public static final int LIGHT = 3;
    public static final int SOYLUNA = 4;
    public static final int SOYLUNACD = 5;
    public static final int TERMSCONDITIONS = 6;
    public static final int LIGHT_mic = 7;
    public static final int MIRACLETUNES = 8;
    public static final int FROZEN = 1;

    /**
     * Both views are looked up once in onCreate and read by openRightHtml. Either may stay null if
     * the layout lacks it, and openRightHtml then treats the request as code 0.
     */
    private WebView webView = null;
    private TextView title = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApiUser  user = null;

        // The theme comes from the user saved as JSON under "userinfo". With no saved user, the
        // manifest theme is kept.
        SharedPreferences sp = getSharedPreferences("cantatu_shared_preferences",MODE_PRIVATE);
        String userString = sp.getString("userinfo", null);
        if(userString != null) {
            user = JsonConverter.deserialize(userString,ApiUser.class);
        }

        if(user != null) {
            MyLog.d(TAG, "Colore app: " + user.color);
            // setTheme has to run before setContentView, because views take the theme's attributes
            // when they are inflated.
            setTheme(Utility.getThemeColor(user.color));
        }

        setContentView(R.layout.activity_html);
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final ProgressBar pb = (ProgressBar) findViewById(R.id.actHtmlProgBar);
        title = (TextView) findViewById(R.id.toolbar_title);
        webView = (WebView) findViewById(R.id.actHtmlWebView);
        if(webView != null) {
            webView.setPadding(0, 0, 0, 0);
            // Scale 1 together with overview mode and wide viewport zooms the page out to fit the
            // screen width.
            webView.setInitialScale(1);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    // The WebView is made visible only inside this check. With no progress bar in
                    // the layout, its visibility stays as the layout set it.
                    if(pb != null){
                        pb.setVisibility(View.GONE);
                        view.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        Intent getIntent = getIntent();
        // 0 matches no case in openRightHtml, so an intent without the extra ends in finish().
        int codeToOpen = 0;
        if(getIntent.hasExtra("html_to_show")){
            codeToOpen = getIntent.getIntExtra("html_to_show",0);
        }
        openRightHtml(codeToOpen);
    }

    private void openRightHtml(int code){
        int codeToOpen = code;

        // Forcing code 0 sends the switch to its default branch, so a missing view closes the
        // activity instead of being dereferenced in loadUrl or setText.
        if(webView == null || title == null){
            codeToOpen = 0;
        }
        String lang = Locale.getDefault().getLanguage();
        MyLog.d(TAG,"Lingua trovata: " + lang);
        // suffix of the localized html file; Italian is the unsuffixed one
        String language = "";
        // Only the language part of the default locale is used, so every English region gets
        // "_ENG". Any language not listed, for example "de", also falls back to "_ENG".
        switch(lang.toLowerCase()) {
            case "it":
                language = "";
                break;
            case "en":
                language = "_ENG";
                break;
            case "es":
                language = "_SP";
                break;
            case "pt":
                language = "_PT";
                break;
            case "fr":
                language = "_FR";
                break;
            default:
                language = "_ENG";
                break;
        }

        // Asset names are the product base name plus the suffix. With code FROZEN on a French
        // device the file is cantatu-frozen_FR.html; on an Italian device it is
        // cantatu-frozen.html.
        switch(codeToOpen){
            case FROZEN:
                webView.loadUrl("file:///android_asset/modelli_cantatu/cantatu-frozen"+language+".html");
                title.setText(R.string.html_cantatu_frozen_title);
                break;
            case ALEXCO:
                webView.loadUrl("file:///android_asset/modelli_cantatu/cantatu-alex_co"+language+".html");
                title.setText(R.string.html_cantatu_alexco_title);
                break;
            case LIGHT:
                webView.loadUrl("file:///android_asset/modelli_cantatu/cantatu-light_sound"+language+".html");
                title.setText(R.string.html_cantatu_light_title);
                break;
            case SOYLUNA:
                webView.loadUrl("file:///android_asset/modelli_cantatu/cantatu-soyluna"+language+".html");
                title.setText(R.string.html_cantatu_soyluna_title);
                break;
            case SOYLUNACD:
                webView.loadUrl("file:///android_asset/modelli_cantatu/cantatu-soyluna_CDversion"+language+".html");
                title.setText(R.string.html_cantatu_soylunacd_title);
                break;
            case TERMSCONDITIONS:
                // The terms page is loaded remotely and ignores the language suffix.
                webView.loadUrl("https://toys.example/it/static/canta-tu-app-condizioni-generali");
                title.setText(R.string.menu_termscondition);
                break;
            case LIGHT_mic:
                webView.loadUrl("file:///android_asset/modelli_cantatu/cantatu-light_sound_mic"+language+".html");
                title.setText(R.string.html_cantatu_light_mic_title);
                break;
            case MIRACLETUNES:
                webView.loadUrl("file:///android_asset/modelli_cantatu/cantatu-miracletunes"+language+".html");
                title.setText(R.string.html_cantatu_miracletunes_title);
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The toolbar Up arrow acts like Back, returning to whatever launched this activity rather
        // than to a fixed parent.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
