/*
 * Reloads the whole stored history of one conversation into Chat_Room's static message container,
 * replacing the last-30 view the room draws first. onPreExecute shows a blocking spinner and
 * starts a 20-second TimeOutCounter_AT; doInBackground rewinds the cursor handed over by Chat_Room
 * and copies each row into a list; onPostExecute or onCancelled then closes the dialog and stops
 * the counter. The cursor stays owned by Chat_Room and is not closed here.
 */
package com.vallefen.Chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallefen.Activities.R;
import com.vallefen.Util.TimeOutCounter_AT;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Asynctask that shows history of selected chat
 */
public class Chat_Room_History_AT extends AsyncTask<Void, Integer, Integer> {

	private ProgressDialog dialog;
	private TimeOutCounter_AT TimeOutCounter;
	/**
	 * Rows hold (from_to, message) for one conversation, so column 0 is the sender flag and column
	 * 1 the text.
	 */
	private Cursor cursorChatHistory;
	private Context context;
	
	//Params to pass to/from background thread
	private ArrayList<HashMap<String, String>> messages_retrieved;
	
	//Constructor
	public Chat_Room_History_AT (Context context, Cursor cursorChatHistory) {
		this.context = context;
		this.cursorChatHistory = cursorChatHistory;
	}
	
	//Before starting background thread
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(context.getResources().getString(R.string.retrieving_messages));
        dialog.setCancelable(false);
        dialog.show();
        
        //Start 20 seconds TimeOutCounter
        TimeOutCounter = new TimeOutCounter_AT (20000, 1000, this); 
        // The dialog already exists when the counter starts, so both teardown paths always have
        // one to dismiss.
        TimeOutCounter.start();
	}
	
	//While loading
	@Override
	protected Integer doInBackground(Void... arguments) {
		// Defaults to 3 so any exception during the copy leaves the error code that onPostExecute
		// turns into a toast.
		int result_code = 3;		

		try {
			messages_retrieved = new ArrayList<HashMap<String, String>>();     
	        //Start from the first message of the history
			cursorChatHistory.moveToFirst();
			HashMap<String, String> map_aux;
			// Adds a fixed 500 ms pause before reading; an interruption lands in the catch and
			// yields code 3.
			Thread.sleep(500);
			// The rewind above is needed because Chat_Room's drawing loop left the cursor past its
			// last row; the count check keeps an empty history from reading row 0.
			if (cursorChatHistory.getCount() > 0) do{
				map_aux = new HashMap<String, String>();
				map_aux.put("from", cursorChatHistory.getString(0));
				map_aux.put("message", cursorChatHistory.getString(1));  
				messages_retrieved.add(map_aux);
			} while (cursorChatHistory.moveToNext());
			
			//Override result_code as success (0)
			result_code = 0;        			
		}		
		catch (Exception e) {
			e.printStackTrace();
		}
	
		return result_code;
	}
	
	//If exceeded 20 seconds, shows user a message and cancels
	@Override
	protected void onCancelled() {			
		// Runs instead of onPostExecute on cancellation; dialog and counter are torn down the same
		// way on both paths.
		if (dialog.isShowing()) dialog.dismiss();
		TimeOutCounter.cancel();
		Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.exceeded_time), Toast.LENGTH_LONG).show();
	}

	//After completing background task, show the whole history
	@Override
	protected void onPostExecute(Integer result) {
		if (dialog.isShowing()) dialog.dismiss();
		TimeOutCounter.cancel();
		switch(result) {
			case 0:
				// This also removes the older-messages button Chat_Room added to the container, so
				// it does not return once the full history is drawn.
				Chat_Room.messagesContainer.removeAllViews();
		        // Messages are re-added in cursor order, so 45 stored rows give 45 bubbles instead
		        // of the last 30.
		        for (int i = 0; i < messages_retrieved.size(); i++){
		        	String from = messages_retrieved.get(i).get("from");
					String message = messages_retrieved.get(i).get("message");
					// "A" marks messages the user sent, as stored by Chat_Room.sendMessage, and
					// they go on the right.
					if (from.equals("A"))
						showMessage(message, false);		  			
					else
						showMessage(message, true);	
		        }			
				break;
			case 3:
				Toast.makeText(context, context.getResources().getString(R.string.error_retrieving_messages), Toast.LENGTH_LONG).show();
				break;
			// doInBackground returns only 0 or 3, so other values do nothing.
			default: break;
		}		
	}
	
    /** If left pane, align to left. If right pane align to right.
     * @param message
     * @param leftSide
     */
    private void showMessage(final String message, final boolean leftSide) {
        //Create TextView
        final TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setText(message);

        int bgRes;
        final LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // leftSide false means the user's own message: right bubble and right gravity; received
        // messages keep the default gravity.
        if (!leftSide) {                
            bgRes = R.drawable.right_message_bg;
            lp.gravity = Gravity.RIGHT;
        } else {
            bgRes = R.drawable.left_message_bg;
        }

        //Show message at chat
        textView.setLayoutParams(lp);
        textView.setBackgroundResource(bgRes);
		((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                // The context must be an Activity because views are added on its UI thread;
                // Chat_Room passes itself.
                Chat_Room.messagesContainer.addView(textView);
                if (Chat_Room.scrollContainer.getChildAt(0) != null)
            	Chat_Room.scrollContainer.scrollTo(Chat_Room.scrollContainer.getScrollX(), Chat_Room.scrollContainer.getChildAt(0).getHeight());
            scrollDown();
            }
        });
    }
    
    /** Method to help scroll at the end of the ScrollView
     */
    void scrollDown(){
    	Thread t  = new Thread() {
    		public void run() {	    			
    				try {
    					// The 200 ms delay gives the views just added time to be laid out before
    					// fullScroll seeks the bottom.
    					sleep(200);
                		((Activity) context).runOnUiThread(new Runnable() {
    						@Override
    						public void run() {
    							Chat_Room.scrollContainer.fullScroll(ScrollView.FOCUS_DOWN);
    						}
    					});
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    		}
    	};
    	t.start();
    }
	
}
