/*
 * Turns a mixed history list into list rows, picking a layout and filling it by the runtime type
 * of each entry: date reading rows, medicine rows, chat messages, headers, appointments,
 * invitations and updates. The adapter reads the caller's list directly through getCount, getItem
 * and getView, so the order and contents of that list decide the rows. Certain marker values (a
 * "See more Messages" text, a null appointment start date, a "Camp Request" camp date, an "Update"
 * title) turn an entry into a label or date-divider row, the dividers being built by the hosting
 * BaseFragment. Tapping an update's image goes through onClickMoreImagesBtn, which opens a
 * MoreImageFragment with the locally resolved image paths.
 */
package com.dalsarex.bhramar.updates.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.chat.model.Message;
import com.dalsarex.bhramar.chat.ui.MSG_STATUS;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.profile.ui.SettingFragment;
import com.dalsarex.bhramar.updates.model.Appointment;
import com.dalsarex.bhramar.updates.model.Header;
import com.dalsarex.bhramar.updates.model.Invitation;
import com.dalsarex.bhramar.updates.model.Medicines;
import com.dalsarex.bhramar.updates.model.RecordDate;
import com.dalsarex.bhramar.updates.model.Update;
import com.dalsarex.bhramar.updates.model.UpdateInterface;
import com.dalsarex.bhramar.updates.server.UpdatesServiceManager;
import com.dalsarex.bhramar.utils.common.Constants;
import com.dalsarex.bhramar.utils.fragmentManagement.FragmentControl;
import com.dalsarex.bhramar.utils.imageManagement.ImageLoader;
import com.dalsarex.bhramar.utils.sherlocManagement.BaseFragment;

import java.io.File;
import java.util.ArrayList;

public class DetailHistoryAdapter extends ArrayAdapter<UpdateInterface> {

	Context context;
	/**
	 * Holds the caller's list by reference, not a copy, so changes the caller makes show up once
	 * the adapter is told to refresh; ArrayAdapter's own internal list is never filled.
	 */
	ArrayList<UpdateInterface> arrayListUpdates;
	ArrayList<ArrayList<String>> arrayListAll;
	/**
	 * Chat images and update images go through separate ImageLoader instances, each built with its
	 * own drawable argument and name string, so their settings are kept apart.
	 */
	private ImageLoader imageLoaderMessage;
	private ImageLoader imageLoaderUpdate;
	/**
	 * Hosting fragment; it supplies the activity for resources, session lookups and fragment
	 * replacement, and builds the date-divider rows.
	 */
	BaseFragment baseFragment;

	/**
	 * Passes only the activity and resource id to ArrayAdapter; the overridden count and item
	 * methods make arrayListUpdates the real data source.
	 */
	public DetailHistoryAdapter(BaseFragment baseFragment, int resource, ArrayList<UpdateInterface> interfacesValues) {
		super(baseFragment.getActivity(), resource);
		this.baseFragment = baseFragment;
		arrayListUpdates = interfacesValues;
		imageLoaderMessage = new ImageLoader(baseFragment.getActivity().getApplicationContext(), -1, "messages");
		imageLoaderUpdate = new ImageLoader(baseFragment.getActivity().getApplicationContext(), R.drawable.no_category, "update");
		context = baseFragment.getActivity();
	}

	@Override
	public int getCount() {
		return arrayListUpdates.size();
	}

	@Override
	public UpdateInterface getItem(int position) {
		return arrayListUpdates.get(position);
	}

	/**
	 * The id is just the position, so it is not stable if entries are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Counter shared across calls to getView; it goes up by one each time a medicine row or a
	 * detailed invitation row is built, and since getView runs again whenever rows are redrawn it
	 * counts builds, not distinct items.
	 */
	int sizeOfPrescription = 0;

	/**
	 * Inflates a new row on every call, ignoring convertView, and fills it by the entry's type;
	 * each branch catches its own exceptions and logs them so one bad entry does not stop the list
	 * from drawing.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		UpdateInterface updateInterface = arrayListUpdates.get(position);
		View view = null;
		if (updateInterface instanceof RecordDate) {
			try {
				view = inflater.inflate(R.layout.list_detail_history, null);
				// The first row is given the column header colours, one per column (date, fasting
				// and the three pp columns).
				if (position == 0) {
					view.findViewById(R.id.date).setBackgroundColor(context.getResources().getColor(R.color.history_date));
					view.findViewById(R.id.fasting).setBackgroundColor(context.getResources().getColor(R.color.history_fasting));
					view.findViewById(R.id.pp1).setBackgroundColor(context.getResources().getColor(R.color.history_pp1));
					view.findViewById(R.id.pp2).setBackgroundColor(context.getResources().getColor(R.color.history_pp2));
					view.findViewById(R.id.pp3).setBackgroundColor(context.getResources().getColor(R.color.history_pp3));
				}
				// Alternating stripe by position: even positions get dark_skin and odd ones
				// ligth_skin, so for example position 3 is drawn light.
				if (position % 2 == 0) {
					view.setBackgroundColor(context.getResources().getColor(R.color.dark_skin));
				} else {
					view.setBackgroundColor(context.getResources().getColor(R.color.ligth_skin));
				}
				TextView field0 = (TextView) view.findViewById(R.id.field0);
				TextView field1 = (TextView) view.findViewById(R.id.field1);
				TextView field2 = (TextView) view.findViewById(R.id.field2);
				TextView field3 = (TextView) view.findViewById(R.id.field3);
				TextView field4 = (TextView) view.findViewById(R.id.field4);
				RecordDate recordDate = (RecordDate) updateInterface;
				field0.setText(recordDate.getDate());
				field1.setText(recordDate.getFasting());
				field2.setText(recordDate.getPp1());
				field3.setText(recordDate.getPp2());
				field4.setText(recordDate.getPp3());
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		} else if (updateInterface instanceof Medicines) {
			try {
				Medicines medicines = (Medicines) updateInterface;
				view = inflater.inflate(R.layout.list_detail_prscription, null);
				if (position % 2 == 0) {
					view.setBackgroundColor(context.getResources().getColor(R.color.slider_background_dark_strip));
				} else {
					view.setBackgroundColor(context.getResources().getColor(R.color.slider_background_light_strip));
				}
				sizeOfPrescription++;
				TextView med0 = (TextView) view.findViewById(R.id.med0);
				TextView med1 = (TextView) view.findViewById(R.id.med1);
				TextView med2 = (TextView) view.findViewById(R.id.med2);
				TextView med3 = (TextView) view.findViewById(R.id.med3);
				med0.setText(BaseFragment.decodeString(medicines.getMedicineName()));
				med1.setText(medicines.getMedDossages());
				// Frequency is shown as dash-joined parts built by getMedicineFrequency, for
				// example "1-0-1".
				med2.setText(getMedicineFrequency(medicines));
				med3.setText(BaseFragment.decodeString(medicines.getMedInstruction()));
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		} else if (updateInterface instanceof Message) {
			Message message = (Message) updateInterface;
			// An entry whose text is exactly "See more Messages" is not a real message; it is
			// drawn as a plain label row further down.
			if (! ("See more Messages".equals(message.getText()))) {
				String uname = ProfileServiceManager.getUserNameInSession(context);
				String url = SettingFragment.changeUrl + "/match/" + message.getImagePath();
				// A message counts as the viewer's own when its friend user name equals the
				// session user name; own messages are labelled "Me" in pink, others get the
				// sender's name in orange.
				if (message.getFriendUserName().equals(uname)) {
					try {
						// The image layout is used only when the image path is non-null and is
						// neither the literal text "null" nor empty; otherwise the text layout is
						// used.
						if (message.getImagePath() != null && ! (message.getImagePath()).equals("null") && ! (message.getImagePath()).equals("")) {
							view = inflater.inflate(R.layout.chat_view_image, null);
							final ImageView chatUserImage = (ImageView) view.findViewById(R.id.imageView_chatUserImage);
							TextView frndName = (TextView) view.findViewById(R.id.textView_uname);
							TextView chatTextTime = (TextView) view.findViewById(R.id.textView_time);
							frndName.setText("Me");
							frndName.setTextColor(Color.parseColor("#FA58D0"));
							try {
								// A pending message shows only the waiting icon, with no time; a
								// sent one shows the sent icon plus the server time formatted by
								// Constants.getTimeOrDate.
								if (MSG_STATUS.PENDING.equals(message.getMsgStatus())) {
									chatTextTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.msg_status_waiting_img, 0);
								} else if (MSG_STATUS.SENT.equals(message.getMsgStatus())) {
									chatTextTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.msg_status_sent, 0);
									chatTextTime.setText(Constants.getTimeOrDate(message.getServerCreatedDate(), context));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// A favourite status of "1" puts a star to the left of the name.
							if ("1".equals(message.getFavStatusWithViewer())) {
								frndName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_star, 0, 0, 0);

							}
							// A local creation date means the image is still on the device
							if (message.getCreatedDate() != 0) {
								try {
									File imgFile = new File(message.getImagePath());
									if (imgFile.exists()) {

										Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

										chatUserImage.setImageBitmap(myBitmap);

									}
								} catch (Exception e) {
									e.printStackTrace();
								} catch (Error e) {
									e.printStackTrace();
								}
							} else {
								// No local creation date, so the image is fetched from the server
								// URL and cached under "/" plus the server message id.
								imageLoaderMessage.DisplayImage(url, chatUserImage, "/" + message.getMessageIdOnServer(), false);
							}
						} else {
							try {
								view = inflater.inflate(R.layout.chat_view, null);
								TextView frndName = (TextView) view.findViewById(R.id.textView_uname);
								TextView chatText = (TextView) view.findViewById(R.id.textView_chatText);
								TextView chatTextTime = (TextView) view.findViewById(R.id.textView_time);
								frndName.setText("Me");
								frndName.setTextColor(Color.parseColor("#FA58D0"));
								try {
									chatText.setText(BaseFragment.decodeString(message.getText()));
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									if (MSG_STATUS.PENDING.equals(message.getMsgStatus())) {
										chatTextTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.msg_status_waiting, 0);
									} else if (MSG_STATUS.SENT.equals(message.getMsgStatus())) {
										chatTextTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.msg_status_sent, 0);
										chatTextTime.setText(Constants.getTimeOrDate(message.getServerCreatedDate(), context));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								if ("1".equals(message.getFavStatusWithViewer())) {
									frndName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_star, 0, 0, 0);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						if (message.getImagePath() != null && ! (message.getImagePath()).equals("null") && ! (message.getImagePath()).equals("")) {
							view = inflater.inflate(R.layout.new_chat_layout_image, null);
							final ImageView chatUserImage = (ImageView) view.findViewById(R.id.imageView_chatUserImage_1);
							TextView frndName = (TextView) view.findViewById(R.id.textView_uname_1);
							TextView chatTextTime = (TextView) view.findViewById(R.id.textView_time_1);
							String name;
							// Falls back to the friend's user name when the display name is null
							// or only whitespace.
							if (message.getFriendName() != null && ! ("".equals(message.getFriendName().trim()))) {
								name = message.getFriendName();
							} else {
								name = message.getFriendUserName();
							}
							frndName.setText(name);
							frndName.setTextColor(Color.parseColor("#fbbb61"));

							if ("1".equals(message.getFavStatusWithViewer())) {
								frndName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_star, 0, 0, 0);
							}
							try {
								chatTextTime.setText(Constants.getTimeOrDate(message.getServerCreatedDate(), context));
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							chatUserImage.setVisibility(View.VISIBLE);
							imageLoaderMessage.DisplayImage(url, chatUserImage, "/" + message.getMessageIdOnServer(), false);
						} else {
							try {
								view = inflater.inflate(R.layout.new_chat_layout, null);
								TextView frndName = (TextView) view.findViewById(R.id.textView_uname_1);
								TextView chatText = (TextView) view.findViewById(R.id.textView_chatText_1);
								TextView chatTextTime = (TextView) view.findViewById(R.id.textView_time_1);
								String name;
								if (message.getFriendName() != null && ! ("".equals(message.getFriendName().trim()))) {
									name = message.getFriendName();
								} else {
									name = message.getFriendUserName();
								}
								frndName.setText(name);
								frndName.setTextColor(Color.parseColor("#fbbb61"));
								try {
									chatTextTime.setText(Constants.getTimeOrDate(message.getServerCreatedDate(), context));
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								chatText.setText(BaseFragment.decodeString(message.getText()));
								if ("1".equals(message.getFavStatusWithViewer())) {
									frndName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_star, 0, 0, 0);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// Label row for the "See more Messages" entry, reusing the header layout with a
				// transparent background.
				try {
					view = inflater.inflate(R.layout.list_update_detail_1, null);
					RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout);
					TextView textViewTotal = (TextView) view.findViewById(R.id.textViewTotal);
					textViewTotal.setText(message.getText());
					view.setVisibility(View.VISIBLE);
					layout.setVisibility(View.VISIBLE);
					textViewTotal.setVisibility(View.VISIBLE);
					layout.setBackgroundColor(Color.TRANSPARENT);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (updateInterface instanceof Header) {
			Header header = (Header) updateInterface;
			try {
				view = inflater.inflate(R.layout.list_update_detail_1, null);
				RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout);
				TextView textViewTotal = (TextView) view.findViewById(R.id.textViewTotal);
				textViewTotal.setText(header.getHeaderName());
				view.setVisibility(View.VISIBLE);
				layout.setVisibility(View.VISIBLE);
				textViewTotal.setVisibility(View.VISIBLE);
				layout.setBackgroundColor(Color.TRANSPARENT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (updateInterface instanceof Appointment) {
			Appointment deferral = (Appointment) updateInterface;
			// An appointment with no start date is a real entry; one with a start date is turned
			// into a divider labelled "Appointment request ".
			if (deferral.getStartDate() == null) {
				view = inflater.inflate(R.layout.list_detail_appointment, null);
				// Status colours: 1 green, 2 red, 3 dark red, 4 yellow, and any other value the
				// light green default.
				if (deferral.getStatus() == 1) {
					view.setBackgroundColor(context.getResources().getColor(R.color.green_alert_color));
				} else if (deferral.getStatus() == 2) {
					view.setBackgroundColor(context.getResources().getColor(R.color.red_alert_color));
				} else if (deferral.getStatus() == 3) {
					view.setBackgroundColor(context.getResources().getColor(R.color.darkRed_alert_color));
				} else if (deferral.getStatus() == 4) {
					view.setBackgroundColor(context.getResources().getColor(R.color.yellow_alert_color));
				} else {
					view.setBackgroundColor(context.getResources().getColor(R.color.green_light_skin));
				}
				RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.exercixe2Layout);
				TextView exercixe0 = (TextView) view.findViewById(R.id.exercixe0);
				TextView exercixe1 = (TextView) view.findViewById(R.id.exercixe1);
				TextView exercixe2 = (TextView) view.findViewById(R.id.exercixe2);
				try {
					exercixe0.setText(deferral.getText());
					exercixe1.setText(deferral.getDateText());

				} catch (Exception e) {
					e.printStackTrace();
				}
				// A non-zero end date reveals the extra line that shows the last visit date.
				if (deferral.getEndDate() != 0) {
					rl.setVisibility(View.VISIBLE);
					exercixe2.setText("Last visit on \n" + Constants.gettDateFormat(deferral.getEndDate(), context));
				}
			} else {
				view = baseFragment.setDateView(inflater, "Appointment request ");
			}
		} else if (updateInterface instanceof Invitation) {
			Invitation invitation = (Invitation) updateInterface;
			// A camp date equal to "Camp Request" marks a divider row rather than a real
			// invitation.
			if (invitation.getDateOfCamp().equals("Camp Request")) {
				view = baseFragment.setDateView(inflater, "Camp Request");

			} else {

				view = inflater.inflate(R.layout.list_detail_invitation, null);
				if (invitation.getStatusCode() == 1) {
					view.setBackgroundColor(context.getResources().getColor(R.color.green_alert_color));
				} else if (invitation.getStatusCode() == 2) {
					view.setBackgroundColor(context.getResources().getColor(R.color.red_alert_color));
				} else if (invitation.getStatusCode() == 3) {
					view.setBackgroundColor(context.getResources().getColor(R.color.darkRed_alert_color));
				} else if (invitation.getStatusCode() == 4) {
					view.setBackgroundColor(context.getResources().getColor(R.color.yellow_alert_color));
				} else {
					view.setBackgroundColor(context.getResources().getColor(R.color.green_light_skin));
				}
				sizeOfPrescription++;
				TextView eventdate = (TextView) view.findViewById(R.id.med0);
				TextView donors = (TextView) view.findViewById(R.id.med1);
				TextView med2 = (TextView) view.findViewById(R.id.med2);

				TextView eventTime = (TextView) view.findViewById(R.id.med3);
				eventdate.setText("Date : \n" + invitation.getDateOfCamp());
				donors.setText("Patients : \n" + invitation.getNoOfDoners());
				med2.setText("Time :\n");
				// Only status 1 with a non-zero end date shows the conducted date; every other
				// case shows the from-to time range.
				if (invitation.getStatusCode() == 1 && invitation.getEndDate() != 0) {
					eventTime.setText("Conducted on :\n " + Constants.gettDateFormat(invitation.getEndDate(), context));
				} else {
					eventTime.setText("Time :\n " + invitation.getTimeFrom() + "  to " + invitation.getTimeTo());
				}
			}
		} else if (updateInterface instanceof Update) {
			try {
				final Update update = (Update) updateInterface;
				// An update titled exactly "Update" becomes a "Report" divider instead of a
				// message row.
				if ("Update".equals(update.getTitle())) {
					view = baseFragment.setDateView(inflater, "Report");
				} else {
					view = inflater.inflate(R.layout.update_message, null);
					if (position % 2 == 0) {
						view.setBackgroundColor(context.getResources().getColor(R.color.dark_skin));
					} else {
						view.setBackgroundColor(context.getResources().getColor(R.color.ligth_skin));
					}
					TextView textViewTitlePost = (TextView) view.findViewById(R.id.textViewName);
					TextView textViewDesc = (TextView) view.findViewById(R.id.textViewDesc);
					TextView textViewTime = (TextView) view.findViewById(R.id.textViewTime);
					TextView textViewCount = (TextView) view.findViewById(R.id.textViewCount);
					textViewTitlePost.setTypeface(textViewTitlePost.getTypeface(), Typeface.BOLD);
					final ImageView imageViewReport = (ImageView) view.findViewById(R.id.imageViewUser);

					// A null or empty title shows as "New Message".
					if (update.getTitle() != null && ! ("".equals(update.getTitle()))) {
						String titleText = update.getTitle();
						if (titleText != null && ! ("".equals(titleText))) {
							textViewTitlePost.setText(titleText);

						} else {
							textViewTitlePost.setText("New Message");
						}
					} else {
						textViewTitlePost.setText("New Message");
					}
					textViewTime.setText(Constants.getTimeFormat1(update.getStartDate(), context));

					try {
						// Builds one download URL per image index from the server base URL, the
						// update id, the index and the session user name and password, both
						// URL-encoded; each image is cached under "/" plus update id, "_" and the
						// index, so update 42 with two images uses "/42_0" and "/42_1".
						for (int i = 0; i < update.getNumberOfImages(); i++) {
							String urls = SettingFragment.changeUrl + "/match/downloadPublicationImage?" + "uname=" + Uri.encode(ProfileServiceManager.getUserNameInSession(baseFragment.getActivity())) + "&pubId=" + update.getUpdateIdOnServer() + "&imgId=" + i + "&pwd=" + Uri.encode(ProfileServiceManager.getUserPasswordInSession(baseFragment.getActivity()));
							// The first image is requested with the final flag set to true and all
							// later ones with false, all into the same ImageView.
							if (i == 0) {
								imageLoaderUpdate.DisplayImage(urls, imageViewReport, "/" + update.getUpdateIdOnServer() + "_" + 0, false, true);
							} else {
								imageLoaderUpdate.DisplayImage(urls, imageViewReport, "/" + update.getUpdateIdOnServer() + "_" + i, false, false);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					imageViewReport.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// The image viewer opens only when the update reports at least one
							// image.
							if (update.getNumberOfImages() >= 1) {
								onClickMoreImagesBtn(imageViewReport, update.getUpdateIdOnServer(), update.getNumberOfImages());
							}

						}
					});
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
		// Returns the row built by the matching branch.
		return view;
	}

	/**
	 * Gets the medicine frequency.
	 * 
	 * @param medicines
	 *            the medicines
	 * @return the medicine frequency
	 */
	private String getMedicineFrequency(Medicines medicines) {
		// Joins the three frequency parts with dashes, turning a blank part into "0" and skipping
		// a null one; for example "1", " " and "2" give "1-0-2", while a null second part gives
		// "1-2".
		StringBuilder frequency = new StringBuilder();
		if (medicines.getMedFrequency1() != null) {
			if ("".equals(medicines.getMedFrequency1().trim())) {
				frequency.append("0-");
			} else {
				frequency.append(medicines.getMedFrequency1() + "-");
			}
		}
		if (medicines.getMedFrequency2() != null) {
			if ("".equals(medicines.getMedFrequency2().trim())) {
				frequency.append("0-");
			} else {
				frequency.append(medicines.getMedFrequency2() + "-");
			}
		}
		if (medicines.getMedFrequency3() != null) {
			if ("".equals(medicines.getMedFrequency3().trim())) {
				frequency.append("0");
			} else {
				frequency.append(medicines.getMedFrequency3());
			}
		}
		return frequency.toString();
	}
	
	/**
	 * Resolves the update's image paths through UpdatesServiceManager and opens them in a
	 * MoreImageFragment; the clicked view argument is not used to build the result.
	 */
	public void onClickMoreImagesBtn(View v, String updateId, int numImagesForSlider) {
		try {
			// open a fragment showing the images of this update
			String[] fileNamesArr = UpdatesServiceManager.getDealImgPaths(baseFragment.getActivity(), updateId, numImagesForSlider);
			// When no paths come back nothing is opened and the tap has no effect.
			if (fileNamesArr != null) {

				// The array is copied into an ArrayList because Bundle.putStringArrayList only
				// accepts that type; the fragment reads it under the key "fileNames".
				ArrayList<String> fileNames = new ArrayList<String>();
				for (int i = 0; i < fileNamesArr.length; i++) {
					fileNames.add(fileNamesArr[i]);
				}
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("fileNames", fileNames);
				MoreImageFragment moreImageActivity = new MoreImageFragment();
				moreImageActivity.setArguments(bundle);
				// Swaps the new fragment into the frameBhramar container of the hosting activity.
				FragmentControl.replaceFragment(baseFragment.getActivity(), moreImageActivity, R.id.frameBhramar);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
