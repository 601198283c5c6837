/*
 * Replaces Geocoder in Robolectric with three fixed places, so address lookups give known answers
 * without a network. getFromLocation returns the nearest place, by straight-line distance in
 * degrees, but only when it lies within one degree. getFromLocationName returns each place whose
 * "street, city" contains the name, ignoring case.
 */
package com.vallefen;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The geocoder of the test device: it knows a few places, found by name or by the nearest point within a degree. */
@Implements(Geocoder.class)
public class Test_Geocoder {

	/**
	 * Each row holds street, city, country, latitude and longitude; address reads them by these
	 * positions.
	 */
	static final Object[][] PLACES = {
		{"Calle Mayor 1", "Madrid", "Spain", 40.4155, -3.7074},
		{"Gran Via 10", "Madrid", "Spain", 40.4200, -3.7050},
		{"Oxford Street 1", "London", "United Kingdom", 51.5154, -0.1418},
	};

	static Address address(Object[] place) {
		Address address = new Address(Locale.ENGLISH);
		address.setAddressLine(0, (String) place[0]);
		// The second address line reads "city, country", such as "Madrid, Spain".
		address.setAddressLine(1, place[1] + ", " + place[2]);
		address.setLocality((String) place[1]);
		address.setCountryName((String) place[2]);
		address.setLatitude((Double) place[3]);
		address.setLongitude((Double) place[4]);
		return address;
	}

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int max_results) {
		Object[] nearest = PLACES[0];
		// For (40.42, -3.705), Gran Via 10 lies at distance 0 and Calle Mayor 1 at about 0.005, so
		// Gran Via 10 is picked.
		for (Object[] place : PLACES)
			if (Math.hypot((Double) place[3] - latitude, (Double) place[4] - longitude) < Math.hypot((Double) nearest[3] - latitude, (Double) nearest[4] - longitude))
				nearest = place;
		List<Address> found = new ArrayList<Address>();
		// A point more than a degree from every place, such as (45, 0), about 5.9 from Madrid,
		// gives an empty list.
		if (Math.hypot((Double) nearest[3] - latitude, (Double) nearest[4] - longitude) < 1)	// none in the open sea
			found.add(address(nearest));
		return found;
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int max_results) {
		List<Address> found = new ArrayList<Address>();
		// The match ignores case, so "madrid" matches both Madrid places, and at most max_results
		// are taken in table order.
		for (Object[] place : PLACES)
			if (found.size() < max_results && (place[0] + ", " + place[1]).toLowerCase(Locale.ENGLISH).contains(name.toLowerCase(Locale.ENGLISH)))
				found.add(address(place));
		return found;
	}
}
