/*
 * Reverse-geocodes a coordinate pair into a short address string at one of four detail levels.
 * getgeocoder first asks the platform Geocoder up to three times. Only if that throws does it fall
 * back to getLocationInfo, which fetches JSON from the Google Maps geocoding web service, and to
 * getComponent, which picks named parts out of the first result. When the Geocoder finds nothing,
 * or the fallback throws, the result is an empty string.
 */
package com.vallefen.Util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.StrictMode;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGeolocation {

	public static String getgeocoder(Context context, double latitude, double longitude, String accuracy) {
		String addressText = "";

			Geocoder gcd = new Geocoder(context, new Locale("en"));
			try {
				// Up to three lookups; the loop leaves early once it has built non-empty text, and
				// if all three find no address addressText stays "".
				int intentos = 3;
				for(int i = 0; i < intentos; i++) {
					List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
					// A null or empty list leaves addressText unchanged, so the loop simply tries
					// again.
					if (addresses != null && addresses.size() > 0) {
						// "all" gives line, locality and country, "street" gives line and
						// locality, "city" gives only locality, and any other value gives only the
						// country. A max line index below 0 means no lines, so the first slot is
						// empty, and String.format prints a null part as "null".
						Address address = addresses.get(0);
					
						// Build the address text with the requested accuracy
						if(accuracy.equals("all"))
							addressText = String.format("%s, %s, %s", address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "", address.getLocality(), address.getCountryName());
						else if(accuracy.equals("street"))
							addressText = String.format("%s, %s", address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "", address.getLocality());
						else if(accuracy.equals("city"))
							addressText = String.format("%s", address.getLocality());
						else
							addressText = String.format("%s", address.getCountryName());
					} 
					if((addressText != null) && (!addressText.equals("")))
						break;
				
				}
					
			} 
			
			catch (Exception e) {
				// The fallback runs only when the Geocoder throws, not when it returns no matches.
				e.printStackTrace(); 

				System.out.println("Geocoder: PLANB");

				try {
					
					JSONObject ret = getLocationInfo(latitude, longitude);

					// If the web request failed, ret is an empty JSONObject, so getJSONArray
					// throws here and the method returns "".
					JSONObject location_root = ret.getJSONArray("results").getJSONObject(0);
					JSONArray location_components = location_root.getJSONArray("address_components");
					String addressText_country = getComponent(location_components, "country");
					String addressText_city = getComponent(location_components, "locality");
					String addressText_route = getComponent(location_components, "route");
					// Missing components come back as "", so a result with route "Main St", no
					// street number and city "Town" gives "Main St, , Town" for "street".
					String addressText_numbr = getComponent(location_components, "street_number");

					if(accuracy.equals("all"))
						addressText =String.format("%s, %s, %s, %s", addressText_route, addressText_numbr, addressText_city, addressText_country);
					else if(accuracy.equals("street"))
						addressText = String.format("%s, %s, %s", addressText_route, addressText_numbr, addressText_city);
					else if(accuracy.equals("city"))
						addressText = String.format("%s", addressText_city);
					else
						addressText = String.format("%s", addressText_country);
					

				}
				catch(Exception e2) {
					e2.printStackTrace(); 
			      	return "";
				}
				
			}

	    // Catches a lone null part printed as "null", for example "city" accuracy when the address
	    // has no locality.
	    if (addressText.equals("null") || (addressText == null)) return "";
	    return addressText;
	}

	// Long name of the address component of the given type, "" when the result has none
	private static String getComponent(JSONArray components, String type) throws JSONException {
		// Returns the long_name of the first component whose types list contains type.
		for (int i = 0; i < components.length(); i++) {
			JSONArray types = components.getJSONObject(i).getJSONArray("types");
			for (int j = 0; j < types.length(); j++)
				if (types.getString(j).equals(type)) return components.getJSONObject(i).getString("long_name");
		}
		return "";
	}

	public static JSONObject getLocationInfo(double lat, double lng) { 

	    if (Build.VERSION.SDK_INT > 9) 
	    { 
	        // Relaxes StrictMode for the calling thread so the blocking HTTP call below is allowed
	        // on it.
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); 
	        StrictMode.setThreadPolicy(policy); 
	    } 


		// Coordinates use Java's default double text, so 40.5 and -3.25 become "40.5,-3.25".
		HttpPost httppost = new HttpPost("http://maps.google.com/maps/api/geocode/json?language=en&latlng=" + lat + "," + lng + "&sensor=false"); 

		StringBuilder stringBuilder = new StringBuilder(); 

		HttpClient client = new DefaultHttpClient(); 
		try { 
		    HttpResponse response = client.execute(httppost); 
		    HttpEntity entity = response.getEntity(); 
		    
			char[] buffer = new char[2048]; 
			Reader reader = new InputStreamReader(entity.getContent(), "UTF-8"); 
		    
			int n; 
		    // Reads 2048 characters at a time until read returns -1 at end of stream.
		    while ((n = reader.read(buffer)) >= 0) { 
		        stringBuilder.append(buffer, 0, n); 
		    } 
		} catch (ClientProtocolException e) { } catch (IOException e) { } 
		// Reached after both success and failure, because the catches above fall through.
		client.getConnectionManager().shutdown(); 

		JSONObject jsonObject = new JSONObject(); 
		try { 
		    // An empty or partial body fails to parse and leaves the empty object created above.
		    jsonObject = new JSONObject(stringBuilder.toString()); 
		} catch (JSONException e) { 
			e.printStackTrace(); 
		} 

		return jsonObject; 
	} 
}
