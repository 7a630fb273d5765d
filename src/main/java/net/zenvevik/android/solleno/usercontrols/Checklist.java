/*
 * Builds a fixed checklist for one car, with one row for each Event.Type except MEMO. Each row is
 * filled from a stored event of that type when one exists, or from a placeholder event that
 * carries only the type. Rows show the type name, the due date or the hint, and the recurrence
 * when it repeats. Tapping a row opens NewEventActivity_ with the row's type, its ID and the car
 * id.
 */
package net.zenvevik.android.solleno.usercontrols;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.quaterio.solleno.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.activity.NewEventActivity_;
import net.zenvevik.android.solleno.database.v2.models.Event;
import net.zenvevik.android.solleno.database.v2.tables.DBEvent;
import net.zenvevik.android.bindings.annotations.attach.AttachHint;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.bindings.annotations.attach.AttachVisibilities;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.utils.DateUtils;
import net.zenvevik.android.widget.lists.ListViewBase;
import net.zenvevik.android.widget.viewwrappers.ItemViewWrapper;

public class Checklist extends ListViewBase<Event>
{
  /**
   * Read from the Checklist styleable and shown on an empty date field; it is null when the
   * attribute is not set.
   */
  private String      hint;
  /**
   * A value of 0 or less means the current vehicle from Preferences; loadData writes that id back
   * here, so later reloads keep it even if the current vehicle changes.
   */
  public long         carID  = 0;

  public Checklist(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Checklist);

    hint = a.getString(0);

    a.recycle();
  }

  public Checklist(Context context, AttributeSet attrs)
  {
    this(context, attrs, android.R.attr.listViewStyle);
  }

  @Override
  protected List<Event> loadData()
  {
    Preferences preferences = new Preferences(getContext());
    DBEvent dbEvent = new DBEvent();

    if (carID <= 0)
      carID = preferences.getCurrentVehicleID();

    // These are the stored events for the car; the loop below matches rows to them by type.
    List<Event> data = dbEvent.getChecklist(carID);
    List<Event> events = new ArrayList<Event>();

    // one entry per event type (memos excluded), using the stored event when there is one
    for (Event.Type tip : Event.Type.values())
    {
      // Rows follow enum declaration order, and only the first stored event of each type is used.
      // For example, types A, B and MEMO with one stored B event give a new A followed by the
      // stored B.
      if (tip != Event.Type.MEMO)
      {
        Event event = new Event();
        boolean found = false;

        for (Event e : data)
        {
          if (tip == e.type)
          {
            found = true;
            event = e;
            break;
          }
        }

        if (!found)
          event.type = tip;

        events.add(event);
      }
    }

    return events;
  }

  @Override
  public void commandDispatched(Command command)
  {
    if (command.checkName("ItemClick"))
    {
      Event event = command.extractPayload(Event.class);
      // A stored row passes its real ID, while a placeholder passes Event's default ID; carID is
      // the value resolved in loadData.
      NewEventActivity_.intent(getContext()).eventType(event.type).eventID(event.ID).carID(carID).start();
    }
    else
    {
      super.commandDispatched(command);
    }
  }

  @Override
  public RowViewWrapper createViewWrapper()
  {
    return new RowViewWrapper();
  }

  public class RowViewWrapper extends ItemViewWrapper<Event>
  {
    @Override
    protected List<CommandTrigger> getCommandTriggers()
    {
      return Arrays.asList(new CommandTrigger(-1, "ItemClick"));
    }

    @Override
    public int getLayoutId()
    {
      return R.layout._checklist_item;
    }

    @AttachText(R.id.ChecklistItem_Name)
    public String getTipEveniment()
    {
      return object.type != null ? object.type.getText() : "";
    }

    @AttachText(R.id.ChecklistItem_Date)
    public String getDueDate()
    {
      // The text is empty when there is no due date, so the hint from getHint is what shows in the
      // date field.
      return object.dueDate != null ? DateUtils.dateToString(object.dueDate
        .getTimeInMillis(), getResources().getString(R.string.short_date_format)) : "";
    }

    @AttachHint(R.id.ChecklistItem_Date)
    public String getHint()
    {
      return hint;
    }

    @AttachText(R.id.ChecklistItem_Recurrence)
    public String getEventRecurrence()
    {
      return object.alertRecurrence != null ? object.alertRecurrence.getText() : "";
    }

    @AttachVisibilities({ R.id.ChecklistItem_Recurrence, R.id.ChecklistItem_Label })
    public int getRecurrenceVisibility()
    {
      // The recurrence text and its label are hidden together when the recurrence is missing or
      // NEVER.
      return object.alertRecurrence != null
        && object.alertRecurrence != Event.AlertRecurrence.NEVER ? View.VISIBLE : View.GONE;
    }
  }
}
