/*
 * Backs the chat screen for one order. It reads and writes messages, and each user's "recent"
 * entries with unread counts and typing flags, in the Firebase Realtime Database, and calls an
 * HTTP API through VolleyService for order details, notifications, media uploads and cancellation.
 * Results reach the UI through LiveData fields, with SingleLiveEvent used for one-off events such
 * as errors, send success and picked images. Listeners added through listen are recorded in
 * activeListeners and detached in onCleared, while the message listener is kept apart so it can be
 * swapped. Sending media uploads the file first, then calls sendMessage with the URL the server
 * returns; a successful write then bumps the receiver's unread count and requests a push
 * notification.
 */
package sa.ixroro.winchprovider.Ui.Messages.ViewModel;

import android.app.Application;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.LatLngProvider;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.Ui.Messages.ChatModelFireBase;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.MyApplication;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyMultipartRequest;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class MessageViewModel extends AndroidViewModel {
    /**
     * Mirrors Firebase's .info/connected flag. getMessages publishes chats only while it is true,
     * and checkInternet republishes the cached list when it turns true.
     */
    boolean connected;
    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    private MutableLiveData<OrderDetails> orderData = new MutableLiveData<>();
    /**
     * Posted only with mChat, so observers get the same list instance that getMessages clears and
     * refills on every change.
     */
    MutableLiveData<List<ChatModelFireBase>> chats = new MutableLiveData<>();
    private SingleLiveEvent<Boolean> sendSuccess = new SingleLiveEvent<>();
    private MutableLiveData<Boolean> isCancelOrder = new MutableLiveData<>();
    private MutableLiveData<Long> timeLastReadByCustomer = new MutableLiveData<>();
    private MutableLiveData<Integer> messageStatus = new MutableLiveData<>();
    private MutableLiveData<Boolean> isCustomerTyping = new MutableLiveData<>();
    private MutableLiveData<LatLngProvider> positionProvider = new MutableLiveData<>();
    private SingleLiveEvent<Uri> image = new SingleLiveEvent<>();
    /**
     * Replaced by each request method and handed to mVolleyService just before its request is
     * issued. The constructor passes it while it is still null.
     */
    private  IResult mResultCallback ;
    private VolleyService mVolleyService;
    private DatabaseReference db;
    /**
     * Current user's id, read once from the saved user. It keys this user's own recent entries in
     * readMessage and makeTyping.
     */
    private int myId;
    FirebaseStorage storage;
    private DatabaseReference dbReferenceOrder;
    List<ChatModelFireBase> mChat;
    /**
     * Maps each listener to the query it was added to, so onCleared can detach it. Every call
     * creates a new anonymous listener, so repeated calls add entries instead of replacing them.
     */
    private final Map<ValueEventListener, Query> activeListeners = new HashMap<>();
    /**
     * Held outside activeListeners so getMessages can detach it when it is called again for
     * another order.
     */
    private ValueEventListener messagesListener;
    public MessageViewModel(@NonNull Application application) {
        super(application);
        mVolleyService = new VolleyService(mResultCallback, application);
        db = Utils.getDatabase().getReference();
        myId = SharedPreferenceManager.getInstance().getUser(application).getId();
        storage = FirebaseStorage.getInstance();
        // Starts tracking connectivity at construction. Until the first callback arrives,
        // connected is false, so getMessages does not publish anything yet.
        checkInternet();
    }

    public LiveData<Long> timeLastRead() {
        return timeLastReadByCustomer;
    }

    public LiveData<Integer> messageStatus() {
        return messageStatus;
    }

    public LiveData<LatLngProvider> listenerPositionProvider() {
        return positionProvider;
    }

    public LiveData<OrderDetails> orderData() {
        return orderData;
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }

    public LiveData<Uri> getImage() {
        return image;
    }

    public void clearError() {
        // Uses setValue, so it must run on the main thread. It is called at the start of a
        // successful order-details response.
        isErrorLiveData.setValue(new ErrorModel(EErrorType.NO_ERROR, ""));
    }

    public LiveData<Boolean> onSuccessSend() {
        return sendSuccess;
    }

    public LiveData<Boolean> isCancelOrder() {
        return isCancelOrder;
    }

    public LiveData<Boolean> isCustomerTyping() {
        return isCustomerTyping;
    }

    private void listen(Query query, ValueEventListener listener) {
        // Attaches the listener first and then records it, so every tracked pair is one that
        // actually needs removing.
        query.addValueEventListener(listener);
        activeListeners.put(listener, query);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        for (Map.Entry<ValueEventListener, Query> entry : activeListeners.entrySet()) {
            entry.getValue().removeEventListener(entry.getKey());
        }
        activeListeners.clear();
        // A non-null messagesListener implies that dbReferenceOrder was set, because getMessages
        // assigns the reference before it attaches the listener.
        if (messagesListener != null) {
            dbReferenceOrder.removeEventListener(messagesListener);
            messagesListener = null;
        }
    }


    public void checkInternet() {
        DatabaseReference connectedRef = Utils.getDatabase().getReference(".info/connected");
        listen(connectedRef, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                connected = snapshot.getValue(Boolean.class);
                if (mChat != null){
                    // When the connection comes back and messages were already loaded, the cached
                    // list is pushed again so the UI shows what was held back while offline.
                    if (connected &&mChat.size() >0) {
                        chats.postValue(mChat);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    public void getOrderDetails(String orderId) {

        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                clearError();
                // The raw response JSON is mapped onto OrderDetails through GsonWrapper.
                OrderDetails orderDetails = GsonWrapper.fromJson(response,OrderDetails.class);
                orderData.setValue(orderDetails);
            }

            @Override
            public void notifyError(EErrorType errorType, String errorBody, String errorMessage) {
                ErrorModel error = new ErrorModel(errorType, errorBody);
                isErrorLiveData.postValue(error);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        // The order id is formatted into the path template from Constant.getOrderData() and
        // requested with null params.
        String url = Constant.BASE_URL + String.format(Constant.getOrderData(),orderId);
        mVolleyService.getDataVolley(url,null);
    }



    public LiveData<List<ChatModelFireBase>> getChats() {
        return chats;
    }

    public void getMessages(final String orderId) {
        // Detaches the previous order's listener so only one message node is observed at a time.
        if (messagesListener != null) {
            dbReferenceOrder.removeEventListener(messagesListener);
        }
        mChat = new ArrayList<>();
        // Messages live under message/<orderId>, with each child keyed by the timestamp string
        // that sendMessage writes.
        dbReferenceOrder = db.child("message").child(orderId).orderByChild("timestamp").getRef();

        messagesListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Each change delivers the whole node, so the list is rebuilt from scratch rather
                // than appended to.
                mChat.clear();
                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    ChatModelFireBase chat = dataSnapshot.getValue(ChatModelFireBase.class);
                    mChat.add(chat);
                }
                // While the app is visible and at least one message exists, the user's own unread
                // counter is reset. The newest message is the last element, and its timestamp is
                // passed along.
                if (mChat.size() > 0  && MyApplication.isActivityVisible()) {
                    readMessage(orderId, mChat.get(mChat.size() - 1).getTimestamp());
                }
                // Updates that arrive while offline are held in mChat and republished by the
                // connectivity listener.
                if (connected){
                    chats.postValue(mChat);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };
        dbReferenceOrder.addValueEventListener(messagesListener);

    }

    private void sendNotification(final String orderId, final String msg, String type) {
        // Sends the order id, the text and the type to SEND_NOTIFICATION. Success is ignored;
        // errors go to isErrorLiveData.
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("message", msg);
        params.put("type", type);
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
            }

            @Override
            public void notifyError(EErrorType errorType, String errorBody, String errorMessage) {
                ErrorModel error = new ErrorModel(errorType, errorBody);
                isErrorLiveData.postValue(error);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);

        String url = Constant.BASE_URL + Constant.SEND_NOTIFICATION;
        mVolleyService.postDataVolley(url, params);
    }

    public void sendMedia( final String msg, final String type, final String orderId, final String senderId, final String receiverId, final String myImage, final String duration) {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        Map<String, VolleyMultipartRequest.DataPart> byteData = new HashMap<>();

        // The "image" type is resized off the main thread by ImageReSizeChat before upload. Any
        // other type is treated as a voice file at path msg and sent as audio/ogg.
        if (type.equals("image")) {
            new ImageReSizeChat(msg, orderId, type, senderId, receiverId, myImage, duration, params, byteData).execute();

        } else {

            String picName = "voice";
            // Math.random()*100 lies in [0,100), so the cast gives 0 to 99. For example, 0.374
            // gives "voice" + timestamp + "_37.ogg".
            final String p = picName + Utils.getTimestamp() + "_" + (int) (Math.random() * 100)+".ogg";
            byteData.put("file", new VolleyMultipartRequest.DataPart(p, Utils.getFileDataFile(msg),"audio/ogg"));
            uploadFile(orderId, type, senderId, receiverId, myImage, duration, params, byteData);

        }

    }

    /**
     * Sends a multipart POST with order_id and a "file" part. On success, the response body
     * becomes the media_url passed to sendMessage, with empty message text.
     */
    private void uploadFile(String orderId, String type, String senderId, String receiverId, String myImage, String duration, HashMap<String, String> params, Map<String, VolleyMultipartRequest.DataPart> byteData) {

        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                sendMessage(orderId,"",type,senderId,receiverId,myImage,response,duration );
            }

            @Override
            public void notifyError(EErrorType errorType, String errorBody, String errorMessage) {
                ErrorModel error = new ErrorModel(errorType, errorBody);
                isErrorLiveData.postValue(error);

            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        String url = Constant.BASE_URL + Constant.UPLOAD_FILE_CHAT;
        mVolleyService.postMultipartVolley(url, params, byteData);
    }


    public void sendMessage(String orderId, final String msg, String type, String senderId, final String receiverId, final String myImage, String url, String duration ) {
        Map<String, Object> message = new HashMap<>();
        // msg_id and the child key are both timestamp strings, while the "timestamp" field holds
        // the long value that the message query orders by.
        message.put("msg_id", Utils.getTimestamp());
        message.put("msg_text", msg);
        message.put("msg_type", type);
        message.put("profile_picture", myImage);
        message.put("media_url", url);
        message.put("sender_id", senderId);
        message.put("order_id", orderId);
        message.put("timestamp", Utils.getTimestampLong());
        message.put("duration", duration);
        // The unread increment and the notification run only after the message write succeeds. A
        // failed write triggers neither.
        db.child("message").child(orderId).child(Utils.getTimestamp()).setValue(message).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                incrementUnreadMessage(receiverId, orderId);
                sendNotification(orderId, msg, type);
            }
        });

        // The recent entries are written right away, without waiting for the message write to
        // finish.
        Map<String, Object> recent = new HashMap<>();
        recent.put("last_msg", msg);
        recent.put("msg_type", type);
        recent.put("timestamp", Utils.getTimestampLong());
        // updateChildren merges these fields, so number_of_unread_messages and typing in the same
        // node stay untouched.
        db.child("recent").child(senderId).child(orderId).updateChildren(recent);

        // the receiver's recent entry also carries the sender's picture
        recent.put("profile_picture", myImage);

        db.child("recent").child(receiverId).child(orderId).updateChildren(recent);
    }


    public void incrementUnreadMessage(final String customerId, final String orderId) {
        // Runs as a transaction so that concurrent senders do not overwrite each other's
        // increments. Firebase reruns doTransaction when the stored value changed underneath it.
        db.child("recent").child(customerId).child(orderId).child("number_of_unread_messages").runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                // Firebase returns whole numbers as Long.
                Long message = currentData.getValue(Long.class);
                // A missing counter starts at 1, and an existing 3 becomes 4.
                currentData.setValue(message == null ? 1L : message + 1);
                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {

            }
        });
    }

    public void getMessageStatus(int customerId, final String orderId) {
        // Watches the customer's unread counter. It posts the Integer value, or null when the
        // counter is absent or the listener is cancelled.
        listen(db.child("recent").child(customerId + "").child(orderId).child("number_of_unread_messages"), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() != null)
                    messageStatus.postValue(snapshot.getValue(Integer.class));
                else
                    messageStatus.postValue(null);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                messageStatus.postValue(null);
            }
        });

    }

    public void readMessage(final String orderId, long timestamp) {
        // Resets this user's own unread counter for the order to 0.
        db.child("recent").child(myId + "").child(orderId).child("number_of_unread_messages").setValue(0);

    }

    public void makeTyping(Boolean typing, String orderId) {
        // Writes this user's typing flag to the same path shape that getCustomerIsTyping reads for
        // the other party.
        db.child("recent").child(myId + "").child(orderId).child("typing").setValue(typing);
    }

    public void getCustomerIsTyping(final int customerId, final String orderId) {
        listen(db.child("recent").child(customerId + "").child(orderId).child("typing"), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // An absent flag leaves the last posted value unchanged.
                if (snapshot.getValue() != null) {
                    boolean isTyping = (boolean) snapshot.getValue();
                    isCustomerTyping.postValue(isTyping);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    public void setImage(Uri uri) {
        image.postValue(uri);
    }


    public void getLocationProvider(String orderId) {
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // If a child does not match LatLngProvider, the DatabaseException is swallowed and
                // the previous position stays published.
                try {
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        LatLngProvider post = dataSnapshot.getValue(LatLngProvider.class);
                        positionProvider.postValue(post);
                    }
                } catch (DatabaseException e) {

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };
        // limitToLast(1) keeps only the last child of trips/<orderId>, so at most one position is
        // posted per change.
        listen(db.child("trips").child(orderId).limitToLast(1), listener);
    }

    public void cancelOrder(int orderId, String reason) {
        HashMap<String, String> params = new HashMap<>();
        // The reason is sent as the single form field cancel_reason.
        params.put("cancel_reason", reason);
        cancelOrder(orderId, params);
    }

    private void cancelOrder(int id, HashMap<String, String> params) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                isCancelOrder.postValue(true);
            }

            @Override
            public void notifyError(EErrorType errorType, String errorBody, String errorMessage) {
                ErrorModel error = new ErrorModel(errorType, errorBody);
                isErrorLiveData.postValue(error);

            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        // The numeric id is formatted into the CANCEL_ORDER path template.
        String url = Constant.BASE_URL + String.format(Constant.CANCEL_ORDER,  String.valueOf(id));

        mVolleyService.postDataVolley(url, params);
    }

    /**
     * Declared as an inner class so it can call the enclosing view model's uploadFile.
     * doInBackground fills paramsData on a worker thread, and onPostExecute starts the upload on
     * the main thread.
     */
    public class ImageReSizeChat extends AsyncTask<String, Void, Void> {
        String url;
        String type;
        String orderId;
        String senderId;
        String receiverId;
        String myImage;
        String duration;
        Map<String, VolleyMultipartRequest.DataPart> paramsData;
        HashMap<String, String> params;


        public ImageReSizeChat(String url, String orderId, String type, String senderId, String receiverId, String myImage, String duration, HashMap<String, String> params, Map<String, VolleyMultipartRequest.DataPart> byteData) {
            this.url = url;
            this.orderId = orderId;
            this.type = type;
            this.senderId = senderId;
            this.receiverId = receiverId;
            this.myImage = myImage;
            this.duration = duration;
            this.paramsData = byteData;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs after doInBackground, so the "file" part is already in paramsData when the
            // upload begins.
            uploadFile(orderId, type, senderId, receiverId, myImage, duration, params, paramsData);
            super.onPostExecute(aVoid);
        }


        @Override
        protected Void doInBackground(String... voids) {
            VolleyMultipartRequest.DataPart dataPart ;

            String picName = "image";
            // Uses the same naming scheme as voice files, with an "image" prefix, a random suffix
            // from 0 to 99 and a .png extension.
            String p = picName + Utils.getTimestamp() + "_" + (int) (Math.random() * 100)+".png";
            dataPart = new VolleyMultipartRequest.DataPart(p, "image/png");
            // Here url holds the local image path, which is passed as msg. The resized bitmap's
            // bytes become the part content.
            dataPart.setContent(Utils.getFileDataFromPath(Utils.resizeBitmap(url)));
            paramsData.put("file", dataPart);
            return null;
        }


    }


}
