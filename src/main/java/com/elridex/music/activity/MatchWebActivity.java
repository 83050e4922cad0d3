/*
 * Opens a competition web page in a WebView, adding race_id and the stored identity as query
 * parameters, and moves on based on what the page reports. The page calls result through the
 * JavaScript object registered as callback: "0" opens MyMatchSongActivity or MatchSongActivity,
 * depending on the toact extra, passing race_id along and closing this screen; any other value
 * shows a toast and reloads the page. Links inside the page are not followed, because
 * shouldOverrideUrlLoading returns true.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class MatchWebActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.matchweb);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Empty string when no identity is saved.
        String identity = sp.getString("identity", "");
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        race_id = intent.getStringExtra("race_id");
        toact = intent.getStringExtra("toact");
        // For url "x", race_id "7" and identity "abc" this gives "x?race_id=7&identity=abc";
        // values are appended as given, without URL encoding.
        url = url + "?race_id=" + race_id + "&identity=" + identity;
        webView = (WebView) findViewById(R.id.matchwebview);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled so page scripts can call the registered callback object.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(false);
        webView.addJavascriptInterface(new Callback() {

            @Override
            public void result(String ret) {
                // Only the exact string "0" counts as success.
                if ("0".equals(ret)) {
                    if ("mymatchsong".equals(toact)) {
                        Intent intent = new Intent(MatchWebActivity.this, MyMatchSongActivity.class); // 跳转去点歌页
                        intent.putExtra("race_id", race_id);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(MatchWebActivity.this, MatchSongActivity.class); // 跳转去点歌页
                        intent.putExtra("race_id", race_id);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Toast.makeText(MatchWebActivity.this, "提交失败,请重新填写", Toast.LENGTH_LONG).show();
                    // Reloads the same built url so the form can be filled in again.
                    webView.loadUrl(url);
                }
                // 接收js调用链接，并跳转
            }

            @Override
            public void call(String tel) {
            }
        }, "callback");

        webView.setWebChromeClient(new WebChromeClient() {

        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning true keeps the WebView from navigating when links are clicked, so it
                // stays on the loaded page.
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        webView.loadUrl(url);
    }

    WebView webView;
    /**
     * These defaults are overwritten in onCreate by the intent extras, which may be null.
     */
    String toact = "";
    String race_id = "";
    String url = "";

    /**
     * Methods that page scripts invoke through the object registered in onCreate.
     */
    interface Callback {
        void result(String ret);

        void call(String tel);
    }

}
