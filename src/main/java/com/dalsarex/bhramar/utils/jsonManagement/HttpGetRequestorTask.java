package com.dalsarex.bhramar.utils.jsonManagement;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsarex.bhramar.profile.ui.SettingFragment;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * GET of <base>/<path>?<query> (the query is the first execute argument). The reply body comes
 * back as a JSONObject, or null when the call fails or the body is not JSON; resCode holds the
 * HTTP status.
 */
public class HttpGetRequestorTask extends AsyncTask<String, Integer, JSONObject> {

	protected Context context;

	protected int resCode;

	private String path;
	private boolean compress = false;
	private ProgressDialog dialog;
	private String messageLoading = "Please wait..";

	public HttpGetRequestorTask(Context context, String path) {
		this.context = context;
		this.path = path;
	}

	/**
	 * With compress the reply is asked for gzip-encoded.
	 */
	public HttpGetRequestorTask(Context context, String path, boolean compress) {
		this(context, path);
		this.compress = compress;
	}

	/**
	 * With showProgress a spinner is shown on the fragment's activity while the request runs.
	 */
	public HttpGetRequestorTask(BaseFragment fragment, String path,
			boolean compress, boolean showProgress) {
		this(fragment.getActivity(), path, compress);
		if (showProgress) {
			dialog = new ProgressDialog(fragment.getActivity());
			dialog.setCancelable(true);
		}
	}

	public void setMessageLoading(String messageLoading) {
		this.messageLoading = messageLoading;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			if (dialog != null) {
				dialog.setMessage(messageLoading);
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected JSONObject doInBackground(String... query) {
		try {
			// The callers encode their query themselves (spaces as %20, or not at all): it is appended
			// as it is, with any space left in it as %20.
			String restUrl = new URI("http", SettingFragment.hostUrl,
					SettingFragment.baseUrl + path, null, null).toString()
					+ (query.length > 0 && query[0] != null ? "?" + query[0].replace(" ", "%20") : "");
			Log.e("Get Url ************)", "Url is : -" + restUrl);
			HttpGet httpRequest = new HttpGet(restUrl);
			if (compress) {
				httpRequest.setHeader("Accept-Encoding", "gzip");
			}

			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse httpResponse = client.execute(httpRequest);
			resCode = httpResponse.getStatusLine().getStatusCode();
			Log.e("resCode", "resCode" + resCode);
			HttpEntity entity = httpResponse.getEntity();
			if (entity == null) {
				return null;
			}
			Header encoding = entity.getContentEncoding();
			if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
				entity = new GzipDecompressingEntity(entity);
			}
			return new JSONObject(EntityUtils.toString(entity, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		try {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
