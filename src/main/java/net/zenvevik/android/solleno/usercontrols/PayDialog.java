/*
 * Shows a payment page in a borderless dialog that hosts a WebView and reports the outcome to a
 * Boolean callback. The dialog loads the given URL with JavaScript enabled and watches navigations
 * for two marker URLs: success stops loading, dismisses and calls the listener with true, and
 * failure does the same with false. A progress view tracks loading. Back presses step through the
 * web history before closing the dialog.
 */
package net.zenvevik.android.solleno.usercontrols;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quaterio.solleno.R;

import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.DevelopmentUtils;

public class PayDialog extends Dialog{

    /**
     * Called with true on reaching the success marker and with false on the failure marker;
     * nothing calls it on other ways of closing.
     */
    private Delegates.Action1<Boolean> listener;
    private String urlToLoad;

    public PayDialog(Context context, String urlToLoad, Delegates.Action1<Boolean> listener) {
        super(context);
        this.listener = listener;
        this.urlToLoad = urlToLoad;
    }
    
    /**
     * Assigned in onCreate, so onBackPressed relies on the dialog having been created first.
     */
    private WebView webPayment;
    
    @Override
    @SuppressWarnings("all")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must precede setContentView, or the window rejects the change.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout._pay_dialog);
        
        this.webPayment = (WebView)this.findViewById(R.id.webPayment);
        this.webPayment.getSettings().setJavaScriptEnabled(true);
        this.webPayment.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The failure marker does not contain the success text, so the two checks cannot
                // both match one URL. The same checks are repeated in shouldOverrideUrlLoading
                // because loadUrl and some redirects do not pass through that hook.
                if (url.contains("m.auto.ro/ok")) {
                    view.stopLoading();
                    dismiss();
                    listener.run(true);
                } else if (url.contains("m.auto.ro/not-ok")) {
                    view.stopLoading();
                    dismiss();
                    listener.run(false);
                } else {
                    super.onPageStarted(view, url, favicon);
                }
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("m.auto.ro/ok")) {
                    dismiss();
                    listener.run(true);
                    // Returning true keeps the WebView from loading the marker URL after the
                    // dialog is gone.
                    return true;
                } else if (url.contains("m.auto.ro/not-ok")) {
                    dismiss();
                    listener.run(false);
                    return true;
                } else {
                    // The default returns false, which lets the WebView load the URL itself.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if(DevelopmentUtils.isInDebugMode())
                    handler.proceed();
                else
                    handler.cancel();
            }
        });
        
        final View progressBar = this.findViewById(R.id.loader);
        this.webPayment.setWebChromeClient(new WebChromeClient() {
            
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Shows the loader only when it is hidden, so repeated progress calls below 100 do
                // not set it again.
                if((progress < 100) && (progressBar.getVisibility() == View.GONE)){
                    progressBar.setVisibility(View.VISIBLE);                    
                }
                if(progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }            
        });
        
        this.webPayment.loadUrl(this.urlToLoad);
    }
    
    @Override
    public void onBackPressed() {
        if(this.webPayment.canGoBack()) {
            this.webPayment.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
