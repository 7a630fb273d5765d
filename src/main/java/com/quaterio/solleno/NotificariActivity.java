/*
 * Shows the unread entries from DBNotifications in a list. When the screen is opened from a push,
 * it marks that entry viewed only after the list was built, so the opened entry still appears this
 * time. On every resume it checks the static SolleNoActivity.intent and forwards it only when it
 * is a push with push_type 1 and page 32, then cancels a status-bar notification. The close button
 * from getActinobarRightLayoutID and the home button both finish the screen.
 */
package com.quaterio.solleno;

import android.app.NotificationManager;
import android.os.Bundle;
import android.widget.ListView;

import com.ixnonia.mstd.adapters.NotificationListAdapter;
import com.ixnonia.mstd.tables.DBNotifications;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.utils.Logger;

/**
 * Lists unread notifications. It also forwards a pending push intent held in
 * SolleNoActivity.intent.
 */
public class NotificariActivity extends BaseActivity {

    private ListView lv_notificari;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.notificari);
        super.onCreate(savedInstanceState);
        setTitle(R.string.notificari);
        
        final DBNotifications dbn = new DBNotifications();
        final NotificationListAdapter adapter = new NotificationListAdapter(NotificariActivity.this, dbn.getAllUnreadNotifications());
        lv_notificari.setAdapter(adapter);
        
        if(getIntent().getBooleanExtra("pushnotification", false))
        {
        	// getLongExtra falls back to 0 when push_entry is missing.
        	dbn.setViewed(getIntent().getLongExtra("push_entry", 0));
        }
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	Logger.d("onResume().intent: " + SolleNoActivity.intent);
    	// SolleNoActivity.intent is forwarded only once, since it is set to null after starting.
    	// Both "push_type" and "page" must be numeric strings, or parseInt throws.
    	if(SolleNoActivity.intent!=null)
    	{
    		Logger.d("onResume().intent.getExtras(): " + SolleNoActivity.intent.getExtras());
			Logger.e("onResume().pushnotification: "
					+ SolleNoActivity.intent
							.getBooleanExtra("pushnotification", false));
			Logger.e("onResume().pushnotification data: "
					+ SolleNoActivity.intent.getExtras());
			// The && chain short-circuits, so push_type and page are parsed only for intents
			// flagged pushnotification.
			if ((SolleNoActivity.intent
					.getBooleanExtra("pushnotification", false))
					&& (Integer.parseInt(SolleNoActivity.intent
									.getStringExtra("push_type")) == 1)
					&& (Integer.parseInt(SolleNoActivity.intent.getStringExtra("page")) == 32)
			)
			{
				Logger.e("START onCreate().createNotification");
				
				startActivity(SolleNoActivity.intent);
        		SolleNoActivity.intent = null;

				// "notification" is the NotificationManager service name, and the cancelled id is
				// one less than the current SollenoApplication.notificationId value.
				NotificationManager mNotificationManager = (NotificationManager) getSystemService("notification");
				mNotificationManager.cancel(SollenoApplication.notificationId-1);
				
				Logger.e("END onCreate().createNotification");
			}
    	}
    }

    @Override
    public void initialize() throws Exception {

        lv_notificari = (ListView) findViewById(R.id.lv_notificari);
    }

    @Override
    public void setAction() throws Exception {
        
    }
    
    @Override
	public int getActinobarRightLayoutID()
	{
		return R.layout._actionbar_close_button;
	}
    
    @Override
    public void commandDispatched(Command command)
    {
        if (command.checkName("ACTIONBAR_RIGHT_BUTTON"))
        {
            finish();
        } 
        else if (command.checkName("ACTIONBAR_HOME_BUTTON"))
        {
            finish();
        } 
        else
        {
            super.commandDispatched(command);
        }
    }
}
