/*
 * Shows a list of Service records, one row per record. Each row displays type, kilometres, cost
 * and completion date as text. A camera indicator appears only when the service has stored
 * pictures. Rows raise "view service" and "delete service" commands; both triggers use -1 in place
 * of a view id, and the delete trigger also passes true.
 */
package net.zenvevik.android.solleno.usercontrols;

import android.content.Context;
import android.util.AttributeSet;

import com.quaterio.solleno.R;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import net.zenvevik.android.solleno.database.v2.models.Service;
import net.zenvevik.android.solleno.database.v2.tables.DBServicePictures;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.bindings.annotations.attach.AttachVisibility;
import net.zenvevik.android.widget.lists.ListViewBase;
import net.zenvevik.android.widget.viewwrappers.ItemViewWrapper;

public class ServiceList extends ListViewBase<Service>{

    /**
     * Gives a two-digit day, an abbreviated month name and a four-digit year. The month name
     * follows the default locale because SimpleDateFormat is built without one.
     */
    private static String DATEFORMAT="dd MMM yyyy";

    public ServiceList(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.listViewWhiteStyle);
    }

    @Override
    public ServiceListRowViewWrapper createViewWrapper() {
        return new ServiceListRowViewWrapper();
    }

    /**
     * @see net.zenvevik.android.widget.viewwrappers.ViewWrapper
     */
    public class ServiceListRowViewWrapper extends ItemViewWrapper<Service> {

        @Override
        public int getLayoutId() {
            return R.layout._service_list_item;
        }

        @Override
        protected List<CommandTrigger> getCommandTriggers() {
            return Arrays.asList(
                    new CommandTrigger(-1, "view service"),
                    new CommandTrigger(-1, "delete service", true)
            );
        }

        @AttachText(R.id.ServicesList_Item_ServiceType)
        public String getServiceType() {
            return object.type.toString();
        }


        @AttachText(R.id.ServicesList_Item_Kilometers)
        public String getServiceKilometers() {
            // The unit string from resources is appended with no separator, so 12000 shows as
            // "12000" directly followed by the KM text.
            return Long.toString(object.kilometers) + getResources().getString(R.string.KM);
        }

        @AttachText(R.id.ServicesList_Item_Cost)
        public String getServiceCost() {

            return Long.toString(object.cost) + getResources().getString(R.string.RON);
        }

        @AttachText(R.id.ServicesList_Item_Date)
        public String getServiceDate() {
            // A new formatter is made per call, so no SimpleDateFormat instance is shared between
            // rows.
            Format formatter = new SimpleDateFormat(DATEFORMAT);
            return formatter.format(object.doneDate.getTime());
        }

        @AttachVisibility(R.id.ServicesList_Item_CamItem)
        public int getAttachments(){
            // Queries the picture table for this service's ID every time a row is bound; only
            // whether the count is above zero matters.
            return (new DBServicePictures()).getAll(object.ID).size() > 0 ? VISIBLE : GONE;
        }
    }
}
