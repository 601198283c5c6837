/*
 * Turns GCM push messages into status-bar notifications for the user logged in on the device. The
 * GCM library calls onMessage for each message. onMessage drops the message unless the login flag
 * is set and the message's uid_receiver equals the stored uid. It then applies the stored locale
 * to the resources and dispatches on notification_type to one of four builder methods. Each
 * builder composes localized text, wraps an Intent for the target activity in a PendingIntent, and
 * posts through NotificationManager, with setLatestEventInfo attaching the title, text and tap
 * action.
 */
package com.vallefen.GCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.vallefen.Activities.Main;
import com.vallefen.Activities.R;
import com.vallefen.Authentication.Preferences_Getter;
import com.vallefen.Meeting.Single.MeetingSingle_Accept;
import com.vallefen.Meeting.Single.MeetingSingle_View;
import com.vallefen.Util.WakeLocker;

import java.util.HashMap;
import java.util.Locale;

/**
 * Its fully qualified name is the string returned by GCM_BoadcastReceiver, so moving or renaming
 * this class needs that string changed too.
 */
public class GCM_Message_Receiver extends GCMBaseIntentService { 

	//TODO -> Comprobar que ocurre si la MainActivity esta visible cuando llegan las notificaciones.

	public GCM_Message_Receiver() {
        // Llama al constructor con la 'project number' 
        super(_GCM_Configuration.GOOGLE_PROJECT_ID);
    }

	/**
	 * This callback and the two registration callbacks below only write to the debug log; the
	 * registration id is neither logged nor stored here.
	 */
	@Override
    protected void onError(Context context, String errorId) { 
        Log.d("GCM_Message_Receiver", "REGISTRATION: Error -> " + errorId);	        
    }

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.d("GCM_Message_Receiver", "REGISTRATION: Registrado OK.");			        
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.d("GCM_Message_Receiver", "REGISTRATION: Desregistrado OK.");
	}

	@Override
    protected void onMessage(Context context, Intent intent) {    	   
  
   		// The login flag is read with the service itself as context; a message that arrives while
   		// logged out is discarded with an info log and is not shown later.
   		if ( ! Preferences_Getter.getLogged(this)) {// Si el usuario no esta logueado en la APP
   			Log.i("GCM_Message_Receiver", "User not Logged to the APP");
   		} else {
   	    	// Recibimos los parametros de la notificacion
	    	String notification_type = intent.getExtras().getString("notification_type");
	    	
			// The payload must carry uid_receiver: a missing extra gives null here and the equals
			// call below then throws, as does a message with no extras at all, since getExtras()
			// returns null then.
			String uid_receiver = intent.getExtras().getString("uid_receiver");	    	
    		String logged_uid = Preferences_Getter.getUid(context);
	    	
	    	// Exact, case-sensitive comparison; if no uid is stored, equals(null) is false and the
	    	// message is dropped, just as for a push addressed to a different uid.
	    	if ( ! uid_receiver.equals(logged_uid)) {// Si no coincide el id del usuario "Recibidor", y el "Logeado", no continuamos con el proceso
	    		Log.i("GCM_Message_Receiver", "Push message sent to the incorrect user. Receiver: " + uid_receiver + " / Logged: " + logged_uid);  				
   		} else {   			
   			//TODO -> Parar el servicio de refrescar notificaciones de MainActivity si estuviera funcionando.
   			    			
	    	// Cargamos el idioma seleccionado en las Preferencias del Sistema
	        Locale locale =  new Locale(Preferences_Getter.getLocale(context));
	        // The stored preference string is used as the language code, e.g. "es" gives a Spanish
	        // locale; this must run before the dispatch below so every getString in the builders
	        // returns text in that language rather than the device's.
	        Locale.setDefault(locale);
	        Configuration config = new Configuration();
	        config.locale = locale;
	        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	    	
   			// notification_type is compared case-sensitively and must not be null; any value other
   			// than the four handled here reaches the final branch and posts nothing.
   			if (notification_type.equals("Date_Request")) {
   				// Every Date_Request field is read as a string and forwarded untouched; a key
   				// missing from the payload becomes a null extra on the activity intent.
   				String uid_request = intent.getExtras().getString("uid_request");
   				String name_sender = intent.getExtras().getString("name_sender");
   				String sex_sender = intent.getExtras().getString("sex_sender");
   				String age_sender = intent.getExtras().getString("age_sender");
   				String language = intent.getExtras().getString("language");
   				String level = intent.getExtras().getString("level");
   				String latitude = intent.getExtras().getString("latitude");
   				String longitude = intent.getExtras().getString("longitude");
   				String dateDisplay1 = intent.getExtras().getString("dateDisplay1");
   				String timeDisplay1 = intent.getExtras().getString("timeDisplay1");
   				String dateDisplay2 = intent.getExtras().getString("dateDisplay2");
   				String timeDisplay2 = intent.getExtras().getString("timeDisplay2");
   				String dateDisplay3 = intent.getExtras().getString("dateDisplay3");
   				String timeDisplay3 = intent.getExtras().getString("timeDisplay3");
   				String observations = intent.getExtras().getString("observations");
   				
   				// Creamos una notificacion
   				notification_DateRequest(context, 
		    							 uid_request, name_sender, sex_sender, age_sender, 
		    							 language, level, 
		    							 latitude, longitude, 
		    							 dateDisplay1, timeDisplay1, 
		    							 dateDisplay2, timeDisplay2, 
		    							 dateDisplay3, timeDisplay3, 
		    							 observations);   				
   			} else if (notification_type.equals("Date_Reply")) {
   				String uid_request = intent.getExtras().getString("uid_request");
   				String name_sender = intent.getExtras().getString("name_sender");
   				String reply_code = intent.getExtras().getString("reply_code");
   				   				
   				// Creamos una notificacion
   				notification_DateReply(context, uid_request, name_sender, reply_code);
   			} else if (notification_type.equals("Chat_Request")) {
   				// Chat_Request and Friend_Following need only the sender's name, which goes into
   				// the notification text.
   				String name_sender = intent.getExtras().getString("name_sender");

   				// Creamos una notificacion
   				notification_ChatRequest(context, name_sender);
   			} else if (notification_type.equals("Friend_Following")) {
   				String name_sender = intent.getExtras().getString("name_sender");
   				
   				// Creamos una notificacion
   				notification_FriendFollowing(context, name_sender);
   			} else {
   				Log.e("GCM_Message_Receiver", "Unexpected Notification Type -> "+ notification_type);
   			}
   		}
     }
	}

    /**
     * Crea la notificacion desde el GCM recibida en onMessage().
     * */
    @SuppressWarnings("deprecation")
	private void notification_DateRequest(Context context, 
    							 String uid_request, String name_sender, String sex_sender, String age_sender, 
    							 String language, String level, 
    							 String latitude, String longitude, 
    							 String dateDisplay1, String timeDisplay1, 
    							 String dateDisplay2, String timeDisplay2, 
    							 String dateDisplay3, String timeDisplay3, 
    							 String observations) {    
    	// Only the two date builders wrap their work between WakeLocker.enableWakeLock, called
    	// with the application context, and WakeLocker.disableWakeLock after the notification is
    	// posted.
    	WakeLocker.enableWakeLock(getApplicationContext());  
    	
    	String ns = Context.NOTIFICATION_SERVICE;
    	NotificationManager notifManager = (NotificationManager) context.getSystemService(ns);
    	
    	int icono = R.drawable.icon;
    	// statusText is passed to the Notification constructor as its ticker text.
    	CharSequence statusText = getResources().getString(R.string.app_name) +": "+ getResources().getString(R.string.notif_meeting_request);
    	long hora = System.currentTimeMillis();
    	// Casting the millisecond time to int keeps only its low 32 bits, e.g. 4294967396 (2^32 +
    	// 100) becomes 100; the result is both the PendingIntent request code and the notification
    	// id, so each request gets its own entry unless two share a millisecond.
    	int hora_int = (int) hora;
    	Notification notif = new Notification(icono, statusText, hora);
    	
    	CharSequence title = context.getString(R.string.app_name) +": "+ getResources().getString(R.string.meeting_request);
    	CharSequence description = getResources().getString(R.string.from_text) +" "+ name_sender;

    	Intent notificationIntent = new Intent(context, MeetingSingle_Accept.class);
    	// With CLEAR_TOP plus SINGLE_TOP, an instance of MeetingSingle_Accept already at the top
    	// of its task receives this intent through onNewIntent instead of a new instance being
    	// created.
    	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	// Extras reuse the push payload's key names, so MeetingSingle_Accept must read them under
    	// exactly these keys.
    	notificationIntent.putExtra("uid_request", uid_request);
    	notificationIntent.putExtra("name_sender", name_sender);
    	notificationIntent.putExtra("sex_sender", sex_sender);    
    	notificationIntent.putExtra("age_sender", age_sender);
    	notificationIntent.putExtra("language", language);
    	notificationIntent.putExtra("level", level);
    	notificationIntent.putExtra("latitude", latitude);
    	notificationIntent.putExtra("longitude", longitude);
    	notificationIntent.putExtra("dateDisplay1", dateDisplay1);
    	notificationIntent.putExtra("timeDisplay1", timeDisplay1);
    	notificationIntent.putExtra("dateDisplay2", dateDisplay2);
    	notificationIntent.putExtra("timeDisplay2", timeDisplay2);
    	notificationIntent.putExtra("dateDisplay3", dateDisplay3);
    	notificationIntent.putExtra("timeDisplay3", timeDisplay3);
    	notificationIntent.putExtra("observations", observations);
    	
    	// getActivity returns an existing PendingIntent when the intent matches one already issued
    	// (extras are not compared) with the same request code, and with flags 0 its old extras
    	// stay; the per-notification code keeps each request's own data.
    	PendingIntent pendingIntent = PendingIntent.getActivity(context, hora_int, notificationIntent, 0);
    	
    	setLatestEventInfo(notif, title, description, pendingIntent);
    	notif.sound = Uri.parse("android.resource://" + context.getPackageName() + "/"+ R.raw.notification); // URI -> "android.resource://paquete/res/raw/recurso"
    	notif.flags |= Notification.FLAG_AUTO_CANCEL;   
    	// Vibration and lights use system defaults; DEFAULT_SOUND is left out because it would
    	// override the custom sound set above.
    	notif.defaults |= Notification.DEFAULT_VIBRATE;
    	notif.defaults |= Notification.DEFAULT_LIGHTS;
    	
    	notifManager.notify(hora_int, notif);
    	
    	WakeLocker.disableWakeLock();
    }
    
    /**
     * Same steps as notification_DateRequest, but the tap opens MeetingSingle_View and the data
     * travels as one map extra.
     */
    private void notification_DateReply(Context context, String uid_request, String name_sender, String reply_code) {   	    	
    	WakeLocker.enableWakeLock(getApplicationContext());
    	
    	String ns = Context.NOTIFICATION_SERVICE;
    	NotificationManager notifManager = (NotificationManager) context.getSystemService(ns);
    	
    	int icono = R.drawable.icon;
    	CharSequence statusText = getResources().getString(R.string.app_name) +": "+ getResources().getString(R.string.notif_meeting_reply);
    	long hora = System.currentTimeMillis();
    	int hora_int = (int) hora;
    	Notification notif = new Notification(icono, statusText, hora);
    	
    	CharSequence title = context.getString(R.string.app_name) +": "+ getResources().getString(R.string.meeting_reply);
    	CharSequence description = getResources().getString(R.string.from_text) +" "+ name_sender;
    	
    	Intent notificationIntent = new Intent(context, MeetingSingle_View.class);
    	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	// A HashMap is Serializable, so putExtra stores it as a Serializable extra and the
    	// receiver must read list_params with getSerializableExtra and cast it back;
    	// is_your_request is fixed to "Y", a flag of the same name getDateInformation sends.
    	HashMap<String, String> list_param = new HashMap<String, String>();
		list_param.put("uid_request", uid_request);
		list_param.put("is_your_request", "Y");
    	notificationIntent.putExtra("list_params", list_param);
    	
    	PendingIntent pendingIntent = PendingIntent.getActivity(context, hora_int, notificationIntent, 0);
    	
    	setLatestEventInfo(notif, title, description, pendingIntent);
    	notif.sound = Uri.parse("android.resource://" + context.getPackageName() + "/"+ R.raw.notification); //URI -> "android.resource://paquete/res/raw/recurso"
    	notif.flags |= Notification.FLAG_AUTO_CANCEL;    	
    	notif.defaults |= Notification.DEFAULT_VIBRATE;
    	notif.defaults |= Notification.DEFAULT_LIGHTS;
    	
    	notifManager.notify(hora_int, notif);
    	
    	WakeLocker.disableWakeLock();
    }
    
    /**
     * Unlike the date builders, this one takes no wake lock and opens Main.
     */
    private void notification_ChatRequest(Context context, String name_sender) {
    	
    	String ns = Context.NOTIFICATION_SERVICE;
    	NotificationManager notifManager = (NotificationManager) context.getSystemService(ns);
    	
    	int icono = R.drawable.icon;
    	CharSequence statusText = getResources().getString(R.string.app_name) +": "+ getResources().getString(R.string.notif_chat_request);
    	long hora = System.currentTimeMillis();
    	int hora_int = (int) hora;
    	Notification notif = new Notification(icono, statusText, hora);
    	    	
    	CharSequence title = context.getString(R.string.app_name) +": "+ getResources().getString(R.string.chat_request);
    	CharSequence description = getResources().getString(R.string.from_text) +" "+ name_sender;
    	
    	Intent notificationIntent = new Intent(context, Main.class);
    	// NEW_TASK with CLEAR_TOP: if Main is already running in its task, the activities above it
    	// are cleared before the intent is delivered.
    	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

    	HashMap<String, String> list_param = new HashMap<String, String>();
    	list_param.put("Activity_From","Refresh_ChatList");
    	notificationIntent.putExtra("list_params", list_param);

    	PendingIntent pendingIntent = PendingIntent.getActivity(context, hora_int, notificationIntent, 0);
    	
    	setLatestEventInfo(notif, title, description, pendingIntent);
		notif.sound = Uri.parse("android.resource://" + context.getPackageName() + "/"+ R.raw.notification); //URI -> "android.resource://paquete/res/raw/recurso"
    	notif.flags |= Notification.FLAG_AUTO_CANCEL;
    	notif.defaults |= Notification.DEFAULT_VIBRATE;
    	notif.defaults |= Notification.DEFAULT_LIGHTS;
    	    	    	
    	// The fixed id 0 means each new chat request notification replaces the previous one still
    	// showing; hora_int is used only as the PendingIntent request code.
    	notifManager.notify(0, notif);
    }
    
    /**
     * Opens Main with no extras and posts under the truncated timestamp id, so each follower
     * notification is kept separately.
     */
    private void notification_FriendFollowing(Context context, String name_sender) {
    	
    	String ns = Context.NOTIFICATION_SERVICE;
    	NotificationManager notifManager = (NotificationManager) context.getSystemService(ns);
    	
    	int icono = R.drawable.icon;
    	CharSequence statusText = getResources().getString(R.string.app_name) +": "+ getResources().getString(R.string.notif_friend_following);
    	long hora = System.currentTimeMillis();
    	int hora_int = (int) hora;
    	Notification notif = new Notification(icono, statusText, hora);
    	    	
    	CharSequence title = context.getString(R.string.app_name) +": "+ getResources().getString(R.string.friend_following);
    	CharSequence description = getResources().getString(R.string.from_text) +" "+ name_sender;
    	
    	Intent notificationIntent = new Intent(context, Main.class);
    	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	
    	PendingIntent pendingIntent = PendingIntent.getActivity(context, hora_int, notificationIntent, 0);
    	
    	setLatestEventInfo(notif, title, description, pendingIntent);
		notif.sound = Uri.parse("android.resource://" + context.getPackageName() + "/"+ R.raw.notification); //URI -> "android.resource://paquete/res/raw/recurso"
    	notif.flags |= Notification.FLAG_AUTO_CANCEL;
    	notif.defaults |= Notification.DEFAULT_VIBRATE;
    	notif.defaults |= Notification.DEFAULT_LIGHTS;
    	    	    	
    	notifManager.notify(hora_int, notif);
    }
    
    /**
     * Notification.setLatestEventInfo is gone since SDK 23: the title, text and intent go in directly.
     * */
    private static void setLatestEventInfo(Notification notif, CharSequence title, CharSequence description, PendingIntent pendingIntent) {
    	// EXTRA_TITLE and EXTRA_TEXT are the extras keys the system reads for the notification's
    	// title and body, and contentIntent is sent when the notification is tapped.
    	notif.extras.putCharSequence(Notification.EXTRA_TITLE, title);
    	notif.extras.putCharSequence(Notification.EXTRA_TEXT, description);
    	notif.contentIntent = pendingIntent;
    }
    
}
