package com.vallefen.Util;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;

// This class is for activities

public class TimeOutCounter extends CountDownTimer {

	/**
	 * Must be an Activity. onFinish casts it and finishes it when the countdown ends, and the
	 * ticks do nothing.
	 */
	private Context context;

	/**
	* Constructor
	* @param long, long, Context
	*/
    public TimeOutCounter(long millisInFuture, long countDownInterval, Context context) {
        super(millisInFuture, countDownInterval);

        this.context = context;
    }

    /**
	* Executed in every tick of the counter
	* @param long
	*/
    @Override
    public void onTick(long millisUntilFinished) {}

    /**
	* Executed when the counter finishes
	*/
    @Override
    public void onFinish() {
        ((Activity) context).finish();
    }
 }
