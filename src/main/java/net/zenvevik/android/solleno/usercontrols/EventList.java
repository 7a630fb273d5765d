/*
 * Shows a car's events in one of three modes chosen by a layout attribute: Single shows the next
 * event, while History and List show event lists sorted by due date. loadData resolves the car and
 * queries DBEvent according to the mode, and each row's background, check area, disclosure arrow
 * and strikethrough also depend on the mode. In History and List, completing an active row writes
 * to the database, refreshes and fades the row, then reloads the whole list. A row tap opens event
 * details in History and List, or the full event list in Single.
 */
package net.zenvevik.android.solleno.usercontrols;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.quaterio.solleno.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.activity.EventDetailsActivity_;
import net.zenvevik.android.solleno.activity.EventListActivity_;
import net.zenvevik.android.solleno.database.v2.models.Event;
import net.zenvevik.android.solleno.database.v2.tables.DBEvent;
import net.zenvevik.android.bindings.annotations.attach.AttachBackgroundDrawable;
import net.zenvevik.android.bindings.annotations.attach.AttachImageResource;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.bindings.annotations.attach.AttachTextColors;
import net.zenvevik.android.bindings.annotations.attach.AttachVisibilities;
import net.zenvevik.android.bindings.annotations.attach.AttachVisibility;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.utils.AnimationUtils;
import net.zenvevik.android.utils.DateUtils;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.widget.lists.ListViewBase;
import net.zenvevik.android.widget.viewwrappers.ItemViewWrapper;

public class EventList extends ListViewBase<Event>
{
  /**
   * A value of 0 or less means the current vehicle from Preferences; loadData writes the resolved
   * id back here, and clicks in Single mode pass it on.
   */
  public long      carID    = 0;
  private Mode     mode;

  public EventList(Context context, AttributeSet attrs)
  {
    super(context, attrs, android.R.attr.listViewStyle);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EventList);

    // Attribute values 1, 2 and 3 equal Mode ordinal + 1, so the default value resolves to Single.
    int mode = a.getInteger(0, Mode.Single.ordinal() + 1);

    switch (mode)
    {
    case 1:
      this.mode = Mode.Single;
      break;
    case 2:
      this.mode = Mode.History;
      break;
    case 3:
      this.mode = Mode.List;
      break;
    }

    a.recycle();

    // Removes both the divider and its gap between rows.
    setDivider(null);
    setDividerHeight(0);
  }

  @Override
  public void commandDispatched(Command command)
  {
    if (command.checkName("EventClick"))
    {
      // History and List open the same details screen for the tapped event's ID; Single opens the
      // full list for carID without reading the payload.
      if (mode == Mode.History)
      {
        EventDetailsActivity_.intent(getContext()).eventId(command.extractPayload(Event.class).ID)
          .start();
      }
      else if (mode == Mode.List)
      {
        EventDetailsActivity_.intent(getContext()).eventId(command.extractPayload(Event.class).ID)
          .start();
      }
      else
      {
        EventListActivity_.intent(getContext()).carID(carID).start();
      }
    }
    else
    {
      super.commandDispatched(command);
    }
  }

  @Override
  protected List<Event> loadData()
  {
    List<Event> result = null;

    // In the layout editor no database is read, and the list receives null data.
    if (this.isInEditMode())
    {
      return result;
    }

    DBEvent dbEvent = new DBEvent();
    Preferences preferences = new Preferences(getContext());

    if (carID <= 0)
      carID = preferences.getCurrentVehicleID();

    switch (mode)
    {
    case Single:
      result = dbEvent.getNextEvent(carID);
      break;
    case History:
      result = dbEvent.getHistoryList(carID);
      // Sorts by ascending due date, earliest first; every event needs a non-null dueDate or the
      // comparison throws.
      Collections.sort(result, new Comparator<Event>()
      {
        @Override
        public int compare(Event lhs, Event rhs)
        {
          return lhs.dueDate.compareTo(rhs.dueDate);
        }
      });
      break;
    case List:
      result = dbEvent.getList(carID);
      Collections.sort(result, new Comparator<Event>()
      {
        @Override
        public int compare(Event lhs, Event rhs)
        {
          return lhs.dueDate.compareTo(rhs.dueDate);
        }
      });
      break;
    }

    return result;
  }

  public boolean doneEventsExist()
  {
    DBEvent dbEvent = new DBEvent();
    Preferences preferences = new Preferences(getContext());
    // Queries the current vehicle from Preferences rather than carID, and returns true when at
    // least one history event exists.
    List<Event> result = dbEvent.getHistoryList(preferences.getCurrentVehicleID());

    return result.size() > 0;
  }

  @Override
  public EventListRowViewWrapper createViewWrapper()
  {
    return new EventListRowViewWrapper();
  }

  public class EventListRowViewWrapper extends ItemViewWrapper<Event>
  {
    @Override
    protected void wrapToView()
    {
      super.wrapToView();

      // The complete action does anything only for active events.
      this.getView().findViewById(R.id.llComplete).setOnClickListener(new OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          if (object.isActive)
          {
            DBEvent dbEvent = new DBEvent();
            // The next occurrence is generated from the event before its done flag is flipped;
            // setDone toggles isDone, so a done event becomes not done again.
            dbEvent.generateNext(object);
            dbEvent.setDone(object, !object.isDone);

            // tryRemoveItem does nothing in Single mode, where this button is hidden anyway.
            tryRemoveItem(EventListRowViewWrapper.this);
          }
        }
      });
    }

    @Override
    protected List<CommandTrigger> getCommandTriggers()
    {
      return Arrays.asList(new CommandTrigger(-1, "EventClick"));
    }

    @Override
    public int getLayoutId()
    {
      return R.layout._event_list_item;
    }

    @AttachBackgroundDrawable()
    public Drawable getBackground()
    {
      // Single rows are transparent; other modes alternate the two zebra drawables according to
      // isAlternate().
      return mode == Mode.Single ? new ColorDrawable(Color.TRANSPARENT) : isAlternate() ? getResources()
        .getDrawable(R.drawable.zebra_row_background_alternate)
        : getResources().getDrawable(R.drawable.zebra_row_background);
    }

    @AttachText(R.id.EventList_DueDate_Day)
    public String getDateDay()
    {
      return DateUtils.dateToString(object.dueDate.getTimeInMillis(), "dd");
    }

    @AttachText(R.id.EventList_DueDate_MonthYear)
    public String getDateMonthYear()
    {
      return DateUtils.dateToString(object.dueDate.getTimeInMillis(), "MMM yyyy");
    }

    @AttachText(R.id.EventList_EventName)
    public String getEventName()
    {
      // MEMO events show their own name, and every other type shows the type's text.
      return object.type != Event.Type.MEMO ? object.type.getText() : object.name;
    }

    @AttachText(R.id.EventList_EventRecurrence)
    public String getEventRecurrence()
    {
      // alertRecurrence and alertPreTime must be non-null here; Checklist, by contrast, blanks a
      // null recurrence.
      return object.alertRecurrence.getText();
    }

    @AttachText(R.id.EventList_AlertTime)
    public String getEventAlarm()
    {
      return object.alertPreTime.getText();
    }

    @AttachTextColors({ R.id.EventList_DueDate_Day, R.id.EventList_DueDate_MonthYear,
      R.id.EventList_EventName, R.id.EventList_EventRecurrence, R.id.EventList_AlertTime })
    public int getTextColor()
    {
      // Uses the overdue colour only when there is no doneDate and the due date is before now; for
      // example, an event due yesterday with no doneDate turns overdue, while a completed one
      // keeps the normal colour.
      int colorId = R.color.eventList_TextColor;

      if (object.doneDate == null)
      {
        Calendar currentDate = DateUtils.getCurrentDateTime();

        if (object.dueDate.compareTo(currentDate) < 0)
          colorId = R.color.eventList_OverdueTextColor;
      }

      return getContext().getResources().getColor(colorId);
    }

    @AttachVisibility(R.id.EventList_CompleteButton)
    public int showCompleteButton()
    {
      return mode == Mode.Single ? View.GONE : View.VISIBLE;
    }

    @AttachImageResource(R.id.EventList_Check)
    public int getCheckedImage()
    {
      // A done event shows checked; otherwise the icon is unchecked only when there is no doneDate
      // and the event is active, so inactive or already-dated events also show checked.
      return object.isDone ? R.drawable.icon_checked : object.doneDate == null
        && object.isActive ? R.drawable.icon_unchecked : R.drawable.icon_checked;
    }

    @AttachVisibilities({ R.id.EventList_Check, R.id.EventList_CompleteButton })
    public int getCheckAreaVisibility()
    {
      // The check image and complete button are hidden in Single mode and for inactive events in
      // History and List.
      switch (mode)
      {
      case Single:
        return View.GONE;

      case History:
        return !object.isActive ? View.GONE : View.VISIBLE;

      case List:
        return !object.isActive ? View.GONE : View.VISIBLE;

      default:
        return View.VISIBLE;
      }
    }

    @AttachVisibilities(R.id.EventList_Disclosure)
    public int getDisclosureVisibility()
    {
      // The disclosure arrow appears only in Single mode, where a tap opens the full list.
      switch (mode)
      {
      case Single:
        return View.VISIBLE;

      default:
        return View.GONE;
      }
    }

    @AttachBackgroundDrawable(R.id.EventList_EventName)
    public Drawable getEventNameStrikethroughDrawable()
    {
      // Strikes through the name only for done events in Single mode.
      if (object.isDone && mode != Mode.History && mode != Mode.List)
      {
        return getResources().getDrawable(R.drawable.strikethrough);
      }
      else
      {
        return null;
      }
    }
  }

  private enum Mode
  {
    /**
     * Declaration order matters, because the constructor maps attribute values 1 to 3 onto these
     * constants in this order.
     */
    Single, History, List
  }
  
  private void tryRemoveItem(final EventListRowViewWrapper viewWrapper)
  {
    if (mode == Mode.List || mode == Mode.History)
    {
      // Rebinding first refreshes the tapped row's check image before it fades.
      viewWrapper.attachData(viewWrapper.getObject());
      
      View view = viewWrapper.getView();
      
      animateGone(view, new Delegates.Action1<Animation>()
      {
        @Override
        public void run(Animation arg1)
        {
          // After the fade, property-change listeners are notified with all-null arguments and the
          // list is reloaded from the database.
          propertyChangedHelper.firePropertyChanged(null, null, null);
          loadAndAttachData();
        }
      });
    }
  }
  
  private void animateGone(View view, final Delegates.Action1<Animation> callback)
  {
    // Fades from fully opaque to transparent: the animation waits 500 ms, then runs for 500 ms, so
    // the row has faded about one second after the tap.
    AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
    aa.setStartOffset(500);
    aa.setDuration(500);
    aa.setAnimationListener(AnimationUtils.onAnimationEnd(callback));
    
    view.startAnimation(aa);
  }
}
