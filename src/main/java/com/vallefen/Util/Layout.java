/*
 * Starts or returns from activities with a chosen slide or fade animation. nextActivity and
 * nextActivityParams start the target, optionally finishing the caller with clear-top and new-task
 * flags, then apply a transition picked by the direction string. previousActivity starts nothing
 * and only sets the transition. context must be an Activity whenever finish is true or direction
 * matches a known name, because it is cast for those calls.
 */
package com.vallefen.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vallefen.Activities.R;

import java.util.HashMap;

public class Layout {

	/**
	* Used to move to another activity
	* @param Context, Class, String, boolean
	*/

	public static void nextActivity(Context context, Class<?> next_activity, String direction, boolean finish) {
		Intent next_intent = new Intent(context, next_activity);
		if (finish) {
			// With CLEAR_TOP, activities above an existing instance of the target are closed; the
			// caller is also finished on the next line.
			next_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			next_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			((Activity) context).finish();
		}
		// overridePendingTransition must follow startActivity or finish directly, which is why the
		// switch comes right after this call.
		context.startActivity(next_intent);

		// Each case passes an enter and an exit animation, in that order; an unmatched direction
		// keeps the default animation, and a null direction makes the String switch throw
		// NullPointerException.
		switch(direction) {
		    case "right": 
				((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case "left":
				((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				break;
			case "bottom":
				((Activity) context).overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
				break;
			case "top":
				((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
				break;
			case "fade_in":
				((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				break;
			case "fade_out":
				((Activity) context).overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
				break;
		}
	}

	/**
	* Used to move to another activity with a HashMap
	* @param Context, Class, HashMap, String, boolean
	*/

	public static void nextActivityParams(Context context, Class<?> next_activity, HashMap<String, String> list_params, String direction, boolean finish) {
		Intent next_intent = new Intent(context, next_activity);
		// The whole map is sent as one Serializable extra under the key "list_params".
		next_intent.putExtra("list_params", list_params);
		if (finish) {
			next_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			next_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			((Activity) context).finish();
		}
		context.startActivity(next_intent);

		switch(direction) {
		    case "right": 
				((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case "left":
				((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				break;
			case "bottom":
				((Activity) context).overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
				break;
			case "top":
				((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
				break;
			case "fade_in":
				((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				break;
			case "fade_out":
				((Activity) context).overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
				break;
		}
	}

	/**
	* Used to go back to previous activity
	* @param Context, String
	*/
	public static void previousActivity(Context context, String direction) {
		// Starts and finishes nothing; call it right after finish() so the chosen pair replaces
		// the default close animation.
		switch(direction) {
		    case "right": 
				((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case "left":
				((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				break;
			case "bottom":
				((Activity) context).overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
				break;
			case "top":
				((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
				break;
			case "fade_in":
				((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				break;
			case "fade_out":
				((Activity) context).overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
				break;
		}
	}
}
