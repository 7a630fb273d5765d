/*
 * Drives a picker dialog opened by tapping a given view, with either one list of values or two
 * side-by-side lists for a minimum and a maximum. The constructor inflates the layout for the
 * chosen DialogType and keeps its lists and save button. setAdapter then attaches the tap handler,
 * which fills the lists, restores the last chosen positions, and on save stores the chosen values
 * before calling the caller's callback. Callers read the outcome afterwards through getText, the
 * selected-value getters and the position getters, since these fields persist from one opening to
 * the next.
 */
package com.solleno.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solleno.listadapters.SelectedAdapter;
import com.quaterio.solleno.R;

import java.util.ArrayList;

public class SearchDialogUtils {
	private Context context;
	private Dialog dialog_single;
	private Dialog dialog_dual;
	private DialogType dialogType;

	private View element;

	private ListView listView1;
	private ListView listView2;

	private Button btnSave;

	/**
	 * -1 means nothing chosen yet; in DUAL mode index 0 is read as no bound.
	 */
	private int pos1 = -1;
	private int pos2 = -1;

	private String selectedValue1 = "";
	private String selectedValue2 = "";
	/**
	 * Set only by the DUAL save step, so it stays empty in SINGLE mode.
	 */
	private String returnText = "";

	public enum DialogType {
		SINGLE, DUAL
	};

	public SearchDialogUtils(Context context, DialogType dialogType, View element) {
		this.dialogType = dialogType;
		this.element = element;
		this.context = context;

		// Only the dialog and views of the chosen type are created; setTitle and setListTitle do
		// nothing for the other type.
		if (dialogType == DialogType.SINGLE) {
			dialog_single = new Dialog(context);
			dialog_single.setContentView(R.layout.dialogwith1listview);
			btnSave = (Button) dialog_single.findViewById(R.id.bt_dialog1lv_salveaza);
			listView1 = (ListView) dialog_single.findViewById(R.id.lv_dialog1lv);
			listView1.setSelector(R.drawable.listselector);

		} else if (dialogType == DialogType.DUAL) {
			dialog_dual = new Dialog(context);
			dialog_dual.setContentView(R.layout.dialogwith2listviews);
			dialog_dual.setContentView(R.layout.dialogwith2listviews);
			btnSave = (Button) dialog_dual.findViewById(R.id.bt_dialog_salveaza);
			listView1 = (ListView) dialog_dual.findViewById(R.id.lv_dialog_left_list);
			listView1.setSelector(R.drawable.listselector);
			listView2 = (ListView) dialog_dual.findViewById(R.id.lv_dialog_rigth_list);
			listView2.setSelector(R.drawable.listselector);

		}

	}

	public void setTitle(String title) {
		if (dialogType == DialogType.SINGLE) {
			dialog_single.setTitle(title);
		}
	}

	public void setListTitle(String title, String title2) {
		if (dialogType == DialogType.DUAL) {
			((TextView) dialog_dual.findViewById(R.id.tv_dialog_left_list_title)).setText(title);
			((TextView) dialog_dual.findViewById(R.id.tv_dialog_right_list_title)).setText(title2);
		}
	}

	/**
	 * Example: rangedAdapter(0, 50, 200, "mp") gives "0 mp", "50 mp", "100 mp", "150 mp", "200
	 * mp". end is included only when a step lands on it exactly, and step must be positive for the
	 * loop to end. The space after the number is what the DUAL save step splits on.
	 */
	public static ArrayList<String> rangedAdapter(int start, int step, int end, String suffix) {
		ArrayList<String> values = new ArrayList<String>();
		for (int i = start; i <= end; i += step) {
			values.add(i + " " + suffix);
		}
		return values;
	}

	public void setAdapter(final ArrayList<String> list, final View.OnClickListener callback) {

		if (dialogType == DialogType.SINGLE) {

			element.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Adapters are rebuilt on every opening, and pos1 restores the highlight from
					// the previous time.
					final SelectedAdapter leftAdapter = new SelectedAdapter(context, list);

					listView1.setAdapter(leftAdapter);
					leftAdapter.setSelectedPosition(pos1);
					listView1.smoothScrollToPosition(pos1);

					listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							pos1 = arg2;
							leftAdapter.setSelectedPosition(arg2);

						}
					});

					btnSave.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// With no tap since construction, Save closes the dialog without a
							// callback; here selectedValue1 holds the whole entry text.
							if (pos1 != -1) {
								selectedValue1 = (String) list.get(pos1);
								callback.onClick(v);
							}
							dialog_single.cancel();
						}

					});

					dialog_single.show();

				}
			});

		} else if (dialogType == DialogType.DUAL) {
			element.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final SelectedAdapter leftAdapter = new SelectedAdapter(context, list);
					// Both lists show the same values, so their positions compare directly as
					// minimum and maximum.
					final SelectedAdapter rigthAdapter = new SelectedAdapter(context, list);

					listView1.setAdapter(leftAdapter);
					leftAdapter.setSelectedPosition(pos1);
					listView1.smoothScrollToPosition(pos1);

					// Keep the maximum at or above the selected minimum
					listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

							leftAdapter.setSelectedPosition(arg2);
							pos1 = arg2;

							// Example: with the maximum at 2, choosing minimum 4 also moves the
							// maximum to 4.
							if (pos2 < arg2) {
								rigthAdapter.setSelectedPosition(arg2);
								listView2.smoothScrollToPosition(arg2);
								pos2 = arg2;
							}

						}
					});

					listView2.setAdapter(rigthAdapter);
					rigthAdapter.setSelectedPosition(pos2);
					listView2.smoothScrollToPosition(pos2);

					// Keep the minimum at or below the selected maximum
					listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							rigthAdapter.setSelectedPosition(arg2);
							pos2 = arg2;

							if (pos1 > arg2) {
								leftAdapter.setSelectedPosition(arg2);
								listView1.smoothScrollToPosition(arg2);
								pos1 = arg2;
							}

						}
					});

					btnSave.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							String pmin = null;
							selectedValue1 = "";

							if (pos1 > 0) {
								pmin = (String) list.get(pos1);
								// Keeps the text before the first space after index 0, so "150 mp"
								// gives "150"; every entry needs such a space, as rangedAdapter
								// provides, or indexOf returns -1 and substring throws.
								selectedValue1 = (list.get(pos1)).substring(0, (list.get(pos1)).indexOf(" ", 1));

							}

							String pmax = null;
							selectedValue2 = "";

							if (pos2 > 0 && pos2 < list.size()) {
								pmax = (String) list.get(pos2);
								selectedValue2 = (list.get(pos2)).substring(0, (list.get(pos2)).indexOf(" ", 1));
							}

							// If neither side is above 0 and they are not both 0, returnText keeps
							// its previous value. selectedValue1 and selectedValue2 are reset to
							// empty when their position is 0 or -1.
							if (pmin != null && pmax != null) {
								returnText = "Intre " + pmin + " si " + pmax;
							}

							if (pmin == null && pmax != null) {
								returnText = "Pana la " + pmax;
							}

							if (pmin != null && pmax == null) {
								returnText = "De la " + pmin;
							}

							// Checked last, so "Oricate" wins whenever both lists sit on their
							// first entry.
							if (pos1 == 0 && pos2 == 0) {
								returnText = "Oricate";
							}

							dialog_dual.cancel();
							// The callback runs after the fields are set, so it can read getText
							// and the selected values.
							callback.onClick(v);

						}
					});

					dialog_dual.show();

				}
			});
		}

	}

	public String getText() {
		return returnText;
	}

	public String getSelectedValue1() {
		return selectedValue1;
	}

	public String getSelectedValue2() {
		return selectedValue2;
	}

	public int getSelectedPosition1() {
		return pos1;
	}

	public int getSelectedPosition2() {
		return pos2;
	}
}
