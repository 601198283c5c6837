/*
 * Sends one meeting proposal to the server off the main thread and reports the outcome with a
 * toast. onPreExecute shows a spinner that cannot be cancelled and starts a TimeOutCounter_AT
 * built with this task. doInBackground checks connectivity, calls sendMeetingRequest and reduces
 * the reply to a status code. onPostExecute or onCancelled then dismiss the spinner, stop the
 * counter and show the matching message. The status codes are 0 for success, 3 for a server or
 * parsing error and 6 for no connection.
 */
package com.vallefen.Meeting.Single;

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
 * In this AsyncTask, we send the meeting request
 */
public class MeetingSingle_Request_AT extends AsyncTask<Void, Integer, Integer> {

    private ProgressDialog dialog;
    private Context context;
    private String uid_sender;
    private String language;
    private String level;
    private double latitude;
    private double longitude;
    private String uid_receiver;
    private String dateDisplay1;
    private String timeDisplay1;
    private String dateDisplay2;
    private String timeDisplay2;
    private String dateDisplay3;
    private String timeDisplay3;
    private String observations;
    private TimeOutCounter_AT TimeOutCounter;

    /**
     * Set on the background thread to the raw reply; it stays null when the device is offline or
     * the query throws before returning.
     */
    public JSONObject json;

    public MeetingSingle_Request_AT(Context context_, String uid_sender_, String language_, String level_, String uid_receiver_, double latitude_, double longitude_, String dateDisplay1_, String timeDisplay1_, String dateDisplay2_, String timeDisplay2_, String dateDisplay3_, String timeDisplay3_, String observations_) {

        this.context = context_;
        this.uid_sender = uid_sender_;
        this.language = language_;
        this.level = level_;
        this.uid_receiver = uid_receiver_;
        this.latitude = latitude_;
        this.longitude = longitude_;
        this.dateDisplay1 = dateDisplay1_;
        this.timeDisplay1 = timeDisplay1_;
        this.dateDisplay2 = dateDisplay2_;
        this.timeDisplay2 = timeDisplay2_;
        this.dateDisplay3 = dateDisplay3_;
        this.timeDisplay3 = timeDisplay3_;
        this.observations = observations_;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        dialog = new ProgressDialog(this.context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(this.context.getResources().getString(R.string.dialog_sending_request));
        dialog.setCancelable(false);
        dialog.show();
        // Both end paths cancel the counter, so it must be created here, before doInBackground can
        // finish.
        TimeOutCounter = new TimeOutCounter_AT(20000L, 1000L, this);
        TimeOutCounter.start();
    }

    @Override
    protected Integer doInBackground(Void... params) {

        // Starts as the error code 3, so any path that does not find result_code equal to the
        // string 0 reports an error.
        Integer returnValue = 3;

        // We verify the internet connection
        if (InternetConnection.isOnline(this.context)) {

            try {

                Meeting_BBDD_Queries date_query = new Meeting_BBDD_Queries();
                this.json = date_query.sendMeetingRequest(this.uid_sender, this.language, this.level, this.uid_receiver, this.latitude, this.longitude, this.dateDisplay1, this.timeDisplay1, this.dateDisplay2, this.timeDisplay2, this.dateDisplay3, this.timeDisplay3, this.observations);

                // getString throws when result_code is missing, and the catch below turns that
                // into 3. A code that is present but is not the string 0 also yields 3.
                if (this.json.getString("result_code") != null) {

                    if (this.json.getString("result_code").equals("0")) {

                        returnValue = 0;

                    } else {

                        returnValue = 3;
                    }
                }

            } catch (Exception e) {

                Log.e("DateRequest", e.toString());
                returnValue = 3;
            }

        } else {
            // Code 6 means no connectivity. It is decided before any network call is made.
            returnValue = 6;
        }
        return returnValue;
    }

    @Override
    protected void onCancelled() {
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
        TimeOutCounter.cancel();

        switch(result) {

            // On success the next screen is opened first, with the final flag set to true, and the
            // confirmation toast follows.
            case 0:

                Layout.nextActivity(this.context, Main.class, "right", true);
                Toast.makeText(this.context, this.context.getResources().getString(R.string.ok_sending_request), Toast.LENGTH_LONG).show();
                break;

            case 3:

                Toast.makeText(this.context, this.context.getResources().getString(R.string.error_sending_request), Toast.LENGTH_LONG).show();
                break;

            case 6:

                Toast.makeText(this.context, this.context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                break;

        }
    }
}
