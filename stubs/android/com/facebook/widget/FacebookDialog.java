// Stand-in for the Facebook Android SDK's com.facebook.widget.FacebookDialog (sign-in service, not
// served by any registry here): only the members this app calls. Own code. There is no Facebook
// app on this device, so the native share dialog is never available and callers use their web
// fallback.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;

public class FacebookDialog {

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return false;
    }

    public static class ShareDialogBuilder {
        public ShareDialogBuilder(Activity activity) {
        }

        public ShareDialogBuilder setCaption(String caption) {
            return this;
        }

        public ShareDialogBuilder setLink(String link) {
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog();
        }
    }

    public void present() {
    }
}
