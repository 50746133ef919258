/*
 * Runs a background step that shows a spinner only when it is created without a message list, then
 * on completion hands a non-empty message list back to the fragment that started it. The
 * constructor picks the mode: a null list turns on reading mode and builds the dialog.
 * onPreExecute shows that dialog and starts an empty offline list. onPostExecute dismisses the
 * dialog and, in reading mode, passes the stored list to a DetailFragment through
 * onFileReadingComplete.
 */
package com.dalsarex.bhramar.chat.server;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dalsarex.bhramar.chat.model.Message;
import com.dalsarex.bhramar.chat.ui.MessagesTrailFragment;
import com.dalsarex.bhramar.updates.ui.DetailFragment;
import com.dalsarex.bhramar.utils.imageManagement.FileInternal;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.util.ArrayList;

public class FileAsynctask extends AsyncTask<Void, Void, String> {

    private ProgressDialog progressDialog;
    ArrayList<Message>     arrayListOfflineMessages;
    /**
     * True only when the constructor received a null message list; onPostExecute delivers results
     * to a fragment only in this mode.
     */
    boolean                isReading       = false;
    FileInternal _fileCache;
    int                    _uploadeFileSize;

    ArrayList<Message> arrayListMessages;
    BaseFragment       baseFragment;
    Context            context;

    public FileAsynctask(BaseFragment baseFragment, FileInternal _fileCache, int uploadeFileSize, ArrayList<Message> arrayListMessages) {
        super();
        this._fileCache = _fileCache;
        this._uploadeFileSize = uploadeFileSize;
        this.arrayListMessages = arrayListMessages;
        this.baseFragment = baseFragment;

        // A fragment that is not attached to an activity leaves context null.
        if (baseFragment.getActivity() != null) {
            context = baseFragment.getActivity().getApplicationContext();
        }

        // Only reading mode gets a dialog, so in writing mode progressDialog stays null and every
        // dialog call below is skipped by its null check.
        if (arrayListMessages == null) {
            isReading = true;
            _onCreateDialog(baseFragment);
        }
    }

    @Override
    protected void onPreExecute() {

        if (progressDialog != null) {
            progressDialog.show();
        }

        arrayListOfflineMessages = new ArrayList<Message>();
    }

    @Override
    protected String doInBackground(Void... params) {
        return null;
    }

    private void writeMessageInFile() {
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Dismisses only if the dialog is still on screen, then drops the reference so any later
        // call sees null.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;

        //this will be called from read from file
        if (isReading) {
            if (arrayListMessages != null && !arrayListMessages.isEmpty()) {
                if (baseFragment instanceof MessagesTrailFragment) {
                    MessagesTrailFragment amf = ((MessagesTrailFragment) baseFragment);
                } else if (baseFragment instanceof DetailFragment) {
                    DetailFragment detailsFragment = ((DetailFragment) baseFragment);
                    detailsFragment.onFileReadingComplete(arrayListMessages);
                }
            }
        }
    }

    /**
     * Builds the dialog but does not show it; onPreExecute shows it. Any failure is printed and
     * leaves progressDialog null, which onPreExecute and onPostExecute both tolerate.
     */
    private void _onCreateDialog(BaseFragment baseFragment) {

        try {
            progressDialog = new ProgressDialog(baseFragment.getActivity());
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
