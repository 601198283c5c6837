package com.vallefen.Chat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.vallefen.Activities.Base_Activity_Logged;
import com.vallefen.Activities.R;
import com.vallefen.Authentication.Preferences_Getter;
import com.vallefen.User.User_Update;
import com.vallefen.Util.Layout;
import com.quickblox.module.chat.QBChat;
import com.quickblox.module.users.model.QBUser;

import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;

/**
 * One-to-one chat screen. It draws local SQLite history, connects through ChatController and shows
 * each message as a TextView bubble. The views are static so Chat_Room_History_AT can reach them.
 */
public class Chat_Room extends Base_Activity_Logged {
		
	//Uid of the user
	private String uid;
	
	//Chat info
	private int your_chat_id;
	private int receiver_chat_id;
	
	private String your_chat_name;
	private String receiver_chat_name;
	private String receiver_name;
	
	private String friendLogin;
	private String receiver_id;
	
	/**
	 * Limits the disconnected chat request to one per stretch in which the receiver is offline. It
	 * is reset once the receiver is seen connected.
	 */
	private boolean notification_sent = false; //If notification sent to disconnected user
		
	//Cursor with the history chat sql
    private Chat_SQLiteOpenHelper chat_db;
	/**
	 * Kept open after onCreate so the older-messages task can read it again from its first row. It
	 * is closed in onDestroy.
	 */
	private Cursor cursorChatHistory;
		
	//Elements of XML
	public static ViewGroup messagesContainer;
	/**
	 * Static and shared with Chat_Room_History_AT, so they refer to the most recently created
	 * room.
	 */
	public static ScrollView scrollContainer;
	public static Button older_messages_button;
	private EditText messageText;
	private Button sendMessageButton;
			
	//Loading dialog 
	public static ProgressDialog dialog;
	
	//Chat 
	private ChatController chatController;
	
	//Handler for the connected chat
	public static Handler connectedChat_handler;
	
	/**
	 * Incoming messages are drawn on the left. showMessage posts to the UI thread, so this may be
	 * called from another thread.
	 */
	private ChatController.OnMessageReceivedListener onMessageReceivedListener = new ChatController.OnMessageReceivedListener() {
		
		//When new message comes in, show it in the room
		@Override
		public void onMessageReceived(Message message) {
			String messageString = message.getBody();
			showMessage(messageString, true);		
		}
		
	};
	
	//On creation view
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.chat_room);
					
        messagesContainer = (ViewGroup)findViewById(R.id.messagesContainer);
        scrollContainer = (ScrollView)findViewById(R.id.scrollContainer);
        messageText = (EditText)findViewById(R.id.messageEdit);
        sendMessageButton = (Button)findViewById(R.id.sendButton);
        
        //Get uid
        uid = Preferences_Getter.getUid(this);
        
        //Create/open SQLite to update user's chat history
		chat_db = new Chat_SQLiteOpenHelper(this, "chat_db_"+uid, uid, null, 7);
		        
        // The user cannot cancel this dialog. This class never dismisses it, so whatever ends
        // loading has to reach it through the static field.
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getResources().getString(R.string.dialog_loading_chat));
        dialog.setCancelable(false);
        dialog.show();
                        
        //Get chat id/name of current user (SharedPref)
        your_chat_id = Integer.parseInt(Preferences_Getter.getChatId(this));
        String[] separated = Preferences_Getter.getEmail(this).split("@");
        your_chat_name = separated[0] + "-X-" + separated[1];
        
        //Get receiver info from Intent parameters
        HashMap<String, String> list_params = (HashMap<String, String>) getIntent().getSerializableExtra("list_params");
        // The Intent must carry list_params with these four keys. receiver_chat_id must be
        // numeric, or parseInt throws.
        receiver_id = list_params.get("receiver_id");
        receiver_chat_id = Integer.parseInt(list_params.get("receiver_chat_id"));
        receiver_chat_name = list_params.get("receiver_chat_name");
        receiver_name = list_params.get("receiver_name");
        
        //Action bar - Title is receiver name and subtitle is empty
        getActionBar().setTitle(receiver_name);
        getActionBar().setSubtitle("");
	    
	    /** Button to retrieve older messages when exceeded
         * history chat size
         */
        older_messages_button = new Button(this);
        // The button becomes the first child of messagesContainer, so it sits above every message.
        // It stays hidden unless there are more than 30 history rows.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);       
  		params1.gravity = Gravity.CENTER;
        older_messages_button.setTextColor(Color.BLACK);
        older_messages_button.setText(getResources().getString(R.string.retrieve_older_messages));
        older_messages_button.setBackgroundColor(Color.TRANSPARENT);
        // This overrides the black set above. The touch listener restores this colour on release.
        older_messages_button.setTextColor(Color.parseColor("#0b84aa"));
        //Hidden until history exceeds the shown size
		older_messages_button.setVisibility(View.GONE);
		older_messages_button.setLayoutParams(params1);
		messagesContainer.addView(older_messages_button);
	    
		//Set current user and friend
        QBUser me = new QBUser();
        me.setId(your_chat_id);
        me.setLogin(your_chat_name);
        me.setPassword("password");        
        QBUser friend = new QBUser();
        friend.setId(receiver_chat_id);
        friend.setLogin(receiver_chat_name);
        friend.setPassword("password");
                
        // The short login built from your own chat id is what ChatController signs in with.
        // friendLogin, the full form, addresses the receiver.
        String chatLogin = QBChat.getChatLoginShort(your_chat_id);
  
        //Start connection with QuickBlox (it will connect to Jabber server too)
        if (me != null && friend != null) {
        	// me and friend were just created, so this block always runs.
        	chatController = new ChatController(this, chatLogin, "password", your_chat_id, receiver_chat_id, uid, receiver_name);
        	chatController.setOnMessageReceivedListener(onMessageReceivedListener);
        	friendLogin = QBChat.getChatLoginFull(friend);
                    
            //Handler to check receiving messages to user
        	connectedChat_handler = new Handler();
        	// Execute, start the chat!
        	chatController.startChat(friendLogin);
    		// The cursor holds every stored message with this receiver.
    		cursorChatHistory = Chat_SQLiteActions.retreiveChatMessage(chat_db, uid, Integer.toString(receiver_chat_id));

    		//Looping through the history to show to user
    		if (cursorChatHistory.moveToFirst()){
    			// Only the last 30 rows are drawn. For example, with 45 rows the cursor skips 15
    			// and shows rows 16–45.
    			int curSize = cursorChatHistory.getCount();		

    			/**
    			 * If history is bigger than 30, start showing 30 lines only
    			 * and show button to retrieve older ones
    			 */
    			if (curSize > 30){
    				//Move cursor to first loaded message
		    		for (int i=0; i< curSize-30; i++)
		    			cursorChatHistory.moveToNext();
		    		//Set button visible to retrieve older messages
		    		older_messages_button.setVisibility(View.VISIBLE);
    			}
       			//Loop through messages and print them
	    		do {
	    			//Store message
	    			String from = cursorChatHistory.getString(0);
	    			// Column 0 is from_to and column 1 is message, as selected in
	    			// retreiveChatMessage. "A" marks this user's own messages, drawn on the right.
	    			String message = cursorChatHistory.getString(1);
	    			
	    			if (from.equals("A"))
	    				showMessage(message, false);
	    			else
	    				showMessage(message, true);
	    		} while(cursorChatHistory.moveToNext());         				
	    	}
    		
    		//Close driver
    		chat_db.close();
        }
        
        //On click Send Button, send message
        sendMessageButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reconnects before sending if the connection has dropped.
                if (!chatController.isConnected())
                    chatController.startChat(friendLogin);
                sendMessage();
            }
        });
   
        //If any key pressed, send message if it's Enter 
     	messageText.setOnKeyListener(new View.OnKeyListener(){
     		@Override
     		public boolean onKey(View v, int keyCode, KeyEvent event) {
     			// Only an Enter key-down is consumed. Other keys go on to the EditText.
     			boolean return_value = false;
     			//If enter, send the message
     			if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
     				if (!chatController.isConnected())
                        chatController.startChat(friendLogin);
     				sendMessage();
     				return_value = true;
     			}
     			return return_value;
     	   }
     	});
     	
     	//On message box click, scroll down
     	messageText.setOnClickListener(new View.OnClickListener() {
    		
 			@Override
 			public void onClick(View v) {
 				scrollDown();
 			}
 		});
 		
     	//On touch older_messages_button, change color 
     	older_messages_button.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//If pressed change color to gray
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					older_messages_button.setTextColor(Color.GRAY);
				}
				//If released, trigger thread to retrieve older messages
				if (event.getAction() == MotionEvent.ACTION_UP) {
					older_messages_button.setTextColor(Color.parseColor("#0b84aa"));
					// Loads the full history from the shared cursor and redraws the container.
					Chat_Room_History_AT oldChats_query = new Chat_Room_History_AT(Chat_Room.this, cursorChatHistory);
		        	oldChats_query.execute();
				}
				// Returning true consumes every touch, so this listener is the only thing that
				// triggers the load.
				return true;
			}
		});        
	}
	    
	    
    @Override
    protected void onRestart() {
    	super.onRestart();
    }

	
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
        	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor stays open until here for the older-messages button.
		if (cursorChatHistory != null) cursorChatHistory.close();
		if (chatController != null && chatController.isConnected()) chatController.disconnect();
	}
	    	
	/** Send the message, store it in history and show it in box;
	 * if the receiver is not connected, send a chat request once
	 */
    private void sendMessage() {
        if (messageText != null) {
        	try{                           	
	           	String messageString = messageText.getText().toString();
	           	// Empty text is ignored.
	           	if (messageString.equals("")) return;
	           	// If sending throws, the message is neither stored nor shown, and only the toast
	           	// appears.
	           	chatController.sendMessage(messageString);
	            messageText.setText("");
	            // save message to history SQL
            	Chat_SQLiteActions.insertChatMessage(chat_db, uid, Integer.toString(receiver_chat_id), "A", messageString);          
	                       	
	            //If receiver is not connected, send chat request
	        	if (!chatController.isReceiverConnected(Integer.toString(receiver_chat_id))){
	        		// Repeated messages to an offline receiver send a single request. After the
	        		// receiver shows connected, the flag clears, so a later offline stretch gets a
	        		// new request.
	        		if (!notification_sent){
    	        		//Async task to send chat request - disconnected
    	    			Chat_Request_Disconnected_AT chatRequest_query = new Chat_Request_Disconnected_AT(this, Preferences_Getter.getUid(this), receiver_id);
    	    			chatRequest_query.execute(); 
    	    			notification_sent = true;
	        		}
	        	}
	        	//If on, put on off flag status
	        	if (chatController.isReceiverConnected(Integer.toString(receiver_chat_id)))
	        		notification_sent = false;
	        	
	            //Show message on chatbox
	            showMessage(messageString, false);
        	} catch (Exception e) {
        		// Any failure lands here, even after the text box has been cleared or the message
        		// stored.
        		Toast.makeText(this, getResources().getString(R.string.error_sending_chat), Toast.LENGTH_SHORT).show();
        	}
        }           
    }
        
    /** If left pane, align to left. If right pane align to right.
     * @param message
     * @param leftSide
     */
    private void showMessage(final String message, final boolean leftSide) {
        //Create TextView
    	final TextView textView = new TextView(this);
        // leftSide true means received and false means own, aligned right. The view is built on
        // the caller's thread and added on the UI thread.
        textView.setTextColor(Color.BLACK);
        textView.setText(message);

        final int bgRes;
        final LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (!leftSide) {                
            bgRes = R.drawable.right_message_bg;
            lp.gravity = Gravity.RIGHT;
        } else {
            bgRes = R.drawable.left_message_bg;
        }

        //Show message at chat
        textView.setLayoutParams(lp);
        textView.setBackgroundResource(bgRes);
		runOnUiThread(new Runnable() {
            public void run() {
                messagesContainer.addView(textView);
                // Scrolls to the bottom now, then again through scrollDown once the new view has
                // been laid out.
                if (scrollContainer.getChildAt(0) != null)
            	scrollContainer.scrollTo(scrollContainer.getScrollX(), scrollContainer.getChildAt(0).getHeight());
            scrollDown();
            }
        });
    }
    
    /** Method to help scroll at the end of the ScrollView
     */
    void scrollDown(){
    	// The 100 ms wait lets the new view be measured before fullScroll, so the scroll reaches
    	// it.
    	Thread t  = new Thread() {
    		public void run() {	    			
    				try {
    					sleep(100);
    					runOnUiThread(new Runnable() {
    						@Override
    						public void run() {
    							scrollContainer.fullScroll(View.FOCUS_DOWN);
    						}
    					});
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    		}
    	};
    	t.start();
    }

    /**
     * Closes the history database and disconnects before finishing. chatController must not be
     * null here.
     */
    @Override
    public void onBackPressed() {   	
    	//Close driver chat_db
    	if (chat_db != null) chat_db.close();
    	//Disconnect chat if connected
    	if (chatController.isConnected())	
    	chatController.disconnect();
        //Set ChatController object to null
		chatController = null;	

		//Finish activity
    	finish();
    	//Layout change
    	Layout.previousActivity(this,"left");	    
    }   
    
    @Override
    public void onStart() {
    	super.onStart();
    	EasyTracker.getInstance(this).activityStart(this);
    }
    
    

    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public void onStop() {
      super.onStop();
      EasyTracker.getInstance(this).activityStop(this);
    }
    
    /*
     * On changing orientation, call scrollDown()
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the latest message in view after the layout changes size.
        scrollDown();
    }
    
    /** Inflate options menu
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu;
		getMenuInflater().inflate(R.menu.menu_activity_chatroom, menu);
		MenuItem account_settings = menu.findItem(R.id.account_settings);
		// The title shows the user's name, e.g. "Account (Name)".
		account_settings.setTitle(getResources().getString(R.string.account) + " (" + Preferences_Getter.getName(this) + ")");
		return true;
    }
       
	/** On menu item selected case clicked action
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        // Same teardown as onBackPressed.
	        case android.R.id.home:
	        	//Close driver chat_db
	        	if (chat_db != null) chat_db.close();
	        	//Disconnect chat if connected
	        	if (chatController.isConnected())	
	        	chatController.disconnect();
	             //Set ChatController object to null
	    		chatController = null;

	        	finish();
	        	Layout.previousActivity(this,"left");	    
	        return true;
	        case R.id.account_settings:
	            Layout.nextActivity(this, User_Update.class, "bottom", false);
	            return true;
	        case R.id.action_contact:
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                String[] recipients = {"contact@support.example"};    
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "SpeakIn: " + "Contact");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                emailIntent.setType("text/plain");
                startActivity(emailIntent);
                return true;
	        case R.id.action_help:
	        	
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://support.example/how-to-use/"));
                startActivity(intent);
                return true;
	        default:
	            return false;
	    }
	}
    
}
