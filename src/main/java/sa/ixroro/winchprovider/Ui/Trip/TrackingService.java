/*
 * Runs as a started service whose trip list is replaced by every start request. The
 * LocationManager listener is registered only on the first start that has trips and fine-location
 * permission; later starts just swap the ids that onLocationChanged writes to. An empty list or a
 * missing permission stops the service. onDestroy removes the listener and resets listening, so
 * the next start registers again.
 */
package sa.ixroro.winchprovider.Ui.Trip;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.LatLngProvider;
import sa.ixroro.winchprovider.Utils.Utils;

/**
 * Follows the provider's location while it has trips ("tripsIds") and writes each new position to
 * the Realtime Database under trips/<tripId>/<time in ms> as {lat, lng}, which the trip screens
 * read back (TripMapViewModel: the provider's position and the distance travelled). Each start
 * replaces the trips followed; without trips it stops.
 */
public class TrackingService extends Service implements LocationListener {
    private static final long INTERVAL_MS = 5000;
    private static final float MIN_METRES = 10;

    /**
     * Read on each fix, so a new start request sends the following writes to the new trips.
     */
    private final List<Integer> tripsIds = new ArrayList<>();
    private LocationManager locationManager;
    private boolean listening;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        tripsIds.clear();
        // A missing or null extra leaves the list empty, which stops the service below.
        if (intent != null && intent.getIntegerArrayListExtra("tripsIds") != null)
            tripsIds.addAll(intent.getIntegerArrayListExtra("tripsIds"));
        if (tripsIds.isEmpty()
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (!listening) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Only the first matching provider is used: GPS when the device has it and it is
            // enabled, otherwise network, which is requested whenever the device has it, enabled
            // or not.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.getAllProviders().contains(provider)
                        && (locationManager.isProviderEnabled(provider) || LocationManager.NETWORK_PROVIDER.equals(provider))) {
                    // Asks for fixes no more often than every 5000 ms and only after a move of at
                    // least 10 metres, delivered on the main thread.
                    locationManager.requestLocationUpdates(provider, INTERVAL_MS, MIN_METRES, this, Looper.getMainLooper());
                    break;
                }
            }
            listening = true;
        }
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        SharedPreferenceManager.getInstance().storeCurrentLocation(this, new LatLng(location.getLatitude(), location.getLongitude()));
        DatabaseReference trips = Utils.getDatabase().getReference().child("trips");
        // One timestamp per fix, so every trip gets an entry under the same key for the same
        // position.
        String time = String.valueOf(System.currentTimeMillis());
        for (Integer tripId : tripsIds) {
            trips.child(String.valueOf(tripId)).child(time).setValue(new LatLngProvider(location.getLatitude(), location.getLongitude()));
        }
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) locationManager.removeUpdates(this);
        listening = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
