/*
 * Registers a new account from name, email, password and phone, then asks the user to activate it
 * by email. An action-bar command runs validatedInput, which marks failing fields and explains the
 * rule in a dialog when the password is weak. If validation passes, registerAccount sends the
 * data. Its listener stores errorCode, message and data for the hideProgress callback, which
 * chooses the dialog. Code 103 offers to log in or recover the password, other codes show the
 * server message, and success saves the login details and ends with RESULT_OK.
 */
package net.zenvevik.android.solleno.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.solleno.utils.UserUtils;
import net.zenvevik.android.solleno.utils.Utils;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout._new_account)
public class NewAccountActivity extends ActivityBaseWhite {

	@ViewById(R.id.et_namesurname)
	protected TextView etNameSurname;
	@ViewById(R.id.et_email)
	protected TextView etEmail;
	@ViewById(R.id.et_password)
	protected TextView etPassword;
	@ViewById(R.id.et_phone)
	protected TextView etPhone;

	JSONObject data;
	
	/**
	 * Request code for the login screen started from the existing-account dialog; onActivityResult
	 * matches it.
	 */
	int CODE_FINISH = 111;
	/**
	 * Used by isValidPassword and by both password hint texts, so the rule and its messages change
	 * together.
	 */
	public static final int PASSWORD_MIN_LENGTH = 8;

	/**
	 * Written by the response listener and read in the deferred hideProgress callback;
	 * registerAccount clears errorCode before each request.
	 */
	String errorCode = "", message = "";
	
    @AfterViews
    public void init() {
    	setTitle(R.string.NewAccountScreenTitle);
    }

    @Click(R.id.tv_termeni_conditii)
    public void startWebView() {
    	TermeniSiConditiiAccount_.intent(NewAccountActivity.this).start();
    }
    
    @Override
    public int getActinobarRightLayoutID() {
    	return R.layout._actionbar_registeraccount_button;
    }

    /**
     * Clears all four labels, marks each failing one and returns false if any failed. Only the
     * password check sets customMessage, so the extra dialog appears only for a bad password.
     */
    private boolean validatedInput() {
		// Reset errors.   
    	List<TextView> errorLabels = new ArrayList<TextView>();
    	String customMessage = "";

    	restoreFromError(R.id.tv_namesurname);
    	restoreFromError(R.id.tv_email);
    	restoreFromError(R.id.tv_phone);
    	restoreFromError(R.id.tv_password);
    	

    	// The name needs at least 3 characters.
    	if (etNameSurname.getText().toString().length() < 3) {
    		errorLabels.add((TextView) findViewById(R.id.tv_namesurname));
    	}
    	
    	Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
	  	Matcher matcherObj = VALID_EMAIL_ADDRESS_REGEX.matcher(etEmail.getText().toString());
	  	if (!matcherObj.find()) {
	  		errorLabels.add((TextView) findViewById(R.id.tv_email));
	  	}

	  	// The phone needs at least 10 characters of any kind: "0712345678" passes, "071234567" and
	  	// an empty field fail.
	  	if (etPhone.getText().toString().isEmpty() || etPhone.getText().toString().length()<10) {
	  		errorLabels.add((TextView) findViewById(R.id.tv_phone));
	  	}
	
	  	if (!isValidPassword(etPassword.getText().toString())) {
			customMessage = "Parola trebuie sa aiba minim " + PASSWORD_MIN_LENGTH + " caractere (din care minim o cifra si minim o litera).";
	  		errorLabels.add((TextView) findViewById(R.id.tv_password));
	  	}
	  	
    	boolean valid = true;
    	if (errorLabels.size() > 0) {
    		for (TextView currTextView : errorLabels) {
    			getErrorUtils().setInError(currTextView);
    		}
    		valid = false;
    		
    		// This dialog appears on top of the toast that commandDispatched shows for any failed
    		// validation.
    		if (customMessage.length() > 0) {
    			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
		 
 
    			// Setting Dialog Message
    			alertDialog.setMessage(customMessage);
     
    			// Setting OK Button
    			alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
    				@Override
					public void onClick(DialogInterface dialog, int which) {
    					dialog.cancel();
    				}
    			});
     
    			// Showing Alert Message
    			alertDialog.show();
    		}
    	} 
    	return valid;
	}
    
    private Utils.Errors errorUtils;
	private Utils.Errors getErrorUtils() {
		if (errorUtils == null) {
			errorUtils = new Utils.Errors(this);
		}
		
		return errorUtils;
	}
	
	private void restoreFromError(int textViewId) {
		getErrorUtils().restoreFromError((TextView) findViewById(textViewId));
	}
	
	/**
	 * socialToken is sent as given; the action-bar path passes an empty string.
	 */
	private void registerAccount(final String socialToken) {
		showProgress(getResources().getString(R.string.loading_text));
		
		SollenoApi api = new SollenoApi(this);

		// Cleared so a previous failure does not carry into this response.
		errorCode = "";
		api.register(etNameSurname.getText().toString(), etEmail.getText().toString(), 
				etPassword.getText().toString(), etPhone.getText().toString(), socialToken,
    			new WebRequest.WebRequestListener() {
					
					@Override
					public void onRequestSuccessful(WebRequest.Response response) {
						
						try {
							JSONObject jsonResponse = new JSONObject(response.getContent());
							JSONObject jObj = jsonResponse.getJSONObject("response");
							
							if (jObj.has("error-code")) {
								errorCode = jObj.getString("error-code");
								message = jObj.getString("message");
							} else {
								data = jObj.getJSONObject("data");

							}
							
						} catch(JSONException e) {
							Logger.e(e);
							// A malformed body is reported through onError like a network failure,
							// so the user sees the timeout toast. The return keeps the dialog path
							// from running on stale fields.
							onError(null, response);
							return;
						}
					
						hideProgress(new Delegates.Action0() {
							public void run() {
								// Error 103 opens the existing-account dialog: Login opens the
								// login screen for a result, and the other button opens password
								// recovery.
								if (errorCode.equalsIgnoreCase("103")) {
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NewAccountActivity.this);
									alertDialogBuilder.setTitle("Cont existent");						
									// set dialog message
									alertDialogBuilder
										.setMessage(message)
										.setCancelable(false)
										.setPositiveButton("Login",new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int id) {
												LoginActivity_.intent(getContext()).startForResult(CODE_FINISH);
											}
										})
										.setNegativeButton("Am uitat parola", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int id) {											
												ForgotPasswordActivity_.intent(getContext()).start();
											}
										});
									// create alert dialog
									AlertDialog alertDialog = alertDialogBuilder.create();									
									// show it
									alertDialog.show();
								} else if (!errorCode.equalsIgnoreCase("")) {
									
									// Every other non-empty error shows the server message.
									AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(NewAccountActivity.this);
									alertDialogBuilder1.setTitle("Eroare");						
									// set dialog message
									alertDialogBuilder1
										.setMessage(message)
										.setNeutralButton("OK",new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int id) {
												dialog.dismiss();
											}
										});
									// create alert dialog
									AlertDialog alertDialog1 = alertDialogBuilder1.create();									
									// show it
									alertDialog1.show();
									
									
								} else if (errorCode.equalsIgnoreCase("")) {

									analyticsUtils.trackUiAction("user_account_created");  
									
									try {
										
										// A failure to save is only printed. The activation dialog
										// still shows, and newAccount stays unset because it is
										// assigned only after a save succeeds.
										UserUtils.saveLoginDetails(data, getApplicationContext());
										UserUtils.newAccount = true;
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NewAccountActivity.this.getContext());
									// The title includes the typed email address.
									alertDialogBuilder.setTitle("Acum trebuie sa-ti activezi contul " + (NewAccountActivity.this.etEmail.getText().toString()) + "!");
						              					
									// set dialog message
									alertDialogBuilder
										.setMessage("Verifica-ti mail-ul si da click pe link-ul din mesajul primit. Verifica si in folderul Spam.")
										.setNeutralButton("OK",new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,int id) {
												// Both OK and cancelling the dialog lead to
												// goToHome, so a successful registration always
												// closes the screen with RESULT_OK.
												goToHome();
												dialog.dismiss();
											}
										
										})
										.setOnCancelListener(new DialogInterface.OnCancelListener() {
												@Override 
												public void onCancel(DialogInterface dialogInterface) {
													goToHome();
												}
											});
									
									// create alert dialog
									AlertDialog alertDialog = alertDialogBuilder.create();									
									// show it
									alertDialog.show();

								}
							}});
					}
					
					@Override
					public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
						// Every status, including the null passed for parse failures, shows the
						// same timeout toast.
						Logger.e("Error timeout");
						hideProgress(new Delegates.Action0() {
							public void run() {
								Toast.makeText(
										NewAccountActivity.this,
										getResources().getString(R.string.Request_Timeout),
										Toast.LENGTH_LONG).show();
							}});
					}
	    	});
		}
	
	/**
	 * Returns RESULT_OK with an empty intent and closes this screen.
	 */
	void goToHome() {		
		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);
		NewAccountActivity.this.finish();
	}
    
    @Override
    public void commandDispatched(Command command) {
    	// Submits only after validation passes; otherwise a long tinted toast is shown.
    	if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
       		if (validatedInput()) {
       			registerAccount("");
       		} else {
    			Toast tmsg = Toast.makeText(this,getResources().getString(R.string.FieldsIncorrectCompletedMessage),Toast.LENGTH_LONG);
            	tmsg.getView().setBackgroundResource(R.color.blue_title);
                tmsg.show();
    		}
        	
        } else if (command.checkName("ACTIONBAR_HOME_BUTTON")) {
        	finish();
        } else {
            super.commandDispatched(command);
        }
    }

    @Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) { 
    	// Only a login started with CODE_FINISH that returns RESULT_OK closes this screen too,
    	// passing RESULT_OK on; a cancelled login leaves the form open.
    	if (requestCode == CODE_FINISH && resultCode == RESULT_OK) {  
    		Intent returnIntent = new Intent();
    		
    			setResult(RESULT_OK, returnIntent);
    			NewAccountActivity.this.finish();
    		} 
    	}
    
    @Click(R.id.bt_question)
	public void onPasswordInfoBtnClick() {
		// Skipped while the activity is finishing, since a dialog cannot be shown on a closing
		// window.
		if (!isFinishing()) {
			new AlertDialog.Builder(getContext())
				.setMessage("Parola trebuie sa aiba minim " + PASSWORD_MIN_LENGTH + " caractere (din care minim o cifra si minim o litera).")
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					
					}
				}).show();
		}
	}
    
    /**
     * Static so validation can run without an instance; null always fails.
     */
    public static boolean isValidPassword(String password) {
        if (password == null) {
            return false;
        } else {
            // Needs at least PASSWORD_MIN_LENGTH characters, at least one ASCII letter and at
            // least one digit: "abcdefg1" passes, while "abcdefgh" and "abc1" fail.
            return password.length() >= PASSWORD_MIN_LENGTH && password.matches(".*[a-zA-Z]+.*") && password.matches(".*[0-9]+.*");
        }
    }
}
