/*
 * Lists CostType rows by name. Each row raises a "select cost type" command and a "delete cost
 * type" command whose trigger carries true. Neither data loading nor command handling is
 * overridden here, so both go through ListViewBase.
 */
package net.zenvevik.android.solleno.usercontrols;

import android.content.Context;
import android.util.AttributeSet;

import com.quaterio.solleno.R;

import java.util.Arrays;
import java.util.List;

import net.zenvevik.android.solleno.database.v2.models.CostType;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.widget.lists.ListViewBase;
import net.zenvevik.android.widget.viewwrappers.ItemViewWrapper;

public class CostTypeList extends ListViewBase<CostType>
{
  public CostTypeList(Context context, AttributeSet attrs)
  {
    super(context, attrs, android.R.attr.listViewWhiteStyle);
  }

  @Override
  public CostTypeRowViewWrapper createViewWrapper()
  {
    return new CostTypeRowViewWrapper();
  }

  public class CostTypeRowViewWrapper extends ItemViewWrapper<CostType>
  {
    @Override
    public int getLayoutId()
    {
      return R.layout._widget_cost_type_list_item_layout;
    }

    @Override
    protected List<net.zenvevik.android.widget.viewwrappers.ViewWrapper.CommandTrigger> getCommandTriggers()
    {
      // Both triggers use view id -1; the delete trigger passes true as an extra argument, as the
      // delete trigger in ExpenseList does.
      return Arrays.asList(new CommandTrigger(-1, "select cost type"),
        new CommandTrigger(-1, "delete cost type", true));
    }

    @AttachText(R.id.CostTypeList_Type)
    public String setType()
    {
      return object.name;
    }

  }
}
