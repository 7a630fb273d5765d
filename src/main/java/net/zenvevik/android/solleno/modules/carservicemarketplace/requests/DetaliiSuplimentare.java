/*
 * Edits a single free-text details string and hands it back to the screen that opened it. The
 * caller passes the current text in extraDetails, and isProblem picks the title. The text field is
 * filled in and the soft keyboard is shown. When the action bar's right button is pressed, the
 * typed text is returned under EXTRA_DETAILS with RESULT_OK. Any other command hides the keyboard
 * and goes to the base class, and no result is set in that case.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.requests;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.ViewUtils;
import net.zenvevik.android.components.Command;

@EActivity(R.layout.mr_car_service_marketplace__request_detalii_suplimentare)
public class DetaliiSuplimentare extends ActivityBaseWhite {
    /**
     * Result key that the caller reads in onActivityResult to pick up the edited text.
     */
    public static String EXTRA_DETAILS = "extra_details";
    @Extra
    public String extraDetails = "";
    @Extra
    public boolean isProblem = false;
    @ViewById(R.id.extraDetails)
    EditText extraDetailsEt;

//====ON_____________________________________________________________________________________________________
    @AfterViews
    public void doAfter(){
        setTitle("Detalii suplimentare");
        // The problem title overwrites the default set on the line above, so the default has to be
        // set first.
        if(isProblem){
            setTitle("Detalii problema");
        }
        extraDetailsEt.setText(extraDetails);
        ViewUtils.showSoftKeyboard(extraDetailsEt, getContext());

    }


//====ACTION_BAR____________________________________________________________________________________________________

    @Override protected void onResume() {
        super.onResume();
        // Runs on every resume, for example when coming back to this screen, not only after the
        // views are first bound.
        showKeyboard();
    }

    @Override public int getActinobarRightLayoutID() {
        return R.layout._actionbar_save_button;
    }

    @Override public void commandDispatched(Command command) {
        if(command.checkName("ACTIONBAR_RIGHT_BUTTON")){
            // The launching Intent is reused as the result, so any extras it came with travel back
            // together with EXTRA_DETAILS.
            Intent i = getIntent();
            i.putExtra(EXTRA_DETAILS, ((EditText)findViewById(R.id.extraDetails)).getText().toString());
            setResult(Activity.RESULT_OK, i);
            ViewUtils.hideSoftKeyboard(extraDetailsEt, getContext());
            finish();
        }else {
            ViewUtils.hideSoftKeyboard(extraDetailsEt, getContext());
            super.commandDispatched(command);
        }
    }

    // Shows the soft keyboard for the details field after a short delay
    void showKeyboard(){
        int delay = 100;

        // The Handler is created on the thread running onResume, so the Runnable runs on that
        // thread's looper 100 ms later rather than inside onResume itself.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(extraDetailsEt,
                        InputMethodManager.SHOW_IMPLICIT);

            }
        }, delay);
    }

}
