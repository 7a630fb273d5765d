/*
 * Shows the offers received for a request as a list of Oferta rows. Each row gives service name,
 * execution time, price, validity and read state. Two bindings read the shared CSMDataStore's
 * currentCerere, so rows look different when that request is historic. The data source can be
 * replaced: addList stores a copy that loadData then returns instead of the base class data.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.quaterio.solleno.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Cerere;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Oferta;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.CSMDataStore;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.FormatUtils;
import net.zenvevik.android.bindings.annotations.attach.AttachBackgroundDrawable;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.bindings.annotations.attach.AttachVisibility;
import net.zenvevik.android.widget.lists.ListViewBase;
import net.zenvevik.android.widget.lists.ObservableList;
import net.zenvevik.android.widget.viewwrappers.ItemViewWrapper;

public class ListaOferte extends ListViewBase<Oferta> {

    /**
     * Null until addList is called. While null, loadData falls back to the base class.
     */
    List<Oferta> offerList;

    private class OfertaViewWrapper extends ItemViewWrapper<Oferta> {

        @Override
        public int getLayoutId() {
            return R.layout.mr_car_service_marketplace__oferta_list_item;
        }

        @AttachVisibility(R.id.TVValability)
        public int attachValabilityVisibility() {

            // Read from the shared store at bind time. With no current request the row behaves as
            // for a live one.
            Cerere currentCerere = CSMDataStore.getInstance().currentCerere;
            if(currentCerere != null)
            {
                // INVISIBLE rather than GONE, so the hidden validity text still takes up its space
                // in the row.
                return ((currentCerere.history == 1) ? View.INVISIBLE : View.VISIBLE);
            }
            else
            {
                return View.VISIBLE;
            }
        }

        @AttachText(R.id.TVServiceTitle)
        public String attachServiceTitle() {

          // An empty location title falls back to the numeric userID as text.
          return (!object.location.getTitle().isEmpty()) ? object.location.getTitle() : String.valueOf(object.userID);
        }

        @AttachText(R.id.TVExecutionTime)
        public String attachExecutionTime() {
            // executionType "h" means hours. Any other value is shown as days. For example, h with
            // 3 gives "Timp executie : 3 ore".
            return (object.executionType.equals("h")) ? "Timp executie : " + String.valueOf(object.executionNr) + " ore" : "Timp executie : " + String.valueOf(object.executionNr) + " zile";
        }

        @AttachText(R.id.TVDescription)
        public String attachDescription() {
            return object.description;
        }

        @AttachText(R.id.TVPret)
        public String attachPrice() {
            return FormatUtils.customFormat(object.price);
        }

       @AttachText(R.id.TVValability)
        public String attachValability() {

            // -1 in availableDays marks an expired offer. Other values are printed as a day count,
            // for example "Oferta valabila pentru : 4 zile".
            return (object.availableDays == -1) ? "Oferta expirata" :"Oferta valabila pentru : " + String.valueOf(object.availableDays) + " zile";
        }

        @AttachBackgroundDrawable(R.id.csm_oferta_left_ll)
        public Drawable attachBackground() {

            // clientRead 1 highlights the left side in soft yellow. Any other value uses the
            // divider drawable.
            return object.clientRead == 1 ? getResources().getDrawable(R.color.soft_yellow) : getResources().getDrawable(R.drawable.checklist_item_divider);
        }

        @AttachBackgroundDrawable(R.id.csm_oferta_right_ll)
        public Drawable attachDetailsBackground() {

            // Same current-request rule as the validity visibility: grey for historic, red
            // otherwise or when none is set.
            Cerere currentCerere = CSMDataStore.getInstance().currentCerere;
            if(currentCerere != null)
            {

              return ((currentCerere.history == 1) ? (getResources().getDrawable(R.color.grey)) : (getResources().getDrawable(R.color.red)));
            }
            else
            {
                 return (getResources().getDrawable(R.color.red));
            }
        }

        @Override
        protected List<CommandTrigger> getCommandTriggers() {
            return Arrays.asList(
                    new CommandTrigger(R.id.csm_oferta_right_ll, "VIEW_OFFER_DETAILS")
            );
        }
    }

    public ListaOferte(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public void attachData(ObservableList<Oferta> data) {
        super.attachData(data);
    }

    @Override
    protected List<Oferta> loadData() {

       // Offers passed to addList take priority over whatever the base class would load.
       return offerList != null ? offerList : super.loadData();
    }

    /**
     * Replaces any earlier list with a new copy, so later changes to the caller's list do not
     * reach this one. The copy is only read when loadData next runs.
     */
    public void addList(List<Oferta> models) {
        offerList = new ArrayList<>();
        offerList.addAll(models);
    }

    @Override
    public ItemViewWrapper<Oferta> createViewWrapper() {
        return new OfertaViewWrapper();
    }


}
