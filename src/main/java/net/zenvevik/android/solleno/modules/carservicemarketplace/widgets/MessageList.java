/*
 * Shows chat messages as bubbles. Each binding compares a message's senderID with the userID held
 * in the shared CSMDataStore. A match is the current user's own message: no sender name, user
 * bubble and colour, and the right column shown. Any other message is shown as coming from a
 * service, under a "Service" prefixed name.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Message;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.CSMDataStore;
import net.zenvevik.android.bindings.annotations.attach.AttachBackgroundDrawable;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.bindings.annotations.attach.AttachTextColor;
import net.zenvevik.android.bindings.annotations.attach.AttachVisibility;
import net.zenvevik.android.widget.lists.ListViewBase;
import net.zenvevik.android.widget.viewwrappers.ItemViewWrapper;

public class MessageList extends ListViewBase<Message> {

    public MessageList(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

    }
    @Override
    public ItemViewWrapper<Message> createViewWrapper() {
        return new messageItemViewWrapper();
    }

    private class messageItemViewWrapper extends ItemViewWrapper<Message> {

        @Override
        public int getLayoutId() { return R.layout.mr_car_service_marketplace__message_list_item; }

        @AttachVisibility(R.id.mesaj_senderName)
        public int attachTitleVisibility() {
            // The current user's own messages carry no sender label.
            return (object.senderID == CSMDataStore.getInstance().userID) ? View.GONE : View.VISIBLE;
        }

        @AttachBackgroundDrawable(R.id.mesaj_text_container)
        public Drawable backgroundColor() {
            return (object.senderID == CSMDataStore.getInstance().userID) ? getResources().getDrawable(R.drawable.bg_chatbubble_user) : getResources().getDrawable(R.drawable.bg_chatbubble_service);
        }

        @AttachVisibility(R.id.right_column)
        public int attachPaddingVisibility() {

            // The right column is shown only next to the user's own messages.
            return (object.senderID == CSMDataStore.getInstance().userID) ? View.VISIBLE : View.GONE;

        }

        @AttachText(R.id.mesaj_text)
        public String attachMessageText() {

            // Both branches return the same text, so the message body is shown unchanged for
            // either sender.
            return((object.senderID == CSMDataStore.getInstance().userID) ?object.message :  object.message);
        }

        @AttachText(R.id.mesaj_senderName)
        public String attachServiceText() {
            // Names longer than 20 characters are cut to their first 19 plus "...". A 25-character
            // name becomes "Service " followed by 19 characters and "...". A name of exactly 20
            // characters is shown whole.
            return (object.serviceName.length() > 20) ? "Service " + String.valueOf(object.serviceName).substring(0, 19) + "..." : "Service " + object.serviceName;
        }

        @AttachTextColor(R.id.mesaj_text)
        public int attachMessageTextColor() {

            // The text colour follows the same own-versus-service split as the bubble background.
            return ((object.senderID == CSMDataStore.getInstance().userID) ? getResources().getColor(R.color.background_gray) : getResources().getColor(R.color.black));
        }


    }

}
