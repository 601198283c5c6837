/*
 * Builds the request parameters for the server's meeting and speaking-point operations and returns
 * the JSON reply. Each public method packs its arguments into a list of name/value pairs whose
 * first entry, tag, names the operation. It then hands the list to the one JSONParser instance
 * held by the object and returns what getJSONFromUrl gives back without inspecting it. The methods
 * share no other state and can be called in any order.
 */
package com.vallefen.Meeting;

import com.vallefen.BBDD_Connection.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Meeting_BBDD_Queries {
	 // JSON parser class
    private JSONParser jsonParser = new JSONParser();
    
    /**
     * Function getAvailableDates
     * Obtiene las peticiones de cita disponible, ajustandose al criterio de busqueda.     
     * @return
     * JSONObject
     */
    public JSONObject getAvailableDates(String uid, String language, String level, String country, String city,
										String weekly_morning_check, String weekly_midday_check, String weekly_afternoon_check,
										String weekend_morning_check, String weekend_midday_check, String weekend_afternoon_check,
										String sort_by) {
    	
    	// Building Parameters
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	// The tag value chooses the server operation; the slot flags after it are sent under keys
    	// without the _check suffix their parameters carry, e.g. weekly_morning_check goes out as
    	// weekly_morning.
    	params.add(new BasicNameValuePair("tag", "getAvailableDates"));
    	params.add(new BasicNameValuePair("uid", uid));
    	params.add(new BasicNameValuePair("language", language));
    	params.add(new BasicNameValuePair("level", level));
    	params.add(new BasicNameValuePair("country", country));
    	params.add(new BasicNameValuePair("city", city));
    	// All six slot flags are passed through as the given strings; nothing here validates or
    	// converts them.
    	params.add(new BasicNameValuePair("weekly_morning", weekly_morning_check));
    	params.add(new BasicNameValuePair("weekly_midday", weekly_midday_check));
    	params.add(new BasicNameValuePair("weekly_afternoon", weekly_afternoon_check));
    	params.add(new BasicNameValuePair("weekend_morning", weekend_morning_check));
    	params.add(new BasicNameValuePair("weekend_midday", weekend_midday_check));
    	params.add(new BasicNameValuePair("weekend_afternoon", weekend_afternoon_check));
    	// sort_by is the only filter this method sends that getSpeakInPoints does not.
    	params.add(new BasicNameValuePair("sort_by", sort_by));
    	
    	// getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(params);
        // The parser's result is returned as is, so checking for a missing or error reply is left
        // to the caller.
        return json;
    } 
    
    /**
     * Function getStatusDates
     * Obtiene las peticiones que el usuario 
     * ha GENERADO/RECIBIDO en el ESTADO o ESTADOS seleccionados.
     * @return
     * JSONObject
     */
    public JSONObject getStatusDates(String uid, String status) {
    	
    	// Building Parameters
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	// The tag string getSatusDates is what the server receives, so it must match the server's
    	// operation name character for character.
    	params.add(new BasicNameValuePair("tag", "getSatusDates"));
    	params.add(new BasicNameValuePair("uid", uid));
    	// status goes out as one string; the caller decides how several states are written into
    	// it.
    	params.add(new BasicNameValuePair("status", status));

    	// getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(params);
        return json;
    } 
    
    /**
     * Function setStatusDates
     * Modifica el estado de una peticion.
     * @return
     * JSONObject
     */
    public JSONObject setStatusDates(String uid_request, String new_status, 
    								 String date_accepted, String time_accepted, String accepted_observations, 
    								 String deny_option, String deny_observations) {

    	// Building Parameters
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	// All seven fields are always sent, whatever new_status is, so the server receives the
    	// accept and deny fields together whichever outcome new_status names.
    	params.add(new BasicNameValuePair("tag", "setStatusDates"));
    	params.add(new BasicNameValuePair("uid_request", uid_request));
    	params.add(new BasicNameValuePair("new_status", new_status));
    	params.add(new BasicNameValuePair("date_accepted", date_accepted));
    	params.add(new BasicNameValuePair("time_accepted", time_accepted));
    	params.add(new BasicNameValuePair("accepted_observations", accepted_observations));
    	params.add(new BasicNameValuePair("deny_option", deny_option));
    	params.add(new BasicNameValuePair("deny_observations", deny_observations));
    	
    	// getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(params);
        return json;
    } 

    /**
     * Function sendMeetingRequest
     * Crea una solicitud de cita.
     * @return
     * JSONObject
     */
    public JSONObject sendMeetingRequest(String uid_sender, String language, String level, 
    									 String uid_receiver, double latitude, double longitude,
    									 String dateDisplay1, String timeDisplay1,
    									 String dateDisplay2, String timeDisplay2,
    									 String dateDisplay3, String timeDisplay3,
    									 String observations) {
    	
    	// Building Parameters
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	// The server operation named here is sendDateRequest, which differs from this method's own
    	// name.
    	params.add(new BasicNameValuePair("tag", "sendDateRequest"));
    	params.add(new BasicNameValuePair("uid_sender", uid_sender));
    	params.add(new BasicNameValuePair("language", language));
    	params.add(new BasicNameValuePair("level", level));
    	params.add(new BasicNameValuePair("uid_receiver", uid_receiver));
    	// Coordinates are sent as Double.toString text, e.g. 40.4168 gives "40.4168", but values
    	// below 0.001 in magnitude switch to scientific notation, so 0.0001 gives "1.0E-4".
    	params.add(new BasicNameValuePair("latitude", Double.toString(latitude)));
    	params.add(new BasicNameValuePair("longitude", Double.toString(longitude)));
    	// The three date/time pairs use the same key names as the Date_Request extras read in
    	// GCM_Message_Receiver.
    	params.add(new BasicNameValuePair("dateDisplay1", dateDisplay1));
    	params.add(new BasicNameValuePair("timeDisplay1", timeDisplay1));
    	params.add(new BasicNameValuePair("dateDisplay2", dateDisplay2));
    	params.add(new BasicNameValuePair("timeDisplay2", timeDisplay2));
    	params.add(new BasicNameValuePair("dateDisplay3", dateDisplay3));
    	params.add(new BasicNameValuePair("timeDisplay3", timeDisplay3));
    	params.add(new BasicNameValuePair("observations", observations));
    	
    	// getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(params);
        return json;
    }

    /**
     * Function getDateInformation
     * Obtiene la informacion de la cita.
     * @return
     * JSONObject
     */
    public JSONObject getDateInformation(String uid_request, String is_your_request) {
    	
    	// Building Parameters
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("tag", "getDateInformation"));
    	params.add(new BasicNameValuePair("uid_request", uid_request));
    	// is_your_request is a string flag; notification_DateReply passes "Y" for a key of this
    	// name in the map it gives MeetingSingle_View.
    	params.add(new BasicNameValuePair("is_your_request", is_your_request));
    	
    	// getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(params);
        return json;
    }

    /**
     * Function getSpeakInPoints
     * Obtiene las solicitudes de speakingPoints disponible, ajustandose al criterio de busqueda.
     * @return
     * JSONObject
     */
    public JSONObject getSpeakInPoints(String uid, String language, String level, String country, String city,
			String weekly_morning_check, String weekly_midday_check, String weekly_afternoon_check,
			String weekend_morning_check, String weekend_midday_check, String weekend_afternoon_check) {

		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Same filter keys and flag renaming as getAvailableDates, but without sort_by.
		params.add(new BasicNameValuePair("tag", "getSpeakInPoints"));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("language", language));
		params.add(new BasicNameValuePair("level", level));
		params.add(new BasicNameValuePair("country", country));
		params.add(new BasicNameValuePair("city", city));
		params.add(new BasicNameValuePair("weekly_morning", weekly_morning_check));
		params.add(new BasicNameValuePair("weekly_midday", weekly_midday_check));
		params.add(new BasicNameValuePair("weekly_afternoon", weekly_afternoon_check));
		params.add(new BasicNameValuePair("weekend_morning", weekend_morning_check));
		params.add(new BasicNameValuePair("weekend_midday", weekend_midday_check));
		params.add(new BasicNameValuePair("weekend_afternoon", weekend_afternoon_check));

		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(params);
		return json;
	}
    
    /**
     * Function sendCreateSpeakinPointRequest
     * Crea una solicitud de creacion de speakingPoints
     * @return
     * JSONObject
     */
    public JSONObject sendCreateSpeakinPointRequest(String uid_user, String place_name, 
    									 String language, String level, 
    									 double latitude, double longitude,
    									 String addressText, String dateDisplay,
    									 String timeDisplay, String capacity,
    									 String observations) {
    	
    	// Building Parameters
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	// The creator is sent under uid_user, and capacity is passed as given rather than parsed
    	// as a number here.
    	params.add(new BasicNameValuePair("tag", "sendCreateSpeakinPointRequest"));
    	params.add(new BasicNameValuePair("uid_user", uid_user));
    	params.add(new BasicNameValuePair("place_name", place_name));
    	params.add(new BasicNameValuePair("language", language));
    	params.add(new BasicNameValuePair("level", level));
    	// Coordinates are formatted with Double.toString, as in sendMeetingRequest.
    	params.add(new BasicNameValuePair("latitude", Double.toString(latitude)));
    	params.add(new BasicNameValuePair("longitude", Double.toString(longitude)));
    	params.add(new BasicNameValuePair("addressText", addressText));	
    	params.add(new BasicNameValuePair("dateDisplay", dateDisplay));
    	params.add(new BasicNameValuePair("timeDisplay", timeDisplay));
    	params.add(new BasicNameValuePair("capacity", capacity));
    	params.add(new BasicNameValuePair("observations", observations));
    	
    	// getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(params);
        return json;
    }
}
