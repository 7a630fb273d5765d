/*
 * Shows a fixed web page in a WebView with JavaScript enabled, and hands tel:, mailto: and geo:
 * links to other apps instead of loading them. Back and the home button step back through the page
 * history before leaving the activity. A progress view is shown while a page loads, and dial taps
 * set a flag that onPause turns into one analytics event.
 */
package net.zenvevik.android.solleno.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;

@EActivity(R.layout._piese_auto)
public class PieseAuto extends ActivityBaseWhite {

    @ViewById(R.id.piese_auto_webview)
    WebView webView;

    /**
     * Set when a tel: link opens the dialer; onPause, which follows when the dialer takes the
     * screen, sends the event once and clears the flag.
     */
    private boolean sendAnalyticsForTel = false;

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @AfterViews
    public void initViews() {

        webView.getSettings().setJavaScriptEnabled(true);
        final View progressBar = findViewById(R.id.loader);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // Loading is stopped first so the WebView does not try to open the scheme itself.
                if (url.startsWith("tel:")) {
                    view.stopLoading();
                    sendAnalyticsForTel = true;
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                } else if (url.startsWith("mailto:")) {
                    view.stopLoading();
                    // Keeps only the address part after the scheme for the EXTRA_EMAIL array.
                    String s = url.replaceFirst("mailto:", "").trim();
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain").putExtra(Intent.EXTRA_EMAIL, new String[]{s});
                    startActivity(i);

                } else if (url.startsWith("geo:")) {
                    view.stopLoading();

                    Intent searchAddress = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(searchAddress);
                } else {
                    super.onPageStarted(view, url, favicon);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // The view is shown on the first update below 100 while it is hidden, and hidden
                // again at 100.
                if (progress < 100 && progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        webView.loadUrl("http://app.partsshop.example/");
    }

    @Override
    public void onHomePress() {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        // If the WebView was left on one of the handed-off schemes, stepping back returns it to
        // the page that held the link.
        if (webView != null && webView.getUrl() != null && (webView.getUrl().startsWith("tel:") || webView.getUrl().startsWith("mailto:") || webView.getUrl().startsWith("geo:"))) {
            webView.goBack();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (sendAnalyticsForTel) {
            analyticsUtils.trackUiAction("piese_auto_apeleaza");
            sendAnalyticsForTel = false;
        }

        // Same check on pause, so the WebView is not left on a handed-off URL.
        if (webView != null && webView.getUrl() != null && (webView.getUrl().startsWith("tel:") || webView.getUrl().startsWith("mailto:") || webView.getUrl().startsWith("geo:"))) {
            webView.goBack();
        }
        super.onPause();
    }
}
