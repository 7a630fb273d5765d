/*
 * Lists every stored Masina record, each row showing a display name and a radio image that marks
 * the default vehicle. Tapping a row's check button makes that car both the default and the
 * current vehicle, reloads the list, closes the hosting activity and opens MasinaMeaActivity_.
 */
package net.zenvevik.android.solleno.usercontrols;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.quaterio.solleno.R;

import java.util.Arrays;
import java.util.List;

import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.activity.MasinaMeaActivity_;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.bindings.annotations.attach.AttachImageResource;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.widget.lists.ListViewBase;
import net.zenvevik.android.widget.viewwrappers.ItemViewWrapper;

public class CarList extends ListViewBase<Masina>
{
  public CarList(Context context, AttributeSet attrs)
  {
    super(context, attrs, android.R.attr.listViewWhiteStyle);
  }

  @Override
  public CarListRowViewWrapper createViewWrapper()
  {
    return new CarListRowViewWrapper();
  }

  @Override
  protected List<Masina> loadData()
  {
    // Reads all Masina rows through DBMasina each time the base class reloads.
    return new DBMasina().getList();
  }

  public class CarListRowViewWrapper extends ItemViewWrapper<Masina>
  {
    @Override
    protected List<CommandTrigger> getCommandTriggers()
    {
      // The "select car" command is not handled in this class, so it reaches ListViewBase's
      // commandDispatched.
      return Arrays.asList(new CommandTrigger(-1, "select car"));
    }

    @Override
    protected void wrapToView()
    {
      super.wrapToView();

      // The listener is attached after super.wrapToView(), so the row view already exists for
      // findViewById.
      this.getView().findViewById(R.id.SlidingMenu_CheckButton).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          Preferences preferences = new Preferences(getContext());
          preferences.setDefaultVehicleId(object.ID);
          preferences.setCurrentVehicleId(object.ID);
          Toast.makeText(getContext(), "Masina " + object.brand_name + " " + object.model_name + " a fost setata ca fiind principala", Toast.LENGTH_SHORT).show();
          // Reloading re-runs getDrawable, which moves the pressed radio to this car; the cast
          // below requires the list's context to be an Activity.
          CarList.this.loadAndAttachData();
          ((Activity) getContext()).finish();
          MasinaMeaActivity_.intent(getContext()).start();
        }
      });
    }

    @Override
    public int getLayoutId()
    {
      return R.layout._sliding_menu_car_list_item;
    }

    @AttachText((R.id.SlidingMenu_CarName))
    public String setName()
    {
      // Uses the custom name when it is non-empty, else "brand model"; for example, an empty name
      // with brand "A" and model "B" gives "A B". name must not be null.
      return !object.name.isEmpty() ? object.name : object.brand_name + " " + object.model_name;
    }

    @AttachImageResource((R.id.SlidingMenu_CheckButton))
    public int getDrawable()
    {
      Preferences preferences = new Preferences(getContext());
      // Preferences is read on every bind, so a reload is enough to move the pressed image after
      // the default changes.
      return object.ID == preferences.getDefaultVehicleId() ? R.drawable.and_radio_press : R.drawable.and_radio_acti;
    }
  }
}
