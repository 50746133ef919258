/*
 * Shows six category buttons; a tap stores a place-type string and a display name in a bundle and
 * swaps in a LocalMainFragment that gets that bundle. The title is set again on every resume.
 */
package com.dalsarex.bhramar.nearby.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

public class LocalUpdateFragment extends BaseFragment implements View.OnClickListener{
   /**
    * Several types are joined with "|", such as "park|zoo", and passed on in that form.
    */
   public static String KEY_ITEM = "item"; // place types to search for
   public static String KEY_UPDATE = "update"; // display name of the category
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
           Bundle savedInstanceState) {
       // Inflate the layout for this fragment
       View view =  inflater.inflate(R.layout.activity_local_update, container, false);
		 view.findViewById(R.id.btn_atm).setOnClickListener(this);
		 view.findViewById(R.id.btn_petrol_pumps).setOnClickListener(this);
		 view.findViewById(R.id.btn_hospitals).setOnClickListener(this);
		 view.findViewById(R.id.btn_police).setOnClickListener(this);
		 view.findViewById(R.id.btn_movies).setOnClickListener(this);
		 view.findViewById(R.id.btn_parks).setOnClickListener(this);
      
		 return view;
	}


	       @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }
	  
   public void onResume(){
		super.onResume();
		// Set on each resume so the title comes back after returning from another fragment.
		FragmentControl.setTitle(getSherlockActivity(), getString(R.string.servicesnearyou));
	}
   
      /**
       * Shows the message count badge only for a count above zero, and hides it otherwise.
       */
      private void DisplayMessageCount(Context context, View v) {
			int count = ProfileServiceManager.getMessageCount(context);
	  
			TextView textChatNum = (TextView) v.findViewById(R.id.text_chat_number);
			TextView homeText = (TextView) v.findViewById(R.id.homeText);
			homeText.setText(R.string.servicesnearyou);
			if(count>0) {
				textChatNum.setText(count + "");
				textChatNum.setVisibility(View.VISIBLE);
			}else{
				textChatNum.setVisibility(View.GONE);
			}
		}

	
	   @Override
	   public void onClick(View v) {
		   Bundle bundle = new Bundle();
		   // An id that matches no case leaves the bundle empty, yet the fragment is still
		   // replaced.
		   switch(v.getId()) {
		   case R.id.btn_atm:
	             bundle.putString(KEY_ITEM, "atm");
	             bundle.putString(KEY_UPDATE,getResources().getString(R.string.atm));
	          break;
		   case R.id.btn_petrol_pumps:
	             bundle.putString(KEY_ITEM, "gas_station");
	             bundle.putString(KEY_UPDATE,getResources().getString(R.string.petrolPumps));
	          break;
		   case R.id.btn_hospitals:
	             bundle.putString(KEY_ITEM, "hospital");
	             bundle.putString(KEY_UPDATE, getResources().getString(R.string.hospital));
	          break;
		   case R.id.btn_police:
	             bundle.putString(KEY_ITEM, "police|fire_station");
	             bundle.putString(KEY_UPDATE, getResources().getString(R.string.policeStation));
	          break;
		   case R.id.btn_movies:
	             bundle.putString(KEY_ITEM, "museum|art_gallery|movie_theater|stadium");
	             bundle.putString(KEY_UPDATE, getResources().getString(R.string.movieTheater));
	          break;
		   case R.id.btn_parks:
	             bundle.putString(KEY_ITEM, "park|zoo");
	             bundle.putString(KEY_UPDATE, getResources().getString(R.string.parkZoo));
	          break;
		   }
		 // The new fragment replaces whatever fills frameBhramar and reads the item and title from
		 // its arguments.
		 LocalMainFragment localUpdate = new LocalMainFragment();
		 localUpdate.setArguments(bundle);
		 FragmentControl.replaceFragment(
	                getSherlockActivity(), localUpdate, R.id.frameBhramar);
	   }
	   
}
