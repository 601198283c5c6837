/*
 * Builds tagged form-parameter lists for five chat server operations and hands each list to one
 * shared JSONParser, returning whatever JSON object getJSONFromUrl produces. Each method adds a
 * "tag" pair first, then its own arguments as string pairs in a fixed order. The methods keep no
 * state beyond the parser field, so they can be called in any order.
 */
package com.vallefen.Chat;

import com.vallefen.BBDD_Connection.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Chat_BBDD_Queries {
	
	/**
	 * One parser per instance is reused by every query method here; the chat request tasks create
	 * a fresh Chat_BBDD_Queries for each request.
	 */
	private JSONParser jsonParser = new JSONParser(); //Used for queries to the server
	
	//Queries
	public JSONObject getAvailableChats(String uid, String level_option, String language, String level, String sort_by) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Every query's first pair is a tag equal to the method name; beyond their arguments,
		// requests differ only by this value.
		params.add(new BasicNameValuePair("tag", "getAvailableChats"));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("level_option", level_option));
		params.add(new BasicNameValuePair("language", language));
		params.add(new BasicNameValuePair("level", level));
		params.add(new BasicNameValuePair("sort_by", sort_by));
		JSONObject json = jsonParser.getJSONFromUrl(params);
		return json;
	}
	
	public JSONObject sendChatRequest_Disconnected(String uid_sender, String uid_receiver) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", "sendChatRequest_Disconnected"));
		params.add(new BasicNameValuePair("uid_sender", uid_sender));
		params.add(new BasicNameValuePair("uid_receiver", uid_receiver));
		JSONObject json = jsonParser.getJSONFromUrl(params);
		return json;
	}
	
	/**
	 * Unlike the disconnected request, this one names the sender by its chat id rather than its
	 * uid.
	 */
	public JSONObject sendChatRequest_Connected(String uid_receiver, String chat_id_sender) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", "sendChatRequest_Connected"));
		params.add(new BasicNameValuePair("uid_receiver", uid_receiver));
		params.add(new BasicNameValuePair("chat_id_sender", chat_id_sender));
		JSONObject json = jsonParser.getJSONFromUrl(params);
		return json;
	}
	
	public JSONObject getChatHistory(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", "getChatHistory"));
		params.add(new BasicNameValuePair("uid", uid));
		JSONObject json = jsonParser.getJSONFromUrl(params);
		return json;
	}

	public JSONObject chatStatusUpdate(String chat_id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", "chatStatusUpdate"));
		params.add(new BasicNameValuePair("chat_id", chat_id));
		JSONObject json = jsonParser.getJSONFromUrl(params);
		return json;
	}

}
