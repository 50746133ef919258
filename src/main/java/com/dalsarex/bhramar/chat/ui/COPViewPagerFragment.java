/*
 * Shows one pager page made of an image and a caption, and opens a local HTML page in a dialog
 * when the image is tapped. A factory stores the caption, image resource and page position in the
 * argument bundle. onCreateView reads them back, keeps the position in a field and registers the
 * fragment as the image's click listener. onClick maps that position to one of three dialogs, each
 * of which inflates the same dialog layout and loads an asset file into its WebView with
 * JavaScript enabled.
 */
package com.dalsarex.bhramar.chat.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

public class COPViewPagerFragment extends Fragment implements View.OnClickListener  {
	/**
	 * Minus one means no page position was supplied, and onClick ignores taps while it holds that
	 * value.
	 */
	private int position = -1;
	public final static String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	public static final COPViewPagerFragment newInstance(String message, int imgId, int position) {
		COPViewPagerFragment f = new COPViewPagerFragment();
		Bundle bdl = new Bundle(1);
		bdl.putString(EXTRA_MESSAGE, message);
		bdl.putInt("ID", imgId);
		bdl.putInt("POSITION", position);
		f.setArguments(bdl);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	// A missing bundle is replaced by an empty one, so the reads below fall back to null text,
	// image id 0 and position -1 instead of throwing.
	Bundle args = getArguments() != null ? getArguments() : new Bundle();
	String message = args.getString(EXTRA_MESSAGE);
	int imgId = args.getInt("ID");
	position = args.getInt("POSITION", -1);
	
	View v = inflater.inflate(R.layout.login_pager_fragment, container, false);
	ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
	imageView.setBackgroundResource(imgId);
	imageView.setOnClickListener(this);
	TextView messageTextView = (TextView) v.findViewById(R.id.textView);
	messageTextView.setText(message);
	return v;
	}
	
	/**
	 * Stores the update's server id, image path and title under keys that onCreateView does not
	 * read; only POSITION is shared with it. A null update leaves the fragment with no arguments,
	 * which onCreateView handles through its empty-bundle fallback.
	 */
	public static final COPViewPagerFragment newInstance(Context mContext, Update update, int position) {
		COPViewPagerFragment viewPagerFragment = new COPViewPagerFragment();
        
		if (update != null) {
			Bundle bdl = new Bundle(1);
			bdl.putString("id", update.getUpdateIdOnServer());
			bdl.putString("img", update.getImgpath());
			bdl.putString("title", update.getTitle());
			bdl.putInt("POSITION", position);
			viewPagerFragment.setArguments(bdl);
		}
		return viewPagerFragment;
	}



	//*********************************************************************************************************
	//*************all click event of image are directed by this method****************************************
	//*********************************************************************************************************
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView:
			// Position 0 opens About Us and 2 opens Help. Position 1 opens FAQs only when
			// Constants.isFAQ is set, and About Us otherwise. Any other position does nothing.
			if(position != -1){
				switch (position) {
				case 0:
					aboutUs();
					break;
				case 1:
					if(Constants.isFAQ){
						FAQ();
					}else{
						aboutUs();
					}
					break;
				case 2:
					help();
					break;
				default:
					break;
				}
			}
			break;

		default:
			break;
		}

	}

	private void aboutUs(){
		try{
		String FAQs = "file:///android_asset/about_us.html";

		// The activity is cast to HomeActivity, so hosting the page elsewhere throws; the catch
		// below swallows that and no dialog appears.
		final Dialog dialog = new Dialog((HomeActivity)getActivity());					
		dialog.setContentView(R.layout.custom_alert_dialog);

		dialog.setTitle(getResources().getString(R.string.about_us)+" (Ver. "+Constants.APPVERSION+")");

		WebView webView = (WebView) dialog.findViewById(R.id.webView121);
		webView.setBackgroundColor(Color.WHITE);	
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(FAQs);
		dialog.show();
		}catch(Exception e){

		}
	}
	private void FAQ(){
		try{
		String FAQs = "file:///android_asset/FAQs.html";

		final Dialog dialog = new Dialog((HomeActivity)getActivity());					
		dialog.setContentView(R.layout.custom_alert_dialog);

		dialog.setTitle(getResources().getString(R.string.faq));

		WebView webView = (WebView) dialog.findViewById(R.id.webView121);
		webView.setBackgroundColor(Color.WHITE);	
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(FAQs);
		dialog.show();
		}catch(Exception e){

		}
	}
	private void help(){
		try {
			String FAQs = "file:///android_asset/HelpDiabetes.html";

			final Dialog dialog = new Dialog((HomeActivity)getActivity());					
			dialog.setContentView(R.layout.custom_alert_dialog);

			dialog.setTitle(getResources().getString(R.string.help));

			WebView webView = (WebView) dialog.findViewById(R.id.webView121);
			webView.setBackgroundColor(Color.WHITE);	
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(FAQs);
			dialog.show();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
}
