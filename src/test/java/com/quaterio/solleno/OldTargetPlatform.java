package com.quaterio.solleno;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AppCompatCallbacks;
import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;
import java.util.Arrays;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * The host's part that a device plays for an app targeting an older SDK (this one targets 22), where
 * Robolectric behaves as for the newest target (robolectric.properties installs these shadows).
 */
public final class OldTargetPlatform {
    private OldTargetPlatform() {
    }

    /** A device turns off the behaviour changes made for newer targets: text toasts drawn by the system, pending intents' mutability flag. */
    @Implements(value = AppCompatCallbacks.class, isInAndroidSdk = false)
    public static class CompatChanges {
        static final long[] OFF_FOR_TARGET_22 = {147798919L, 160794467L};

        @Implementation
        protected static void install(long[] disabledChanges, long[] loggableChanges) {
            long[] off = Arrays.copyOf(disabledChanges, disabledChanges.length + OFF_FOR_TARGET_22.length);
            System.arraycopy(OFF_FOR_TARGET_22, 0, off, disabledChanges.length, OFF_FOR_TARGET_22.length);
            Arrays.sort(off);
            reflector(Callbacks.class).install(off, loggableChanges);
        }

        @ForType(AppCompatCallbacks.class)
        interface Callbacks {
            @Static
            @Direct
            void install(long[] disabledChanges, long[] loggableChanges);
        }
    }

    /** For such an app a text toast has its view, a text view holding the message, as the platform's toast layout does. */
    @Implements(Toast.class)
    public static class TextToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            TextView message = new TextView(context);
            message.setId(android.R.id.message);
            message.setText(text);
            toast.setView(message);
            return toast;
        }
    }
}
