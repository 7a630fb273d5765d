/*
 * Builds a confirmation dialog for deleting one saved entry, and shows it once a message is set.
 * Each constructor prepares an AlertDialog.Builder with a warning icon, a title and Ok/Cancel
 * buttons. The static showMessage overloads construct one and call showCustomError, which posts to
 * the activity's mHandler so the builder gets its text and creates the dialog on the UI thread. On
 * Ok the local variants delete a database row and drop the matching adapter item at once. The
 * token variants first run a server token delete on a worker thread and only then post the same
 * local removal back through mHandler.
 */
package com.solleno.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.solleno.DAO.DatabaseHandler;
import com.solleno.listadapters.CautariSalvateListAdapter;
import com.solleno.listadapters.RezultateCautareListAdapter;
import com.solleno.services.CriteriiCautareService;
import com.quaterio.solleno.AutoLocatiiSalvateActivity;
import com.quaterio.solleno.BaseActivity;
import com.quaterio.solleno.R;

public class OkCancelDialog { 

	/**
	 * Used for database access, for the handler that posts UI work, and as the context of the
	 * built dialogs; each constructor sets it before building anything.
	 */
	private BaseActivity activity; 
	AlertDialog.Builder ab;
    /**
     * Set only by the token constructors and read later on the worker thread when Ok is pressed,
     * so the token sent to the server is the one given at construction.
     */
    private String token_all;


	/**
	 * Stored only by the RezultateCautareListAdapter constructors; the other variants use the
	 * adapter parameter captured by their click listener.
	 */
	private RezultateCautareListAdapter adapter;
	
	/**
	 * Local-only delete of a saved listing: idAnunt must parse as an int and position must still
	 * index adapter.list when Ok is clicked, because both are used then, outside this
	 * constructor's try block.
	 */
	public OkCancelDialog(final BaseActivity context, final RezultateCautareListAdapter adapter, final String idAnunt,final int position) {
		try {
			this.activity = context;
			this.adapter=adapter;
			ab = new AlertDialog.Builder(context);
			ab.setIcon(R.drawable.warning_mark);
			ab.setTitle("Stergere salvare");
			ab.setMessage("").setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							DatabaseHandler db=new DatabaseHandler(activity);
							// The database row goes first, then the in-memory item at the same
							// position, so the list matches the stored data.
							db.deleteAnunturiSalvateByID(Integer.parseInt(idAnunt));
							adapter.list.remove(position);
							
							adapter.notifyDataSetChanged();
							
							dialog.cancel();
						}
					});
			ab.setMessage("").setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

		} catch (Exception e1) {
		}

	}

	/**
	 * Same dialog as the four-argument form, except that Ok deletes the token on the server before
	 * any local data is touched.
	 */
	public OkCancelDialog(final BaseActivity context, final RezultateCautareListAdapter adapter, final String idAnunt,final int position, String token) {
		
		this.token_all = token;
		try {
			this.activity = context;
			this.adapter=adapter;
			ab = new AlertDialog.Builder(context);
			ab.setIcon(R.drawable.warning_mark);
			ab.setTitle("Stergere salvare");
			ab.setMessage("").setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							// Delete the token on the server first, then remove the local entry on the UI thread
							Thread t = new Thread(new Runnable() {

								@Override
								public void run() {
									
									// Created on the worker thread, so the network call in
									// deleteToken stays off the UI thread.
									CriteriiCautareService ccs =new CriteriiCautareService(activity);
									try {
										// A failed server delete is reported, and the local
										// delete below does not run.
										ccs.deleteToken(token_all);
										
									} catch (final Exception e) {
										e.printStackTrace();
										((BaseActivity)activity).mHandler.post(new Runnable() {
											@Override
											public void run() {
												// Reporting is posted through mHandler because this
												// catch block runs on the worker thread.
												PrintError.printErr(activity, e);
											}
										});
										return;
									}
									
									((BaseActivity)activity).mHandler
									.post(new Runnable() {
												@Override
								public void run() {
							
											// Posted to the UI thread, where adapter changes and
											// notifyDataSetChanged must run; the confirmation
											// dialog is closed only after a successful server
											// delete.
											DatabaseHandler db=new DatabaseHandler(activity);
											db.deleteAnunturiSalvateByID(Integer.parseInt(idAnunt));
											adapter.list.remove(position);
											
											adapter.notifyDataSetChanged();
											
											dialog.cancel();
										}});
									
								}});
							
							// The thread is handed to the activity's own start-and-reconnect
							// routine, not to the method of this class below.
							activity.startThreadAndReconnectOnOk(t, activity, null);
						}
					});
			ab.setMessage("").setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

		} catch (Exception e1) {
		}

	}

	
	/**
	 * Deletes a saved search through deleteAllSetParameterByID; otherwise the same flow as the
	 * local listing variant, and the adapter is not kept in a field.
	 */
	public OkCancelDialog(final BaseActivity context, final CautariSalvateListAdapter adapter, final String idAnunt, final int position) {
		try {
			this.activity = context;
			ab = new AlertDialog.Builder(context);
			ab.setIcon(R.drawable.warning_mark);
			ab.setTitle("Stergere salvare");
			ab.setMessage("").setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							DatabaseHandler db=new DatabaseHandler(activity);
							db.deleteAllSetParameterByID(Integer.parseInt(idAnunt));
							adapter.list.remove(position);
							
							adapter.notifyDataSetChanged();
							
							dialog.cancel();
						}
					});
			ab.setMessage("").setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

		} catch (Exception e1) {
		}

	}
	
	

	

	/**
	 * Saved-search counterpart of the token constructor: server token delete on a worker thread,
	 * then the parameter rows and the list item removed on the UI thread.
	 */
	public OkCancelDialog(final BaseActivity context, final CautariSalvateListAdapter adapter, final String idAnunt, final int position, String token_search) {
		
		try {
			this.token_all = token_search;
			this.activity = context;
			ab = new AlertDialog.Builder(context);
			ab.setIcon(R.drawable.warning_mark);
			ab.setTitle("Stergere salvare");
			ab.setMessage("").setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							Thread t = new Thread(new Runnable() {

								@Override
								public void run() {
									
									CriteriiCautareService ccs =new CriteriiCautareService(activity);
									try {
										ccs.deleteToken(token_all);
										
									} catch (final Exception e) {
										e.printStackTrace();
										((BaseActivity)activity).mHandler.post(new Runnable() {
											@Override
											public void run() {
												PrintError.printErr(activity, e);
											}
										});
										return;
									}
									
																		
									((BaseActivity)activity).mHandler
									.post(new Runnable() {
												@Override
								public void run() {
							
											DatabaseHandler db=new DatabaseHandler(activity);
											db.deleteAllSetParameterByID(Integer.parseInt(idAnunt));
											adapter.list.remove(position);
											
											adapter.notifyDataSetChanged();
											
											dialog.cancel();
										}});
								
									
								}
							
							});
							
							// This goes through the method below, so when offline the retry screen
							// appears and the delete waits until Retry finds a connection.
							startThreadAndReconnectOnOk(t, (Activity) activity, null);
						}
					});
			ab.setMessage("").setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

		} catch (Exception e1) {
		}
		
	}
	
	/**
	 * Starts t only when InternetConnection reports a connection and returns true; otherwise it
	 * shows the no-internet screen and returns false. Retry calls this method again with the same
	 * thread and progress bar, which can still be started because the offline path never started
	 * it. Back closes the screen and finishes acti.
	 */
	public boolean startThreadAndReconnectOnOk(final Thread t,final Activity acti, final ProgressBar pb_loading){

		boolean success= false;
		
		if(InternetConnection.CheckInternetStatus(acti)){
			
			if(pb_loading != null){
				pb_loading.setVisibility(View.VISIBLE);
			}
			
			try{
				// Any exception from start() is ignored, so the result reflects only the
				// connectivity check.
				t.start();
			}catch(Exception e){
				
			}
			
			success = true;
			
		}else{
			
			if(pb_loading != null){
				pb_loading.setVisibility(View.GONE);
			}
			
			// No connection: show a full-screen error with retry and back options
			final Dialog dialog = new Dialog(acti, android.R.style.Theme_Black_NoTitleBar);
			// A black full-screen theme with no title bar, so the error layout covers the whole
			// activity.
			dialog.setContentView(R.layout.no_internet_error_screen);
			
			
			Button btn_reincearca =(Button)dialog.findViewById(R.id.btn_screen_error_reincerca);
			
			btn_reincearca.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// A second offline result builds a fresh error screen, so Retry can repeat
					// until a connection is found.
					startThreadAndReconnectOnOk(t,acti,pb_loading);
										
					dialog.cancel();
				}
			});
			
			Button btn_screen_error_back =(Button)dialog.findViewById(R.id.btn_screen_error_back);
			
			btn_screen_error_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					dialog.cancel();
					acti.finish();
				
				}
			});
			
			
			dialog.show();
			
			success = false;
			
		}
		
		return success;
	}

	

	/**
	 * Deletes a saved location by rowid; Ok removes only the database row, and no list or adapter
	 * is updated here.
	 */
	public OkCancelDialog(final AutoLocatiiSalvateActivity context, final String rowid, View view) {
		try {
			this.activity = context;
			ab = new AlertDialog.Builder(context);
			ab.setIcon(R.drawable.warning_mark);
			ab.setTitle("Stergere salvare");
			ab.setMessage("").setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							DatabaseHandler db=new DatabaseHandler(activity);
							db.deleteLocatiiSalvateByID(Integer.parseInt(rowid));
							dialog.cancel();
						}
					});
			ab.setMessage("").setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

		} catch (Exception e1) {
		}

	}
	
	
	/**
	 * Each showMessage overload pairs with the constructor taking the same arguments; the dialog
	 * appears only when the runnable posted by showCustomError runs.
	 */
	public static void showMessage(BaseActivity activity, String str, RezultateCautareListAdapter adapter, String id, int position) {
		OkCancelDialog dialog = new OkCancelDialog(activity, adapter, id, position);
		dialog.showCustomError(str);
	}

	public static void showMessage(BaseActivity activity, String str, RezultateCautareListAdapter adapter, String id, int position, String token) {
		OkCancelDialog dialog = new OkCancelDialog(activity, adapter, id, position, token);
		dialog.showCustomError(str);
	}
	
	
	public static void showMessage(BaseActivity activity, String str,
			CautariSalvateListAdapter adapter, final String id, final int position) {
			OkCancelDialog dialog = new OkCancelDialog(activity, adapter, id, position);
			dialog.showCustomError(str);
	}

	public static void showMessage(BaseActivity activity, String str,
			CautariSalvateListAdapter adapter, String idAnunt, int position, String token_search) {
			OkCancelDialog dialog = new OkCancelDialog(activity, adapter, idAnunt, position, token_search);
			dialog.showCustomError(str);
	}
	
	
	/**
	 * Posting to mHandler lets callers use this from any thread. The message replaces the empty
	 * one set by the constructors, and a null str shows the unknown_exception string instead. Each
	 * call creates a new dialog from the same builder.
	 */
	public void showCustomError(final String str) {
		((BaseActivity) activity).mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (str != null) {
						ab.setMessage(str);
						
					}else{
						ab.setMessage(activity.getString(R.string.unknown_exception));
					}
					ab.create().show();
				} catch (Exception e) {
					// Failures while creating or showing the dialog are only logged.
					PrintError.printErr(activity, e);
				}
			}
		});
	}

	
	
}
