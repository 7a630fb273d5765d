/*
 * Lists the credit offers that the search screen stored in DataStore and lets the user select some
 * of them. The continue button appears in the action bar only while at least one offer is
 * selected. Pressing it joins the links of the selected offers and opens the pre-scoring screen
 * with them.
 */
package net.zenvevik.android.solleno.activity;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.quaterio.solleno.R;

import java.util.List;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.model.CalculatorFinanciarData;
import net.zenvevik.android.solleno.model.CreditModel;
import net.zenvevik.android.bindings.annotations.attach.AttachListClone;
import net.zenvevik.android.components.Command;

@EActivity(R.layout._calculator_financiar_results)
public class CalculatorFinanciarResults extends ActivityBaseWhite {

    private DataStore dataStore = DataStore.getInstance();
    private boolean showSaveButton = false;

    @Extra("object")
    CalculatorFinanciarData object;

    @AfterViews
    public void init() {
        attachData();
    }

    @Override
    public void commandDispatched(Command command) {
        // After the payload's selection changes, the whole list is rescanned, so the button
        // reflects whether any offer is still selected.
        if (command.checkName("CalculatorFinanciarResult_SELECTED_ELEMENT")) {
            command.extractPayload(CreditModel.class).setSelected();
            showSaveButton = false;

            for (CreditModel cm: dataStore.listCreditModels.get()) {
                if (cm.isSelected()) {
                    showSaveButton = true;
                    break;
                }
            }

            refreshActionBar();
        } else if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
            analyticsUtils.trackUiAction("servicii_financiare_continua");
            goToPreScoring();
        } else {
            super.commandDispatched(command);
        }
    }

    @Override
    public int getActinobarRightLayoutID() {
        // Returning 0 means no right-side layout, which hides the continue button.
        return showSaveButton ? R.layout._actionbar_continue_button : 0;
    }


    @AttachListClone(R.id.rezultateFinale)
    public List<CreditModel> attachFinalList() {
        return dataStore.listCreditModels.get();
    }

    private void goToPreScoring() {
        StringBuilder creditListBuilder = new StringBuilder();

        // Joins the links of the selected offers in list order with "|": selecting the offers with
        // links a and c gives "a|c", and selecting none gives an empty string.
        for (CreditModel cm: dataStore.listCreditModels.get()) {
            if (cm.isSelected()) {
                if (creditListBuilder.length()>0) {
                    creditListBuilder.append("|");
                }
                creditListBuilder.append(cm.getLink());
            }
        }

        CalculatorFinanciar_PreScoringActivity_.intent(this).creditList(creditListBuilder.toString()).start();
    }
}
