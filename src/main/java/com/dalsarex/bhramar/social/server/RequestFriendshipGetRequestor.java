package com.dalsarex.bhramar.social.server;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.dalsarex.bhramar.utils.jsonManagement.HttpGetRequestorTask;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Shows a cancelable spinner while the request runs and closes it when the request ends. The
 * dialog is built in the constructor so that it exists before onPreExecute.
 */
public class RequestFriendshipGetRequestor extends HttpGetRequestorTask {

    Context context;
    Activity activity;
    private ProgressDialog pDialog;

    public RequestFriendshipGetRequestor(StringEntity requestData, String URL,
                                         String acceptHeader, Context contextIn,
                                         Activity activityIn) {
        super(contextIn, URL);
        context = contextIn;
        activity = activityIn;

        pDialog = new ProgressDialog(activity);
        _onCreateDialog();
    }

    private void _onCreateDialog() {
        pDialog.setMessage("Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setCancelable(true);
    }

    @Override
    protected void onPreExecute() {
        pDialog.show();
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
