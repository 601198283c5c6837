package com.vallefen.Util;

import android.os.AsyncTask;
import android.os.CountDownTimer;

// This class is for AsyncTasks

public class TimeOutCounter_AT extends CountDownTimer {

	// Create variables
	private AsyncTask<?, ?, ?> async_task;

	/**
	* Constructor
	* @param long, long, AsyncTask
	*/
    public TimeOutCounter_AT(long millisInFuture, long countDownInterval, AsyncTask<?, ?, ?> async_task) {
        super(millisInFuture, countDownInterval);

        this.async_task = async_task;
    }

    /**
	* Executed in every tick of the counter
	* @param long
	*/
    @Override
    public void onTick(long millisUntilFinished) {}

    /**
	* Executed when the counter finished
	*/
    @Override
    public void onFinish() {
        // cancel(true) interrupts the background work and makes the task call onCancelled instead
        // of onPostExecute. It has no effect if the task has already completed.
        this.async_task.cancel(true);
    }
 }
