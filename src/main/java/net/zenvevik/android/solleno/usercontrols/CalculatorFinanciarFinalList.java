/*
 * List of credit offers. Each row binds a CreditModel's fields to text, a logo and selection
 * visuals through annotated getters on its row wrapper. createViewWrapper supplies the wrapper for
 * each row, and a tap on a row's monthly-rate area raises the SELECTED_ELEMENT command. Both
 * selection visuals follow the model's isSelected flag.
 */
package net.zenvevik.android.solleno.usercontrols;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.quaterio.solleno.R;

import java.util.Arrays;
import java.util.List;

import net.zenvevik.android.solleno.model.CreditModel;
import net.zenvevik.android.bindings.annotations.attach.AttachBackgroundDrawable;
import net.zenvevik.android.bindings.annotations.attach.AttachBitmapAsync;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.widget.AsyncImage;
import net.zenvevik.android.widget.lists.ListViewBase;
import net.zenvevik.android.widget.viewwrappers.ItemViewWrapper;

public class CalculatorFinanciarFinalList extends ListViewBase<CreditModel>{
	
	/**
	 * Command name raised by a row tap; handlers match on this string.
	 */
	public final static String SELECTED_ELEMENT 	= "CalculatorFinanciarResult_SELECTED_ELEMENT";
	
	public CalculatorFinanciarFinalList(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.listViewStyle);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public CalculatorFinanciarFinalListRowViewWrapper createViewWrapper() {
		return new CalculatorFinanciarFinalListRowViewWrapper();
	}
	
	public class CalculatorFinanciarFinalListRowViewWrapper extends ItemViewWrapper<CreditModel>{
		
		@Override
		public int getLayoutId() {
			return R.layout._calculator_financiar_results_item;
		}
		
		@AttachText(R.id.tvCalculatorResultsItem_bank)
		public String getBankName() {
			// A bank name "B" and title "T" display as "B - T".
			return object.getBankName() + " - " + object.getTitle();
		}
		
		@AttachText(R.id.tvCalculatorResultsItem_rataLunara)
		public String getRata() {
			// Units are added here: a rate of 350 shows as "350 RON". Interest and DAE below get a
			// "%" suffix.
			return object.getRata() + " RON";
		}
		
		@AttachText(R.id.tvCalculatorResultsItem_suma)
		public String getSuma() {
			return object.getSuma();
		}
		
		@AttachText(R.id.tvCalculatorResultsItem_DobandaDinamica)
		public String getDobanda() {
			return object.getDobanda() + "%";
		}
		
		@AttachText(R.id.tvCalculatorResultsItem_DAE)
		public String getDAE() {
			return object.getDae() + "%";
		}
		
		@AttachBackgroundDrawable(R.id.rl_rata_lunara)
		public Drawable getSelected() {
			// Returns null for unselected rows, so they get no highlight background.
			return object.isSelected() ? getResources().getDrawable(R.drawable.background_selected_credit) : null;
		}
		
		@AttachBitmapAsync(R.id.ivCalculatorResultsItem_logoFinantator)
		public AsyncImage getLogo() {
			return new AsyncImage(object.getLogo(), R.color.white);
		}
		
		@AttachBackgroundDrawable(R.id.ivSelect)
		public Drawable getSelected2() {
			// Always returns one of the two icons, checked or unchecked, so every row shows a
			// selection state.
			return object.isSelected() ? getResources().getDrawable(R.drawable.icon_checked_financiar) : getResources().getDrawable(R.drawable.icon_unchecked_financiar);
		}

		@Override
		protected List<CommandTrigger> getCommandTriggers() {
			// Only the rate area is a trigger, so taps elsewhere in the row raise no command.
			return Arrays.asList(
					new CommandTrigger(R.id.rl_rata_lunara, SELECTED_ELEMENT)	
					);
		}
	}
}
