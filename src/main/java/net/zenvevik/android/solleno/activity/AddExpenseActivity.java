/*
 * Screen for adding, editing and deleting trip expenses, all kept in the shared expense list of
 * the DataStore journey. The action-bar save command validates the form, builds a new Expense and
 * either appends it or replaces the entry being edited, then offers to leave or add another.
 * Commands from the list items and the cost-type picker drive editing, deletion and type
 * selection. These paths share costType, expensePos and onEditMode, and editExpense must run
 * before a save can replace an entry rather than append one. loadData supplies the grid's rows,
 * and attachData refreshes them after each change.
 */
package net.zenvevik.android.solleno.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.database.v2.models.CostType;
import net.zenvevik.android.solleno.database.v2.models.Expense;
import net.zenvevik.android.solleno.database.v2.tables.DBCostType;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.usercontrols.WidgetCostType;
import net.zenvevik.android.solleno.utils.Utils;
import net.zenvevik.android.bindings.BindingHelper;
import net.zenvevik.android.bindings.annotations.attach.AttachListClone;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.widget.inputs.DateInput;

@EActivity(R.layout._add_expense_activity)
public class AddExpenseActivity extends ActivityBaseWhite {

    @ViewById (R.id.AddExpense_CostType)
    protected TextView expenseCostType;
    @ViewById (R.id.AddExpense_Date)
    protected DateInput expenseDate;
    @ViewById (R.id.AddExpense_Price)
    protected EditText expensePrice;

    @ViewById (R.id.AddExpense_focusStealer)
    public View focusStealer;

    /**
     * Holds the cost-type picker opened by showCostTypeDialog; the "select cost type" command
     * dismisses it, so that command expects the picker to have been shown first.
     */
    protected AlertDialog dialog;

    private Expense expense;
    /**
     * Type chosen in the picker or found by ID when editing starts; getFieldsContent reads both
     * its ID and its name.
     */
    private CostType costType;
    private Utils.Errors errorUtils;
    /**
     * Index in the journey's expense list of the expense being edited; it only matters while
     * onEditMode is true.
     */
    private int expensePos;
    private boolean onEditMode = false;
    /**
     * Labels currently marked in error, kept so resetErrors can restore exactly those before the
     * next check.
     */
    private List<TextView> errorLabels = new ArrayList<TextView>();

    @Override
    public int getActinobarRightLayoutID() {
        return R.layout._actionbar_save_button;
    }

    @Override
    public void commandDispatched(final Command command) {

        // The title goes back to the add title after every save attempt, and the action bar is
        // refreshed to show it.
        if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
            hideKeyboard();
            saveExpense();
            setTitle(getResources().getString(R.string.ExpenseTitle_Add));
            refreshActionBar();

        } else if (command.checkName("edit expense")) {

            AlertDialog expenseDialog = new AlertDialog.Builder(getContext()).create();
            expenseDialog.setMessage("Alegeti actiunea dorita:");

            expenseDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Editare", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    analyticsUtils.trackUiAction("jurnal_calatorii_expense_edit");

                    // The position is captured before the form is filled so that a later save can
                    // put the edited expense back at the same index.
                    expensePos = DataStore.getInstance().journey.expenseList.indexOf(command.extractPayload(Expense.class));
                    editExpense(command.extractPayload(Expense.class));

                    new BindingHelper(AddExpenseActivity.this).bind();

                    expensePrice.requestFocus();
                }
            });

            expenseDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Stergere", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirmDeleteExpense(command.extractPayload(Expense.class));
                }
            });

            expenseDialog.show();

        } else if (command.checkName("delete expense")) {
            confirmDeleteExpense(command.extractPayload(Expense.class));
        } else if (command.checkName("select cost type")) {
            // The label shows the chosen name while the object itself is kept for the save.
            expenseCostType.setText(command.extractPayload(CostType.class).name);
            costType = command.extractPayload(CostType.class);

            // Only "Alta" reveals the extra row for typing a new cost type name; any other choice
            // hides it again.
            if (command.extractPayload(CostType.class).name.equals("Alta")) {
                findViewById(R.id.AddExpense_AddAnotherll).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.AddExpense_AddAnotherll).setVisibility(View.GONE);
            }

            dialog.dismiss();
        } else {
            super.commandDispatched(command);
        }
    }

    @Click(R.id.AddExpense_CostTypell)
    public void showCostTypeDialog() {
        // A new dialog is built on every click, replacing the reference to any earlier one.
        dialog = new AlertDialog.Builder(this).create();

        //adding types of costs in combobox if there are not already added
        DBCostType db = new DBCostType();
        // Six default cost types are stored the first time the table is found empty, so the picker
        // has entries on first use.
        if (db.getList().size() < 1) {
            db.add("Spalare auto");
            db.add("Rovinieta");
            db.add("Parcare");
            db.add("Service");
            db.add("Taxa de drum");
            db.add("Alta");
        }

        dialog.setView(WidgetCostType.make(getContext(), null));
        dialog.show();
        // With these window flags cleared, the soft keyboard can open for input fields inside the
        // dialog's view.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM  );

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The title follows onEditMode, so a resume in the middle of an edit still reads as
        // editing; attachData then reloads the list.
        if (onEditMode) {
            setTitle(getResources().getString(R.string.ExpenseTitle_Edit));
        } else {
            setTitle(getResources().getString(R.string.ExpenseTitle_Add));
        }

        refreshActionBar();
        attachData();
    }


    /**
     * Runs only after validateInput passed; it always creates a fresh Expense, so an edit replaces
     * the old object instead of changing it. A price text of "120" gives a cost of 120.
     */
    private void getFieldsContent() {

        expense = new Expense();
        expense.date = expenseDate.getValue();
        expense.cost = Long.parseLong(expensePrice.getText().toString());
        expense.type = costType.ID;

        EditText newCostName = (EditText) findViewById(R.id.AddExpense_AddCostType_Name);
        // Typed text counts only when the chosen type is "Alta": a new cost type row is stored and
        // the ID it returns replaces the type; otherwise the text is ignored.
        if (!newCostName.getText().toString().isEmpty()) {
            if (costType.name.equals("Alta")) {
                DBCostType dbCostType = new DBCostType();
                expense.type = dbCostType.add(newCostName.getText().toString());
            }
        }

        // In edit mode the entry is swapped in place at expensePos and edit mode ends; a new
        // expense is appended and the list is sorted by Expense's own ordering.
        if (onEditMode) {
            DataStore.getInstance().journey.expenseList.remove(expensePos);
            DataStore.getInstance().journey.expenseList.add(expensePos, expense);
            onEditMode = false;
        } else {
            DataStore.getInstance().journey.expenseList.add(expense);
            Collections.sort(DataStore.getInstance().journey.expenseList);
        }

        // The form is emptied and the extra row hidden so that the next entry starts blank.
        expenseDate.setValue(null);
        expensePrice.setText("");
        expenseCostType.setText("");
        newCostName.setText("");

        findViewById(R.id.AddExpense_AddAnotherll).setVisibility(View.GONE);

        analyticsUtils.trackUiAction("jurnal_calatorii_expense_save");

        attachData();
    }


    /**
     * The shared list is sorted in place and that same list object is returned for the grid
     * binding, so the displayed order always follows the sort.
     */
    @AttachListClone(R.id.AddExpense_Gridview)
    public List<Expense> loadData() {
        List<Expense> expenses = DataStore.getInstance().journey.expenseList;
        Collections.sort(DataStore.getInstance().journey.expenseList);
        return expenses;
    }

    /**
     * Fills the form from an existing expense and switches to edit mode. If no stored type has a
     * matching ID, costType keeps whatever it held before.
     */
    private void editExpense(Expense expenseToEdit) {
        expensePrice.setText(String.valueOf(expenseToEdit.cost));
        expenseCostType.setText(expenseToEdit.getCostTypeString(new DBCostType().getList()));
        // The edited expense keeps its own type unless another one is picked.
        for (CostType type : new DBCostType().getList())
            if (type.ID == expenseToEdit.type)
                costType = type;
        expenseDate.setValue(expenseToEdit.date);
        // From here the next successful save replaces the entry at expensePos instead of
        // appending.
        onEditMode = true;

        setTitle(getResources().getString(R.string.ExpenseTitle_Edit));
        refreshActionBar();
    }

    private void confirmDeleteExpense(final Expense expense) {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        analyticsUtils.trackUiAction("jurnal_calatorii_expense_delete");

                        // Removal goes by the expense object. Edit mode is dropped only when the
                        // edited expense itself is removed; otherwise its stored position follows.
                        int removedPos = DataStore.getInstance().journey.expenseList.indexOf(expense);
                        DataStore.getInstance().journey.expenseList.remove(expense);
                        // Example: while position 3 is being edited, deleting position 1 shifts
                        // that entry to 2, so expensePos becomes 2; deleting position 5 leaves it
                        // at 3.
                        if (removedPos == expensePos) {
                            onEditMode = false;
                        } else if (removedPos >= 0 && removedPos < expensePos) {
                            expensePos--;
                        }
                        attachData();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.ConfirmDeleteMessage)).setPositiveButton(getResources().getString(R.string.Yes), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.No), dialogClickListener).show();
    }

    /**
     * Clears the earlier marks, then collects one label for each failing field and marks them all.
     * The date fails when it is missing or not before now, so a date set for tomorrow is rejected.
     */
    private boolean validateInput() {

        resetErrors();

        if (expenseDate.getValue() == null) {
            errorLabels.add((TextView) this.findViewById(R.id.AddExpense_tvDate));

        } else if (!isFromPast(expenseDate.getValue())) {
            errorLabels.add((TextView) this.findViewById(R.id.AddExpense_tvDate));

        }
        if (expensePrice.getText().toString().isEmpty()) {
            errorLabels.add((TextView) this.findViewById(R.id.AddExpense_tvPrice));

        }
        if (expenseCostType.getText().toString().isEmpty()) {
            errorLabels.add((TextView) this.findViewById(R.id.AddExpense_tvCostType));
        }


        if (errorLabels.size() > 0) {
            for (TextView label :
                    errorLabels) {
                getErrorUtils().setInError(label);
            }

            return false;
        }

        return true;
    }

    /**
     * Created on first use and then reused.
     */
    private Utils.Errors getErrorUtils() {
        if (errorUtils == null)
            errorUtils = new Utils.Errors(this);

        return errorUtils;
    }


    private void resetErrors() {
        for (TextView label :
                errorLabels) {
            getErrorUtils().restoreFromError(label);
        }
        errorLabels.clear();
    }


    /**
     * Compares the full stored time against the current moment, not just the day.
     */
    private boolean isFromPast(Calendar date) {

        if (date.before(Calendar.getInstance()))
            return true;

        return false;

    }

    /**
     * "Go to travel book" closes this screen; "add another" stays and moves focus to focusStealer
     * so no input field keeps the cursor.
     */
    private void afterSavingExpense() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        finish();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        focusStealer.requestFocusFromTouch();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.AddExpense_SuccesMessage)).setNegativeButton(getResources().getString(R.string.AddExpense_AddAnother_Message), dialogClickListener)
                .setPositiveButton(getResources().getString(R.string.AddExpense_GotoTravelbook), dialogClickListener).show();
    }


    /**
     * On every window focus change the focused view loses focus and the soft keyboard is hidden,
     * so no field stays active after a dialog closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View view = this.getCurrentFocus();
        if (view != null) {
            view.clearFocus();
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void saveExpense() {
        if (validateInput()) {
            getFieldsContent();
            afterSavingExpense();

        } else {
            // On failure the error marks stay on the fields and a long toast with a blue
            // background is shown; nothing is written to the list.
            Toast toast = Toast.makeText(AddExpenseActivity.this, getResources().getString(R.string.FieldsIncorrectCompletedMessage), Toast.LENGTH_LONG);
            View view = toast.getView();
            view.setBackgroundResource(R.color.blue_title);
            TextView messageView = (TextView) view.findViewById(android.R.id.message);
            toast.show();
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        //hide the keyboard
        imm.hideSoftInputFromWindow((getCurrentFocus() == null) ? null
                : getCurrentFocus().getWindowToken(), 0);
    }
}
