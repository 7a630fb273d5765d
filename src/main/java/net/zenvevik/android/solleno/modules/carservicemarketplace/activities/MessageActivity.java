/*
 * Shows the message thread for one offer and lets the user post to it. asyncGetMessages clears the
 * shared messages list, refills it from the API's JSON reply and reverses it. newMessageClicked
 * sends through API.addMessage and, on success, appends a locally built Message instead of
 * reloading. The list reaches the list view only through attachMessages, so each change to
 * messages is followed by bindingHelper.bind() to show up. The compose bar is hidden for requests
 * marked as history, and the home button marks the thread read before the screen closes.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Cerere;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Message;
import net.zenvevik.android.solleno.modules.carservicemarketplace.net.API;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.CSMDataStore;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.RequestUtils;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.ViewUtils;
import net.zenvevik.android.solleno.modules.carservicemarketplace.widgets.MessageList;
import net.zenvevik.android.bindings.annotations.attach.AttachListClone;
import net.zenvevik.android.bindings.annotations.attach.AttachVisibility;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.mr_car_service_marketplace__message_activity)
public class MessageActivity extends ActivityBaseWhite {
	/**
	 * Cleared and refilled by asyncGetMessages, appended to by newMessageClicked; after a load it
	 * holds the server's entries in reverse order.
	 */
	List<Message> messages = new ArrayList<Message>();

	/**
	 * Hands the same list instance to the binding for csm_message_list each time, so edits to
	 * messages appear at the next bind.
	 */
	@AttachListClone(R.id.csm_message_list)
	public List<Message> attachMessages() {
		return messages;
	}

	@ViewById(R.id.csm_new_message_et)
	EditText newMessageEt;

	@AfterViews
	public void doAfter() {
		// Recolors the send button and warns about the length limit on every edit of the compose
		// field.
		newMessageEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				TextView newMessageButtonTv = ((TextView) findViewById(R.id.csm_new_message_btn));

				// Non-empty text gets the active color and empty text the gray one, matching
				// newMessageClicked, which sends only non-empty text.
				if (s.length() > 0) {
					newMessageButtonTv.setTextColor(getResources().getColor(R.color.GroupTitle_TextColor));
				} else {
					newMessageButtonTv.setTextColor(getResources().getColor(R.color.text_gray));
				}

				// Only an exact length of 250 triggers the dialog, so every edit that lands on 250
				// shows it again: typing the 250th character, or deleting from 251 down to 250.
				if (s.length() == 250) {
					new AlertDialog.Builder(getContext()).setMessage("Un mesaj poate avea maxim 250 de caractere")
							.setNeutralButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
				}
			}
		});

		// The title carries the current request's title when CSMDataStore holds one.
		if (CSMDataStore.getInstance().currentCerere != null) {
			setTitle("Mesaje " + CSMDataStore.getInstance().currentCerere.title);
		} else {
			setTitle("Mesaje");
		}

		// Runs after the views exist because the load callbacks bind and scroll the list view.
		asyncGetMessages();
	}

	/**
	 * Returns GONE only when a current request exists with history == 1; with no current request
	 * the bar stays visible.
	 */
	@AttachVisibility(R.id.csm_message_layout_bottom)
	public int attachNewMessageVisibility() {
		Cerere currentCerere = CSMDataStore.getInstance().currentCerere;
		if (currentCerere != null && currentCerere.history == 1) {
			// istoric
			return View.GONE;
		}
		return View.VISIBLE;
	}

	/**
	 * Used as the id for fetching, sending and marking messages read, and stored as requestID on
	 * locally posted messages.
	 */
	@Extra
	int offerID;

	@Click(R.id.csm_new_message_btn)
	public void newMessageClicked() {
		if (newMessageEt.getText() != null) {
			if (newMessageEt.getText().toString().length() > 0) {
				// The progress indicator is hidden in both the success and error callbacks.
				showProgress();
				API.addMessage(getContext(), newMessageEt.getText().toString(), offerID, new WebRequest.WebRequestListener() {

					@Override
					public void onRequestSuccessful(WebRequest.Response response) {
						analyticsUtils.trackUiAction("csm_sent_request");

						// Built from device data rather than the server reply: sender is
						// CSMDataStore's userID, time is the device clock, clientRead is 1.
						Message postedMessage = new Message();
						postedMessage.clientRead = 1;
						postedMessage.message = newMessageEt.getText().toString();
						postedMessage.senderID = CSMDataStore.getInstance().userID;
						postedMessage.publishedAt = Calendar.getInstance().getTimeInMillis();
						postedMessage.requestID = offerID;

						messages.add(postedMessage);

						// Must come after postedMessage.message is copied, since that line reads
						// the field.
						newMessageEt.setText("");

						// Tells ViewOffersActivity to reload its data when it is next shown.
						ViewOffersActivity.needsRefresh = true;
						ViewUtils.hideSoftKeyboard(newMessageEt, getContext());
						// Binding before scrollToFinish lets the new row exist when the last
						// position is selected.
						bindingHelper.bind();
						hideProgress();
						scrollToFinish();
					}

					@Override
					public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
						hideProgress();
					}
				});
			} else if (newMessageEt.getText().toString().length() == 0) {
				Toast.makeText(getContext(), "Mesajul nu poate fi gol", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Clears the list before the request, so it stays empty if the request fails.
	 */
	public void asyncGetMessages() {
		showProgress("Incarcare date");
		messages.clear();
		API.getMessages(getContext(), offerID, new WebRequest.WebRequestListener() {

			@Override
			public void onRequestSuccessful(WebRequest.Response response) {
				try {
					JSONObject responseObject = new JSONObject(response.getContent());
					// A missing "response" or "data" key throws JSONException. The whole load then
					// stops and an error message is shown.
					JSONArray mesaje = responseObject.getJSONObject("response").getJSONArray("data");

					for (int i = 0; i < mesaje.length(); i++) {
						Message mesaj = new Message();

						JSONObject mesajObject = mesaje.getJSONObject(i);

						// Numeric fields go through RequestUtils.getValueOfJSON; the string fields
						// are read only when present and non-null, otherwise they keep the Message
						// defaults.
						mesaj.senderID = RequestUtils.getValueOfJSON(mesajObject, "sender_id");
						if (!mesajObject.isNull("message"))
							mesaj.message = mesajObject.getString("message");
						mesaj.requestID = RequestUtils.getValueOfJSON(mesajObject, "request_id");
						if (!mesajObject.isNull("nume_service"))
							mesaj.serviceName = mesajObject.getString("nume_service");

						// A text that doesn't fit the yyyy-MM-dd HH:mm:ss pattern leaves
						// publishedAt unset and the message is still added; a missing "created"
						// key instead throws JSONException and ends the whole load.
						try {
							mesaj.publishedAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
									.parse(mesajObject.getString("created")).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}

						mesaj.clientRead = RequestUtils.getValueOfJSON(mesajObject, "client_read_it");

						messages.add(mesaj);
					}

					// Reverses the server's order, e.g. [m3, m2, m1] becomes [m1, m2, m3], so the
					// last element is the one scrollToFinish selects.
					Collections.reverse(messages);
					hideProgress();
					bindingHelper.bind();
					scrollToFinish();

				} catch (JSONException e) {
					Logger.e(e);
					hideProgress();
					Toast.makeText(getContext(), "A aparut o eroare la incarcarea datelor", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
				// On a failed request the list stays cleared and nothing is rebound.
				analyticsUtils.trackUiAction("csm_failed");
				hideProgress();
			}
		});
	}

	@Override
	public void commandDispatched(Command command) {
		// On home, marks the offer's messages read and finishes whether that call succeeds or
		// fails.
		if (command.checkName("ACTIONBAR_HOME_BUTTON")) {

			// notificari mesaje
			API.readMessages(getContext(), offerID, new WebRequest.WebRequestListener() {

				@Override
				public void onRequestSuccessful(WebRequest.Response response) {
					analyticsUtils.trackUiAction("csm_continue");
					finish();
				}

				@Override
				public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
					Toast.makeText(getContext(), "A aparut o eroare in transmiterea datelor", Toast.LENGTH_SHORT).show();
					finish();
				}
			});
		}

		// Runs for every command, including home, without waiting for the readMessages reply.
		super.commandDispatched(command);
	}

	/**
	 * Selects the last row; with an empty list the position is -1. A missing or differently typed
	 * view is logged rather than thrown.
	 */
	private void scrollToFinish() {
		try {
			MessageList messageList = (MessageList) findViewById(R.id.csm_message_list);
			messageList.setSelection(messages.size() - 1);
		} catch (Exception e) {
			Logger.e(e);
		}
	}
}
