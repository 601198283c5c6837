package com.vallefen.Chat;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.vallefen.Util.InternetConnection;

import org.json.JSONObject;

/**
 * Class that sends a chat request to a connected receiver through the server
 * 
 * Params : receiver_uid, chat_id_sender
 * Result : result_code = 0 (Chat request sent), 3 (Error in request), 6 (User is offline)
 */
public class Chat_Request_Connected_AT extends AsyncTask<Void, Integer, Integer> {
	
	private Context context;
	private String uid_receiver;
	private String chat_id_sender;
	
	/**
	 * Public so the caller can read the raw server reply. It stays null if there was no connection
	 * or the query threw before returning.
	 */
	public JSONObject json; 
	
	//Constructor
	public Chat_Request_Connected_AT (Context context, String uid_receiver, String chat_id_sender) {
		this.context = context;
		this.uid_receiver = uid_receiver;
		this.chat_id_sender = chat_id_sender;
	}
	
	//Before starting background thread
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	//While loading - codes 0, 3 or 6
	@Override
	protected Integer doInBackground(Void... args) {
		// 3 is the default for any path that does not set another code.
		int result_code = 3;
		
		//Execute if the user has Internet connection
		if (InternetConnection.isOnline(context)){
			try {
				Chat_BBDD_Queries chat_query = new Chat_BBDD_Queries();
				// A reply other than "0", a missing key or a null reply all end as 3, the last two
				// through the catch.
				json = chat_query.sendChatRequest_Connected(uid_receiver, chat_id_sender);
			
				//Get result code (Query ok - 0 / Query failed - 3)
				result_code = (json.getString("result_code") != null) 
						? ((json.getString("result_code").equals("0")) ? 0 : 3)
						: 3;
			} catch (Exception e) {
				result_code = 3;
				Log.e("Chat_Room_Connected", e.toString());
			}
		}
		
		//If no Internet connection - code 6
		else result_code = 6;
		
		// 6 means no connection was detected, so no request was sent.
		return result_code;
	}

	//After completing background task
	@Override
	protected void onPostExecute(Integer result) {
					
	}
	
	@Override
	protected void onCancelled() {
			
	}
	
}
