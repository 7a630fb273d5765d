/*
 * Signs a user in with email and password and handles resending the account-activation mail. An
 * action-bar command runs validatedInput, then login. The response listener of login stores
 * errorCode, message, data and activateResendBtn in fields. The callback given to hideProgress
 * reads those fields afterwards to choose a dialog. A parsed response with no error code saves the
 * returned data through UserUtils and, via exit, returns RESULT_OK to the caller and finishes. The
 * inactive-account dialog can start resendActivationEmail, which runs its own request and reports
 * the outcome in a dialog.
 */
package net.zenvevik.android.solleno.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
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

@EActivity(R.layout._login)
public class LoginActivity extends ActivityBaseWhite {

	@ViewById(R.id.et_email)
	protected TextView etEmail;
	@ViewById(R.id.et_password)
	protected TextView etPassword;

	/**
	 * Filled from the response's data object only when no error-code key is present, then handed
	 * to UserUtils.saveLoginDetails on success.
	 */
	JSONObject data;

	/**
	 * Shared between the response listener and the deferred hideProgress callback, where an empty
	 * errorCode means success; login clears errorCode before each request but leaves message as
	 * last set.
	 */
	String errorCode = "", message = "";
	/**
	 * Reset to 0 for each response and then set from activate_resend; only the value 1 selects the
	 * inactive-account dialog, and only when an error code is also present.
	 */
	int activateResendBtn = 0;
	
	private Handler mHandler = new Handler();
	
    @AfterViews
    public void init() {
    	// Opened from a password reset link
    	Intent intent = getIntent();
    	// Only a launch with the view action forwards the link's data string to the reset screen;
    	// the login form itself still loads underneath.
    	if (intent.getAction() == Intent.ACTION_VIEW) {
	    	ResetPasswordActivity_.intent(getContext()).link(intent.getDataString()).start();
    	}
		
    	setTitle(R.string.LoginScreenTitle);
    }

    @Override
    public int getActinobarRightLayoutID() {
    	// Layout for the right action-bar button whose press is handled in commandDispatched.
    	return R.layout._actionbar_login_button;
    }
    
    /**
     * Clears earlier error marks, collects the label of each failing field, marks them all and
     * returns false if any field failed.
     */
    private boolean validatedInput() {
		// Reset errors.
    	List<TextView> errorLabels = new ArrayList<TextView>();
    	
    	restoreFromError(R.id.tv_email);
    	restoreFromError(R.id.tv_password);
    	
    	Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
	  	Matcher matcherObj = VALID_EMAIL_ADDRESS_REGEX.matcher(etEmail.getText().toString());
	  	if (!matcherObj.find()) {
	  		errorLabels.add((TextView) findViewById(R.id.tv_email));
	  	}

	  	// A length check only: "ab" fails, while any 3 or more characters pass.
	  	if (etPassword.getText().toString().length() < 3) {
	  		errorLabels.add((TextView) findViewById(R.id.tv_password));
	  	}
	  	
    	boolean valid = true;
    	if (errorLabels.size() > 0) {
    		for (TextView currTextView : errorLabels) {
    			getErrorUtils().setInError(currTextView);
    		}
    		valid = false;
    	} 
    	return valid;
	}
    
    private void login() {

    	analyticsUtils.trackUiAction("user_sent_request");
    	
		showProgress(getResources().getString(R.string.loading_text));
    	
    	SollenoApi api = new SollenoApi(this);
    	// Cleared before sending so a previous failure cannot make this response look like an
    	// error.
    	errorCode = "";
    	
    	api.login(etEmail.getText().toString(), etPassword.getText().toString(), "",
    			new WebRequest.WebRequestListener() {
					
					@Override
					public void onRequestSuccessful(WebRequest.Response response) {


						// Reset here so an inactive-account flag from an earlier response does not
						// carry over.
						activateResendBtn = 0;
						try {
							JSONObject jsonResponse = new JSONObject(response.getContent());
							JSONObject jObj = jsonResponse.getJSONObject("response");
							if (jObj.has("activate_resend")) {
								activateResendBtn = jObj.getInt("activate_resend");
							}

							// An error-code key marks failure, and its message key is then
							// required too; a missing message falls into the catch below.
							if (jObj.has("error-code")) {
								errorCode = jObj.getString("error-code");
								message = jObj.getString("message");
								
							} else {
								data = jObj.getJSONObject("data");
							}
							
						} catch(JSONException e) {
							Logger.e(e);
							// A body without the expected response object becomes an error, so
							// progress is still hidden and a dialog still explains the failure.
							errorCode = "invalid_response";
							message = "Structura raspunsului serverului este invalida.";
						}

						// The dialog is chosen only after progress is dismissed, reading the
						// fields written above.
						hideProgress(new Delegates.Action0() {
							public void run() {
								if (!errorCode.equalsIgnoreCase("")) {
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
										
									// set alert dialog message
									if (activateResendBtn == 1) {
										// With activate_resend equal to 1, the positive button
										// resends the activation mail to the address currently
										// typed in the email field; Cancel only closes the dialog.
										alertDialogBuilder
											.setTitle("Cont inactiv")
											.setMessage("Activeaza contul accesand link-ul primit pe email de la Auto.ro")
											.setPositiveButton("Retrimite mail",new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,int id) {
														resendActivationEmail(etEmail.getText().toString());
													}
											})
											.setNegativeButton("Cancel",null);
									} else {
										// Every other error shows the server message and can only
										// be closed with OK.
										alertDialogBuilder
										.setTitle("Eroare")
										.setMessage(message)
										.setCancelable(false)
										.setNeutralButton("OK",new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int id) {
													dialog.dismiss();
												}
											});										
									}
									
									// show it
									alertDialogBuilder.show();
								
								} else if (errorCode.equalsIgnoreCase("")) {
									try {
										// A failure to save shows an error dialog instead of the
										// success dialog.
										UserUtils.saveLoginDetails(data, getApplicationContext());												
									} catch (JSONException e) {
										e.printStackTrace();
										new AlertDialog.Builder(LoginActivity.this)
											.setTitle("Eroare")
											.setMessage("Structura raspunsului serverului este invalida.")
											.setNeutralButton("OK", null)
											.show();
										return;
									}
									// Reached only after the login details were saved without a
									// JSON error.
									exit();	
								}
							}});
					}
					
					@Override
					public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
						// Every error status is reported as a timeout, whatever status actually
						// arrived.
						Logger.e("Error timeout");
						hideProgress(new Delegates.Action0() {
							public void run() {
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
								alertDialogBuilder.setTitle("Eroare timeout");						
								// set dialog message
								alertDialogBuilder
									.setMessage(R.string.Request_Timeout)
									.setCancelable(false)
									.setPositiveButton("OK",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int id) {
											dialog.dismiss();
										}
									});
				 
									// create alert dialog
									AlertDialog alertDialog = alertDialogBuilder.create();
					 
									// show it
									alertDialog.show();
							}});


					}
	    	});
    	
    }
    
    /**
     * Unlike login, this hides progress directly inside the listener before building the dialog,
     * instead of passing a callback to hideProgress.
     */
    void resendActivationEmail(String userOrEmail) {
    	showProgress(getResources().getString(R.string.loading_text));
    	
    	SollenoApi api = new SollenoApi(this);

    	api.resendEmail(userOrEmail, 
    			new WebRequest.WebRequestListener() {
					
					@Override
					public void onRequestSuccessful(WebRequest.Response response) {
						try {
							JSONObject jsonResponse = new JSONObject(response.getContent());
							JSONObject jObj = jsonResponse.getJSONObject("response");
							String status = "";
							String message = "";
							// A status of ok gives a fixed success text naming the typed address.
							// Any other status uses the server message, or stays empty without
							// one. A response with no status key is treated as malformed.
							if (jObj.has("status")) {
								status = jObj.getString("status");
								if (status.equalsIgnoreCase("ok") ) {
									message = "E-mail trimis cu succes la adresa " + etEmail.getText().toString() + ". Daca nu il gasesti in Inbox, verifica si folderul Spam.";
								} else {
									if (jObj.has("message")) {
										message = jObj.getString("message");
									}
								}
							} else {
								message = "Structura raspunsului serverului este invalida.";
							}

							hideProgress();
							// instantiate alert dialog builder
			    			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
			    			// set title if error
			    			if (!status.equalsIgnoreCase("ok")) {
			    				alertDialogBuilder.setTitle("Eroare");
			    			} 			
			    			// set dialog message
			    			alertDialogBuilder
			    				.setMessage(message)
			    				 
			    				.setNeutralButton("OK",null)
			    				.show();
							
						} catch(JSONException e) {
							// Parse failures hide progress and show a fixed invalid-structure
							// dialog.
							Logger.e(e);
							hideProgress();
							new AlertDialog.Builder(LoginActivity.this)
								.setTitle("Eroare")
								.setMessage("Structura raspunsului serverului este invalida.")
								.setNeutralButton("OK", null)
								.show();
						}

					}
					
					@Override
					public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
						// As in login, any failure status is shown as a timeout.
						Logger.e("Error timeout");
						hideProgress(new Delegates.Action0() {
							public void run() {
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
								alertDialogBuilder.setTitle("Eroare timeout");						
								// set dialog message
								alertDialogBuilder
									.setMessage(R.string.Request_Timeout)
									.setCancelable(false)
									.setPositiveButton("OK",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int id) {
											dialog.dismiss();
										}
									});
				 
									// create alert dialog
									AlertDialog alertDialog = alertDialogBuilder.create();
					 
									// show it
									alertDialog.show();
							}});


					}
	    	});
    }
    
    /**
     * Tracks the login and shows a non-cancelable confirmation. Only its OK button sets RESULT_OK
     * with an empty intent and finishes, so the caller gets the result only after the user
     * acknowledges.
     */
    private void exit() {

    	analyticsUtils.trackUiAction("user_logged_in");
    	
		// instantiate alert dialog builder
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			
		// set alert dialog title
		alertDialogBuilder.setTitle("Autentificare reusita");						
			
		// set alert dialog message
		alertDialogBuilder.setMessage("Ai fost autentificat cu succes!");
			
		// set alert dialog options
		alertDialogBuilder
			.setCancelable(false)
			.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.dismiss();
					Intent returnIntent = new Intent();
					setResult(RESULT_OK, returnIntent);
					LoginActivity.this.finish();
				}
			  });
			
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			
			// show it
			alertDialog.show();
			
    }
   
    @Click(R.id.tv_pass_forgotten)
    public void gotoChangePassActivity() {
    	TextView tvPassForgotten = (TextView) findViewById(R.id.tv_pass_forgotten);
		View rootview = tvPassForgotten.getRootView();
		// Tints the window's root view before opening the forgot-password screen; nothing here
		// reverts the tint.
		rootview.setBackgroundColor(getResources().getColor(R.color.blue_title));

		ForgotPasswordActivity_.intent(this.getContext()).start();
    }
    
    @Override
    public void commandDispatched(Command command) {
    	// The right button submits only when validation passes; otherwise the failing labels stay
    	// marked and a long toast with a tinted background is shown.
    	if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {

    		if (validatedInput()) {
    			login();
    		} else {
    			Toast tmsg = Toast.makeText(this,getResources().getString(R.string.FieldsIncorrectCompletedMessage),Toast.LENGTH_LONG);
            	tmsg.getView().setBackgroundResource(R.color.blue_title);
                tmsg.show();
    		}

        }

        else if (command.checkName("ACTIONBAR_HOME_BUTTON")) {
        	finish();
        }
        
        else {
            // Any other command goes to the base class.
            super.commandDispatched(command);
        }
    }
    
	private void restoreFromError(int textViewId) {
		// Looks up the label by id and clears its error mark through the shared Errors helper.
		getErrorUtils().restoreFromError((TextView) findViewById(textViewId));
	}


	/**
	 * Created on first use and reused, so setting and clearing error marks go through one
	 * instance.
	 */
	private Utils.Errors errorUtils;
	private Utils.Errors getErrorUtils() {
		if (errorUtils == null) {
			errorUtils = new Utils.Errors(this);
		}
		
		return errorUtils;
	}
}
