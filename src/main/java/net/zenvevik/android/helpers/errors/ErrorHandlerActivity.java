/*
 * Displays a crash screen built from the Throwable passed in the launching intent, together with
 * device and platform details, as HTML in a text view. The user can restart the app through its
 * launch intent, close the screen, or share the same report as plain text through a chooser. The
 * report string is built once in onCreate and reused by the share button.
 */
package net.zenvevik.android.helpers.errors;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import net.zenvevik.android.R;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.utils.PlatformUtils;

public class ErrorHandlerActivity extends Activity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.error_handler_activity);

        // The exception arrives as a Serializable extra under the key the uncaught-exception
        // helper writes.
        Throwable ex = (Throwable) getIntent().getSerializableExtra(UncaughtExceptionHelper.EXTRA_EXCEPTION);
        Logger.e(ex);

        // Declared final so the share button's listener can capture exactly the text that is
        // shown.
        final String content = "<h3>Stack Trace</h3>" + Logger.getFormattedStackTrace(this, ex) + "<br/><br/>" + getFormattedPlatformData();
        TextView txtContent = (TextView) findViewById(R.id.txtStackTrace);
        txtContent.setText(Html.fromHtml(content));

        findViewById(R.id.btnRestartApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the app's launcher activity from its package manager launch intent, then
                // finish closes this error screen.
                startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
                finish();
            }
        });

        findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Crash report: " + getPackageName());
                // Html.fromHtml(...).toString() drops the markup, so the shared body is plain text
                // matching the text/plain type.
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content).toString());
                startActivity(Intent.createChooser(intent, "Send via"));
            }
        });
    }

    /**
     * Builds the diagnostic part of the report as HTML sections with bold labels, one value per
     * line, each taken from a single PlatformUtils.PlatformInfo snapshot.
     */
    public String getFormattedPlatformData() {
        PlatformUtils.PlatformInfo info = PlatformUtils.getPlatformInfo(this);

        StringBuilder sb = new StringBuilder();

        sb.append("<h3>Diagnostic Information</h3>");
        sb.append("<strong>Application version: </strong>").append(info.getApplicationVersion()).append("<br/>");
        sb.append("<strong>Device locale: </strong>").append(info.getLocale()).append("<br/>");
        sb.append("<strong>Android ID: </strong>").append(info.getAndroidId()).append("<br/>");

        sb.append("<h3>Phone Specs</h3>");
        sb.append("<strong>Model: </strong>").append(info.getPhoneModel()).append("<br/>");
        sb.append("<strong>Brand: </strong>").append(info.getPhoneBrand()).append("<br/>");
        sb.append("<strong>Product: </strong>").append(info.getProduct()).append("<br/>");
        sb.append("<strong>Device: </strong>").append(info.getDevice()).append("<br/>");

        sb.append("<h3>Platform Info</h3>");
        sb.append("<strong>Android: </strong>").append(info.getAndroidVersion()).append("<br/>");
        sb.append("<strong>Build Tags: </strong>").append(info.getBuildTags()).append("<br/>");
        sb.append("<strong>Build Type: </strong>").append(info.getBuildType()).append("<br/>");
        // The unit label " MB" is appended after the raw max-memory value.
        sb.append("<strong>Max Memory: </strong>").append(info.getMaxMemory()).append(" MB<br/>");

        sb.append("<h3>System Settings</h3>");
        sb.append("<strong>Network Mode: </strong>").append(info.getNetworkMode()).append("<br/>");
        sb.append("<strong>HTTP Proxy: </strong>").append(info.getNetworkProxy()).append("<br/>");

        return sb.toString();
    }
}
