/*
 * Edits the free-text description of an ad being posted, which is kept in the static
 * CampuriPostareAnunt.description shared across screens. onCreate pre-fills the field from that
 * value, and both the save button and the home button copy the text back before finishing, so the
 * edit is kept whichever way the user leaves. Each time the screen resumes or the field is tapped,
 * the soft keyboard is requested.
 */
package com.quaterio.solleno;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solleno.storage.CampuriPostareAnunt;

import net.zenvevik.android.components.Command;

public class PublicaAnuntDescriereActivity extends BaseActivity {

	private EditText et_postareanuntdescriere_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.postareanuntdescriere);
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.descriere_autoturism);
		
		// Dereferences et_postareanuntdescriere_text, so initialize() must have assigned it during
		// super.onCreate.
		if (CampuriPostareAnunt.description != null) {
			et_postareanuntdescriere_text.setText(CampuriPostareAnunt.description);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		showKeyboard();
	}
	
	void showKeyboard() {
		// show the soft keyboard for the description field after a short delay
		new Handler().postDelayed(new Runnable() {
			public void run() {
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_postareanuntdescriere_text,
						InputMethodManager.SHOW_IMPLICIT);
			}
		}, 100L);
	}
	
	@Override
	public void initialize() throws Exception {
		et_postareanuntdescriere_text = (EditText) findViewById(R.id.et_postareanuntdescriere_text);
		// Tapping the field asks for the keyboard again, for example after the user has hidden it.
		et_postareanuntdescriere_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showKeyboard();
			}
		});
	}

	@Override
	public void setAction() throws Exception {

	}

	@Override
	public int getActinobarRightLayoutID() {
		// Supplies the layout for the right-hand action bar slot, used here as the save control.
		return R.layout._actionbar_save_button;
	}
	
	@Override
	public void commandDispatched(Command command) {
		if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
			CampuriPostareAnunt.description = et_postareanuntdescriere_text.getText().toString();
			finish();
		} else if (command.checkName("ACTIONBAR_HOME_BUTTON")) {
			CampuriPostareAnunt.description = et_postareanuntdescriere_text.getText().toString();
			finish();
		} else {
			super.commandDispatched(command);
		}
	}
}
