/*
 * Lists the saved ads by re-fetching each one from the server. onCreate reads the saved entries
 * from the local database, a background thread requests them one by one, and a handler then fills
 * the list on the UI thread. The layout is set before super.onCreate because the base onCreate
 * calls initialize(), which looks up the views. The edit toggle only flips editIsClicked and
 * redraws the rows.
 */
package com.quaterio.solleno;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solleno.holders.ElementdinAnunt;
import com.solleno.listadapters.RezultateCautareListAdapter;
import com.solleno.serviceObjects.Anunt;
import com.solleno.services.GetAnunturiService;

import java.util.ArrayList;

import net.zenvevik.android.components.Command;

/**
 * The saved ads: each ad of the local table is fetched from the server (vehicle/ getAdById) and
 * listed like search results; a tap opens it, and in edit mode (the action bar's right button) each
 * row can be deleted, which also deletes its alert on the server.
 */
public class AutoSalvateActivity extends BaseActivity {

	private ListView lv_auto_salvate_list;
	private ProgressBar pb_auto_salvate;
	private TextView tv_auto_salvate_gol;
	/** True while the rows show their delete buttons. */
	public boolean editIsClicked = false;
	private RezultateCautareListAdapter adapter;
	private final ArrayList<Anunt> anunturi = new ArrayList<Anunt>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ads_auto_salvate);
		super.onCreate(savedInstanceState);
		setTitle(R.string.ads_auto_salvate);

		final ArrayList<ElementdinAnunt> salvate = db.getAllAnunturiSalvate();
		// With no saved ads, the empty message shows and nothing is fetched, so adapter stays
		// null; onDestroy and the edit toggle check for that.
		if (salvate.isEmpty()) {
			tv_auto_salvate_gol.setVisibility(View.VISIBLE);
			return;
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<Anunt> gasite = new ArrayList<Anunt>();
				for (ElementdinAnunt salvat : salvate) {
					// Each ad is fetched in its own try, so a failed or missing ad is dropped and
					// the rest still load; for example, three saved ads with one failing list two.
					try {
						Anunt anunt = new GetAnunturiService(AutoSalvateActivity.this).startGetAnunturiById(salvat.getId(), screenResolution);
						if (anunt != null) {
							// The token comes from the saved row, not from the server response.
							anunt.setToken(salvat.getToken());
							gasite.add(anunt);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Views are changed only on the UI thread, through the mHandler that the base
				// onCreate creates.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						pb_auto_salvate.setVisibility(View.GONE);
						anunturi.addAll(gasite);
						adapter = new RezultateCautareListAdapter(AutoSalvateActivity.this, anunturi, false, 0, null);
						lv_auto_salvate_list.setAdapter(adapter);
						tv_auto_salvate_gol.setVisibility(anunturi.isEmpty() ? View.VISIBLE : View.GONE);
					}
				});
			}
		});
		// Without a connection, the thread is not started and the base shows a retry screen whose
		// retry starts this same thread.
		startThreadAndReconnectOnOk(t, this, pb_auto_salvate);
	}

	@Override
	public void initialize() throws Exception {
		lv_auto_salvate_list = (ListView) findViewById(R.id.lv_auto_salvate_list);
		pb_auto_salvate = (ProgressBar) findViewById(R.id.pb_auto_salvate);
		tv_auto_salvate_gol = (TextView) findViewById(R.id.tv_auto_salvate_gol);
		lv_auto_salvate_list.setCacheColorHint(0);
	}

	@Override
	protected void onDestroy() {
		if (adapter != null)
			adapter.clearCache();
		super.onDestroy();
	}

	@Override
	public int getActinobarRightLayoutID() {
		return R.layout._actionbar_edit2_button;
	}

	@Override
	public void commandDispatched(Command command) {
		if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
			editIsClicked = !editIsClicked;
			if (adapter != null)
				adapter.notifyDataSetChanged();
		} else if (command.checkName("ACTIONBAR_HOME_BUTTON")) {
			finish();
		} else
			super.commandDispatched(command);
	}
}
