/*
 * Lists the service categories for a new request and opens the request form that matches the
 * tapped one. attachList takes the categories stored in CSMDataStore, or builds a default set of
 * five when none are stored. On a SELECT_SERVICE_TYPE command the chosen id is stored and the
 * previous request's ITP date, subcategories and pictures are cleared before the form for that id
 * starts and this screen finishes.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.activities;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.quaterio.solleno.R;

import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Category;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestITP_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestOther_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestPiese_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestReparatii_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestRevizie_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestVulcanizare_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.CSMDataStore;
import net.zenvevik.android.bindings.annotations.attach.AttachListClone;
import net.zenvevik.android.components.Command;

@EActivity(R.layout.mr_car_service_marketplace__select_category_activity)
public class SelectCategoryActivity extends ActivityBaseWhite {

    /**
     * Cached between binds; keeps the last list used if the stored list later becomes null.
     */
    private ArrayList<Category> categoryList = null;

    @AfterViews
    public void doAfter() {
        setTitle("Cerere noua de oferta");
        attachData();
    }

    /**
     * With a null or empty stored list this returns the default ids 61, 70, 60, 20 and 99; the
     * replacement list is not written back to CSMDataStore.
     */
    @AttachListClone(R.id.category_select_categor_list)
    public List<Category> attachList() {
        if (CSMDataStore.getInstance().categoryList != null)
            categoryList = CSMDataStore.getInstance().categoryList;

        // fall back to the default categories
        if (categoryList == null || categoryList.isEmpty()) {
            categoryList = new ArrayList<Category>();
            categoryList.add(new Category(61, "Revizie"));
            categoryList.add(new Category(70, "ITP"));
            categoryList.add(new Category(60, "Reparatie auto"));
            categoryList.add(new Category(20, "Vulcanizare"));
            categoryList.add(new Category(99, "Alta problema"));
        }

        return categoryList;
    }

    /**
     * Other commands go to the superclass; SELECT_SERVICE_TYPE is handled here only.
     */
    @Override
    public void commandDispatched(Command command) {

        if (command.checkName("SELECT_SERVICE_TYPE")) {

            analyticsUtils.trackUiAction("csm_continue");

            Category category = command.extractPayload(Category.class);
            // RequestSummary later reads this id to decide whether pictures are uploaded.
            CSMDataStore.getInstance().categoryID = category.ID;
            // A new request starts without the previous request's ITP date, subcategories and photos.
            CSMDataStore.getInstance().timestampITP = 0;
            CSMDataStore.getInstance().subcategoryID = new int[]{0};
            CSMDataStore.getInstance().pictureList = null;

            // Id 80 has no default entry, so its form is reachable only from a stored list; an
            // unmatched id opens nothing and this screen stays open, with the stored state already
            // reset.
            switch (category.ID) {
                case 20:
                    RequestVulcanizare_.intent(this).start();
                    finish();
                    break;
                case 60:
                    RequestReparatii_.intent(this).start();
                    finish();
                    break;
                case 61:
                    RequestRevizie_.intent(this).start();
                    finish();
                    break;
                case 70:
                    RequestITP_.intent(this).start();
                    finish();
                    break;
                case 80:
                    RequestPiese_.intent(this).start();
                    finish();
                    break;
                case 99:
                    RequestOther_.intent(this).start();
                    finish();
                    break;
            }
        } else super.commandDispatched(command);
    }
}
