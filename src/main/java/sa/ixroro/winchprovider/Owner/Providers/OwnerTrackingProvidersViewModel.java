/*
 * Loads an owner's providers from the Firebase Realtime Database providers node and filters them
 * by status and service for the tracking map. getProviders keeps one live query listener at a time
 * and posts each filtered list to providers. providerChanged carries single-provider snapshots
 * posted by listenerForChange. onCleared removes the active query listener when the view model is
 * destroyed.
 */
package sa.ixroro.winchprovider.Owner.Providers;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Model.ProviderFirebase;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Utils.Utils;

public class OwnerTrackingProvidersViewModel extends AndroidViewModel {

    /**
     * Posted from database callbacks with postValue; observers receive the same list object, which
     * is cleared and refilled on each firing.
     */
    private MutableLiveData<List<ProviderFirebase>> providers = new MutableLiveData<>();
    private SingleLiveEvent<ProviderFirebase> providerChanged = new SingleLiveEvent<>();
    private DatabaseReference mDatabase = Utils.getDatabase().getReference();
    /**
     * The active query and its listener are kept so that the next getProviders call and onCleared
     * can detach them.
     */
    private Query providersQuery;
    private ValueEventListener providersListener;

    public OwnerTrackingProvidersViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<ProviderFirebase>> providers() {
        return providers;
    }

    public LiveData<ProviderFirebase> providerChanged() {
        return providerChanged;
    }

    /**
     * Each call replaces the previous call's ValueEventListener. It fires once now and again whenever a matching node
     * changes, and every firing posts a freshly filtered list.
     */
    public void getProviders(int owner_id, int selectedService, String status) {
        // One list per call, reused by every firing of that call's listener.
        final List<ProviderFirebase> providersList = new ArrayList<>();

        DatabaseReference databaseReference = mDatabase.child("providers").getRef() ;
        // Only the owner filter runs in the database; the status and service filters are applied
        // here on each snapshot.
        Query query = databaseReference.orderByChild("owner_id").equalTo(owner_id);

        // Detaching first keeps a single listener, so an older filter cannot post lists after a
        // newer one.
        if (providersQuery != null && providersListener != null) {
            providersQuery.removeEventListener(providersListener);
        }
        providersQuery = query;
        providersListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Log.e("dataSnapshot.toString()", dataSnapshot.toString()) ;
                providersList.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Log.e("snapshot.toString()", snapshot.toString()) ;

                    ProviderFirebase providerFirebase = snapshot.getValue(ProviderFirebase.class);

                    // Status all skips the status check; otherwise the status text must equal the
                    // provider's. Service -1 skips the category check; otherwise the id as text,
                    // e.g. 7 as "7", must be in categories or in additional_categories.
                    if ( !status.equals("all") ){
                        if ( providerFirebase != null && status.equals(providerFirebase.getStatus())){
                            if (selectedService == -1){
                                providersList.add(providerFirebase);
                            } else if ( providerFirebase.getCategories().contains( String.valueOf(selectedService)) ||
                                    (providerFirebase.getAdditional_categories() != null &&
                                            providerFirebase.getAdditional_categories().contains(String.valueOf(selectedService))) ){
                                providersList.add(providerFirebase);
                            }
                        }
                    } else {
                        if ( selectedService == -1 ){
                            providersList.add(providerFirebase);
                        } else if ( providerFirebase.getCategories().contains( String.valueOf(selectedService)) ||
                                (providerFirebase.getAdditional_categories() != null &&
                                        providerFirebase.getAdditional_categories().contains(String.valueOf(selectedService))) ){
                            providersList.add(providerFirebase);
                        }
                    }
                }

                providers.postValue(providersList);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onCleared() {
        // Detaches the last query listener so that database updates stop once the view model is
        // gone.
        if (providersQuery != null && providersListener != null) {
            providersQuery.removeEventListener(providersListener);
        }
        super.onCleared();
    }

    /**
     * Listens on one reference and posts every snapshot, read as a ProviderFirebase, through the
     * single-event providerChanged.
     */
    private void listenerForChange(DatabaseReference reference) {
        reference.addValueEventListener(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        ProviderFirebase providerFirebase = dataSnapshot.getValue(ProviderFirebase.class);
                        providerChanged.postValue(providerFirebase);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }
}
