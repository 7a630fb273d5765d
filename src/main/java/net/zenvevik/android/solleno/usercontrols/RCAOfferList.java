/*
 * Renders a list of RCAMultipleOfferModel rows, each with a logo, an insurer name and regular and
 * discounted prices for 6 and 12 months. Annotated getters on a per-row wrapper feed text, images
 * and visibility into the row layout. A price of "" or "0" counts as not yet known, so the price
 * view is hidden and its loader is shown in its place. Taps on the 6-month and 12-month areas
 * raise the two command names declared here. Property changes from the model either rebind the
 * whole row or hide one period's area when that price failed.
 */
package net.zenvevik.android.solleno.usercontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quaterio.solleno.R;

import java.util.Arrays;
import java.util.List;

import net.zenvevik.android.solleno.model.RCAMultipleOfferModel;
import net.zenvevik.android.bindings.annotations.attach.AttachBitmapAsync;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.bindings.annotations.attach.AttachVisibility;
import net.zenvevik.android.components.PropertyChange;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.widget.AsyncImage;
import net.zenvevik.android.widget.lists.ListViewBase;
import net.zenvevik.android.widget.viewwrappers.ItemViewWrapper;

public class RCAOfferList extends ListViewBase<RCAMultipleOfferModel> {

    /**
     * Command names raised by taps on a row's 6-month and 12-month areas; handlers elsewhere match
     * on these exact strings.
     */
    public static final String RCA_6_MONTHS_ITEM_SELECTED = "RCAOffers6MonthsItemSelected";
    public static final String RCA_12_MONTHS_ITEM_SELECTED = "RCAOffers12MonthsItemSelected";

    public RCAOfferList(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.listViewStyle);
    }

    @Override
    public RCAOffersListWrapper createViewWrapper() {
        return new RCAOffersListWrapper();
    }

    /**
     * Built once per row through createViewWrapper; object is that row's model, and every getter
     * reads from it each time the row is bound.
     */
    public class RCAOffersListWrapper extends ItemViewWrapper<RCAMultipleOfferModel> {

        @Override
        public int getLayoutId() {
            return R.layout._rca_offer_item;
        }

        @AttachText(R.id.insurerName)
        public String getInsurerName() {
            return object.getInsurerName();

        }

        @AttachText(R.id.price6Months)
        public String getPrice6Months() {
            // " RON" is always appended, so an unknown price still produces "0 RON" or " RON"; the
            // view holding it is hidden by getPrice6MonthsVisibility in that case.
            return object.getPrice6Months() + " RON";
        }

        @AttachText(R.id.price6MonthsDiscounted)
        public String getPriceDiscounted6() {
            return object.getPrice6MonthsDiscounted() + " RON";
        }

        @AttachText(R.id.price12MonthsDiscounted)
        public String getPriceDiscounted12() {
            return object.getPrice12MonthsDiscounted() + " RON";
        }

        @AttachText(R.id.price12Months)
        public String getPrice12Months() {
            return object.getPrice12Months() + " RON";
        }

        @AttachBitmapAsync(R.id.insurerLogo)
        public AsyncImage getLogo() {
            return new AsyncImage(object.getLogo(), R.color.white);
        }

        @AttachVisibility(R.id.price6MonthsDiscounted)
        public int get6MonthsDiscountVisibility() {
            // The discount shows only when it is neither "0" nor "". INVISIBLE rather than GONE
            // keeps the view's space in the layout, so the row does not shift when a discount is
            // missing.
            return !object.getPrice6MonthsDiscounted().equals("0") && !object.getPrice6MonthsDiscounted().equals("") ? View.VISIBLE : View.INVISIBLE;
        }

        @AttachVisibility(R.id.price12MonthsDiscounted)
        public int get12MonthsDiscountVisibility() {
            return !object.getPrice12MonthsDiscounted().equals("0") && !object.getPrice12MonthsDiscounted().equals("") ? View.VISIBLE : View.INVISIBLE;
        }

        @AttachVisibility(R.id.loader6Months)
        public int getLoader6MonthsVisibility() {
            // The loader is the inverse of the price view. A price of "" gives loader VISIBLE and
            // price GONE, while "120" gives loader GONE and price VISIBLE.
            return !object.getPrice6Months().equals("") && !object.getPrice6Months().equals("0") ? View.GONE : View.VISIBLE;
        }

        @AttachVisibility(R.id.loader12Months)
        public int getLoader12MonthsVisibility() {
            return !object.getPrice12Months().equals("") && !object.getPrice12Months().equals("0") ? View.GONE : View.VISIBLE;
        }

        @AttachVisibility(R.id.price6Months)
        public int getPrice6MonthsVisibility() {
            return !object.getPrice6Months().equals("") && object.getPrice6Months() != null && !(object.getPrice6Months().equals("0")) ? View.VISIBLE : View.GONE;
        }

        @AttachVisibility(R.id.price12Months)
        public int getPrice12MonthsVisibility() {
            return !object.getPrice12Months().equals("") && object.getPrice12Months() != null && !(object.getPrice12Months().equals("0")) ? View.VISIBLE : View.GONE;
        }


        @Override
        protected List<CommandTrigger> getCommandTriggers() {
            // Each trigger ties a clickable area of the row to one of the command names above.
            return Arrays.asList(
                    new CommandTrigger(R.id.rl_6months, RCA_6_MONTHS_ITEM_SELECTED),
                    new CommandTrigger(R.id.rl_12months, RCA_12_MONTHS_ITEM_SELECTED)
            );
        }

        @Override
        public void propertyChanged(PropertyChange pc) {
            // The base class handles the change first, and then only the first matching branch
            // below runs.
            super.propertyChanged(pc);

            // A priceChanged event re-evaluates every annotated getter, so loaders disappear and
            // newly arrived prices and discounts show up.
            if (pc.confirmPropertyName(object.priceChanged)) {
                bindingHelper.bind();
            } else if (pc.confirmPropertyName(object.price6Failed)) {
                // A failed 6-month price hides the whole 6-month area. INVISIBLE keeps the
                // 12-month area in its place.
                bindingHelper.getViewById(R.id.rl_6months).setVisibility(View.INVISIBLE);
                Logger.d("RCA single response (6 months): received property changed");
            } else if (pc.confirmPropertyName(object.price12Failed)) {
                bindingHelper.getViewById(R.id.rl_12months).setVisibility(View.INVISIBLE);
                Logger.d("RCA single response (12 months): received property changed");
            }

        }
    }
}
