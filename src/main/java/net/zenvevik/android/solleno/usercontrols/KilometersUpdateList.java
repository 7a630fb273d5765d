/*
 * Defines a list control that shows kilometer readings, one row per update, with the value
 * formatted with dot grouping and the date replaced by a fixed word when it falls on today. Each
 * row offers edit and delete commands, and the delete area's visibility depends on isFirst.
 */
package net.zenvevik.android.solleno.usercontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quaterio.solleno.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.zenvevik.android.solleno.database.v2.models.KilometersUpdate;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.bindings.annotations.attach.AttachVisibility;
import net.zenvevik.android.widget.lists.ListViewBase;
import net.zenvevik.android.widget.viewwrappers.ItemViewWrapper;

public class KilometersUpdateList extends ListViewBase<KilometersUpdate>{
    
    /**
     * Suffix with a leading space, so 123456 renders as "123.456 km".
     */
    private String KM = " km";
    private String TODAY = "Astazi";

    public KilometersUpdateList(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.listViewWhiteStyle);
    }

    @Override
    public KilometersUpdateListRowViewWrapper createViewWrapper() {
        return new KilometersUpdateListRowViewWrapper();
    }

    public class KilometersUpdateListRowViewWrapper extends ItemViewWrapper<KilometersUpdate> {

        @Override
        protected List<CommandTrigger> getCommandTriggers() {
            return Arrays.asList(
                    new CommandTrigger(-1, "edit km update"),
                    new CommandTrigger(-1, "delete km update", true));
        }

        @Override
        public int getLayoutId() {
            return R.layout._kilometers_updates_list_element;
        }

        /**
         * GONE rather than INVISIBLE, so rows where isFirst() is false take no space for the
         * delete area.
         */
        @AttachVisibility(R.id.kmUpdateDeleteLayout)
        public int setEditButtonVisible() {
            return isFirst() ? View.VISIBLE : View.GONE;
        }

        @AttachText(R.id.number)
        public String setKm() {
            // Starts from the US number format and swaps only the grouping separator. For example,
            // 123456 formats as "123,456" and then, with the separator swapped, as "123.456".
            DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
            DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
            symbols.setGroupingSeparator('.');
            formatter.setDecimalFormatSymbols(symbols);
            return formatter.format(object.value) + KM;
        }

        @AttachText(R.id.date)
        public String setDate() {
            // The pattern comes from a string resource, so the "today" check below compares at
            // whatever precision that pattern keeps.
            Format formatter = new SimpleDateFormat(getResources().getString(R.string.DateFormat));
            // Both dates go through the same formatter. If the texts match, the row shows TODAY;
            // otherwise it shows the formatted date.
            return formatter.format(object.date.getTime()).equals(formatter.format(Calendar.getInstance().getTime()))?
                   TODAY:
                   formatter.format(object.date.getTime());
        }
    }
}
