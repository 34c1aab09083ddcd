package sa.ixroro.winchprovider.Utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.User;

/**
 * Follows the device's location once constructed. Each fix is stored with
 * SharedPreferenceManager.storeCurrentLocation, written for a provider to providers/<firebase_uuid>
 * as {lat, lng}, and announced by the app-local broadcast
 * Constant.BROADCAST_LOCATION_CHANGED, whose String extras "lat" and "lng" hold the coordinates
 * (e.g. "24.7136" and "46.6753").
 *
 * It starts with the newest last known fix of the GPS and network providers, then asks both for
 * updates on the main thread. Without a location permission it does nothing. Only the newest
 * tracker listens: constructing another one stops the previous one.
 */
public class GPSTracker implements LocationListener {

    private static final String TAG = "GPSTracker";
    private static final long MIN_TIME_BETWEEN_UPDATES_MS = 10_000;
    private static final float MIN_DISTANCE_BETWEEN_UPDATES_M = 10;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private static GPSTracker current;

    private final Context context;
    private LocationManager locationManager;

    public GPSTracker(Context context) {
        Context applicationContext = context.getApplicationContext();
        // The application context outlives the screen that starts the tracker.
        this.context = applicationContext != null ? applicationContext : context;
        synchronized (GPSTracker.class) {
            if (current != null) current.stop();
            current = this;
        }
        start();
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void start() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null || !hasLocationPermission()) return;
        try {
            Location newest = null;
            for (String provider : PROVIDERS) {
                if (!hasProvider(provider)) continue;
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            }
            for (String provider : PROVIDERS) {
                if (!hasProvider(provider)) continue;
                locationManager.requestLocationUpdates(provider, MIN_TIME_BETWEEN_UPDATES_MS,
                        MIN_DISTANCE_BETWEEN_UPDATES_M, this, Looper.getMainLooper());
            }
            if (newest != null) onLocationChanged(newest);
        } catch (SecurityException e) {
            // The permission was taken back between the check and the call.
            Log.w(TAG, "Location permission missing", e);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Location provider missing", e);
        }
    }

    private boolean hasProvider(String provider) {
        return locationManager.getAllProviders().contains(provider);
    }

    private void stop() {
        if (locationManager == null) return;
        try {
            locationManager.removeUpdates(this);
        } catch (RuntimeException e) {
            Log.w(TAG, "Cannot stop location updates", e);
        }
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        SharedPreferenceManager.getInstance().storeCurrentLocation(context, new LatLng(latitude, longitude));
        // A provider's position also goes where its owner's map reads it: providers/<firebase_uuid>.
        User user = SharedPreferenceManager.getInstance().getUser(context);
        if (user != null && !"owner".equals(user.getUser_type()) && user.getFirebase_uuid() != null && !user.getFirebase_uuid().isEmpty()) {
            Map<String, Object> position = new HashMap<>();
            position.put("lat", latitude);
            position.put("lng", longitude);
            Utils.getDatabase().getReference("providers").child(user.getFirebase_uuid()).updateChildren(position);
        }

        Bundle data = new Bundle();
        data.putString("lat", String.valueOf(latitude));
        data.putString("lng", String.valueOf(longitude));
        Utils.sendBlankBroadcastWithData(context, Constant.BROADCAST_LOCATION_CHANGED, data);
    }

    // Declared for Android versions before 10, where LocationListener has no default bodies.

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
    }
}
