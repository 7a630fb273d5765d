/*
 * Daily check that turns today's events into a status-bar notification and stored notification
 * records, then schedules itself again. onReceive does nothing while the sync preference is set.
 * Otherwise it posts one notification, records each of today's events and marks it triggered, asks
 * each event due today to generate its next occurrence, and calls setAlarm(context) for 10:00 the
 * next day. Every schedule and cancel method targets this same receiver. Those using request code
 * 0 share one slot, so setAlarm(context), setOnBootAlarm and cancelAlarm(context) replace or clear
 * one another.
 */
package net.zenvevik.android.solleno.notifier;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.solleno.DAO.DatabaseHandler;
import com.quaterio.solleno.R;

import java.util.Calendar;
import java.util.List;

import net.zenvevik.android.solleno.activity.EventDetailsActivity_;
import net.zenvevik.android.solleno.activity.MasinaMeaActivity_;
import net.zenvevik.android.solleno.database.v2.models.Event;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.tables.DBEvent;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.mReadyException;
import net.zenvevik.android.solleno.utils.SyncPreferences_;
import net.zenvevik.android.utils.Logger;

public class Alarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SyncPreferences_ syncPrefs = new SyncPreferences_(context);
		if (!syncPrefs.isSync().get()) {
			DBEvent dbEvent = new DBEvent();
		    
			List<Event> todayEventList = dbEvent.getToday();
		    
		    // An empty list only logs an error; the due-today step and rescheduling below still
		    // run.
		    if (todayEventList.size() > 0) {
			    Logger.i("Executed alarm");
				Intent i = MasinaMeaActivity_.intent(context).get();
				
				String tickerNotificationText = " - "+todayEventList.size()+" notificari noi";
				String notificationText = "Aveti "+todayEventList.size()+" alerte noi";
				
				// One event opens its details screen directly. Several events open the list screen
				// for the highest vehicleID among them; for example, vehicle IDs 2, 5 and 4 give
				// carID 5.
				if(todayEventList.size() == 1){
					//aduc direct in detalii alerta
					i = EventDetailsActivity_.intent(context).eventId(todayEventList.get(0).ID).get();
					tickerNotificationText = " - alerta noua "+todayEventList.get(0).name;
					notificationText = "Alerta noua "+todayEventList.get(0).name;
					
				}else{
					//aduc in lista de notificari
					long maxCarID = 0;
					for(Event item : todayEventList){
						if(maxCarID<item.vehicleID)
							maxCarID = item.vehicleID;
					}
					i.putExtra("carID", maxCarID);
					i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
			    

			    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
			    
			    // Applies to both branches; setFlags replaces the whole flag set, leaving exactly
			    // these two.
			    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent pi = PendingIntent.getActivity(context, 0, i,PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(pi);
				
				mBuilder
				    .setSmallIcon(R.drawable.icon)
				    .setContentTitle("Masina mea")
				    .setContentText(notificationText)
				    .setAutoCancel(true)
				    .setTicker("Masina mea "+tickerNotificationText);
				
				NotificationManager mNotificationManager =
				    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// With the fixed notification id 0, each run replaces the previous notification
				// instead of adding another.
				mNotificationManager.notify(0, mBuilder.build());
				
				// add notification in DBNotif
				for(Event e : todayEventList){
	    			DatabaseHandler db = new DatabaseHandler(context);
	    			DBMasina DBrez = new DBMasina();
	    			List<Masina> lista = DBrez.getList();
					
					String NOTIF_TYPE = "Masina mea";
					// The label is the matching car's name, or brand and model joined by a space
					// when the name is empty. If no car matches the event's vehicle, the default
					// title stays.
					for(Masina masina : lista)
					{
						if(masina.ID==e.vehicleID){
							if(masina.name.length() != 0)
								NOTIF_TYPE = masina.name;
							else
								NOTIF_TYPE = masina.brand_name+" "+masina.model_name;
						}
					}
					// Runs once before each insert, so one deletion per event.
					db.deleteTheOldestNotificareByTYPe();
					// Stores the event ID, the vehicle ID and label joined by "|" (e.g. "7|"
					// followed by the label), and the current time in milliseconds.
					db.addNotificareMasinaMea(String.valueOf(e.ID), "alerta noua "+e.name, e.vehicleID+"|"+NOTIF_TYPE, Calendar.getInstance().getTimeInMillis());
					
					dbEvent.setWasTriggered(e.ID, true);
				}
		    }
			else
				try {
					throw new mReadyException("Alarm triggered, but there are no events today ! (invalid alarm trigger)");
				} catch (mReadyException e) {
					Logger.e(e.getMessage());
				}
			
			
					// Separate query from getToday. Each event due today produces its next
					// occurrence, whether or not a notification was posted above.
					todayEventList = dbEvent.getDueToday();
					if (todayEventList.size() > 0) {
						for(Event event : todayEventList)
							dbEvent.generateNext(event);
					}
				
			// Only reached when sync is off; while sync is on, this receiver sets no new alarm.
			setAlarm(context);
		}
	}

	public void setAlarm(Context context, Event i) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, Alarm.class);
		// The request code is the event ID cast to int, so each event gets its own alarm slot,
		// apart from the code-0 daily one. IDs beyond int range wrap on the cast.
		PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), (int) i.ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		Logger.i("Alarm Time:", i.dueDate.getTimeInMillis());

		am.set(AlarmManager.RTC_WAKEUP, i.dueDate.getTimeInMillis(), pi);
	}

	public void setAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, Alarm.class);
		PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		// Example: called at 15:30:12.345 on the 4th, it schedules 10:00:00.345 on the 5th, since
		// milliseconds are not reset.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());

			cal.add(Calendar.DAY_OF_MONTH, 1);
		
		cal.set(Calendar.HOUR_OF_DAY, 10);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);

		Logger.i("Alarm Time:", cal.getTimeInMillis());

		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
	}
	
	public void setOnBootAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, Alarm.class);
		PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());

			// Adding zero days keeps the current date, so the target is 11:00:00 today rather than
			// tomorrow.
			cal.add(Calendar.DAY_OF_MONTH, 0);
		
		cal.set(Calendar.HOUR_OF_DAY, 11);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		
		Logger.i("Alarm Time:", cal.getTimeInMillis());

		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
	}
	
	
	public void cancelAlarm(Context context) {
		Intent intent = new Intent(context, Alarm.class);
		// Same intent and request code 0 as setAlarm(context) and setOnBootAlarm, so AlarmManager
		// matches that alarm. A failure is only logged.
		PendingIntent sender = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		try{
			alarmManager.cancel(sender);
		}catch(Exception e){
			Logger.e(e.getMessage());
		}
		Logger.i("Alarm Canceled");
	}
	
	public void cancelAlarm(Context context,Event e) {
		Intent intent = new Intent(context, Alarm.class);
		// This matches an alarm from setAlarm(Context, Event) only when event_id parses to the
		// same number as that event's ID cast. A non-numeric event_id throws NumberFormatException
		// here, outside the try.
		PendingIntent sender = PendingIntent.getBroadcast(context.getApplicationContext(), Integer.parseInt(e.event_id), intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		try{
			alarmManager.cancel(sender);
		}catch(Exception err){
			Logger.e(err.getMessage());
		}
		Logger.i("Alarm Canceled");
	}
}
