/*
 * Shows a list of Journey records, one row per record. Each row displays a title, notes, a date
 * range and a status line. The status line's text and colour follow the same order of checks: an
 * incomplete journey gets an invalid-travel message, a future journey gets a future message, and
 * otherwise the row shows distance and cost. Rows raise "view journey" and "delete journey"
 * commands through triggers that use -1 in place of a view id.
 */
package net.zenvevik.android.solleno.usercontrols;

import android.content.Context;
import android.util.AttributeSet;

import com.quaterio.solleno.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.zenvevik.android.solleno.database.v2.models.Journey;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.bindings.annotations.attach.AttachTextColor;
import net.zenvevik.android.widget.lists.ListViewBase;
import net.zenvevik.android.widget.viewwrappers.ItemViewWrapper;

public class TravelBookList extends ListViewBase<Journey> {

    //region Constructor
    public TravelBookList(Context context, AttributeSet attrs) {
        // Passes 0 as the default style attribute, unlike the other lists, which pass a platform
        // list style.
        super(context, attrs, 0);
    }
    //endregion

    @Override
    public ItemViewWrapper<Journey> createViewWrapper() {
        return new ThisItemViewWrapper();
    }

    protected class ThisItemViewWrapper extends ItemViewWrapper<Journey> {

        @Override
        public int getLayoutId() {
            return R.layout._travel_book_list_item;
        }

        @Override
        protected List<CommandTrigger> getCommandTriggers() {
            return Arrays.asList(
                    new CommandTrigger(-1, "view journey"),
                    new CommandTrigger(-1, "delete journey", true)
            );
        }

        @AttachText(R.id.Row_TimePeriod)
        public String setTimePeriod(){
            // An empty string is returned when there is no beginning date. The end date is only
            // added after a beginning date, giving "day month year - day month year".
            String timePeriod = "";
            if(object.beginningDate != null){
                int beginningDay = object.beginningDate.get(Calendar.DAY_OF_MONTH);
                // The short month name comes from the device's default locale, so the same journey
                // reads differently under different languages.
                String beginningMonth = object.beginningDate.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
                int beginningYear = object.beginningDate.get(Calendar.YEAR);

                timePeriod += beginningDay + " " + beginningMonth + " " +  beginningYear;
                if (object.endDate != null){
                int endDay = object.endDate.get(Calendar.DAY_OF_MONTH);
                String endMonth = object.endDate.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
                int endYear = object.endDate.get(Calendar.YEAR);

                timePeriod += " - " + endDay + " " + endMonth + " " +  endYear;
                }
            }
            return timePeriod;
        }

        @AttachText(R.id.Row_Title)
        public String getTitle(){
            return object.title;
        }

        @AttachTextColor(R.id.Row_NotificationText)
        public int setColor(){
            // Checks are ordered: not completed gives the overdue colour, then future gives blue,
            // and anything else gives black. This mirrors the branches in getKmAndCost, so colour
            // and text always describe the same state.
            return !object.isCompleted() ? getResources().getColor(R.color.eventList_OverdueTextColor) : object.isFromFuture() ? getResources().getColor(R.color.blue_title) : getResources().getColor(R.color.black);
        }

        @AttachText(R.id.Row_NotificationText)
        public String getKmAndCost(){
            String kmAndConst = "";

            if(!object.isCompleted())
                kmAndConst = getResources().getString(R.string.invalid_travel);
            else if(object.isFromFuture())
                kmAndConst = getResources().getString(R.string.future_joruney);
            else {
                // Zero or negative values are left out, and the separator appears only when a
                // distance is already there. For example, km 120 and cost 0 give "120 km", km 0
                // and cost 50 give "50 RON", both give "120 km / 50 RON", and neither gives "".
                if (object.km > 0)
                    kmAndConst += Long.toString(object.km) + " km";
                if (object.cost > 0) {
                    if (kmAndConst.length() > 0)
                        kmAndConst += " / ";
                    kmAndConst += Long.toString(object.cost) + " RON";
                }
            }
            return kmAndConst;
        }

        @AttachText(R.id.EventList_Row_EventNotes)
        public String getNotes(){
            return object.notes;
        }
    }

}
