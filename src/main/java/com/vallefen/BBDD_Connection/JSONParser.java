package com.vallefen.BBDD_Connection;

import android.util.Log;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Every backend call is one form-encoded POST to the same address, and the tag parameter picks the
 * action.
 */
public class JSONParser {

	/**
	* Address of the SpeakIn backend: the setting speakin.backend_url, this machine by default
	* @return String
	*/
	public static String getBackendUrl() {
		return System.getProperty("speakin.backend_url", "http://localhost:8080/");
	}

	/**
	* Posts the parameters to the backend and answers its JSON (null when it can't be reached)
	* @param List<NameValuePair>
	* @return JSONObject
	*/
	public JSONObject getJSONFromUrl(List<NameValuePair> params) {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(getBackendUrl());
			// Both the form body and the answer are read as UTF-8, so accented text is not
			// garbled.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			return new JSONObject(EntityUtils.toString(httpResponse.getEntity(), "UTF-8"));
		} catch (Exception e) {
			Log.e("JSONParser", e.toString());
			return null;
		}
	}
}
