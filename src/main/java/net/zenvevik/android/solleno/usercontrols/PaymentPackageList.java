/*
 * Defines a list control showing payment packages, each row with a name, a card price and an SMS
 * price built from one format string, and up to six detail lines. Detail rows are shown or hidden
 * from the length of the package's content details array. Every row exposes a single SELECT
 * command.
 */
package net.zenvevik.android.solleno.usercontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quaterio.solleno.R;

import java.util.Arrays;
import java.util.List;

import net.zenvevik.android.solleno.model.PaymentPackage;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.bindings.annotations.attach.AttachVisibilities;
import net.zenvevik.android.bindings.annotations.attach.AttachVisibility;
import net.zenvevik.android.widget.lists.ListViewBase;
import net.zenvevik.android.widget.viewwrappers.ItemViewWrapper;

public class PaymentPackageList extends ListViewBase<PaymentPackage>{

    public PaymentPackageList(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }
    
    @Override
    public ItemViewWrapper<PaymentPackage> createViewWrapper() {
        return new ThisItemViewWrapper();
    }
    
    private class ThisItemViewWrapper extends ItemViewWrapper<PaymentPackage> {

        @Override
        public int getLayoutId() {
            return R.layout._payment_package_item;
        }
        
        @Override
        protected List<CommandTrigger> getCommandTriggers() {
            return Arrays.asList(
                    new CommandTrigger(-1, "SELECT"));
        }
        
        @AttachText(R.id.title)
        public String getTitle() {
            return object.getName();
        }
        
        @AttachText(R.id.priceCard)
        public String getPriceCard() {
            // The card and SMS prices share one format resource and differ only in the value
            // passed in.
            return getResources().getString(R.string.PayForPost_SelectPackage_Item_PriceFormat, object.getPriceCard());
        }
        
        @AttachText(R.id.priceSMS)
        public String getPriceSMS() {
            return getResources().getString(R.string.PayForPost_SelectPackage_Item_PriceFormat, object.getPriceSMS());
        }
        
        /**
         * number is 1-based. The slot is visible only when the array exists and has at least
         * number entries; for example, with 3 details, slots 1 to 3 show and slots 4 to 6 are
         * GONE.
         */
        private int hasContentDetailNumber(int number) {
            return object.getContentDetails() == null || object.getContentDetails().length < number ?
                    View.GONE :
                    View.VISIBLE;
        }
        
        /**
         * Uses the same bound test as hasContentDetailNumber, so a hidden slot gets null text and
         * a visible one gets entry number - 1.
         */
        private String getContentDetailNumber(int number) {
            return object.getContentDetails() == null || object.getContentDetails().length < number ?
                    null :
                    object.getContentDetails()[number - 1];
        }
        
        /**
         * The whole details layout shares slot 1's visibility, so it disappears when there are no
         * details; entries after the sixth are never shown.
         */
        @AttachVisibilities({ R.id.contentDetailsLayout, R.id.circle1 })
        public int hasContentDetailsItem1() {
            return this.hasContentDetailNumber(1);
        }
        
        @AttachText(R.id.strike1)
        public String getContentDetailItem1() {
            return this.getContentDetailNumber(1);
        }
        
        @AttachVisibility(R.id.circle2)
        public int hasContentDetailsItem2() {
            return this.hasContentDetailNumber(2);
        }
        
        @AttachText(R.id.strike2)
        public String getContentDetailItem2() {
            return this.getContentDetailNumber(2);
        }
        
        @AttachVisibility(R.id.circle3)
        public int hasContentDetailsItem3() {
            return this.hasContentDetailNumber(3);
        }
        
        @AttachText(R.id.strike3)
        public String getContentDetailItem3() {
            return this.getContentDetailNumber(3);
        }
        
        @AttachVisibility(R.id.circle4)
        public int hasContentDetailsItem4() {
            return this.hasContentDetailNumber(4);
        }
        
        @AttachText(R.id.strike4)
        public String getContentDetailItem4() {
            return this.getContentDetailNumber(4);
        }
        
        @AttachVisibility(R.id.circle5)
        public int hasContentDetailsItem5() {
            return this.hasContentDetailNumber(5);
        }
        
        @AttachText(R.id.strike5)
        public String getContentDetailItem5() {
            return this.getContentDetailNumber(5);
        }
        
        @AttachVisibility(R.id.circle6)
        public int hasContentDetailsItem6() {
            return this.hasContentDetailNumber(6);
        }
        
        @AttachText(R.id.strike6)
        public String getContentDetailItem6() {
            return this.getContentDetailNumber(6);
        }
    }
}
