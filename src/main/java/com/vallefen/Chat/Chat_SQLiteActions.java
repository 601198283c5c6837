package com.vallefen.Chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Each user has a table "chat_history_<uid>". Rows are keyed by user_b, the other user's chat id
 * as a string.
 */
public class Chat_SQLiteActions {
	
	/** Inserts chat message to history
	 * @param chat_db
	 * @param uid
	 * @param user_b															(Other user's chat id, it must be a string!)
	 * @param from_to
	 * @param chatmessage
	 */
	public static void insertChatMessage(Chat_SQLiteOpenHelper chat_db, String uid, String user_b, String from_to, String chatmessage){
		//To use it later, open it for writing
  		SQLiteDatabase db = chat_db.getWritableDatabase();
    	ContentValues nuevoRegistro = new ContentValues();
    	//Insert in ContentValues the values for the database	 	       	
    	nuevoRegistro.put("user_b", user_b);
    	// "A" marks the local user's messages. Readers treat any other value as received.
    	nuevoRegistro.put("from_to", from_to);
    	nuevoRegistro.put("message", chatmessage);

 	    //Insert that registry in DB (table = chat_history_uid)
    	db.insert("chat_history_" + uid, null, nuevoRegistro);
	}
	
	/** Retreive all chat history with user b
	 * @param chat_db
	 * @param uid
	 * @param user_b
	 * @return
	 */
	public static Cursor retreiveChatMessage(Chat_SQLiteOpenHelper chat_db, String uid, String user_b){
		// to use it later, open it for reading
  		SQLiteDatabase db = chat_db.getReadableDatabase();
   		String[] argumentos = new String[] {user_b};
   		// uid is joined into the table name because SQLite parameters cannot name tables, while
   		// user_b is bound. The query has no ORDER BY, and the caller owns the returned cursor.
   		Cursor cursor_chatHistory = db.rawQuery("SELECT from_to, message FROM chat_history_" + uid + " WHERE user_b=?",argumentos);

   		return cursor_chatHistory;
	}

}
