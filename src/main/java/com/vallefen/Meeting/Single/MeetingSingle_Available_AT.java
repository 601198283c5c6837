/*
 * Searches in the background for users who match a filter of language, level, place and free time
 * slots, and shows them in a list. onPreExecute shows a spinner that the user cannot dismiss and
 * starts a timeout counter that is handed this task. doInBackground checks connectivity, sends the
 * query and stores the reply in json, returning 0 on success, 3 on any failure or a non-zero
 * result_code, and 6 when offline. onPostExecute or onCancelled then closes the spinner and stops
 * the counter; on 0 the reply rows are bound to the shared list view, and on 3 or 6 a toast is
 * shown.
 */
package com.vallefen.Meeting.Single;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.vallefen.Activities.R;
import com.vallefen.Meeting.Meeting_BBDD_Queries;
import com.vallefen.User.User_Profile;
import com.vallefen.Util.InternetConnection;
import com.vallefen.Util.Layout;
import com.vallefen.Util.SpinnerConversion;
import com.vallefen.Util.TimeOutCounter_AT;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meeting: Pide los usuarios disponibles con un filtro
 */
public class MeetingSingle_Available_AT extends AsyncTask<Void, Integer, Integer>{

	/**
	 * Variables
	 */
	private ProgressDialog dialog;
	/**
	 * Filter values kept as given and passed unchanged to getAvailableDates, in the order the
	 * constructor receives them.
	 */
	private String uid;
	private String language;
	private String level;
	private String country;
	private String city;
	private String weekly_morning;
	private String weekly_midday;
	private String weekly_afternoon;
	private String weekend_morning;
	private String weekend_midday;
	private String weekend_afternoon;
	private String sort_by;
	/**
	 * Created in onPreExecute and cancelled in both onCancelled and onPostExecute, so those
	 * callbacks rely on onPreExecute having run first.
	 */
	private TimeOutCounter_AT TimeOutCounter;
	/**
	 * Written on the background thread in doInBackground and read on the UI thread in
	 * onPostExecute, only in the success branch.
	 */
	public JSONObject json;

	/**
	 * Variables de contexto
	 */
	private Context context;

	/**
	 * Constructor
	 */
	public MeetingSingle_Available_AT(	Context ctx,
										String user_uid,
										String user_language,
										String user_level,
										String user_country,
										String user_city,
										String user_weekly_morning,
										String user_weekly_midday,
										String user_weekly_afternoon,
										String user_weekend_morning,
										String user_weekend_midday,
										String user_weekend_afternoon,
										String user_sort_by){

		// Activity properties
		context = ctx;

		// Obtenemos parámetros
		uid = user_uid;
		language = user_language;
		level = user_level;
		country = user_country;
		city = user_city;
		weekly_morning = user_weekly_morning;
		weekly_midday = user_weekly_midday;
		weekly_afternoon = user_weekly_afternoon;
		weekend_morning = user_weekend_morning;
		weekend_midday = user_weekend_midday;
		weekend_afternoon = user_weekend_afternoon;
		sort_by = user_sort_by;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Structure dialog
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(context.getResources().getString(R.string.dialog_searching_users));
		// Not cancelable, so only onPostExecute or onCancelled closes the spinner.
		dialog.setCancelable(false);
		dialog.show();

		// TimeOut Counter
		TimeOutCounter = new TimeOutCounter_AT(20000L,1000L,this);
		TimeOutCounter.start();

    }

	@Override
	protected Integer doInBackground(Void... params) {

		// Always overwritten by one of the branches below before it is returned.
		Integer result = 0;

		if (InternetConnection.isOnline(context)) {

			try {

				// Establecemos la conexión
				Meeting_BBDD_Queries date_query = new Meeting_BBDD_Queries();
				// If the query returns no object, the getString call below throws, and the catch
				// turns that into code 3.
				json = date_query.getAvailableDates(uid, language, level, country, city, weekly_morning, weekly_midday, weekly_afternoon, weekend_morning, weekend_midday, weekend_afternoon, sort_by);

				// Parsed correctly
				if ((json.getString("result_code") != null) && (json.getString("result_code").equals("0")))
					result = 0;
				else
					result = 3;

			} catch (Exception e) {
				// Unable establish connection with Server
				Log.e("DateAvailable_AT", e.toString()); 
				// Any failure, whether in the connection, the parse or a missing key, becomes 3,
				// which the UI reports with the same toast as an empty search.
				result = 3;
			}

		} else {
			// Offline is checked before any request is made, so no query is sent without a
			// connection.
			result = 6;
		}

		return result;

	}

	/**
	 * Runs instead of onPostExecute when the task is cancelled, and shows the timeout message
	 * instead of any results.
	 */
	@Override
	protected void onCancelled() {

		// Cerramos el dialog y el TimeOutCounter
		if (dialog.isShowing())
			dialog.dismiss();
		TimeOutCounter.cancel();

		// Lanzamos mensaje de error
		Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.exceeded_time), Toast.LENGTH_LONG).show();

	}

	@Override
	protected void onPostExecute(Integer result) {

		// Cerramos el dialog y el TimeOutCounter
		if (dialog.isShowing())
			dialog.dismiss();
		TimeOutCounter.cancel();

		// Only 0, 3 and 6 are handled; doInBackground returns no other value.
		switch (result) {

			// Todo correcto
			case 0:

				// Lista para el listview
				final ArrayList<HashMap<String,String>> users_found = new ArrayList<HashMap<String,String>>();

				// A JSONException stops the loop, but the rows added before the bad element stay,
				// and the adapter is still built with them.
				try {
					
					// Parseamos información JSON
					JSONArray information = json.getJSONArray("information");

					for (int i = 0; i < information.length(); i++) {

						JSONObject jobj = information.getJSONObject(i);
						HashMap<String, String> map_aux = new HashMap<String, String>();
						map_aux.put("uid", jobj.getString("uid"));
						// Joins the names with one space, so "Ana" and "Ruiz" become "Ana Ruiz".
						map_aux.put("user", jobj.getString("name") + " " + jobj.getString("lastname"));
						map_aux.put("ranking", jobj.getString("ranking_date"));
						map_aux.put("sex", jobj.getString("sex"));
						map_aux.put("age", jobj.getString("age"));
						map_aux.put("country", jobj.getString("country"));

						// Cadena para exponer disponibilidad
						String disponibility_string = "";
						// Each slot flag equal to "1" appends its localized label, with " / "
						// before every label except the first. For example, weekly_morning=1 and
						// weekend_afternoon=1 give "<weekly morning> / <weekend afternoon>"; with
						// no flags set the string stays empty.
						if (jobj.getString("weekly_morning").equals("1")) {
							if (!disponibility_string.equals(""))
								disponibility_string += " / ";
							disponibility_string += context.getResources().getString(R.string.weekly_morning_check);
						}
						if (jobj.getString("weekly_midday").equals("1")) {
							if (!disponibility_string.equals(""))
								disponibility_string += " / ";
							disponibility_string += context.getResources().getString(R.string.weekly_midday_check);
						}
						if (jobj.getString("weekly_afternoon").equals("1")) {
							if (!disponibility_string.equals(""))
								disponibility_string += " / ";
							disponibility_string += context.getResources().getString(R.string.weekly_afternoon_check);
						}
						if (jobj.getString("weekend_morning").equals("1")) {
							if (!disponibility_string.equals(""))
								disponibility_string += " / ";
							disponibility_string += context.getResources().getString(R.string.weekend_morning_check);
						}
						if (jobj.getString("weekend_midday").equals("1")) {
							if (!disponibility_string.equals(""))
								disponibility_string += " / ";
							disponibility_string += context.getResources().getString(R.string.weekend_midday_check);
						}
						if (jobj.getString("weekend_afternoon").equals("1")) {
							if (!disponibility_string.equals(""))
								disponibility_string += " / ";
							disponibility_string += context.getResources().getString(R.string.weekend_afternoon_check);
						}

						map_aux.put("disponibility", disponibility_string);
						users_found.add(map_aux);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Definimos columnas y vistas
				final String[] columns = {"uid","user","ranking","sex","age","disponibility"};
				final int[] to = {R.id.text_uid,R.id.text_user,R.id.ratingBar,R.id.text_sex,R.id.text_age,R.id.text_disponibility};

				SimpleAdapter arrayAdapter = new SimpleAdapter(context,users_found,R.layout.meeting_available_list_item,columns,to) {

				    @Override
				    public View getView(final int position, View convertView, ViewGroup parent) {

				    	// Inflates a row only when there is no recycled view to reuse; otherwise
				    	// the old row is filled again below.
				    	if (convertView == null) {
				    		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				            convertView = inflater.inflate (R.layout.meeting_available_list_item,null);
				        }

						// Uid
						TextView newTextView = (TextView)convertView.findViewById(R.id.text_uid);
						// Every field of the row is set for this position, so a recycled row never
						// keeps the previous user's data.
						newTextView.setText(users_found.get(position).get("uid"));

						// Username
						newTextView = (TextView)convertView.findViewById(R.id.text_user);
						newTextView.setText(users_found.get(position).get("user"));
						// Text size is set in scaled pixels (16sp), so it follows the user's
						// font-size setting.
						newTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);

						// Sex
						newTextView = (TextView)convertView.findViewById(R.id.text_sex);
						newTextView.setText(SpinnerConversion.getSex(context, users_found.get(position).get("sex")));

						// Age
						newTextView = (TextView)convertView.findViewById(R.id.text_age);
						newTextView.setText(SpinnerConversion.getAge(context, users_found.get(position).get("age")));

						// Availability
						newTextView = (TextView)convertView.findViewById(R.id.text_disponibility);
						newTextView.setText(users_found.get(position).get("disponibility"));
							
						// Ranking (estrellas)
						RatingBar newRatingBar = (RatingBar)convertView.findViewById(R.id.ratingBar);
						// The ranking string must parse as a float; a non-numeric value throws
						// while the row is drawn.
						newRatingBar.setRating(Float.parseFloat(users_found.get(position).get("ranking")));

						// Imagen de perfil
						ImageView image_profile = (ImageView) convertView.findViewById(R.id.image_profile);
						// Sex "0" selects the male picture, and any other value selects the female
						// one.
						if (users_found.get(position).get("sex").equals("0"))
							image_profile.setImageResource(R.drawable.profile_male);
						else
							image_profile.setImageResource(R.drawable.profile_female);
			            // A new listener is attached on each bind and captures this row's
			            // position, so a tap opens the user shown in that row.
			            image_profile.setOnClickListener(new View.OnClickListener() {

			                @Override
			                public void onClick(View v) {
								
								// Parametros
								HashMap<String, String> list_param = new HashMap<String, String>();
								// Passes the uid, full name, sex, age and country of that user to
								// User_Profile.
								list_param.put("user_selected_uid",users_found.get(position).get("uid"));
								list_param.put("user_selected_name",users_found.get(position).get("user"));
								list_param.put("user_selected_sex",users_found.get(position).get("sex"));
								list_param.put("user_selected_age",users_found.get(position).get("age"));
								list_param.put("user_selected_country",users_found.get(position).get("country"));

								// Lanzamos el activity
								Layout.nextActivityParams(context,User_Profile.class,list_param,"right",false);

							}
						});

				        return convertView;

				    }
				};
				
				// Sets the adapter on a static list view in MeetingSingle_Available, which must
				// already be set up when this runs.
				MeetingSingle_Available.available_dates_listview.setAdapter(arrayAdapter);

			break;

			// No hemos encontrado fechas disponibles
			case 3:
				// Shown both when the server finds no match and when the request or parse fails.
				Toast.makeText(context, context.getResources().getString(R.string.no_meetings_found), Toast.LENGTH_LONG).show();
			break;

			// Internet
			case 6:
				// Shown when the connectivity check failed before any request was made.
				Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
			break;

		}

	}

}
