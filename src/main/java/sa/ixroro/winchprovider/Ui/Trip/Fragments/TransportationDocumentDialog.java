/*
 * Collects a transportation document for an order (shipment type, weight with a kg or ton unit, an
 * optional clearance number and at least one photo) and submits it through the activity-scoped
 * TripMapViewModel to start the trip. Picked photos flow from the image picker result into
 * GalleryList, then to the view model, whose image LiveData feeds the gallery adapter. Submission
 * disables the button and shows the progress bar. The view model's document or error LiveData then
 * either hands the returned OrderDetails to the listener, if one is set, and dismisses, or
 * re-enables the button and shows an error dialog for network or server errors.
 */
package sa.ixroro.winchprovider.Ui.Trip.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Model.ImageModel;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.Model.TransportationDocument;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.GalleryAdapter;
import sa.ixroro.winchprovider.Ui.Trip.ViewModel.TripMapViewModel;
import sa.ixroro.winchprovider.Utils.Dialog;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.Ui.VarColumnGridLayoutManager;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

/**
 * Acts as the click listener for both the close icon and the complete button, and onClick routes
 * the click by view id.
 */
public class TransportationDocumentDialog extends DialogFragment implements View.OnClickListener {
    View view;
    private EditText etShipmentType;
    private EditText etShipmentWeight;
    private EditText etClearanceNumber;
    private Spinner spinner;
    private Button btnComplete;
    CustomProgressBar progressBar;
    private TextView checkBoxConfirm;
    ImageView icX;
    OnStartTripByTBListener listener;
    int orderId;
    private TripMapViewModel mViewModel;
    AlertDialog mDialog;
    /**
     * Holds the last batch returned by the picker, which is emptied after its entries are copied
     * into GalleryList.
     */
    List<Image> images;

    // RecyclerView
    private GalleryAdapter mGalleryAdapter;
    /**
     * Holds every picture picked in this dialog, in pick order. completeDocument refuses to submit
     * while it is empty, and the whole list is handed to the view model after each pick.
     */
    ArrayList<ImageModel> GalleryList;

    /**
     * Sets no arguments, so the caller must attach a Bundle holding an int under orderId before
     * the dialog is shown, because onCreateView reads it.
     */
    public static TransportationDocumentDialog newInstance() {
        return new TransportationDocumentDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.transportation_document_dialog, container, false);
        // Window tweaks can go through getDialog() here because a DialogFragment has already
        // created its dialog by the time onCreateView runs.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        orderId = getArguments().getInt("orderId");
        initView();
        initGalleryImage();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int width = getResources().getDisplayMetrics().widthPixels;
        // The window is the full screen width less a 32dp margin, with its height wrapping the
        // content. For example, a 1080px wide screen where dpToPx(32) returns 96 gives a 984px
        // wide window.
        getDialog().getWindow().setLayout(width - Utils.dpToPx(32), ViewGroup.LayoutParams.WRAP_CONTENT);
        // A tap outside the window does not dismiss it, so the close icon or a result is what
        // closes it.
        getDialog().setCanceledOnTouchOutside(false);
        // Scoped to the activity, so this dialog shares one TripMapViewModel instance with the
        // activity and its other fragments. This must run before the observe calls below, which
        // dereference mViewModel.
        mViewModel = new ViewModelProvider(getActivity()).get(TripMapViewModel.class);
        observeAddDocument();
        observeImage();
    }

    private void observeAddDocument() {
        // Observers are tied to the view lifecycle, so they stop when the dialog's view is
        // destroyed. On success the progress bar hides, the listener, if set, receives the updated
        // order, and the dialog closes.
        mViewModel.isAddedDocument().observe(getViewLifecycleOwner(), new Observer<OrderDetails>() {
            @Override
            public void onChanged(OrderDetails orderDetails) {
                progressBar.setVisibility(View.GONE);
                if (listener != null)
                    listener.onStart(orderDetails);
                dismiss();
            }
        });
        // Error types other than the four listed only hide the progress bar and re-enable the
        // button, with no dialog shown.
        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                btnComplete.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                switch (errorModel.getType()) {
                    case NO_INTERNET:
                    case NO_INTERNET_REQUEST:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong), getString(R.string.no_internet));
                        break;
                    case STATUS_FALSE:
                    case ERROR_RESPONSE:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong), errorModel.getMessage());
                        break;
                }
            }
        });
    }

    private void initView() {
        progressBar = view.findViewById(R.id.progressBar);
        btnComplete = view.findViewById(R.id.btnComplete);
        checkBoxConfirm = view.findViewById(R.id.checkBoxConfirm);
        etShipmentType = view.findViewById(R.id.etShipmentType);
        etShipmentWeight = view.findViewById(R.id.etShipmentWeight);
        etClearanceNumber = view.findViewById(R.id.etClearanceNumber);
        spinner = view.findViewById(R.id.weightSpinner);
        icX = view.findViewById(R.id.icX);
        btnComplete.setOnClickListener(this);
        icX.setOnClickListener(this);
    }

    private void initGalleryImage() {
        GalleryList = new ArrayList<>();
        RecyclerView view = this.view.findViewById(R.id.rvImages);
        view.setLayoutManager(new VarColumnGridLayoutManager(getContext(), Utils.dpToPx(70)));
        view.setAdapter(mGalleryAdapter = new GalleryAdapter());
        mGalleryAdapter.setOnItemClickListener(new GalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ImageModel imageModel, int postion) {

            }
        });
        // The adapter's add tile opens the gallery or camera chooser.
        mGalleryAdapter.setOnAddClickListener(new GalleryAdapter.OnAddClickListener() {
            @Override
            public void onAddClick() {
                showDialogChooseImage();
            }
        });
        mGalleryAdapter.setOnRemoveClickListener(new GalleryAdapter.OnRemoveClickListener() {
            @Override
            public void onRemoveClick(int position) {
                mGalleryAdapter.removeImage(position);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // shouldHandle filters out results that did not come from the image picker, so other
        // request codes fall through untouched.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            images = ImagePicker.getImages(data);
            for (int i = 0; i < images.size(); i++)
                GalleryList.add(new ImageModel(images.get(i).getName(), images.get(i).getPath()));
            // Publishes the whole accumulated list, not just this batch, and observeImage then
            // pushes it into the adapter.
            mViewModel.setImagesTD(GalleryList);
            images.clear();
        }
    }

    public void showDialogChooseImage() { // open dialog get picture from gallery or camera
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), 0);
        View chooseImageView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_choose_picture, null);
        builder.setView(chooseImageView);
        RelativeLayout galleryLayout = chooseImageView.findViewById(R.id.gallery);
        RelativeLayout cameraLayout = chooseImageView.findViewById(R.id.camera);
        RelativeLayout closeLayout = chooseImageView.findViewById(R.id.close);
        // Each option closes the chooser first. mDialog is assigned below before show(), so it is
        // set by the time any option can be tapped.
        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                openImagePicker();
            }
        });
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Started with this fragment, so the captured photo comes back through
                // onActivityResult, the same as a gallery pick.
                ImagePicker.cameraOnly().start(TransportationDocumentDialog.this);
            }
        });
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationBottom;
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Anchors the chooser to the bottom of the screen, where it opens with the bottom slide
        // animation.
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.show();
    }

    public void openImagePicker() {
        // Started from the fragment so the selection returns to onActivityResult, and folderMode
        // lists albums before their images.
        ImagePicker.create(this)
                .folderMode(true)
                .theme(R.style.ImagePickerTheme)
                .toolbarFolderTitle(getString(R.string.albums))
                .toolbarImageTitle(getString(R.string.tab_to_select))
                .start();
    }

    private void observeImage() {
        mViewModel.transportationDocImages().observe(getViewLifecycleOwner(), new Observer<List<ImageModel>>() {
            @Override
            public void onChanged(List<ImageModel> imageModels) {
                // Replaces the adapter's list with the latest published list each time it changes.
                mGalleryAdapter.setImagesList(imageModels);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icX:
                dismiss();
                break;
            case R.id.btnComplete:
                completeDocument();
                break;
        }
    }

    private void completeDocument() {
        String shipmentType = etShipmentType.getText().toString();
        String shipmentWeight = etShipmentWeight.getText().toString();
        String clearanceNumber = etClearanceNumber.getText().toString();

        // Checks run in field order and stop at the first failure, focusing that field. The
        // clearance number is optional and is sent even when empty.
        if (InputValidatorHelper.isNullOrEmpty(shipmentType)) {
            etShipmentType.requestFocus();
            etShipmentType.setError(getString(R.string.please_enter_shipment_type));
            return;
        }
        if (InputValidatorHelper.isNullOrEmpty(shipmentWeight)) {
            etShipmentWeight.requestFocus();
            etShipmentWeight.setError(getString(R.string.please_enter_shipment_weight));
            return;
        }
        if (GalleryList.isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.take_shipment_hint), Toast.LENGTH_SHORT).show();
            return;
        }
        // Spinner position 0 maps to kg, and any other position maps to ton.
        String suffix = spinner.getSelectedItemPosition() == 0 ?  "kg" :"ton";
        TransportationDocument transportationDocument = new TransportationDocument();
        transportationDocument.setShipmentType(shipmentType);
        transportationDocument.setShipmentWeight(shipmentWeight);
        transportationDocument.setClearanceNumber(clearanceNumber);
        transportationDocument.setWeightSuffix(suffix);

        progressBar.setVisibility(View.VISIBLE);
        // The button stays disabled until the error observer re-enables it or success dismisses
        // the dialog, so a second tap does not resend while a request is pending.
        btnComplete.setEnabled(false);
        mViewModel.changeToStartTrip(orderId,transportationDocument);

    }

    public void setOnStartTripByTBListener(OnStartTripByTBListener listener){
        this.listener = listener;
    }

    /**
     * Callback through which the host receives the order details returned once the document is
     * accepted.
     */
    public interface OnStartTripByTBListener {
        void onStart(OrderDetails orderDetails);
    }
}
