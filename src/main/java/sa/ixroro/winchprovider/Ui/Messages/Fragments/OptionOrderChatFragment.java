/*
 * Presents a bottom-docked dialog of chat actions for one order: send a gallery or camera image,
 * dial customer service, or cancel the order with a reason. The order status and id come from the
 * fragment arguments in onCreateView, so they must be set before the dialog is shown. All results
 * go through the MessageViewModel that belongs to the host activity. A chosen image is passed on
 * with setImage and the dialog then closes. A cancel request is sent with cancelOrder, and the
 * observers set up in onActivityCreated hide the progress views and report the outcome.
 */
package sa.ixroro.winchprovider.Ui.Messages.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.ImageModel;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Messages.ViewModel.MessageViewModel;
import sa.ixroro.winchprovider.Utils.Dialog;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.PermissionUtils;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static sa.ixroro.winchprovider.Utils.PermissionUtils.hasPermission;

public class OptionOrderChatFragment extends DialogFragment implements View.OnClickListener {
    View view;
    /**
     * rlBar is the progress container hidden when a cancel result arrives.
     */
    RelativeLayout gallery, camera, callCustomerService, cancelService, close, rlBar;
    private MessageViewModel mViewModelChat;
    /**
     * Used as the request code for loadImageGallery and matched again in onActivityResult.
     */
    private static final int PICK_IMAGE_GALLERY = 1; // pick image from gallery
    private static final int PICK_IMAGE_CAMERA = 2;
    /**
     * Status read from the "orderStatus" argument; the value "active_now" hides the cancel option.
     */
    String keyStatus;
    /**
     * Created by showDialogConfirm and dismissed by the cancel observer on success.
     */
    AlertDialog mDialog;
    int orderId;
    ProgressBar bar;
    /**
     * Request code for the camera intent; onActivityResult reads its result with
     * ImagePicker.getImages, the same way as the picker's own code.
     */
    static final int REQUEST_TAKE_PHOTO = 3;
    /**
     * currentPhotoPath and takenImage are both filled by createImageFile for the file the camera
     * writes into.
     */
    String currentPhotoPath;
    Uri takenImage;

    /**
     * No arguments are attached here, so the caller must set "orderStatus" and "orderId" before
     * showing the dialog; onCreateView dereferences getArguments() without a null check.
     */
    public static OptionOrderChatFragment newInstance() {
        return new OptionOrderChatFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_option_order_chat, container, false);
        // A transparent window background lets the layout's own shape show, and bottom gravity
        // docks the dialog at the screen edge.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        // Arguments are read before initView because initView decides on visibility from
        // keyStatus.
        keyStatus = getArguments().getString("orderStatus");
        orderId = getArguments().getInt("orderId");
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoping to the activity hands every screen that uses the activity's provider the same
        // instance, which is how setImage and cancel results reach the chat.
        mViewModelChat = new ViewModelProvider(getActivity()).get(MessageViewModel.class);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimationBottom;
        int width = getResources().getDisplayMetrics().widthPixels;
        // Width is the screen minus 32dp; if dpToPx(32) returns 96 on a 1080px screen, the dialog
        // is 984px wide.
        getDialog().getWindow().setLayout(width - Utils.dpToPx(32), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Observers are registered here because getViewLifecycleOwner needs the view that
        // onCreateView created.
        observeCancelService();
    }

    private void initView(View view) {
        gallery = view.findViewById(R.id.gallery);
        camera = view.findViewById(R.id.camera);
        callCustomerService = view.findViewById(R.id.callCustomerService);
        cancelService = view.findViewById(R.id.cancelService);
        close = view.findViewById(R.id.close);
        rlBar = view.findViewById(R.id.rl_bar);

        gallery.setOnClickListener(this);
        camera.setOnClickListener(this);
        callCustomerService.setOnClickListener(this);
        cancelService.setOnClickListener(this);
        close.setOnClickListener(this);

        // With a null status the cancel option keeps the visibility set in the layout.
        if (keyStatus != null) {
            if (keyStatus.equals("active_now")) {
                cancelService.setVisibility(View.GONE);
            } else {
                cancelService.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gallery:
                loadImageGallery(PICK_IMAGE_GALLERY);
                break;
            case R.id.camera:
                // The camera result comes back through onActivityResult under ImagePicker's
                // request code.
                ImagePicker.cameraOnly().start(this);
                break;
            case R.id.callCustomerService:
                dismiss();
                // ACTION_DIAL only fills in the dialer, so no call permission is needed; the
                // number comes from the configs stored in shared preferences.
                openDialPad(SharedPreferenceManager.getInstance().getConfigs(getContext()).getCall_center_number_provider());
                break;
            case R.id.cancelService:
                showDialogConfirm();
                break;
            case R.id.close:
                dismiss();
                break;
        }
    }


    /**
     * Builds the reason dialog and keeps its progress bar in the field bar and the dialog in
     * mDialog, so that the observers can hide one and dismiss the other.
     */
    private void showDialogConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), 0);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_confirm_cancel_order, null);
        builder.setView(v);
        EditText etReason = v.findViewById(R.id.et_reason);
        Button btnSend = v.findViewById(R.id.btn_send);
        bar = v.findViewById(R.id.bar);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reason = etReason.getText().toString();
                // An empty reason shows an inline error and sends nothing.
                if (InputValidatorHelper.isNullOrEmpty(reason)) {
                    etReason.setError(getString(R.string.enter_reason_cancel));
                    etReason.requestFocus();
                } else {
                    // The result arrives later through the observers in observeCancelService, and
                    // the bar stays visible until one of them runs.
                    mViewModelChat.cancelOrder(orderId, reason);
                    bar.setVisibility(View.VISIBLE);
                }
            }
        });
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.show();


    }


    /**
     * Shows ChoosePictureFragment with the "chat" origin through the parent fragment manager, with
     * no tag.
     */
    private void openDialogChooseImage() {
        FragmentManager fm = getParentFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        DialogFragment newFragment = ChoosePictureFragment.FromWhere("chat");
        newFragment.show(ft, null);
    }

    public void openDialPad(String number) {
        Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
        startActivity(mIntent);
    }

    private void observeCancelService() {
        // Bound to the view lifecycle, so callbacks stop once this dialog's view is destroyed.
        mViewModelChat.isCancelOrder().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                rlBar.setVisibility(View.GONE);
                // On success the reason dialog closes and a confirmation appears; on false only a
                // toast is shown.
                if (aBoolean) {
                    mDialog.dismiss();
                    Dialog.showDialog(getContext(), getString(R.string.done), getString(R.string.hint_done_cancel_reason));
                } else {
                    Toast.makeText(getContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });

        mViewModelChat.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                // Hides the reason dialog's bar; any error type not listed below does nothing
                // more.
                bar.setVisibility(View.GONE);
                switch (errorModel.getType()) {
                    case NO_INTERNET_REQUEST:
                    case NO_INTERNET:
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

    /**
     * Without write permission this only asks for both storage permissions with code 1000 and does
     * not open the gallery, so the user has to tap again.
     */
    public void loadImageGallery(int PICK_IMAGE) {
        String[] PERMISSIONS = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
        if (!hasPermission(getActivity(), WRITE_EXTERNAL_STORAGE)) {
            PermissionUtils.requestPermissions(this, PERMISSIONS, 1000);
        } else {
            // ACTION_PICK returns the chosen image's Uri in the result data, which
            // onActivityResult forwards.
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(galleryIntent, PICK_IMAGE);
        }
    }


    private void dispatchTakePictureIntent() {
        String[] PERMISSIONS = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // Asks for storage and camera together with code 1001 when either is missing.
        if (!hasPermission(getActivity(), WRITE_EXTERNAL_STORAGE) || !hasPermission(getActivity(), Manifest.permission.CAMERA)) {
            PermissionUtils.requestPermissions(this, PERMISSIONS, 1001);
        } else {

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException e) {
                    // Error occurred while creating the File
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The authority must match the FileProvider declared in the manifest; it
                    // produces a content Uri that the camera app is allowed to write to.
                    Uri photoURI = FileProvider.getUriForFile(getContext(),
                            "sa.ixroro.winchprovider.android.fileprovider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // Started only when a camera activity exists and the file was created;
                    // otherwise nothing happens.
                    startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                }
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // The app's private pictures folder on external storage.
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // Both a file Uri and an absolute path are kept for the same file.
        takenImage = Uri.fromFile(image);
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Compresses the bitmap to JPEG at quality 90 in memory, writes it to Winch/<current
     * millis>.jpg under the app's external files folder, and returns its absolute path, or "" if
     * an IOException occurs.
     */
    public String saveImage(Bitmap finalBitmap) {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        File myDir = new File(getContext().getExternalFilesDir(null) + "/Winch");
        if (!myDir.exists()) {
            // mkdirs also creates any missing parent folders.
            myDir.mkdirs();
        }

        try {
            File file = new File(myDir, Calendar.getInstance().getTimeInMillis() + ".jpg");
            file.createNewFile();
            FileOutputStream fo = new FileOutputStream(file);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                // The stream is closed even when the write throws.
                fo.close();
            }

            // Tell the media scanner about the new file so that it is
            // immediately available to the user.
            MediaScannerConnection.scanFile(getContext(), new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);


            return file.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Hands the image to the shared view model and closes the dialog, so each pick ends the action
     * sheet.
     */
    private void putImageToCaller(Uri uri) {
        mViewModelChat.setImage(uri);
        dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PICK_IMAGE_GALLERY:
                    putImageToCaller(data.getData());
                    break;
                case REQUEST_TAKE_PHOTO:
                case 553: // request code used by ImagePicker
                    // Copies each picked Image into an ImageModel of name and path, then uses only
                    // the first path; an empty result would fail at get(0).
                    List<ImageModel> selectImages = new ArrayList<>();
                    List<Image> image = ImagePicker.getImages(data);
                    for (int i = 0; i < image.size(); i++) {
                        selectImages.add(new ImageModel(image.get(i).getName(), image.get(i).getPath()));
                    }
                    image.clear();
                    putImageToCaller(Uri.fromFile(new File(selectImages.get(0).getUrl())));
                    break;
            }
        }
    }


}
