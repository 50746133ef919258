/*
 * Runs as a started background service that keeps a process-wide last known location and refreshes
 * updates from it. onStartCommand reads the session user's settings, registers this service with
 * the network, GPS or passive provider and fetches updates with the settings radius. Each new fix
 * from onLocationChanged is stored in the static currentLocation and triggers a fresh fetch of
 * updates and nearby updates. getCurrentLocation and getCurrentLocationLatLons read that field and
 * fall back to the user's saved home location.
 */
package com.dalsarex.bhramar.updates.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.dalsarex.bhramar.profile.data.SettingsDataManager;
import com.dalsarex.bhramar.profile.model.Settings;
import com.dalsarex.bhramar.profile.server.ProfileServiceManager;
import com.dalsarex.bhramar.profile.ui.SettingFragment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/*
 * Service that runs to retrieve location
 * */
public class GpsTracker extends Service implements LocationListener {

	private static final int TWO_MINUTES = 1000 * 60 * 2;
	/**
	 * Shared by all callers through the static getters; null until requestLocationUpdates or
	 * onLocationChanged sets it.
	 */
	private static Location currentLocation = null;

	@Override
	public void onCreate() {
		try {
			super.onCreate();
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Unregisters this listener before the service goes away so the location manager stops
			// delivering fixes to it; errors are ignored.
			stopUsingGPS();
			super.onDestroy();
		} catch (Exception e) {
		}
	}

	public void stopUsingGPS() {
		try {
			LocationManager locationManager = (LocationManager) getApplicationContext()
					.getSystemService(Context.LOCATION_SERVICE);

			if (locationManager != null) {
				locationManager.removeUpdates(this);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Without saved settings for the session user nothing is registered or fetched;
		// START_STICKY still asks the system to restart the service if it is killed.
		Settings s = SettingsDataManager.readSettings(
				this.getApplicationContext(),
				ProfileServiceManager.getUserIdInSession(this));
		if (s != null) {
			requestLocationUpdates(s);
			int id = ProfileServiceManager.getUserIdInSession(this);
			String name = ProfileServiceManager.getUserNameInSession(this);
			UpdatesServiceManager.getJSON(this.getApplicationContext(), id,
					name, null, null, false, s.getRadius());
		}
		return START_STICKY;
	}

	private void requestLocationUpdates(Settings settings) {
		try {
			int id = ProfileServiceManager.getUserIdInSession(this);
			Context context = this.getApplicationContext();
			// Both candidates start as the saved home location, and each enabled provider
			// overwrites its candidate with that provider's last known fix, which can be null.
			Location def = SettingsDataManager.getDefaultHomeLocationOfUser(
					context, id);
			Location netLocation = def, gpsLocation = def;

			LocationManager locationManager = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager != null) {
				long minDistance = 500;
				// the passive provider reuses the interval of the last provider requested
				long minTime = 15000;

				boolean isGPSEnabled = locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER);
				boolean isNetworkEnabled = locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

				if (isNetworkEnabled) {
					// Network updates are requested at most every 30 s and 500 m; GPS, below,
					// every 300 s, and only when the settings' useGPS value is 1.
					minTime = 30000;
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, minTime, minDistance, this);
					Location NetworkLocation = locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					netLocation = NetworkLocation;
				}

				if (isGPSEnabled && settings.getUseGPS() == 1) {
					minTime = 300000;
					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, minTime, minDistance, this);
					Location GPSLocation = locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					gpsLocation = GPSLocation;
				}
				Location passiveLocation = null;

				// With two candidates, the network fix is kept when isNewLocationBetter rates it
				// above the GPS fix; otherwise the GPS fix is used.
				if (netLocation != null && gpsLocation != null) {
					if (GpsTracker.this.isNewLocationBetter(netLocation,
							gpsLocation)) {
						currentLocation = netLocation;
					} else {
						currentLocation = gpsLocation;
					}
				} else if (netLocation != null) {
					currentLocation = netLocation;
				} else if (gpsLocation != null) {
					currentLocation = gpsLocation;
				} else {
					// Reached only when both candidates are null; minTime is then 15000 if no
					// provider branch ran, or the last value set above.
					locationManager.requestLocationUpdates(
							LocationManager.PASSIVE_PROVIDER, minTime, minDistance, this);
					passiveLocation = locationManager
							.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
					currentLocation = passiveLocation;
				}
			}

		} catch (Exception e) {
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		try {
			Context context = this.getApplicationContext();
			// When no user is in session, the service status is switched off through
			// SettingFragment instead of fetching anything.
			if (!ProfileServiceManager.isUserInSession(context)) {
				SettingFragment.changeServiceStatus(context, false);
			} else {
				GpsTracker.currentLocation = location;
				int id = ProfileServiceManager.getUserIdInSession(this);
				String name = ProfileServiceManager.getUserNameInSession(this);
				UpdatesServiceManager.getJSON(this.getApplicationContext(), id,
						name, null, null, false);
				UpdatesServiceManager.getNearByUpdates(
						this.getApplicationContext(), currentLocation);
			}
		} catch (Exception ne) {
		}
	}

	public static Location getCurrentLocation(Context context, int userId) {
		Location l = null;
		try {
			// A fix at exactly 0.0, 0.0 is treated as no fix and replaced by the home location,
			// which may itself be null.
			if (currentLocation == null
					|| (currentLocation.getLatitude() == 0.0 && currentLocation
							.getLongitude() == 0.0)) {
				l = SettingsDataManager.getDefaultHomeLocationOfUser(context,
						userId);
			} else {
				l = currentLocation;
			}
		} catch (NumberFormatException ne) {
		}
		return l;
	}

	/**
	 * Rounds to at most 4 decimals, e.g. 12.345678 becomes 12.3457. DecimalFormat uses US
	 * symbols, so the decimal separator is always a dot whatever the default locale.
	 */
	public static Double[] getCurrentLocationLatLons(Context context, int userId) {
		// If parsing the formatted text throws NumberFormatException, this {0.0, 0.0} default is
		// returned.
		Double[] locP = new Double[] { 0.0, 0.0 };
		try {
			Location loc = GpsTracker.getCurrentLocation(context, userId);
			double lat = loc.getLatitude();
			double lon2 = loc.getLongitude();
			DecimalFormat df = new DecimalFormat("#.####",
					DecimalFormatSymbols.getInstance(Locale.US));
			Double lat2 = Double.valueOf(df.format(lat));
			Double lon = Double.valueOf(df.format(lon2));
			locP = new Double[] { lat2, lon };
		} catch (NumberFormatException ne) {
		}
		return locP;
	}

	/**
	 * Each provider callback rereads the settings and reruns requestLocationUpdates, so enabling
	 * or disabling GPS or network changes which providers feed the service.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		try {
			Settings s = SettingsDataManager.readSettings(
					this.getApplicationContext(),
					ProfileServiceManager.getUserIdInSession(this));
			if (s != null) {
				requestLocationUpdates(s);
			}
		} catch (Exception ne) {
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		try {
			Settings s = SettingsDataManager.readSettings(
					this.getApplicationContext(),
					ProfileServiceManager.getUserIdInSession(this));
			if (s != null) {
				requestLocationUpdates(s);
			}
		} catch (Exception ne) {
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		try {
			Settings s = SettingsDataManager.readSettings(
					this.getApplicationContext(),
					ProfileServiceManager.getUserIdInSession(this));
			if (s != null) {
				requestLocationUpdates(s);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Returns true when location should replace currentBestLocation, ranking recency first and
	 * then accuracy; any exception yields false.
	 */
	protected boolean isNewLocationBetter(Location location,
			Location currentBestLocation) {
		final int TWO_MINUTES = 1000 * 60 * 2;
		final int TWO_HUNDRED_METERS = 200;

		try {

			if (currentBestLocation == null) {
				// A new location is always better than no location
				return true;
			}
			// Example: fixes 180000 ms apart give a timeDelta of 180000, above TWO_MINUTES
			// (120000), so a newer fix wins outright and an older one loses outright.
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			// Check whether the new location fix is newer or older
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			// If it's been more than two minutes since the current location,
			// use
			// the new
			// location, because the user has likely moved.
			if (isSignificantlyNewer) {
				return true;
				// If the new location is more than two minutes older, it must be
				// worse
			} else if (isSignificantlyOlder) {
				return false;
			}

			// Check whether the new location fix is more or less accurate
			int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
					.getAccuracy());
			// getAccuracy is a radius in metres, so smaller is better; the difference is truncated
			// to int, so 10.7 against 10.2 gives 0 and counts as neither more nor less accurate.
			boolean isLessAccurate = accuracyDelta > 0;
			boolean isMoreAccurate = accuracyDelta < 0;
			boolean isSignificantlyLessAccurate = accuracyDelta > TWO_HUNDRED_METERS;
			boolean isFromSameProvider = isSameProvider(location.getProvider(),
					currentBestLocation.getProvider());

			// Within two minutes, a more accurate fix wins. A newer fix also wins if it is not
			// less accurate, or if it is at most 200 m less accurate and comes from the same
			// provider.
			if (isMoreAccurate) {
				return true;
			} else if (isNewer && !isLessAccurate) {
				return true;
			} else if (isNewer && !isSignificantlyLessAccurate
					&& isFromSameProvider) {
				return true;
			}
			return false;
		} catch (Exception e) {

		}
		return false;
	}

	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}
}
