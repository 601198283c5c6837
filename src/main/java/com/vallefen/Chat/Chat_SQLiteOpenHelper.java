/*
 * Creates the chat history table of one user, with the uid as part of the table name. Upgrading
 * only repeats the creation, which does nothing when the table already exists.
 */
package com.vallefen.Chat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/** Chat history of the user uid: table chat_history_uid (user_b, from_to, message)
 */
public class Chat_SQLiteOpenHelper extends SQLiteOpenHelper {

	private String uid;

	public Chat_SQLiteOpenHelper(Context context, String name, String uid, CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.uid = uid;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The uid is inserted into the table name, so it must be valid in an SQL identifier.
		db.execSQL("CREATE TABLE IF NOT EXISTS chat_history_" + uid + " (user_b TEXT, from_to TEXT, message TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// CREATE TABLE IF NOT EXISTS leaves an existing table and its rows as they are on upgrade.
		onCreate(db);
	}
}
