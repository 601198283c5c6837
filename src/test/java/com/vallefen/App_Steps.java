package com.vallefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import backend.SpeakIn_Backend;
import com.vallefen.Activities.Intro;
import com.vallefen.Activities.Main;
import com.vallefen.Authentication.Preferences_Setter;
import com.vallefen.User.User_BBDD_Queries;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Steps the job tests share: the backend stand-in, the device's location, waiting for the app's tasks. */
@RunWith(RobolectricTestRunner.class)
public abstract class App_Steps {

	static SpeakIn_Backend backend;
	/**
	 * Counts accounts made in this run. email() builds addresses from it, so call email(name)
	 * after that name's new_account and before the next one.
	 */
	static int accounts;

	@BeforeClass
	public static void start_backend() throws Exception {
		// Started once and kept across test classes, since the field is static and only set while
		// null.
		if (backend == null) backend = SpeakIn_Backend.start(0);
	}

	/** The device stands in Calle Mayor, Madrid. */
	@Before
	public void locate_device() {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(40.4155);
		location.setLongitude(-3.7074);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds: the app's tasks work on their own threads. */
	static void wait_for(String what, Callable<Boolean> condition) throws Exception {
		// Polls every 10 ms for up to 20 s, idling the main looper each round so results posted by
		// the app's tasks get delivered.
		for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) fail("waited in vain for " + what);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more idle after the condition holds, so work posted alongside the awaited result
		// also runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void wait_for_toast(final String toast) throws Exception {
		wait_for("the toast " + toast, new Callable<Boolean>() {
			public Boolean call() {
				return toast.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static String string(int id) {
		return context().getString(id);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The next activity the given one starts, created and shown. */
	static <T extends Activity> T next(final Activity from, Class<T> expected) throws Exception {
		final Intent[] started = new Intent[1];
		wait_for(expected.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity takes the intent off the queue, so each started activity
				// is returned only once.
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		// Built from the started intent itself, so its extras reach the new activity.
		return Robolectric.buildActivity(expected, started[0]).setup().get();
	}

	/** A new account in the backend, made with the app's own query: email name.N@mail.example, password
	 * "secret1", country 0, practising language 1 at level 1, native language 0, every availability. */
	static String new_account(String name, String lastname, String city, String chat_uid) throws Exception {
		accounts++;
		JSONObject json = new User_BBDD_Queries().registerUser(name, lastname, "0", city, email(name), "secret1", "0", "1", "1", "1", "0",
				"1", "1", "1", "1", "1", "1", "regid", chat_uid);
		assertNotNull(json);
		// A result_code of "0" is the backend's success.
		assertEquals("0", json.getString("result_code"));
		return json.getString("uid");
	}

	static String email(String name) {
		return name.toLowerCase() + "." + accounts + "@mail.example";
	}

	/** Opens the app as the logged user uid: Intro loads the account and shows Main. */
	static Main open_main(String uid) throws Exception {
		// Both values must be set before Intro is built, since Intro reads them to decide whether
		// to open Main.
		Preferences_Setter.setLogged(context(), true);
		Preferences_Setter.setUid(context(), uid);
		return next(Robolectric.buildActivity(Intro.class).setup().get(), Main.class);
	}
}
