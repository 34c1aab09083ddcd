/*
 * Loads a paged notification list and a single notification's content, and marks notifications
 * read, through REST calls made with VolleyService. Each request method first builds a new IResult
 * and installs it with setResultCallback, then sends the request, so responses go to the callback
 * of the most recent call. Results reach the UI through LiveData for the list, the pagination
 * state, one notification and errors. The pagination value holds the last parsed page info;
 * getNotification requests its next page and appends the results, and clearPagination replaces it
 * with a fresh Pagination.
 */
package sa.ixroro.winchprovider.Ui.NotificationMessage.ViewModel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Model.Notification;
import sa.ixroro.winchprovider.Model.Pagination;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class NotificationsViewModel extends AndroidViewModel {

    /**
     * Replaced on every request; only the instance most recently passed to setResultCallback
     * receives responses.
     */
    private IResult mResultCallback;
    private VolleyService mVolleyService;
    private MutableLiveData<ErrorModel> errorModelMutableLiveData = new MutableLiveData();
    private MutableLiveData<Pagination> paginationData = new MutableLiveData();
    private MutableLiveData<List<Notification>> notifications = new MutableLiveData();
    private MutableLiveData<Notification> notification = new MutableLiveData();

    public NotificationsViewModel(@NonNull Application application) {
        super(application);
        mVolleyService = new VolleyService(mResultCallback, application);
    }


    public LiveData<List<Notification>> notification() {
        return notifications;
    }

    public LiveData<Notification> notificationContent() {
        return notification;
    }

    public LiveData<Pagination> pagination() {
        return paginationData;
    }

    public LiveData<ErrorModel> onError() {
        return errorModelMutableLiveData;
    }

    /**
     * Sets a new Pagination synchronously, so the next getNotification requests whatever page
     * getNextPage returns for that fresh object.
     */
    public void clearPagination() {
        paginationData.setValue(new Pagination());
    }

    /**
     * Emits a NO_ERROR model with an empty message so observers can reset their error state.
     */
    public void clearError() {
        errorModelMutableLiveData.setValue(new ErrorModel(EErrorType.NO_ERROR, ""));
    }

    public void getNotification() {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                // A successful page first clears any earlier error.
                clearError();
                // The response is parsed twice, once for the data array and once for the
                // pagination object; each part is turned back into a string and then parsed into
                // its typed form.
                String data = GsonWrapper.fromJson(response, JsonObject.class)
                        .getAsJsonArray("data").toString();
                String page = GsonWrapper.fromJson(response, JsonObject.class)
                        .getAsJsonObject("pagination").toString();

                List<Notification> mNotifications = GsonWrapper.fromJson(data, new TypeToken<List<Notification>>() {
                }.getType());
                Pagination pagination = GsonWrapper.fromJson(page, Pagination.class);

                // When a list is already loaded, the new page is appended to that same list and
                // reposted, so observers see every loaded page joined in order; otherwise the
                // parsed page becomes the list.
                List<Notification> currentData = notifications.getValue();
                if (currentData != null) {
                    currentData.addAll(mNotifications);
                    notifications.postValue(currentData);
                } else
                    notifications.postValue(mNotifications);
                paginationData.postValue(pagination);
            }

            @Override
            public void notifyError(EErrorType eErrorType, String error, String message) {
                // Only the error type and error text are kept; the message argument is dropped.
                ErrorModel errorModel = new ErrorModel(eErrorType, error);
                errorModelMutableLiveData.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);

        // Page 1 is used until a Pagination has been stored. After that, the stored value's
        // getNextPage decides the page: for example, if it returns 3, the URL ends with ?page=3.
        int page = 1;
        if (paginationData.getValue() != null)
            page = paginationData.getValue().getNextPage();

        mVolleyService.getDataVolley(Constant.BASE_URL + Constant.getNotifications() + "?page="
                + page, null);
    }


    public void getNotificationContent(String id) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                Notification data = GsonWrapper.fromJson(response, Notification.class);
                notification.postValue(data);
            }

            @Override
            public void notifyError(EErrorType eErrorType, String error, String message) {
                ErrorModel errorModel = new ErrorModel(eErrorType, error);
                errorModelMutableLiveData.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        // The notification id is inserted into the format string from
        // Constant.getNotificationContent() with String.format.
        mVolleyService.getDataVolley(Constant.BASE_URL + String
                .format(Constant.getNotificationContent(), id), null);
    }

    public void makeRead(String id) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {

            }

            @Override
            public void notifyError(EErrorType eErrorType, String error, String message) {

            }
        };
        mVolleyService.setResultCallback(mResultCallback);

        // Sent as a POST with a null body; the callback above ignores both the response and any
        // error.
        mVolleyService.postDataVolley(Constant.BASE_URL + String
                .format(Constant.getMakeReadNotification(), id), null);
    }
}
