/*
 * Holds the complaint data for the complaints screens and runs their network calls: paged loading,
 * feedback on one item, and sending a new report with optional images. Each request method builds
 * a new IResult, installs it on the one VolleyService the instance owns, and then sends. Results
 * go out through LiveData. Each page is appended to the list already held, and its pagination is
 * posted after it. Errors and send success go out as single events. A report that has images first
 * has them resized and encoded on an AsyncTask, whose completion calls the private sendReport to
 * post a multipart request. A report with no images is sent as a plain form post.
 */
package sa.ixroro.winchprovider.Ui.UiHelpUser.Fragments;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Model.ComplaintModel;
import sa.ixroro.winchprovider.Model.ImageModel;
import sa.ixroro.winchprovider.Model.Pagination;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.SingleLiveEvent;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyMultipartRequest;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class ListComplaintsViewModel extends AndroidViewModel {

    /**
     * A single-event holder, so each error is delivered once and not replayed to a view that
     * observes it again.
     */
    private SingleLiveEvent<ErrorModel> isErrorLiveData = new SingleLiveEvent<>();
    private MutableLiveData<Pagination> paginationData = new MutableLiveData<>();
    private MutableLiveData<List<ComplaintModel>> complaints = new MutableLiveData();
    private SingleLiveEvent<List<ImageModel>> reportImage = new SingleLiveEvent<>();
    private SingleLiveEvent<Boolean> sendSuccess = new SingleLiveEvent<>();
    private VolleyService mVolleyService;
    private IResult mResultCallback;

    public ListComplaintsViewModel(@NonNull Application application) {
        super(application);
        // mResultCallback is still null here. Each request method installs its own callback before
        // it sends.
        mVolleyService = new VolleyService(mResultCallback, application);
    }

    public void clearPagination() {
        // setValue requires the main thread, which holds for the fragment's calls.
        this.paginationData.setValue(new Pagination());
        // null, not an empty list, so the screen keeps its spinner instead of showing "no items"
        // until the first page arrives.
        this.complaints.setValue(null);
    }


    public LiveData<List<ComplaintModel>> complaints() {
        return this.complaints;
    }


    public LiveData<Pagination> pagination() {
        return this.paginationData;
    }


    public LiveData<ErrorModel> onError() {
        return this.isErrorLiveData;
    }

    public void setImagesReport(ArrayList<ImageModel> images) {
        // postValue hands the value to the main thread, so this may be called from any thread.
        this.reportImage.postValue(images);
    }

    public LiveData<List<ImageModel>> reportImages() {
        return this.reportImage;
    }

    public LiveData<Boolean> onSuccessSend() {
        return this.sendSuccess;
    }

    public void getComplaints() {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                // The response is parsed into a JsonObject once for the "data" array and again for
                // the "pagination" object, and each part is turned back into a string for typed
                // parsing.
                String datas = GsonWrapper.fromJson(response, JsonObject.class).getAsJsonArray("data").toString();
                String pagination = GsonWrapper.fromJson(response, JsonObject.class).getAsJsonObject("pagination").toString();

                Type groupComplaint = new TypeToken<List<ComplaintModel>>() {
                }.getType();
                final List<ComplaintModel> notification = GsonWrapper.fromJson(datas, groupComplaint);
                final Pagination paginationData = GsonWrapper.fromJson(pagination, Pagination.class);

                // When a list is held, the new page is added to that same list instance and posted
                // again. For example, 10 held items plus a page of 10 gives 20. After
                // clearPagination the held value is null, and the page is posted as the whole
                // list.
                final List<ComplaintModel> complaints = ListComplaintsViewModel.this.complaints.getValue();
                if (complaints != null) {
                    complaints.addAll(notification);
                    ListComplaintsViewModel.this.complaints.postValue(complaints);
                } else
                    ListComplaintsViewModel.this.complaints.postValue(notification);
                // The pagination is posted after the list, and the fragment's observer clears the
                // loading flag when this value arrives.
                ListComplaintsViewModel.this.paginationData.postValue(paginationData);
            }

            @Override
            public void notifyError(EErrorType type, String message, String response) {
                ErrorModel errorModel = new ErrorModel(type, message);
                ListComplaintsViewModel.this.isErrorLiveData.postValue(errorModel);
            }
        };

        mVolleyService.setResultCallback(mResultCallback);

        // Page 1 is used only when no Pagination is held at all; otherwise the held Pagination
        // supplies the next page number.
        int page = 1;
        if (paginationData.getValue() != null)
            page = paginationData.getValue().getNextPage();
        // For page 2 this appends "?page=2" to the GET_REPORTS path, which is then joined to
        // BASE_URL.
        String url = Constant.GET_REPORTS + "?page=" + page;
        mVolleyService.getDataVolley(Constant.BASE_URL + url, null);
    }


    public void setHappy(ComplaintModel complaint, String is_happy) {

        HashMap<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("is_happy", is_happy);

        // Both outcomes are ignored. The fragment has already marked the item done before this
        // request is sent.
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {

            }

            @Override
            public void notifyError(EErrorType type, String message, String response) {

            }
        };

        mVolleyService.setResultCallback(mResultCallback);
        // REPORT_FEEDBACK is a format string that takes the complaint id as a string.
        String url = String.format(Constant.REPORT_FEEDBACK, String.valueOf(complaint.getId()));

        mVolleyService.postDataVolley(Constant.BASE_URL + url, stringStringMap);
    }


    public void sendReport(String body) {
        HashMap<String, String> params = new HashMap<>();
        params.put("body", body);
        final Map<String, VolleyMultipartRequest.DataPart> paramsData = new HashMap<>();

        // Without selected images the report goes straight out as a form post. Otherwise the
        // images are encoded on a background thread first.
        if (reportImage.getValue() == null || reportImage.getValue().size() <= 0) {
            sendReport(params, paramsData);
        } else new ImageReSizer(reportImage.getValue(), params, paramsData).execute();
    }

    @SuppressLint("StaticFieldLeak")
    public class ImageReSizer extends AsyncTask<String, Void, Void> {
        List<ImageModel> GalleryList;
        Map<String, VolleyMultipartRequest.DataPart> paramsData;
        HashMap<String, String> params;

        public ImageReSizer(List<ImageModel> GalleryList, HashMap<String, String> params, Map<String, VolleyMultipartRequest.DataPart> paramsData) {
            this.GalleryList = GalleryList;
            this.paramsData = paramsData;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void v) {
            // onPostExecute runs on the main thread once every image has been encoded, so the
            // request is sent with all of its parts in place.
            sendReport(params, paramsData);
            super.onPostExecute(v);
        }

        @Override
        protected Void doInBackground(String... strings) {
            for (int i = 0; i < GalleryList.size(); i++) {
                // The name is built from a timestamp and a random number from 0 to 99.
                String imageName = "image" + Utils.getTimestamp() + "_" + ((int) (Math.random() * 100)) + ".png";
                final VolleyMultipartRequest.DataPart dataPart = new VolleyMultipartRequest.DataPart(imageName, "image/png");
                byte[] dataFrom = Utils.getFileDataFromPath(Utils.resizeBitmap(GalleryList.get(i).getUrl()));
                dataPart.setContent(dataFrom);
                // The parts are keyed images[0], images[1] and so on, following the order of the
                // selected images.
                paramsData.put("images[" + i + "]", dataPart);
            }

            return null;
        }
    }


    private void sendReport(HashMap<String, String> params, Map<String, VolleyMultipartRequest.DataPart> paramsData) {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(String response) {
                ListComplaintsViewModel.this.sendSuccess.postValue(true);
            }

            @Override
            public void notifyError(EErrorType type, String message, String response) {
                ErrorModel errorModel = new ErrorModel(type, message);
                ListComplaintsViewModel.this.isErrorLiveData.postValue(errorModel);
            }
        };
        mVolleyService.setResultCallback(mResultCallback);
        // A multipart request is used only when at least one image part exists; otherwise only the
        // body field is posted.
        if (paramsData.size() > 0)
            mVolleyService.postMultipartVolley(Constant.BASE_URL + Constant.GET_REPORTS, params, paramsData);
        else
            mVolleyService.postDataVolley(Constant.BASE_URL + Constant.GET_REPORTS, params);

    }
}
