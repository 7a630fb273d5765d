/*
 * Shows a list of ScoringQuestion rows, each with a position number, the question text and two
 * answer areas. A tap on either area sends NO_COMMAND or YES_COMMAND to commandDispatched, which
 * writes 0 or 1 into the tapped row's question. The row getters read that stored answer back to
 * choose each area's check icon and text colour.
 */
package net.zenvevik.android.solleno.usercontrols;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;

import com.quaterio.solleno.R;

import java.util.Arrays;
import java.util.List;

import net.zenvevik.android.solleno.model.ScoringQuestion;
import net.zenvevik.android.bindings.annotations.attach.AttachBitmap;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.bindings.annotations.attach.AttachTextColor;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.widget.lists.ListViewBase;
import net.zenvevik.android.widget.viewwrappers.ItemViewWrapper;

public class CalculatorFinanciarScoringList extends ListViewBase<ScoringQuestion>
{
  /**
   * Command names shared by the row triggers and commandDispatched; both sides must use the same
   * strings or a tap falls through to the base class.
   */
  private static final String NO_COMMAND = "nuuuu";
  private static final String YES_COMMAND = "daaaa";

  public CalculatorFinanciarScoringList(Context context, AttributeSet attrs)
  {
    super(context, attrs, android.R.attr.listViewStyle);
  }

  @Override
  public void commandDispatched(Command command)
  {
    // The payload is the ScoringQuestion of the tapped row: YES_COMMAND stores 1, NO_COMMAND
    // stores 0, and any other command goes to ListViewBase.
    if (command.checkName(YES_COMMAND))
      command.extractPayload(ScoringQuestion.class).setAnswer(1);
    else if (command.checkName(NO_COMMAND))
      command.extractPayload(ScoringQuestion.class).setAnswer(0);
    else
      super.commandDispatched(command);
  }

  @Override
  public ItemViewWrapper<ScoringQuestion> createViewWrapper()
  {
    return new ScoringQuestionViewWrapper();
  }

  private static class ScoringQuestionViewWrapper extends ItemViewWrapper<ScoringQuestion>
  {
    @Override
    public int getLayoutId()
    {
      return R.layout._calculator_financiar_scoring_item;
    }

    @Override
    protected List<CommandTrigger> getCommandTriggers()
    {
      return Arrays.asList(new CommandTrigger(R.id.scoring_item_no_ll, CalculatorFinanciarScoringList.NO_COMMAND),
        new CommandTrigger(R.id.scoring_item_yes_ll, CalculatorFinanciarScoringList.YES_COMMAND));
    }

    @AttachText(R.id.scoring_item_number_tv)
    public String getNumber()
    {
      // Positions are zero-based, so the first row shows "1".
      return String.valueOf(this.getPosition() + 1);
    }

    @AttachText(R.id.scoring_item_question_tv)
    public String getQuestion()
    {
      return this.object.getQuestion();
    }

    @AttachBitmap(R.id.scoring_item_no_iv)
    public Bitmap getNoCheck()
    {
      // The checked icon appears only when the answer is exactly 0, so an answer other than 0 or 1
      // leaves both areas unchecked; the bitmap is decoded again on every bind.
      return object.getAnswer() == 0 ?
        BitmapFactory.decodeResource(getResources(), R.drawable.icon_checked_financiar) :
        BitmapFactory.decodeResource(getResources(), R.drawable.icon_unchecked_financiar);
    }

    @AttachBitmap(R.id.scoring_item_yes_iv)
    public Bitmap getYesCheck()
    {
      return object.getAnswer() == 1 ?
        BitmapFactory.decodeResource(getResources(), R.drawable.icon_checked_financiar) :
        BitmapFactory.decodeResource(getResources(), R.drawable.icon_unchecked_financiar);
    }

    @AttachTextColor(R.id.scoring_item_no_tv)
    public int getNoTextColor()
    {
      // Follows the same rule as the icons: the first colour only for answer 0, otherwise the
      // second.
      return object.getAnswer() == 0 ? Color.parseColor("#24532e") : Color.parseColor("#a3a3a3");
    }

    @AttachTextColor(R.id.scoring_item_yes_tv)
    public int getYesTextColor()
    {
      return object.getAnswer() == 1 ? Color.parseColor("#24532e") : Color.parseColor("#a3a3a3");
    }
  }
}
