/*
 * Runs the sign-up screen. buildScreen wires the inflated form, prefills the email from device
 * accounts, and hides the password fields or the quick-register button according to Constants
 * flags. A register click goes through saveRegistration, which runs validateInput, requires the
 * terms checkbox and then hands a filled User to ProfileServiceManager. onTaskComplete takes the
 * outcome: it either marks the user-name field with the error, or starts a session and offers a
 * dialog that opens HomeActivity. onActivityResult stores a map-picked home location in
 * currentLoc, which saveRegistration copies into the user.
 */
package com.dalsarex.bhramar.profile.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.group.server.AddGroupPostRequestorTask;
import com.dalsarex.bhramar.profile.model.User;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.updates.server.GpsTracker;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.common.NotConnectedException;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;
import com.dalsarex.bhramar.utils.sherlocManagement.HomeActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class RegistrationFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code that onActivityResult treats as a returned map location.
     */
    private static final int PICK_FROM_MAP = 1;
    private TextView locationText, buttonEditlocation;
    /**
     * Last coordinates taken from the picker or from GpsTracker; currentLoc is built from them.
     */
    private double lat;
    private double lon;
    private LocationManager locationManager;

    private static Pattern usrNamePtrn = Pattern.compile("^[a-z0-9_-]{4,15}$");
    /**
     * Bound by buildScreen and read by validateInput, saveRegistration, clearScreen and the
     * watchers added in onResume.
     */
    EditText editTextEmail, editTextPassword, editTextUserName, editTextRePassword;
    /**
     * Set only by onTaskComplete; the value it holds before that call decides whether a server
     * message is toasted.
     */
    private User user;
    Activity activity = getActivity();
    private CheckBox checkBox;
    private Button buttonQuickRegister;
    private Button buttonRegister;

    /**
     * Home location as lat and lon joined by a dash, or null until onActivityResult runs;
     * saveRegistration sends an empty string while it is null.
     */
    String currentLoc = null;
    /**
     * Keeps onResume from attaching a second set of TextWatchers; buildScreen resets it because a
     * newly inflated view needs its own watchers.
     */
    private boolean watchersAdded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.activity_registration, container, false);
        try {
            buildScreen(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = getActivity();
        // Cancelled results are ignored, leaving any earlier lat, lon and currentLoc in place.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PICK_FROM_MAP:

                    // the picker returns the location as "lat,lon"
                    String latlon = data.getStringExtra("HI");
                    if (latlon != null) {
                        // Example: "12.5,77.6" gives lat 12.5, lon 77.6 and currentLoc
                        // "12.5-77.6".
                        String[] arr = latlon.toString().split(",");
                        lat = Double.parseDouble(arr[0]);
                        lon = Double.parseDouble(arr[1]);
                        currentLoc = lat + "-" + lon;
                        // The status text and edit button change only when both coordinates are
                        // non-zero, but currentLoc is stored either way.
                        if (lat != 0 && lon != 0) {
                            locationText.setText("Location is set");
                            buttonEditlocation.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // With no string returned, the home location falls back to GpsTracker's
                        // current location for the session user id; locationText is left unchanged
                        // on this path.
                        Location defaultlatlon = GpsTracker.getCurrentLocation(getActivity().getApplicationContext(), ProfileServiceManager.getUserIdInSession(getActivity().getApplicationContext()));
                        lat = defaultlatlon.getLatitude();
                        lon = defaultlatlon.getLongitude();
                        currentLoc = lat + "-" + lon;
                    }

                    break;
            }
        }
    }

    private void emailSystem() {
        try {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(getActivity().getApplicationContext()).getAccounts();
            if (accounts == null || accounts.length == 0) {
                return;
            }
            ArrayList<String> emailList = new ArrayList<String>();
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    String possibleEmail = account.name;
                    emailList.add(account.name);
                    editTextEmail.setText(possibleEmail);
                    System.out.println("Email Accounts : " + possibleEmail);
                }
            }
            for (int i = 0; i < emailList.size(); i++) {
                editTextEmail.setText(emailList.get(0).toString());
                System.out.println("Email Accounts emailList.indexOf(1): " + emailList.get(0).toString());
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Registers only when validateInput passes and the terms box is checked; an unchecked box
     * shows a dismiss-only dialog and sends nothing. The view argument is not read.
     */
    private void saveRegistration(View view) {
        try {
            boolean flag;
            flag = validateInput();
            if (flag) {
                if (!checkBox.isChecked()) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getResources().getString(R.string.termsTitle))
                            .setMessage(getResources().getString(R.string.termsMessage))
                            .setCancelable(true)
                            .setIcon(R.drawable.logo_launcher)
                            .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                            .create()
                            .show();
                } else {
                    // A local User, separate from the user field that onTaskComplete sets.
                    User user = new User();
                    user.setEmailId(editTextEmail.getText().toString());
                    user.setName(editTextUserName.getText().toString());
                    user.setMobileNumber(editTextUserName.getText().toString());
                    // The stored user name is the trimmed input with Constants.PROVIDER_NAME_TAG
                    // appended.
                    user.setUserName(editTextUserName.getText().toString().trim() + Constants.PROVIDER_NAME_TAG);
                    // With password entry hidden, the trimmed user name serves as both password
                    // and confirmation, matching what validateInput checked.
                    if (Constants.showPassword) {
                        user.setPassword(editTextPassword.getText().toString().trim());
                        user.setRePassword(editTextRePassword.getText().toString().trim());
                    } else {
                        user.setPassword(editTextUserName.getText().toString().trim());
                        user.setRePassword(editTextUserName.getText().toString().trim());
                    }
                    if(currentLoc !=null){
                    user.setHomeLatLon(currentLoc);
                    }else{
                        user.setHomeLatLon("");
                    }
                    // Passes this fragment along with the user. A NotConnectedException is shown
                    // as a long toast; any other exception is dropped.
                    ProfileServiceManager.createUserOnServerAndDevice(this, user);
                }
            }
        } catch (NotConnectedException nce) {
            Toast.makeText(getActivity().getApplicationContext(), nce.getMessage(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Colours the register button text stripHeader when the terms box is checked and
     * green_light_skin when it is not; a missing colour resource leaves the colour unchanged.
     */
    public void onCheckedTC(View checkBox) {
        try {
            int btnColor = getResources().getColor(R.color.stripHeader);
            boolean accepted = ((CheckBox) checkBox).isChecked();
            if (!accepted) {
                btnColor = getResources().getColor(R.color.green_light_skin);
            }
            buttonRegister.setTextColor(btnColor);
        } catch (Resources.NotFoundException e) {
            return;
        }
    }

    /**
     * Button entry point reached from onClick; any exception escaping saveRegistration is
     * swallowed.
     */
    public void onClickRegisterBtn(View btn) {
        try {
            saveRegistration(btn);
        } catch (Exception e) {
            return;
        }

    }

    /**
     * Checks the user name.
     *
     * @param usrName the user name
     * @return true if the user name is not null and has no spaces, false otherwise
     */
    public static boolean validateUserName(final String usrName) {

        return usrName != null && !usrName.contains(" ");
    }

    /**
     * Checks every field and marks each failing one with setError instead of stopping at the
     * first. Returns false if any check failed or a string resource is missing. When
     * Constants.showPassword is false, both password values are copied from the user name, so the
     * password checks only repeat the empty-name case.
     */
    private boolean validateInput() {

        boolean fill = true;
        String userName = "";
        String emailText = "";
        String passwrd = "";
        String repasswrd = "";
        try {
            userName = editTextUserName.getText().toString();
            if (Constants.showPassword) {
                passwrd = editTextPassword.getText().toString();
                repasswrd = editTextRePassword.getText().toString();
            } else {
                passwrd = editTextUserName.getText().toString().trim();
                repasswrd = editTextUserName.getText().toString().trim();
            }
            if (Constants.isBhramarForGroup) {
                // In group mode the user name is a mobile number that needs at least 10 characters
                // after trimming, so "98765" fails; otherwise only an empty name fails.
                if (userName.toString().trim().length() < 10) {
                    editTextUserName.setError(getResources().getString(R.string.pls_enter_valid_mobileNo));
                    fill = false;
                }
            } else if (userName.trim().length() == 0) {
                editTextUserName.setError(getResources().getString(R.string.pls_login_name));
                fill = false;
            }
            // Runs on the untrimmed text, so a trailing space, as in "9876543210 ", is rejected
            // here even though the length check above trimmed it.
            if (!validateUserName(userName)) {
                editTextUserName.setError(getResources().getString(R.string.space_not_allowed));
                fill = false;
            }
            if (passwrd.trim().length() == 0) {
                editTextPassword.setError(getResources().getString(R.string.pls_enter_password));
                fill = false;
            }
            if (repasswrd.trim().length() == 0) {
                editTextRePassword.setError(getResources().getString(R.string.pls_re_enter_password));
                fill = false;
            } else {
                // Passwords are compared untrimmed. On a mismatch both fields are cleared and both
                // are flagged, so the user retypes each.
                if (!passwrd.equals(repasswrd)) {
                    editTextPassword.setText("");
                    editTextRePassword.setText("");
                    editTextPassword.setError(getResources().getString(R.string.pls_enter_password));
                    editTextRePassword.setError(getResources().getString(R.string.pls_re_enter_password));
                    fill = false;
                }
            }
            if (editTextEmail.getText().toString().trim().length() == 0) {
                editTextEmail.setError(getResources().getString(R.string.pls_enter_email));
                fill = false;
            } else {
                String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
                emailText = editTextEmail.getText().toString();
                if (!emailText.matches(EMAIL_PATTERN)) {
                    editTextEmail.setError(getResources().getString(R.string.pls_enter_valid_emailId));
                    fill = false;
                }
            }
        } catch (Resources.NotFoundException e) {
            fill = false;
        }
        return fill;
    }

    @Override
    public void clearScreen() {
        try {
            editTextUserName.setText("");
            editTextPassword.setText("");
            editTextRePassword.setText("");
            editTextEmail.setText("");
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Shows a dialog whose WebView loads the given URL, with the white background applied after
     * show; any failure, such as the WebView id missing from the layout, is swallowed.
     */
    private void goToUrl(String url, String title) {
        try {
            Dialog dialog;
            dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.custom_alert_dialog);
            dialog.setTitle(title);
            WebView webView = (WebView) dialog.findViewById(R.id.webView121);
            webView.loadUrl(url);
            dialog.show();
            webView.setBackgroundColor(Color.WHITE);

        } catch (Exception e) {
            return;
        }
    }

    @Override
    public void onTaskComplete(User resultUser, String exceptionMessage) {
        try {
            // Reads the user field before it is replaced below, so the toast appears only when a
            // user was already stored and a message arrived.
            if (exceptionMessage != null && user != null) {
                Toast.makeText(getActivity().getApplicationContext(),
                        exceptionMessage, Toast.LENGTH_SHORT).show();
            }
            user = resultUser;
            if (user == null) {
                editTextUserName.setError(exceptionMessage);

            } else {
                clearScreen();
                // The session exists before the dialog appears, so it is in place before the user
                // can reach HomeActivity.
                ProfileServiceManager.createUserSession(getActivity().getApplicationContext(), user, true);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle(getResources().getString(R.string.welcomee) + " " + user.getMobileNumber());
                alertDialogBuilder.setMessage(R.string.you_create).
                        setCancelable(false).

                        setPositiveButton(R.string.create_profile, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(getActivity(), HomeActivity.class);
                                // SINGLE_TOP with CLEAR_TOP reuses a HomeActivity already on the
                                // back stack and removes the activities above it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("OPEN_PROFILE_EDIT", true);
                                startActivity(intent);
                            }
                        })
                        .setCancelable(false);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                if (Constants.isBhramarForGroup) {
                    if (!"-1".equals("-1")) {
                        sendGroupRequestToServer("-1");
                    }
                }
            }
        } catch (Resources.NotFoundException e) {
            return;
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // A later resume, such as a return from another screen, must not stack more watchers
            // on the same fields.
            if (watchersAdded) {
                return;
            }
            watchersAdded = true;
            editTextUserName.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    if (editTextUserName.getText().length() > 0)
                        editTextUserName.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            editTextEmail.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    if (editTextEmail.getText().length() > 0)
                        editTextEmail.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            editTextPassword.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    if (editTextPassword.getText().length() > 0)
                        editTextPassword.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            editTextRePassword.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    if (editTextRePassword.getText().length() > 0)
                        editTextRePassword.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        } catch (Exception e) {
            return;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the terms and register handlers.
        switch (v.getId()) {

            case R.id.check_boxTC:
                onCheckedTC(v);
                break;
            case R.id.button_register:
                onClickRegisterBtn(v);
                break;

        }
    }

    /**
     * Binds the form widgets, applies the Constants flags, registers click and touch listeners and
     * prefills the email. An exception stops the wiring at that point, so widgets bound later stay
     * null.
     */
    private void buildScreen(View view) {
        try {
            watchersAdded = false;
            editTextUserName = (EditText) view.findViewById(R.id.user_name_register);
            editTextEmail = (EditText) view.findViewById(R.id.user_email);
            editTextPassword = (EditText) view.findViewById(R.id.user_passwrd_register);
            // Resets the font, since a password input type can switch an EditText to monospace.
            editTextPassword.setTypeface(Typeface.DEFAULT);
            editTextRePassword = (EditText) view.findViewById(R.id.user_passwrd_re_enter_register);
            editTextRePassword.setTypeface(Typeface.DEFAULT);
            // Group mode uses the user-name field for a phone number, matching the 10-character
            // check in validateInput.
            if (Constants.isBhramarForGroup) {
                editTextUserName.setHint(R.string.pls_enter_mobileNumber);
                editTextUserName.setInputType(InputType.TYPE_CLASS_PHONE);
            }
            if (Constants.showPassword) {
                editTextPassword.setVisibility(View.VISIBLE);
                editTextRePassword.setVisibility(View.VISIBLE);
            } else {
                editTextPassword.setVisibility(View.GONE);
                editTextRePassword.setVisibility(View.GONE);
            }
            buttonQuickRegister = (Button) view.findViewById(R.id.quickRegister);
            if (Constants.isBhramarForGroup) {
                buttonQuickRegister.setVisibility(View.GONE);
            }
            buttonQuickRegister.setOnClickListener(this);
            buttonRegister = (Button) view.findViewById(R.id.button_register);
            buttonRegister.setOnClickListener(this);
            checkBox = (CheckBox) view.findViewById(R.id.check_boxTC);
            checkBox.setOnClickListener(this);
            // Must run after editTextEmail is bound, because emailSystem writes to it.
            emailSystem();
            TextView textTerms = (TextView) view.findViewById(R.id.textTerms);
            TextView textPolicy = (TextView) view.findViewById(R.id.textPolicy);
            textTerms.setOnClickListener(this);
            textPolicy.setOnClickListener(this);

            // Replaces the listener set just above, so a tap on the terms or policy text opens the
            // page through ACTION_VIEW instead of reaching onClick.
            textTerms.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String url = "http://www.health-portal.example/Terms-and-Conditions?view=m";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });

            textPolicy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String url = "http://www.health-portal.example/Privacy-Policy?view=m";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });
            try {
                // A touch on the form background hides the soft keyboard; returning false leaves
                // the event unconsumed for normal handling.
                view.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View view, MotionEvent event) {
                        Constants.hideSoftKeyboard(getActivity());
                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a form-encoded addToGroup request through AddGroupPostRequestorTask, with this
     * fragment passed in. The request carries the app identity, the session user name and
     * password, and the group code. If UrlEncodedFormEntity cannot be built, the exception is
     * ignored and nothing is sent.
     */
    private void sendGroupRequestToServer(String code) {
        try {
            Log.e("groupCode", code);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("appKey", "ANDROID"));
            nameValuePairs.add(new BasicNameValuePair("appVersion", Constants.APPVERSION));
            // Credentials come from the session, so this must run after createUserSession, as its
            // placement in onTaskComplete follows.
            nameValuePairs.add(new BasicNameValuePair("uname", ProfileServiceManager.getUserNameInSession(getActivity().getApplicationContext())));
            nameValuePairs.add(new BasicNameValuePair("pwd", ProfileServiceManager.getUserPasswordInSession(getActivity().getApplicationContext())));
            nameValuePairs.add(new BasicNameValuePair("groupId", code));
            nameValuePairs.add(new BasicNameValuePair("getOpenUpdates", Constants.getOpenUpdates));
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs);
            AddGroupPostRequestorTask httpPostRequest = new AddGroupPostRequestorTask(
                    "addToGroup", urlEncodedFormEntity, "application/x-www-form-urlencoded",
                    getActivity().getApplicationContext(), this);

            httpPostRequest.execute(new String[0]);
        } catch (UnsupportedEncodingException ex) {
            ;
        }
    }
}
