package com.vallefen.User;

import com.vallefen.BBDD_Connection.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * One method per backend action. Each builds the form pairs, with tag naming the action, and
 * returns the parser's JSON, which is null when the call failed.
 */
public class User_BBDD_Queries {
	 // JSON parser class
    private JSONParser jsonParser = new JSONParser();

    /**
     * Function loginUser
     * Comprueba el email y la contraseña del usuario.
     * @return
     * JSONObject
     */
    public JSONObject loginUser(String email, String password, String gcm_regid) {

    	// Building Parameters
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	// The tag string selects the action on the backend, so it must match the name used there
    	// exactly.
    	params.add(new BasicNameValuePair("tag", "login"));
    	params.add(new BasicNameValuePair("email", email));
    	params.add(new BasicNameValuePair("password", password));
    	params.add(new BasicNameValuePair("gcm_regid", gcm_regid));

    	// getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(params);
        // May be null when the backend can't be reached or answers something other than JSON;
        // callers check before reading it.
        return json;
    }

    /**
     * Function registerUser
     * Crea la cuenta del usuario.
     * @return
     * JSONObject
     */
    public JSONObject registerUser(String name, String lastname, String country, String city, String email, String password,
    								String sex, String age, String language, String level, String native_language,
    								String weekly_morning, String weekly_midday, String weekly_afternoon,
    								String weekend_morning, String weekend_midday, String weekend_afternoon,
    								String gcm_regid, String chat_uid) {

    	// Building Parameters
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	// Every value is sent as a string, age and the availability flags included.
    	params.add(new BasicNameValuePair("tag", "register"));
    	params.add(new BasicNameValuePair("name", name));
    	params.add(new BasicNameValuePair("lastname", lastname));
    	params.add(new BasicNameValuePair("country", country));
    	params.add(new BasicNameValuePair("city", city));
    	params.add(new BasicNameValuePair("email", email));
    	params.add(new BasicNameValuePair("password", password));
    	params.add(new BasicNameValuePair("sex", sex));
    	params.add(new BasicNameValuePair("age", age));
    	params.add(new BasicNameValuePair("language", language));
    	params.add(new BasicNameValuePair("level", level));
    	// The native language goes out under the key lang_native.
    	params.add(new BasicNameValuePair("lang_native", native_language));
    	// Six availability flags cover weekdays and weekends in three day parts each. updateUser
    	// sends them under the same keys.
    	params.add(new BasicNameValuePair("weekly_morning", weekly_morning));
    	params.add(new BasicNameValuePair("weekly_midday", weekly_midday));
    	params.add(new BasicNameValuePair("weekly_afternoon", weekly_afternoon));
    	params.add(new BasicNameValuePair("weekend_morning", weekend_morning));
    	params.add(new BasicNameValuePair("weekend_midday", weekend_midday));
    	params.add(new BasicNameValuePair("weekend_afternoon", weekend_afternoon));
    	params.add(new BasicNameValuePair("gcm_regid", gcm_regid));
    	params.add(new BasicNameValuePair("chat_uid", chat_uid));

    	// getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(params);
        return json;
    }

    /**
     * Function sendRestoreEmail
     * Genera una nueva contraseña y la envia al email del usuario.
     * @return
     * JSONObject
     */
    public JSONObject sendRestoreEmail(String email) {

    	// Building Parameters
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("tag", "restorePassword"));
    	params.add(new BasicNameValuePair("email", email));

    	// getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(params);
        return json;
    }

    /**
     * Function getUserInformation
     * Obtiene los datos de la cuenta del usuario.
     * @return
     * JSONObject
     */
    public JSONObject getUserInformation(String uid) {

    	// Building Parameters
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("tag", "getUserInformation"));
    	params.add(new BasicNameValuePair("uid", uid));

    	// getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(params);
        return json;
    }

    /**
     * Function updateUser
     * Modifica la cuenta del usuario (password "no_update" la deja igual).
     * @return
     * JSONObject
     */
    public JSONObject updateUser(String uid, String country, String city, String password, String language, String level,
    							  String weekly_morning, String weekly_midday, String weekly_afternoon,
    							  String weekend_morning, String weekend_midday, String weekend_afternoon) {

    	// Building Parameters
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	// Email, name, lastname, sex and age are not sent here, so an update can't change them.
    	params.add(new BasicNameValuePair("tag", "updateUser"));
    	params.add(new BasicNameValuePair("uid", uid));
    	params.add(new BasicNameValuePair("country", country));
    	params.add(new BasicNameValuePair("city", city));
    	params.add(new BasicNameValuePair("password", password));
    	params.add(new BasicNameValuePair("language", language));
    	params.add(new BasicNameValuePair("level", level));
    	params.add(new BasicNameValuePair("weekly_morning", weekly_morning));
    	params.add(new BasicNameValuePair("weekly_midday", weekly_midday));
    	params.add(new BasicNameValuePair("weekly_afternoon", weekly_afternoon));
    	params.add(new BasicNameValuePair("weekend_morning", weekend_morning));
    	params.add(new BasicNameValuePair("weekend_midday", weekend_midday));
    	params.add(new BasicNameValuePair("weekend_afternoon", weekend_afternoon));

    	// getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(params);
        return json;
    }

    /**
     * Function searchUsers
     * Busca los usuarios por nombre (y apellido).
     * @return
     * JSONObject
     */
    public JSONObject searchUsers(String uid, String name, String lastname) {

    	// Building Parameters
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("tag", "searchUsers"));
    	params.add(new BasicNameValuePair("uid", uid));
    	params.add(new BasicNameValuePair("name", name));
    	params.add(new BasicNameValuePair("lastname", lastname));

    	// getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(params);
        return json;
    }

    /**
     * Function retrieveFriendsFollowing
     * Obtiene el usuario y los amigos que sigue.
     * @return
     * JSONObject
     */
    public JSONObject retrieveFriendsFollowing(String uid) {

    	// Building Parameters
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("tag", "retrieveFriendsFollowing"));
    	params.add(new BasicNameValuePair("uid", uid));

    	// getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(params);
        return json;
    }

    /**
     * Function followFriend
     * El usuario empieza a seguir a un amigo.
     * @return
     * JSONObject
     */
    public JSONObject followFriend(String uid, String uid_friend) {

    	// Building Parameters
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("tag", "followFriend"));
    	// uid is the follower and uid_friend the followed user; unfollowFriend sends the same
    	// pair.
    	params.add(new BasicNameValuePair("uid", uid));
    	params.add(new BasicNameValuePair("uid_friend", uid_friend));

    	// getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(params);
        return json;
    }

    /**
     * Function unfollowFriend
     * El usuario deja de seguir a un amigo.
     * @return
     * JSONObject
     */
    public JSONObject unfollowFriend(String uid, String uid_friend) {

    	// Building Parameters
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("tag", "unfollowFriend"));
    	params.add(new BasicNameValuePair("uid", uid));
    	params.add(new BasicNameValuePair("uid_friend", uid_friend));

    	// getting JSON Object
        JSONObject json = jsonParser.getJSONFromUrl(params);
        return json;
    }
}
