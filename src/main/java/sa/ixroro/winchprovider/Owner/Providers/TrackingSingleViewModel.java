/*
 * Listens to one provider's node in the Firebase Realtime Database and publishes each snapshot,
 * mapped to LatLngProvider, through positionProvider. At most one listener is attached at a time.
 * listenerTrackingOrder detaches the previous one before attaching a new one, and onCleared
 * detaches the last one, so no more updates are posted after the owner is gone.
 */
package sa.ixroro.winchprovider.Owner.Providers;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import sa.ixroro.winchprovider.Model.LatLngProvider;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class TrackingSingleViewModel extends AndroidViewModel {

    private IResult mResultCallback;
    private VolleyService mVolleyService;
    private MutableLiveData<ErrorModel> isErrorLiveData = new MutableLiveData<>();
    private MutableLiveData<LatLngProvider> positionProvider = new MutableLiveData<>();
    /**
     * Root reference from Utils.getDatabase(); each tracked path is built beneath it as
     * providers/<id>.
     */
    private DatabaseReference mDatabase;
    /**
     * trackedRef and trackedListener are always set together and describe the single active
     * subscription; removing it needs both.
     */
    private DatabaseReference trackedRef;
    private ValueEventListener trackedListener;

    public TrackingSingleViewModel(@NonNull Application application) {
        super(application);
        mDatabase = Utils.getDatabase().getReference();
        mVolleyService = new VolleyService(mResultCallback, application);

    }

    public LiveData<LatLngProvider> listenerPositionProvider(){
        return positionProvider;
    }

    /**
     * Watches providers/<providerIdFirebase> and posts the whole node on every change. Each call
     * replaces the previously attached listener.
     */
    public void listenerTrackingOrder(String providerIdFirebase) {
        ValueEventListener addValueEventListener =  new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A node with no data maps to null, and that null is posted to observers as is.
                LatLngProvider latLngProvider = snapshot.getValue(LatLngProvider.class);
                positionProvider.postValue(latLngProvider);
            }

            // Cancellation, such as a denied read, is ignored: nothing goes to isErrorLiveData and
            // the last posted position remains.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };

        // Detaching before reassigning keeps repeated calls from stacking listeners that would
        // each post every change.
        if (trackedRef != null) trackedRef.removeEventListener(trackedListener);
        trackedRef = mDatabase.child("providers").child(providerIdFirebase);
        trackedListener = addValueEventListener;
        trackedRef.addValueEventListener(addValueEventListener);
    }

    @Override
    protected void onCleared() {
        if (trackedRef != null) trackedRef.removeEventListener(trackedListener);
        super.onCleared();
    }



}
