/*
 * Shows a list of Cerere models, one card each. The card holds title, description, car, publish
 * date, message and offer counters, and status areas. Each binding method derives its value from
 * the same few fields: mesaje, oferte, mesajeNoi, oferteNoi, accepted, history and availableDays.
 * Screen density decides between a compact badge style (1.5 and above) and a labelled text style
 * (below 1.5). Taps on the edit, refresh, message and offer areas are turned into named commands.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.quaterio.solleno.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Cerere;
import net.zenvevik.android.bindings.annotations.attach.AttachBackgroundDrawable;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.bindings.annotations.attach.AttachVisibility;
import net.zenvevik.android.widget.lists.ListViewBase;
import net.zenvevik.android.widget.viewwrappers.ItemViewWrapper;

public class ListaCereri extends ListViewBase<Cerere> {

    class ThisItemViewWrapper extends ItemViewWrapper<Cerere> {

        @Override
        public int getLayoutId() {
            return R.layout.mr_car_service_marketplace__offer_list_item;
        }

        @AttachText(R.id.titleActionBarTextView)
        public String setTitle() {
            return object.title;
        }

        @AttachText(R.id.mesajeNoi)
        public String setMessageCount() {

            // At density 1.5 or higher the badge shows only the bare count. For example, 3
            // messages gives "3". Below that, the label is appended: "3 mesaje noi" when mesajeNoi
            // is set, otherwise "3 mesaje".
            if (getResources().getDisplayMetrics().density >= 1.5) {

               return "" + object.mesaje;
            }

            return (object.mesajeNoi == true) ? object.mesaje + " mesaje noi" : object.mesaje + " mesaje";
        }
        @AttachText(R.id.oferteNoi)
        public String setOfferteCount() {
            // Same density rule as the message count, applied to oferte and oferteNoi.
            if (getResources().getDisplayMetrics().density >= 1.5) {

                return  "" + object.oferte;
            }

            return (object.oferteNoi == true) ? object.oferte + " oferte noi" : object.oferte + " oferte";
        }

        /**
         * Returns the label alone, without the count, for the separate mesaje_noi view.
         */
        @AttachText(R.id.mesaje_noi)
        public String setMessageNoi() {

          return (object.mesajeNoi == true) ? " mesaje noi" : " mesaje";
        }

        @AttachText(R.id.oferte_noi)
        public String setOfferteNoi() {

            return (object.oferteNoi == true) ? " oferte noi" : " oferte";
        }

        @AttachBackgroundDrawable(R.id.mesajeNoi)
        public Drawable setMessageDrawable() {

            // A historic request (history 1) gets the historic background whatever mesajeNoi is.
            // Otherwise, mesajeNoi and density together choose one of four drawables.
            if(object.history == 1)
            {
                return (getResources().getDisplayMetrics().density >= 1.5) ? getResources().getDrawable(R.drawable.bg_circle_istoric) :  getResources().getDrawable(R.drawable.csm_mesaje_istoric_background);
            }
            else
            {
                return (object.mesajeNoi == true) ? ((getResources().getDisplayMetrics().density >= 1.5) ? getResources().getDrawable(R.drawable.bg_circle_revizie_mesajenoi) : getResources().getDrawable(R.drawable.csm_mesaje_noi_fill_background)) :((getResources().getDisplayMetrics().density >= 1.5) ? getResources().getDrawable(R.drawable.bg_circle_itp_mesajenoi) :  getResources().getDrawable(R.drawable.csm_mesaje_noi_background));

            }
        }

        @AttachBackgroundDrawable(R.id.oferteNoi)
        public Drawable setOfferDrawable() {

            // Mirrors setMessageDrawable, but uses oferteNoi and the offer drawables.
            if(object.history == 1)
            {
                return (getResources().getDisplayMetrics().density >= 1.5) ? getResources().getDrawable(R.drawable.bg_circle_istoric) :  getResources().getDrawable(R.drawable.csm_mesaje_istoric_background);
            }
            else
            {
                return (object.oferteNoi == true) ? ((getResources().getDisplayMetrics().density >= 1.5) ? getResources().getDrawable(R.drawable.bg_circle_revizie_ofertenoi) : getResources().getDrawable(R.drawable.csm_oferte_noi_fill_background)) : ((getResources().getDisplayMetrics().density >= 1.5) ? getResources().getDrawable(R.drawable.bg_circle_itp_ofertenoi) : getResources().getDrawable(R.drawable.csm_oferte_noi_background));

            }
        }

        @AttachBackgroundDrawable(R.id.offer_status)
        public Drawable setAcceptedOfferBackground() {


            // Status strip is red only when history is 0. Any other value gets grey.
            return (object.history == 0) ? getResources().getDrawable(R.color.red) : getResources().getDrawable(R.color.grey);
        }
        @AttachText(R.id.offerStats)
        public String setOfferStats() {

            // publishedAt is read as epoch milliseconds and formatted as day-month-year.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(object.publishedAt);
            DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            final String staticDaysText;
            // availableDays 1 gives the singular "zi". Every other value gives "zile".
            if(object.availableDays == 1) {
                staticDaysText = "zi";
            }  else if(object.availableDays > 0 && object.availableDays < 20) {
                staticDaysText = "zile";
            } else {
                staticDaysText = "zile";
            }
            // Historic requests show only the publish date. Others append the remaining days, for
            // example "publicata la: <date> | activa inca: 5 zile".
            return (object.history == 1) ? "publicata la: " + formatter.format(cal.getTime()) : "publicata la: "+ formatter.format(cal.getTime())+ " | activa inca: "+ object.availableDays + " " + staticDaysText;
        }

        @AttachText(R.id.offer_description)
        public String setDescription() {
            return object.description;
        }

        @AttachText(R.id.carModel)
        public String setCarModel() {
          return object.car_make + " " + object.car_model;
        }

        @AttachVisibility(R.id.editare)
        public int setVisibility() {

          // Edit is offered only while the request is still untouched and live. That means no new
          // messages, no offers, at least one day left, not accepted, and not historic. Example:
          // oferte 0, availableDays 3, accepted false, history 0, mesajeNoi false gives VISIBLE.
          // Any offer hides it.
          return (object.mesajeNoi == false && object.oferte == 0 && object.availableDays > 0 && object.accepted == false && object.history != 1) ? View.VISIBLE : View.GONE;
        }

        @AttachVisibility(R.id.offer)
        public int setVisibilitiesOferte() {
            // Result: GONE when accepted or when both counts are 0, otherwise VISIBLE.
            return (object.accepted || (object.oferte == 0 && object.mesaje == 0)) ? View.GONE :(object.mesaje != 0 && object.oferte == 0) ? View.VISIBLE : View.VISIBLE;
        }
        @AttachVisibility(R.id.message)
        public int setVisibilitiesMesaje() {

            // Result: GONE when both counts are 0 or the request is accepted, otherwise VISIBLE.
            return (object.mesaje == 0 && object.oferte == 0 || object.accepted) ? View.GONE :(object.mesaje == 0) ? View.VISIBLE : View.VISIBLE;

        }

        @AttachVisibility(R.id.oferteNoi)
        public int setVisibilitiesOferteNoi() {
            return (object.accepted || (object.oferte == 0 && object.mesaje == 0)) ? View.GONE :(object.mesaje != 0 && object.oferte == 0) ? View.VISIBLE : View.VISIBLE;
        }
        @AttachVisibility(R.id.mesajeNoi)
        public int setVisibilitiesMesajeNoi() {
            return (object.mesaje == 0 && object.oferte == 0 || object.accepted) ? View.GONE :(object.mesaje == 0) ? View.VISIBLE : View.VISIBLE;
        }

        @AttachVisibility(R.id.no_offer)
        public int setNoOfferVisiblity() {

            // Visible in exactly the case where the counters above are hidden for having no
            // activity, as long as the request is not accepted.
            return object.mesaje == 0 && object.oferte == 0 && !object.accepted ? View.VISIBLE : View.GONE;

        }
        @AttachVisibility(R.id.accepted_offer)
        public int setAcceptedOfferVisiblity() {

            return object.accepted ? View.VISIBLE : View.GONE;

        }

        @AttachVisibility(R.id.prelungeste_rl)
        public int setPrelungesteVisibility() {

            // Extension is offered only for historic requests that were never accepted and got no
            // offers or messages.
            return object.history == 1 && !object.accepted && object.oferte == 0 && object.mesaje == 0 ? View.VISIBLE : View.GONE;

        }

        @Override
        protected List<CommandTrigger> getCommandTriggers() {
            // The new-offers badge and the accepted-offer area both emit VIEW_OFFERS, so both lead
            // to the same handling.
            return Arrays.asList(
                    new CommandTrigger(R.id.editeazaButton, "EDIT_OFFER"),
                    new CommandTrigger(R.id.mesajeNoi, "VIEW_MESSAGES"),
                    new CommandTrigger(R.id.prelungesteButton, "REFRESH_OFFER"),
                    new CommandTrigger(R.id.oferteNoi, "VIEW_OFFERS"),
                    new CommandTrigger(R.id.oferta_acceptata_ll, "VIEW_OFFERS")
            );
        }
    }

    public ListaCereri(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public ItemViewWrapper<Cerere> createViewWrapper() {
        return new ThisItemViewWrapper();
    }
}
