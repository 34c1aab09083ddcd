/*
 * Takes an external invoice amount and at least one invoice image for the order whose id is in the
 * activity's intent extras, then sends them through ExternalInvoicesViewModel, or skips this step
 * after a confirmation. Images come from the ImagePicker library through onActivityResult. They
 * are added to GalleryList and handed to the view model, whose externalInvoicesImages LiveData
 * refills the gallery adapter. A successful send or skip puts a "where" value into the args bundle
 * and navigates to the travel report. Both buttons stay disabled while a request is running and
 * are enabled again when an error arrives.
 */
package sa.ixroro.winchprovider.Ui.TripReport.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Model.ImageModel;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.GalleryAdapter;
import sa.ixroro.winchprovider.Ui.TripReport.ViewModel.ExternalInvoicesViewModel;
import sa.ixroro.winchprovider.Utils.Dialog;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.Ui.VarColumnGridLayoutManager;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

public class ExternalInvoicesFragment extends Fragment implements View.OnClickListener {

    /**
     * Shared by the send and skip paths; both report back through onSuccessSend and onError.
     */
    private ExternalInvoicesViewModel mViewModel;

    private GalleryAdapter mGalleryAdapter;
    View view;

    EditText etAmount;
    Button btnNext;
    Button btnSkip;

    /**
     * Shared by the image-source dialog and the skip confirmation; each show replaces it, and its
     * listeners dismiss whichever dialog was created last.
     */
    AlertDialog mDialog;

    CustomProgressBar progressBar;

    /**
     * Collects every picked image across picker runs, so picking 2 images and then 3 leaves 5
     * entries; a send needs it to be non-empty.
     */
    ArrayList<ImageModel> GalleryList;

    String orderId;
    /**
     * Extras bundle from the activity's intent, reused as the navigation arguments once "where" is
     * added.
     */
    Bundle args;
    List<Image> images;

    public static ExternalInvoicesFragment newInstance() {
        return new ExternalInvoicesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.external_invoices_fragment, container, false);
        Utils.setupUIForKeyBoard(view.findViewById(R.id.parent), getActivity());
        // The activity must have been started with extras holding "orderId"; without extras, args
        // is null and the next line throws.
        args = requireActivity().getIntent().getExtras();
        orderId = args.getString("orderId");
        initView(view);
        initGalleryImage();

        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(ExternalInvoicesViewModel.class);
        observeImage();
        observeSend();
    }

    private void initView(View view) {
        etAmount = view.findViewById(R.id.etAmount);
        btnNext = view.findViewById(R.id.btnNext);
        btnSkip = view.findViewById(R.id.btnSkip);
        progressBar = view.findViewById(R.id.bar);

        btnNext.setOnClickListener(this);
        btnSkip.setOnClickListener(this);
    }

    private void initGalleryImage() {
        // Gallery
        GalleryList = new ArrayList<>();
        RecyclerView rvImages = view.findViewById(R.id.rvImages);
        // Passes 70 dp, converted to pixels, as the size argument of the grid layout manager.
        rvImages.setLayoutManager(new VarColumnGridLayoutManager(getContext(), Utils.dpToPx(70)));
        mGalleryAdapter = new GalleryAdapter();
        rvImages.setAdapter(mGalleryAdapter);

        // Tapping an image does nothing; only the add and remove tiles have actions.
        mGalleryAdapter.setOnItemClickListener(new GalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ImageModel mImagesModel, int position) {
            }
        });

        mGalleryAdapter.setOnAddClickListener(new GalleryAdapter.OnAddClickListener() {
            @Override
            public void onAddClick() {
                showDialogChooseImage();
            }
        });

        mGalleryAdapter.setOnRemoveClickListener(new GalleryAdapter.OnRemoveClickListener() {
            @Override
            public void onRemoveClick(int position) {
                // Removes the tile from the adapter at the tapped position.
                mGalleryAdapter.removeImage(position);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Filters out results that are not image-picker results, so other activity results are
        // ignored here.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            images = ImagePicker.getImages(data);
            for (int i = 0; i < images.size(); i++) {
                // Each picked image becomes an ImageModel of its name and file path.
                ImageModel mImageModel = new ImageModel(images.get(i).getName(), images.get(i).getPath());
                GalleryList.add(mImageModel);
            }

            // The whole accumulated list goes to the view model, and observeImage pushes it back
            // into the adapter.
            mViewModel.setImagesExternalInvoices(GalleryList);
            // Only the library's returned list is cleared; the models already copied into
            // GalleryList stay.
            images.clear();
        }
    }

    private void observeImage() {
        mViewModel.externalInvoicesImages().observe(getViewLifecycleOwner(), new Observer<List<ImageModel>>() {
            @Override
            public void onChanged(List<ImageModel> imageModels) {
                mGalleryAdapter.setImagesList(imageModels);
            }
        });
    }

    private void observeSend() {


        mViewModel.onSuccessSend().observe(getViewLifecycleOwner(), new Observer<OrderDetails>() {
            @Override
            public void onChanged(OrderDetails orderDetails) {
                progressBar.setVisibility(View.GONE);
                // The order returned by the server decides the travel report mode: "afterCollect"
                // when money is already collected, "beforeCollect" otherwise.
                if (orderDetails.isCollectMoney()) {
                    args.putString("where", "afterCollect");
                } else {
                    args.putString("where", "beforeCollect");
                }
                Navigation.findNavController(view).navigate(R.id.action_global_travelReportFragment, args);
            }
        });

        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {

                // Undoes the disabling done before the request, so the user can retry or skip.
                progressBar.setVisibility(View.GONE);
                btnNext.setEnabled(true);
                btnSkip.setEnabled(true);

                switch (errorModel.getType()) {
                    case ERROR_RESPONSE:
                    case STATUS_FALSE:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong), errorModel.getMessage());
                        break;
                    case NO_INTERNET:
                        Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        break;
                    // A request that fails for lack of connection gets the same toast as
                    // NO_INTERNET.
                    case NO_INTERNET_REQUEST:
                        Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });
    }

    public void showDialogChooseImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), 0);
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_choose_picture, null);
        builder.setView(dialogView);
        RelativeLayout gallery = dialogView.findViewById(R.id.gallery);
        RelativeLayout camera = dialogView.findViewById(R.id.camera);
        RelativeLayout close = dialogView.findViewById(R.id.close);

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser closes first; the picked images then come back through
                // onActivityResult.
                mDialog.dismiss();
                openImagePicker();

            }
        });

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Started with this fragment, so the camera result is delivered to this fragment's
                // onActivityResult rather than the activity's.
                ImagePicker.cameraOnly().start(ExternalInvoicesFragment.this);

            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog = builder.create();
        // Together with the animation, transparent background and bottom gravity below, this makes
        // the chooser slide up from the bottom edge and close on an outside touch.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationBottom;
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.show();
    }

    public void showDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, 0);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        builder.setView(dialogView);

        TextView tvChangeStatus = dialogView.findViewById(R.id.tv_change_status);
        TextView tvTitle = dialogView.findViewById(R.id.tv_tittle);
        tvChangeStatus.setText(getString(R.string.external_invoices));
        tvTitle.setText(getString(R.string.external_invoices_skipp_confirm));
        Button btnYes = dialogView.findViewById(R.id.btn_yes);
        Button btnNo = dialogView.findViewById(R.id.btn_no);

        // Forces the No button to show whatever its default visibility in the layout is.
        btnNo.setVisibility(View.VISIBLE);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming the skip locks both buttons and shows progress like a send; the skip
                // result arrives through the same onSuccessSend and onError observers.
                btnNext.setEnabled(false);
                btnSkip.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                mViewModel.skipExternalInvoices(orderId, true);
                mDialog.dismiss();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.show();
    }

    public void openImagePicker() {
        // Created with this fragment, so the chosen images return to this fragment's
        // onActivityResult.
        ImagePicker imagePicker = ImagePicker.create(this)
                .folderMode(true) // folder mode
                .theme(R.style.ImagePickerTheme)
                .toolbarFolderTitle(getString(R.string.albums)) // folder selection title
                .toolbarImageTitle(getString(R.string.tab_to_select)); // image selection title

        imagePicker.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNext:
                sendExternalInvoices();
                break;
            case R.id.btnSkip:
                showDialog(getContext());
                break;
        }
    }

    /**
     * The amount is checked only for being non-empty and is sent as text, not parsed. The call
     * passes only the order id and amount; the images reached the view model earlier through
     * setImagesExternalInvoices.
     */
    private void sendExternalInvoices() {
        String amount = etAmount.getText().toString();

        if (InputValidatorHelper.isNullOrEmpty(amount)) {
            etAmount.requestFocus();
            etAmount.setError(getString(R.string.enter_amount));
            return;
        }

        if (GalleryList.isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.upload_image_for_invoices), Toast.LENGTH_SHORT).show();
            return;
        }

        // Both buttons are disabled until a success or error arrives, which blocks a second send
        // or a skip while this request runs.
        progressBar.setVisibility(View.VISIBLE);
        btnNext.setEnabled(false);
        btnSkip.setEnabled(false);
        mViewModel.sendExternalInvoices(orderId, amount);
    }
}
