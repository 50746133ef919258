/*
 * Shows a title-less dialog where the user enters a group code and chooses to add or remove
 * membership, then reports that choice to the server. onCreate sets the layout before inIt wires
 * the submit button. The button checks the code, maps the checked radio to an activity code and
 * sends it through UpdatesServiceManager with the session user name and the current time. It then
 * shows a toast and dismisses the dialog.
 */
package com.dalsarex.bhramar.utils.uiManagement.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.server.UpdatesServiceManager;

import java.util.Date;

public class RequestMembershipDialog extends Dialog implements
		android.view.View.OnClickListener {
	private RadioGroup radioGroup;
	private Button buttonMember;
	private EditText editText;
	String membership= null;
	Context context;

	public RequestMembershipDialog(Context context) {
		super(context);
		this.context=context;
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_request_membership);
			inIt();
        }catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	private void inIt(){		
	    radioGroup = (RadioGroup)findViewById(R.id.radioMembership);
	    buttonMember = (Button)findViewById(R.id.button_member_update);
	    editText = (EditText)findViewById(R.id.edit_member_no);
	    buttonMember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					String code = editText.getText().toString();
					// A blank or whitespace-only code keeps the dialog open with an error on the
					// field.
					if(code==null || code.trim().length()==0 || code.equals("")){	
						editText.setError("Please enter a group code");
					}else{
						int membershipId = radioGroup.getCheckedRadioButtonId();
						
						// Add maps to "3" and remove to "4". With neither checked, membership
						// keeps its previous value, which is null on first use.
						if(membershipId == R.id.radioAddMembership){
							membership = "3";
						}else if(membershipId == R.id.radioRemoveMembership){
							membership = "4";
						}
						// The timestamp is sent as epoch milliseconds in a decimal string, and the
						// code is sent trimmed.
						UpdatesServiceManager.sendOrLogActivityToServer(context, null, ProfileServiceManager.getUserNameInSession(context),
								membership, new Date().getTime()+"", null, code.trim(), null);				
						
						// A duration of 0 is Toast.LENGTH_SHORT.
						Toast.makeText(context,R.string.req_group_msg, 0).show();
						dismiss();
					}
					
				}catch (Exception e) {
					e.printStackTrace();
				}
			
			}
		});
	}
	
	@Override
	public void onClick(View arg0) {
		dismiss();
	}	
}
