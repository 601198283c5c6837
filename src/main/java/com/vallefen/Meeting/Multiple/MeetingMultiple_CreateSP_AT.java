/*
 * Sends a new SpeakIn point to the backend off the UI thread. A blocking spinner and a 20-second
 * TimeOutCounter_AT run while it works. doInBackground returns 0 on success, 3 on any error and 6
 * when offline. onPostExecute maps these to a toast, and on success opens Main. If the task is
 * cancelled, onCancelled runs instead and reports the time-out.
 */
package com.vallefen.Meeting.Multiple;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.vallefen.Activities.Main;
import com.vallefen.Activities.R;
import com.vallefen.Meeting.Meeting_BBDD_Queries;
import com.vallefen.Util.InternetConnection;
import com.vallefen.Util.Layout;
import com.vallefen.Util.TimeOutCounter_AT;

import org.json.JSONObject;

/**
 * In this AsyncTask, we send the creation of a SpeakIn point
 */
public class MeetingMultiple_CreateSP_AT extends AsyncTask<Void, Integer, Integer> {

    private ProgressDialog dialog;
    private Context context;
    private String uid_user;
    private String place_name;
    private String language;
    private String level;
    private double latitude;
    private double longitude;
    private String addressText;
    private String dateDisplay;
    private String timeDisplay;
    private String capacity;
    private String observations;
    private TimeOutCounter_AT TimeOutCounter;

    /**
     * Public, holding the raw backend reply. It stays null when offline or when the request fails
     * before parsing.
     */
    public JSONObject json;

    public MeetingMultiple_CreateSP_AT(Context context_, String uid_user_, String place_name_, String language_, String level_, double latitude_, double longitude_, String addressText_, String dateDisplay_, String timeDisplay_, String capacity_, String observations_) {

        this.context = context_;
        this.uid_user = uid_user_;
        this.place_name = place_name_;
        this.language = language_;
        this.level = level_;
        this.latitude = latitude_;
        this.longitude = longitude_;
        this.addressText = addressText_;
        this.dateDisplay = dateDisplay_;
        this.timeDisplay = timeDisplay_;
        this.capacity = capacity_;
        this.observations = observations_;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        dialog = new ProgressDialog(this.context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(this.context.getResources().getString(R.string.dialog_creating_speakin_point));
        dialog.setCancelable(false);
        dialog.show();
        // Counts 20000 ms in 1000 ms steps and is given this task. It is stopped in both
        // onPostExecute and onCancelled.
        TimeOutCounter = new TimeOutCounter_AT(20000L, 1000L, this);
        TimeOutCounter.start();
    }

    @Override
    protected Integer doInBackground(Void... params) {

        // Starts at 3, so any outcome other than result_code "0" is reported as an error.
        Integer returnValue = 3;

        // We verify the internet connection
        if (InternetConnection.isOnline(this.context)) {

            try {

                Meeting_BBDD_Queries date_query = new Meeting_BBDD_Queries();
                this.json = date_query.sendCreateSpeakinPointRequest(this.uid_user, this.place_name, this.language, this.level, this.latitude, this.longitude, this.addressText, this.dateDisplay, this.timeDisplay, this.capacity, this.observations);

                // A null reply throws a NullPointerException, and a missing result_code key makes
                // getString throw. Both are caught below and give 3.
                if (this.json.getString("result_code") != null && this.json.getString("result_code").equals("0")) {

                    returnValue = 0;
                }

            } catch (Exception e) {

                Log.e("CreateSpeakInPoint", e.toString());
                returnValue = 3;
            }

        } else {
            // With no connection the request is never sent.
            returnValue = 6;
        }
        return returnValue;
    }

    @Override
    protected void onCancelled() {
        // For a cancelled task AsyncTask calls this instead of onPostExecute, so the dialog and
        // counter must be cleaned up here too.
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        TimeOutCounter.cancel();
        Toast.makeText(this.context.getApplicationContext(), this.context.getResources().getString(R.string.exceeded_time), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onPostExecute(Integer result) {

        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        // Stops the counter so it does not act on a task that has already finished.
        TimeOutCounter.cancel();

        // doInBackground returns only 0, 3 or 6, so these cases cover every result.
        switch(result) {

            case 0:

                Layout.nextActivity(this.context, Main.class, "right", true);
                Toast.makeText(this.context, this.context.getResources().getString(R.string.ok_creating_speakin_point), Toast.LENGTH_LONG).show();
                break;

            case 3:

                Toast.makeText(this.context, this.context.getResources().getString(R.string.error_creating_speakin_point), Toast.LENGTH_LONG).show();
                break;

            case 6:

                Toast.makeText(this.context, this.context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                break;

        }
    }
}
