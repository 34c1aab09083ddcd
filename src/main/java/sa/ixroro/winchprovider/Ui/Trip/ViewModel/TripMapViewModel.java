/*
 * Backs a trip map screen. Order actions (accept, reject, each status step, the receiver code and
 * the start-trip documents) go to the REST backend through one shared VolleyService, and each
 * result comes back through LiveData, with every failure going to one shared error stream.
 * Location points stored under trips/<tripId> in the Firebase Realtime Database are read to
 * publish the latest position and to add up kilometres travelled, and an unread-message counter is
 * watched as well. Each request method installs its own IResult on the service before it sends.
 * Persistent Firebase listeners are kept in reference/listener field pairs, so re-subscribing and
 * onCleared can detach them.
 */
package sa.ixroro.winchprovider.Ui.Trip.ViewModel;

import android.app.Application;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Model.ImageModel;
import sa.ixroro.winchprovider.Model.LatLngProvider;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.Model.TransportationDocument;
import sa.ixroro.winchprovider.Model.TransportationDocumentCar;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyMultipartRequest;
import sa.ixroro.winchprovider.Volley.VolleyService;

import static sa.ixroro.winchprovider.Utils.Constant.ACCEPT_ORDER;
import static sa.ixroro.winchprovider.Utils.Constant.BASE_URL;
import static sa.ixroro.winchprovider.Utils.Constant.CHANGE_STATUS_ARRIVE;
import static sa.ixroro.winchprovider.Utils.Constant.CHANGE_STATUS_End_TRIP;
import static sa.ixroro.winchprovider.Utils.Constant.CHANGE_STATUS_IN_THE_WAY;
import static sa.ixroro.winchprovider.Utils.Constant.CHANGE_STATUS_START_TRIP;
import static sa.ixroro.winchprovider.Utils.Constant.CONFIRM_RECEIVER;
import static sa.ixroro.winchprovider.Utils.Constant.REJECT_ORDER;
import static sa.ixroro.winchprovider.Utils.Constant.SEND_CONFIRM_RECEIVER;
import static sa.ixroro.winchprovider.Utils.Constant.getOrderData;

public class TripMapViewModel extends AndroidViewModel {

    private VolleyService mVolleyService;
    private IResult mResultCallback;
    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    private SingleLiveEvent<Boolean> isReject = new SingleLiveEvent<>();
    private SingleLiveEvent<OrderDetails> isAccept = new SingleLiveEvent<>();
    private SingleLiveEvent<OrderDetails> isChangeStatus = new SingleLiveEvent<>();
    private SingleLiveEvent<OrderDetails> isCodeSent = new SingleLiveEvent<>();
    /**
     * Set by both public changeToStartTrip overloads and read later by ImageReSizer.onPostExecute,
     * which has no other way to learn which order the finished upload belongs to.
     */
    int orderId;
    private MutableLiveData<OrderDetails> orderData = new MutableLiveData<>();
    private MutableLiveData<String> unreadMessages = new MutableLiveData<>();
    /**
     * Written by both the tracking listener and the last-position listener. The tracking listener
     * also reads it back as the previous point when it adds up distance.
     */
    private MutableLiveData<LatLngProvider> positionProvider = new MutableLiveData<>();
    /**
     * Kilometres travelled, rounded to six decimal places by the String.format/parseDouble round
     * trip used wherever it is written.
     */
    private MutableLiveData<Double> distance = new MutableLiveData<>();
    private SingleLiveEvent<OrderDetails> isAddedDocument = new SingleLiveEvent<>();
    private SingleLiveEvent<List<ImageModel>> TDImage = new SingleLiveEvent<>();

    /**
     * Root of the Realtime Database, used to build the paths under trips and recent.
     */
    private DatabaseReference mDatabase;
    /**
     * Each persistent listener is stored with the reference it was added to, because
     * removeEventListener must be called on that same reference.
     */
    private DatabaseReference trackingRef;
    private ValueEventListener trackingListener;
    private DatabaseReference lastPositionRef;
    private ValueEventListener lastPositionListener;
    private DatabaseReference unreadRef;
    private ValueEventListener unreadListener;

    public TripMapViewModel(Application application) {
        super(application);

        // mResultCallback is still null at this point; every request method calls
        // setResultCallback with a fresh IResult before it sends anything.
        mVolleyService = new VolleyService(mResultCallback, application);
        // Child references for trips and unread counters are all built from this root.
        mDatabase = Utils.getDatabase().getReference();

        // init default value
        distance.postValue(0.0);
    }

    public LiveData<OrderDetails> orderData() {
        return orderData;
    }

    public LiveData<ErrorModel> onError() {
        return isErrorLiveData;
    }

    public LiveData<Double> getDistanceTraveled() {
        return distance;
    }


    public LiveData<Boolean> isReject() {
        return isReject;
    }


    public LiveData<OrderDetails> isAccept() {
        return isAccept;
    }

    public LiveData<OrderDetails> isAddedDocument() {
        return isAddedDocument;
    }

    public LiveData<LatLngProvider> listenerPositionProvider() {
        return positionProvider;
    }

    public LiveData<String> listenerUnreadMessages() {
        return unreadMessages;
    }


    public LiveData<OrderDetails> isChangeStatus() {
        return isChangeStatus;
    }

    public LiveData<OrderDetails> isCodeSent() {
        return isCodeSent;
    }

    /**
     * Posts a NO_ERROR model with an empty message so observers can tell that the current error
     * state has been reset.
     */
    public void clearError() {
        isErrorLiveData.setValue(new ErrorModel(EErrorType.NO_ERROR, ""));
    }

    /**
     * Sends the reject POST with no body. On success only true is published and the response body
     * is not read.
     */
    public void rejectTrip(int orderId) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String requestFor) {
                isReject.postValue(true);
            }

            @Override
            public void notifyError(EErrorType type, String message, String requestFor) {
                ErrorModel errorMessageBody = new ErrorModel(type, message);
                isErrorLiveData.postValue(errorMessageBody);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postDataVolley(BASE_URL + String.format(REJECT_ORDER, String.valueOf(orderId)), null);
    }

    /**
     * Reads the trip's points once and adds up the path length of every point whose key is at or
     * above lastRequestLocation, then replaces the distance value with that total.
     */
    public void calculatePreviousDistance(String tripId, long lastRequestLocation) {
        ValueEventListener locationListener = new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                try {
                    double distanceTraveled = 0.0;
                    Location prevLocation = null;

                    // Children are walked in the order the snapshot returns them, and each
                    // included point is measured against the point included before it.
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        // Each child key must parse as a long for the comparison with
                        // lastRequestLocation to work.
                        final long key = Long.valueOf(postSnapshot.getKey());
                        if (key >= lastRequestLocation) {
                            LatLngProvider val = postSnapshot.getValue(LatLngProvider.class);
                            Location currentLocation = new Location("location");
                            currentLocation.setLatitude(val.getLat());
                            currentLocation.setLongitude(val.getLng());

                            // The first included point has no predecessor and adds nothing. For
                            // example, three points 300 m and 500 m apart give 800 m.
                            if (prevLocation != null) {
                                distanceTraveled += prevLocation.distanceTo(currentLocation); //to get the distance between the two locations
                            }

                            prevLocation = currentLocation;
                        }
                    }

                    // Converts metres to kilometres, so 800 m becomes 0.8.
                    distanceTraveled = distanceTraveled / 1000;
                    // "%02f" prints six decimal places, which rounds the value: 1.2345678 becomes
                    // "1.234568", which parses to 1.234568. Locale.ENGLISH keeps '.' as the
                    // decimal separator so parseDouble can read the text back.
                    distance.postValue(Double.parseDouble(String.format(Locale.ENGLISH, "%02f", distanceTraveled)));

                } catch (DatabaseException e) {
                    // trip data that cannot be read is ignored
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };

        // A single-value listener fires once and then detaches itself, so it is neither stored nor
        // removed in onCleared.
        mDatabase.child("trips").child(tripId).addListenerForSingleValueEvent(locationListener);
    }

    /**
     * Subscribes to every change under the trip node. Each received point is published as the
     * position, and while isStartedTrip is true the hop from the held position is added to the
     * running distance.
     */
    public void listenerTrackingOrder(String tripId, Boolean isStartedTrip) {
        ValueEventListener locationListener = new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                try {
                    // Each change delivers the whole trip node, so the loop walks over every
                    // stored point again on every update.
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        LatLngProvider val = postSnapshot.getValue(LatLngProvider.class);
                        // With no held position nothing is added. When isStartedTrip is false only
                        // the position is updated.
                        if (positionProvider.getValue() != null) {
                            if (isStartedTrip) {
                                Location oldLocation = new Location("oldLocation");
                                oldLocation.setLatitude(positionProvider.getValue().getLat());
                                oldLocation.setLongitude(positionProvider.getValue().getLng());

                                Location newLocation = new Location("newLocation");
                                newLocation.setLatitude(val.getLat());
                                newLocation.setLongitude(val.getLng());

                                // Metres converted to kilometres. Two points 250 m apart add 0.25,
                                // so a running distance of 1.5 becomes 1.75 after the rounding
                                // below.
                                final double distanceBetween = oldLocation.distanceTo(newLocation) / 1000.0;
                                final double traveledDistance = distance.getValue() + distanceBetween;

                                distance.postValue(Double.parseDouble(String.format(Locale.ENGLISH, "%02f", traveledDistance)));
                            }

                        }
                        // Posted for every child whether or not the trip has started, so the last
                        // child in the snapshot ends up as the published position.
                        positionProvider.postValue(val);
                    }
                } catch (DatabaseException e) {
                    // trip data that cannot be read is ignored
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };

        // Only one tracking subscription is kept at a time. The previous one is detached before
        // the new path is attached, even when the trip id differs.
        if (trackingListener != null) {
            trackingRef.removeEventListener(trackingListener);
        }
        trackingRef = mDatabase.child("trips").child(tripId);
        trackingListener = locationListener;
        trackingRef.addValueEventListener(locationListener);
    }


    /**
     * Listens to the same trip node as the tracking listener but only publishes each point as the
     * position, logging it along the way, and never touches the distance.
     */
    public void lastKnownPositionDriver(String tripId) {
        ValueEventListener locationListener = new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                try {
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        LatLngProvider val = postSnapshot.getValue(LatLngProvider.class);
                        Log.d("location", val.getLat() + ", " + val.getLng());
                        positionProvider.postValue(val);
                    }
                } catch (DatabaseException e) {
                    // trip data that cannot be read is ignored
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };

        // Replaces any earlier last-position subscription so that listeners do not pile up on
        // repeated calls.
        if (lastPositionListener != null) {
            lastPositionRef.removeEventListener(lastPositionListener);
        }
        lastPositionRef = mDatabase.child("trips").child(tripId);
        lastPositionListener = locationListener;
        lastPositionRef.addValueEventListener(locationListener);
    }


    /**
     * Watches recent/<receivedId>/<sendId>/number_of_unread_messages and publishes the count as a
     * string each time it changes.
     */
    public void listenerChangeUnreadMessages(String receivedId, String sendId) {
        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When the node is absent, getValue returns null and String.valueOf turns it into
                // the text "null", which is then posted.
                unreadMessages.postValue(String.valueOf(dataSnapshot.getValue(Integer.class)));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        // Only one unread-counter subscription is kept at a time; the old one is detached before
        // the new path is watched.
        if (unreadListener != null) {
            unreadRef.removeEventListener(unreadListener);
        }
        unreadRef = mDatabase.child("recent").child("" + receivedId).child(sendId).child("number_of_unread_messages");
        unreadListener = postListener;
        unreadRef.addValueEventListener(postListener);
    }

    /**
     * The string handed to notifySuccessPost is parsed as OrderDetails JSON and published on
     * isAccept; errors go to the shared error stream.
     */
    public void acceptTrip(int orderId) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String requestFor) {
                OrderDetails orderDetails = GsonWrapper.fromJson(requestFor, OrderDetails.class);
                isAccept.setValue(orderDetails);
            }

            @Override
            public void notifyError(EErrorType type, String message, String requestFor) {
                ErrorModel errorMessageBody = new ErrorModel(type, message);
                isErrorLiveData.postValue(errorMessageBody);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postDataVolley(BASE_URL + String.format(ACCEPT_ORDER, String.valueOf(orderId)), null);
    }


    /**
     * Publishes the updated order on isChangeStatus. That stream is shared by every status step,
     * so observers have to read the order itself to know which step finished.
     */
    public void changeToInTheWay(int orderId) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String requestFor) {
                OrderDetails orderDetails = GsonWrapper.fromJson(requestFor, OrderDetails.class);
                isChangeStatus.setValue(orderDetails);
            }

            @Override
            public void notifyError(EErrorType type, String message, String requestFor) {
                ErrorModel errorMessageBody = new ErrorModel(type, message);
                isErrorLiveData.postValue(errorMessageBody);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postDataVolley(BASE_URL + String.format(CHANGE_STATUS_IN_THE_WAY, String.valueOf(orderId)), null);
    }

    /**
     * Same flow as changeToInTheWay, but sent to the arrive endpoint.
     */
    public void changeToArrive(int orderId) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String requestFor) {
                OrderDetails orderDetails = GsonWrapper.fromJson(requestFor, OrderDetails.class);
                isChangeStatus.setValue(orderDetails);
            }

            @Override
            public void notifyError(EErrorType type, String message, String requestFor) {
                ErrorModel errorMessageBody = new ErrorModel(type, message);
                isErrorLiveData.postValue(errorMessageBody);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postDataVolley(BASE_URL + String.format(CHANGE_STATUS_ARRIVE, String.valueOf(orderId)), null);
    }

    /**
     * Start-trip request for a goods shipment: four text fields go under shipments[...] keys, and
     * any images set through setImagesTD become invoice image parts.
     */
    public void changeToStartTrip(int orderId, TransportationDocument transportationDocument) {
        this.orderId = orderId;
        HashMap<String, String> params = new HashMap<>();
        params.put("shipments[type]", transportationDocument.getShipmentType());
        params.put("shipments[weight]", transportationDocument.getShipmentWeight());
        params.put("shipments[weight_suffix]", transportationDocument.getWeightSuffix());
        params.put("shipments[clearance_number]", transportationDocument.getClearanceNumber());

        Map<String, VolleyMultipartRequest.DataPart> paramsData = new HashMap<>();

        // With images, the request is sent from ImageReSizer.onPostExecute once resizing has
        // finished in the background. With none, it is sent straight away with an empty file map,
        // which makes it a plain POST.
        if (TDImage.getValue() != null && TDImage.getValue().size() > 0) {
            new ImageReSizer("good",TDImage.getValue(), params, paramsData).execute();
        } else {
            changeToStartTrip(orderId, params, paramsData);
        }
        
    }

    // Resizes the selected images in the background, attaches them and then sends the start trip request
    public class ImageReSizer extends AsyncTask<String, Void, Void> {

        /**
         * Images to resize; the position of each one in the list becomes its index in the form
         * key.
         */
        List<ImageModel> GalleryList;
        Map<String, VolleyMultipartRequest.DataPart> paramsData;
        HashMap<String, String> params;
        String where;

        /**
         * where selects the form key: "good" for invoice images, "car" for vehicle images.
         */
        public ImageReSizer(String where, List<ImageModel> galleryList, HashMap<String, String> params, Map<String, VolleyMultipartRequest.DataPart> paramsData) {
            this.where = where;
            GalleryList = galleryList;
            this.paramsData = paramsData;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void s) {

            // Runs on the main thread after every image has been added to paramsData. It uses the
            // outer orderId field that the public overload set before starting the task.
            changeToStartTrip(orderId, params, paramsData);

            super.onPostExecute(s);
        }

        @Override
        protected Void doInBackground(String... strings) {

            // Each image is keyed by its list index, so the second goods image is sent as
            // shipments[invoices_images][1].
            for (int i = 0; i < GalleryList.size(); i++) {

                // title and mime type of the file
                String imageName = "image" + Utils.getTimestamp() + "_" + ((int) (Math.random() * 100)) + ".png";
                // The file name is built from a timestamp and a random number from 0 to 99,
                // because Math.random()*100 is truncated by the int cast.
                VolleyMultipartRequest.DataPart dataPart = new VolleyMultipartRequest.DataPart(imageName, "image/png");

                // The image at the stored path is resized, and the resulting bitmap is then turned
                // into the bytes of the part.
                android.graphics.Bitmap newImagePathAfterResized = Utils.resizeBitmap(GalleryList.get(i).getUrl());
                dataPart.setContent(Utils.getFileDataFromPath(newImagePathAfterResized));

                // Any other value of where still builds the part but attaches nothing.
                if (where.equals("good")) {
                    paramsData.put("shipments[invoices_images][" + i + "]", dataPart);
                } else if (where.equals("car")) {
                    paramsData.put("shipments[vehicle_images][" + i + "]", dataPart);
                }

            }

            return null;
        }
    }


    /**
     * Start-trip request for a vehicle: five vehicle text fields, an optional check-up image, and
     * any images set through setImagesTD as vehicle image parts.
     */
    public void changeToStartTrip(int orderId, TransportationDocumentCar transportationDocument) {
        this.orderId = orderId;
        HashMap<String, String> params = new HashMap<>();

        params.put("shipments[vehicle_company]", transportationDocument.getVehicleCompany());
        params.put("shipments[vehicle_year]", transportationDocument.getVehicleYear());
        params.put("shipments[vehicle_plate_number]", transportationDocument.getVehiclePlateNumber());
        params.put("shipments[vehicle_color]", transportationDocument.getVehicleColor());
        params.put("shipments[vehicle_status]", transportationDocument.getVehicleStatus());


        Map<String, VolleyMultipartRequest.DataPart> paramsData = new HashMap<>();

        // The check-up image is read on the calling thread without resizing, and only when a
        // non-empty path was given.
        String pathImageCheckup = transportationDocument.getVehicleCheckUp();
        if (!InputValidatorHelper.isNullOrEmpty(pathImageCheckup)) {
            String imageName = "image" + Utils.getTimestamp() + "_" + ((int) (Math.random() * 100)) + ".png";
            VolleyMultipartRequest.DataPart dataPart = new VolleyMultipartRequest.DataPart(imageName, "image/png");
            dataPart.setContent(Utils.getFileDataFromPath(pathImageCheckup));
            paramsData.put("shipments[vehicle_check_up]", dataPart);
        }

        // Same branching as the goods overload: resize in the background and then send, or send at
        // once.
        if (TDImage.getValue() != null && TDImage.getValue().size() > 0) {
            new ImageReSizer("car", TDImage.getValue(), params, paramsData).execute();
        } else {
            changeToStartTrip(orderId, params, paramsData);
        }

    }

    /**
     * Sends the start-trip call. On success, the parsed order goes to both isChangeStatus and
     * isAddedDocument so that status and document observers both react.
     */
    private void changeToStartTrip(int orderId, HashMap<String, String> params, Map<String, VolleyMultipartRequest.DataPart> paramsData) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String requestFor) {
                OrderDetails orderDetails = GsonWrapper.fromJson(requestFor, OrderDetails.class);
                isChangeStatus.setValue(orderDetails);
                isAddedDocument.setValue(orderDetails);

            }

            @Override
            public void notifyError(EErrorType type, String message, String requestFor) {
                ErrorModel errorMessageBody = new ErrorModel(type, message);
                isErrorLiveData.postValue(errorMessageBody);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        // Multipart is used only when at least one file part exists. For example, a vehicle with
        // only a check-up image still goes as multipart, while no images at all sends a plain POST
        // with the text params.
        if (paramsData.size() > 0) {
            mVolleyService.postMultipartVolley(BASE_URL + String.format(CHANGE_STATUS_START_TRIP, String.valueOf(orderId)), params, paramsData);
        } else {
            mVolleyService.postDataVolley(BASE_URL + String.format(CHANGE_STATUS_START_TRIP, String.valueOf(orderId)), params);

        }
    }


    /**
     * Ends the trip with no body and publishes the updated order on isChangeStatus.
     */
    public void changeToEndTrip(int orderId) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String requestFor) {
                OrderDetails orderDetails = GsonWrapper.fromJson(requestFor, OrderDetails.class);
                isChangeStatus.setValue(orderDetails);
            }

            @Override
            public void notifyError(EErrorType type, String message, String requestFor) {
                ErrorModel errorMessageBody = new ErrorModel(type, message);
                isErrorLiveData.postValue(errorMessageBody);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postDataVolley(BASE_URL + String.format(CHANGE_STATUS_End_TRIP, String.valueOf(orderId)), null);
    }


    /**
     * GET for one order, with the URL built from the getOrderData() pattern and id. On success any
     * earlier error is reset first, and then the parsed order is published on orderData.
     */
    public void getOrderDetails(String id) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String requestFor) {
                clearError();
                OrderDetails details = GsonWrapper.fromJson(requestFor, OrderDetails.class);
                orderData.setValue(details);
            }

            @Override
            public void notifyError(EErrorType type, String message, String requestFor) {
                ErrorModel errorMessageBody = new ErrorModel(type, message);
                isErrorLiveData.postValue(errorMessageBody);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.getDataVolley(BASE_URL + String.format(getOrderData(), id), null);
    }

    /**
     * A null code leaves params empty, but the confirmation request is still sent.
     */
    public void confirmCodeReceiver(int orderId, String code) {
        HashMap<String, String> params = new HashMap<>();
        if (code != null)
            params.put("code", code);

        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String requestFor) {
                OrderDetails orderDetails = GsonWrapper.fromJson(requestFor, OrderDetails.class);
                isChangeStatus.setValue(orderDetails);
            }

            @Override
            public void notifyError(EErrorType type, String message, String requestFor) {
                ErrorModel errorMessageBody = new ErrorModel(type, message);
                isErrorLiveData.postValue(errorMessageBody);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        // The returned order is published on isChangeStatus, just like the status steps above.
        mVolleyService.postDataVolley(BASE_URL + String.format(CONFIRM_RECEIVER, String.valueOf(orderId)), params);
    }

    /**
     * Asks the backend to send the receiver code with no body, and publishes the returned order on
     * isCodeSent.
     */
    public void sendConfirmCodeReceiver(int orderId) {

        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String requestFor) {
                OrderDetails orderDetails = GsonWrapper.fromJson(requestFor, OrderDetails.class);
                isCodeSent.setValue(orderDetails);
            }

            @Override
            public void notifyError(EErrorType type, String message, String requestFor) {
                ErrorModel errorMessageBody = new ErrorModel(type, message);
                isErrorLiveData.postValue(errorMessageBody);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        mVolleyService.postDataVolley(BASE_URL + String.format(SEND_CONFIRM_RECEIVER, String.valueOf(orderId)), null);
    }

    /**
     * postValue is applied later on the main thread, so a changeToStartTrip call made right after
     * this can still see the previous list.
     */
    public void setImagesTD(ArrayList<ImageModel> listImages) {
        TDImage.postValue(listImages);
    }

    public LiveData<List<ImageModel>> transportationDocImages() {
        return TDImage;
    }

    /**
     * Detaches the three persistent listeners that may be registered, so Firebase stops calling
     * into a cleared ViewModel; the one-time distance read needs no removal.
     */
    @Override
    protected void onCleared() {
        if (trackingListener != null) {
            trackingRef.removeEventListener(trackingListener);
        }
        if (lastPositionListener != null) {
            lastPositionRef.removeEventListener(lastPositionListener);
        }
        if (unreadListener != null) {
            unreadRef.removeEventListener(unreadListener);
        }
        super.onCleared();
    }
}
