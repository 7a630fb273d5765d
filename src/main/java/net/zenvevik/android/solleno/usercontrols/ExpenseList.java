/*
 * Lists Expense rows showing the cost type name, the cost with a RON suffix and the date. Each row
 * raises an "edit expense" command and a "delete expense" command flagged true, and neither is
 * handled in this class, so both reach ListViewBase.
 */
package net.zenvevik.android.solleno.usercontrols;

import android.content.Context;
import android.util.AttributeSet;

import com.quaterio.solleno.R;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import net.zenvevik.android.solleno.database.v2.models.CostType;
import net.zenvevik.android.solleno.database.v2.models.Expense;
import net.zenvevik.android.solleno.database.v2.tables.DBCostType;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.widget.lists.ListViewBase;
import net.zenvevik.android.widget.viewwrappers.ItemViewWrapper;

public class ExpenseList extends ListViewBase<Expense>
{
  private static String RON = " RON";
  /**
   * The SimpleDateFormat pattern gives a two-digit day, a short month name and a four-digit year.
   */
  private static String DATEFORMAT = "dd MMM yyyy";

  public ExpenseList(Context context, AttributeSet attrs)
  {
    super(context, attrs, android.R.attr.listViewWhiteStyle);
  }

  @Override
  public ExpenseListRowViewWrapper createViewWrapper()
  {
    return new ExpenseListRowViewWrapper();
  }

  public class ExpenseListRowViewWrapper extends ItemViewWrapper<Expense>
  {
    @Override
    protected List<net.zenvevik.android.widget.viewwrappers.ViewWrapper.CommandTrigger> getCommandTriggers()
    {
      return Arrays
        .asList(new CommandTrigger(-1, "edit expense"), new CommandTrigger(-1, "delete expense", true));
    }

    @Override
    public int getLayoutId()
    {
      return R.layout._expense_list_item;
    }

    @AttachText(R.id.ExpenseList_Type)
    public String setType()
    {
      // Queries the whole cost type list on every row bind and hands it to the expense, which
      // resolves its own type name from it.
      DBCostType dbExpense = new DBCostType();
      List<CostType> list = dbExpense.getList();
      return object.getCostTypeString(list);
    }

    @AttachText(R.id.ExpenseList_Cost)
    public String setCost()
    {
      // Uses plain String.valueOf output with no rounding or grouping, followed by the suffix.
      return String.valueOf(object.cost) + RON;
    }

    @AttachText(R.id.ExpenseList_Date)
    public String setDate()
    {
      // Creates a new formatter on each bind, so month names follow the device's default locale.
      Format formatter = new SimpleDateFormat(DATEFORMAT);
      return formatter.format(object.date.getTime());
    }

  }
}
