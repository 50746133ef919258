/*
 * Sends an HTTP POST that changes an update's status. When the server answers 200 or 201, it hands
 * control back to the screen that started it through that screen's doneWithUpdateModify method.
 * The caller is remembered only if it is one of the recognised fragment types, so any other
 * fragment gets no callback. The optional publication id is forwarded only to MyTestimonials.
 */
package com.dalsarex.bhramar.updates.server;

import android.support.v4.app.Fragment;

import com.dalsarex.bhramar.chat.ui.AppointmentsCalendarFragment;
import com.dalsarex.bhramar.chat.ui.AppointmentsDetailCalendarFragment;
import com.dalsarex.bhramar.profile.ui.MyTestimonials;
import com.dalsarex.bhramar.updates.ui.DetailFragment;
import com.dalsarex.bhramar.utils.jsonManagement.HttpPostRequestorTask;

import org.apache.http.entity.StringEntity;

public class CDCUpdateStatusChangeRequestor extends HttpPostRequestorTask {
	/**
	 * Stays null unless the constructor matched a known fragment type; onPostExecute checks the
	 * type again before casting.
	 */
	Fragment activity;
	String pubId; // optional param

	public CDCUpdateStatusChangeRequestor(String url, StringEntity paramsEn,
			String message, Fragment activity) {
		super(url, paramsEn, message);
		if (activity instanceof DetailFragment) {
			this.activity = activity;
		} else if (activity instanceof MyTestimonials) {
			this.activity = activity;
		} else if (activity instanceof AppointmentsDetailCalendarFragment) {
			this.activity = activity;
		} else if (activity instanceof AppointmentsCalendarFragment) {
			this.activity = activity;
		}
	}

	/**
	 * Unlike the first constructor, this one keeps only DetailFragment or MyTestimonials, so an
	 * appointments calendar fragment passed here gets no callback.
	 */
	public CDCUpdateStatusChangeRequestor(String url, StringEntity paramsEn,
			String message, Fragment activity, String pubId) {
		super(url, paramsEn, message);
		this.pubId = pubId;
		if (activity instanceof DetailFragment) {
			this.activity = activity;
		} else if (activity instanceof MyTestimonials) {
			this.activity = activity;
		}
	}

	@Override
	protected void onPostExecute(Void unused) {
		super.onPostExecute(unused);
		System.out.println(resCode + responseText);
		if (resCode == 200 || resCode == 201) {
			if (activity instanceof DetailFragment) {
				((DetailFragment) activity).doneWithUpdateModify(activity);
			} else if (activity instanceof MyTestimonials) {
				((MyTestimonials) activity).doneWithUpdateModify(activity,
						this.pubId);
			} else if (activity instanceof AppointmentsDetailCalendarFragment) {
				((AppointmentsDetailCalendarFragment) activity)
						.doneWithUpdateModify(activity);
			} else if (activity instanceof AppointmentsCalendarFragment) {
				((AppointmentsCalendarFragment) activity)
						.doneWithUpdateModify(activity);
			}
		}
	}

}
