/*
 * Exposes the messages stored under recent/<id> in the Firebase Realtime Database as observable
 * LiveData. getMessages attaches a value listener to that node. Each snapshot is converted child
 * by child into ItemMessage objects and posted to messages, which UI code reads through
 * messages(). At most one listener is held at a time in mRecentRef and mRecentListener, and
 * onCleared detaches it when the ViewModel is cleared.
 */
package sa.ixroro.winchprovider.Ui.NotificationMessage.ViewModel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Model.ItemMessage;
import sa.ixroro.winchprovider.Utils.Utils;

public class MessagesViewModel extends AndroidViewModel {

    /**
     * Backing store for messages(). It is written only with postValue from the listener, which may
     * be called from any thread.
     */
    private MutableLiveData<List<ItemMessage>> messages = new MutableLiveData<>();
    /**
     * Root reference from the app's shared database instance; each getMessages call builds its
     * recent/<id> child from it.
     */
    private DatabaseReference mDatabase = Utils.getDatabase().getReference();
    /**
     * mRecentRef and mRecentListener are kept as a pair so the listener can later be removed from
     * the same node it was added to.
     */
    private DatabaseReference mRecentRef;
    private ValueEventListener mRecentListener;

    public MessagesViewModel(@NonNull Application application) {
        super(application);

    }

    public LiveData<List<ItemMessage>> messages() {
        return messages;
    }

    /**
     * Every call replaces the previous listener; the current one keeps firing on later changes
     * under recent/<id> until the ViewModel is cleared.
     */
    public void getMessages(String id) {
        // The listener captures this list, and each onDataChange clears and refills it, so it
        // holds only the latest snapshot's children rather than accumulating them.
        List<ItemMessage> data = new ArrayList<>();
        if (mRecentRef != null && mRecentListener != null) {
            mRecentRef.removeEventListener(mRecentListener);
        }
        // For example, id "42" gives the node recent/42.
        mRecentRef = mDatabase.child("recent").child(id).getRef();
        mRecentRef
                .addValueEventListener(mRecentListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        data.clear();
                        for (DataSnapshot ds : snapshot.getChildren()) {
                            // Each child is mapped to an ItemMessage, and children are added in
                            // the order the snapshot returns them.
                            ItemMessage message = ds.getValue(ItemMessage.class);
                            data.add(message);
                        }
                        messages.postValue(data);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }

    @Override
    protected void onCleared() {
        // Detaching here stops further callbacks from posting into a ViewModel that is no longer
        // in use.
        if (mRecentRef != null && mRecentListener != null) {
            mRecentRef.removeEventListener(mRecentListener);
        }
        super.onCleared();
    }

}
