/*
 * Presents a bottom dialog that obtains one image for a sign-up document and stores its Uri in an
 * activity-scoped ViewModel. The "where" argument, set through FromWhere, chooses the target slot:
 * 0, 1 and 6 go to SignUpPersonalViewModel, 2 to 5 go to SignUpCarViewModel, and only 6 routes the
 * image through a square crop first. The camera row uses ImagePicker, and the gallery row uses an
 * ACTION_PICK intent once storage permission is held. onActivityResult turns each result into a
 * Uri and either starts the cropper or calls putImageToCaller, which stores the Uri and dismisses
 * the dialog. Permission grants re-enter the gallery or capture flow through
 * onRequestPermissionsResult.
 */
package sa.ixroro.winchprovider.Ui.Start.Fragments;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import sa.ixroro.winchprovider.Model.ImageModel;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Start.ViewModel.SignUpCarViewModel;
import sa.ixroro.winchprovider.Ui.Start.ViewModel.SignUpPersonalViewModel;
import sa.ixroro.winchprovider.Utils.PermissionUtils;
import sa.ixroro.winchprovider.Utils.Utils;

public class ChoosePictureSignUpFragment extends DialogFragment implements View.OnClickListener {

    TextView tvChoosePicture, tvHintChoosePicture, tvTakePicture, tvChooseFromGallery;
    RelativeLayout gallery, camera, file, close;
    Button btnClose;
    /**
     * Request codes for startActivityForResult. PICK_IMAGE_GALLERY is matched by name in
     * onActivityResult, and REQUEST_TAKE_PHOTO has the same value as the literal case 3 there.
     */
    private static final int PICK_IMAGE_GALLERY = 1;
    private static final int PICK_IMAGE_CAMERA = 2;
    static final int REQUEST_TAKE_PHOTO = 3;

    View view;
    SignUpCarViewModel mViewModel;
    SignUpPersonalViewModel mViewModelPersonal;
    /**
     * Slot selector read from arguments: 0 identity, 1 driving licence, 2 front, 3 back, 4
     * insurance, 5 car licence, 6 personal image.
     */
    int where;
    /**
     * True only when where is 6, so only the personal image is cropped.
     */
    boolean needToCrop;
    /**
     * Set as a file Uri whenever a capture target file is prepared.
     */
    Uri takenImage;
    String currentPhotoPath;

    public static ChoosePictureSignUpFragment newInstance() {
        return new ChoosePictureSignUpFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_choose_picture, container, false);
        // A transparent window background plus bottom gravity makes the dialog sit at the screen
        // bottom like a sheet.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        where = getArguments().getInt("where");
        // Always fetched. With the same activity owner, ViewModelProvider returns the same
        // instance, so the re-fetch in cases 2 to 5 yields this same object. mViewModelPersonal
        // stays null for 2 to 5, and putImageToCaller touches it only for 0, 1 and 6.
        mViewModel = new ViewModelProvider(getActivity()).get(SignUpCarViewModel.class);
        switch (where) {
            case 0: // ID Passport
                mViewModelPersonal = new ViewModelProvider(getActivity()).get(SignUpPersonalViewModel.class);
                break;
            case 1: // Driving Licence
                mViewModelPersonal = new ViewModelProvider(getActivity()).get(SignUpPersonalViewModel.class);
                break;
            case 2: // Front
            case 3: // Back
            case 4: // Insurance
            case 5: // Car License
                mViewModel = new ViewModelProvider(getActivity()).get(SignUpCarViewModel.class);
                break;
            case 6: // Personal
                needToCrop = true;
                mViewModelPersonal = new ViewModelProvider(getActivity()).get(SignUpPersonalViewModel.class);
                break;
        }
        initView(view);
        return view;
    }
    /*
     * this method used to set ChoosePictureSignUpFragment size as a bottom sheet
     * */


    @Override
    public void onActivityCreated(Bundle arg0) {

        super.onActivityCreated(arg0);
        // The width is Utils.dpToPx(32) pixels narrower than the screen. For example, if that
        // gives 96, a 1080 px screen yields a 984 px dialog. The height wraps the content.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimationBottom;
        int width = getResources().getDisplayMetrics().widthPixels;
        getDialog().getWindow().setLayout(width - Utils.dpToPx(32), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    /*
     * initialize view (findViewById)
     * */

    private void initView(View view) {
        gallery = view.findViewById(R.id.gallery);
        camera = view.findViewById(R.id.camera);
        file = view.findViewById(R.id.file);
        close = view.findViewById(R.id.close);

        gallery.setOnClickListener(this);
        camera.setOnClickListener(this);
        file.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera:
                // ImagePicker delivers its result to this fragment's onActivityResult, where it is
                // read through ImagePicker.getImages.
                ImagePicker.cameraOnly().start(this);
                break;

            case R.id.file:
                break;

            case R.id.gallery:
                loadImageGallery(PICK_IMAGE_GALLERY);
                break;

            case R.id.close:
                dismiss();
                break;
        }
    }

    public void loadImageGallery(int requestCode) {
        // Only WRITE_EXTERNAL_STORAGE is checked, but both storage permissions are requested under
        // code 1000. A grant re-runs this method from onRequestPermissionsResult.
        if (PermissionUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(photoPickerIntent, requestCode);
        } else {
            PermissionUtils.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            }, 1000);
        }
    }

    private void dispatchTakePictureIntent() {
        // On the needAllMediaAccess path, permissions are requested when
        // hasManageExternalStoragePermission returns true, and execution continues to the capture
        // intent. On the other path, a missing write or camera permission triggers a request and
        // returns, so capture resumes only from the 1001 permission callback.
        if (PermissionUtils.needAllMediaAccess()) {
            if (PermissionUtils.hasManageExternalStoragePermission(getActivity(), 1001)) {
                PermissionUtils.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.CAMERA,
                }, 1001);
            }
        } else {
            if (!PermissionUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || !PermissionUtils.hasPermission(getActivity(), android.Manifest.permission.CAMERA)) {
                PermissionUtils.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.CAMERA,
                }, 1001);
                return;
            }
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle image capture, nothing is launched and the dialog stays open.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // An IOException leaves photoFile null, which skips the launch.
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera app receives a FileProvider content Uri to write into. The result
                // comes back under REQUEST_TAKE_PHOTO (3).
                Uri photoURI = FileProvider.getUriForFile(getContext(),
                        "sa.ixroro.winchprovider.android.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile inserts a generated part between this prefix and ".jpg", so two calls in
        // the same second still get distinct files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // If getExternalFilesDir returns null, File.createTempFile falls back to the system
        // temporary directory.
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Both the file Uri and the absolute path of the new file are kept in fields.
        takenImage = Uri.fromFile(image);
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    public void loadImageCamera(int requestCode) {

        if (!(PermissionUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) && PermissionUtils.hasPermission(getActivity(), android.Manifest.permission.CAMERA))) {
            PermissionUtils.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.CAMERA,
            }, 1000);
            return;
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The target file sits in a "Winch" folder under the app's external files directory and is
        // named by Utils.getTimestamp().
        String path = getContext().getExternalFilesDir(null) + "/Winch";
        File file = new File(path, Utils.getTimestamp() + ".jpg");
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(),
                "sa.ixroro.winchprovider.android.fileprovider",
                file));
        // Grants the chosen camera app write access to the FileProvider Uri.
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        takenImage = Uri.fromFile(file);
        startActivityForResult(Intent.createChooser(cameraIntent, getString(R.string.select_image)), requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or a null intent is ignored, and the dialog remains open.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case PICK_IMAGE_GALLERY:
                    // call cropper intent home screen get imageView from here
                    if (needToCrop) {
                        // For where 6, the picked content Uri goes to the cropper. For every other
                        // slot, it is stored directly.
                        callCropperImage(data.getData());
                    } else {
                        putImageToCaller(data.getData());
                    }
                    break;

                case 553:
                    // Results under 553 are read through ImagePicker.getImages, and only the first
                    // image's path is used. An empty list would make get(0) throw
                    // IndexOutOfBoundsException.
                    ArrayList<ImageModel> mImageList = new ArrayList<>();

                    List<Image> images = ImagePicker.getImages(data);
                    for (int i = 0; i < images.size(); i++) {
                        mImageList.add(new ImageModel(images.get(i).getName(), images.get(i).getPath()));

                    }
                    images.clear();
                    if (needToCrop) {
                        callCropperImage(Uri.fromFile(new File(mImageList.get(0).getUrl())));
                    } else {
                        putImageToCaller(Uri.fromFile(new File(mImageList.get(0).getUrl())));
                    }
                    break;
                // Handled exactly like 553, by reading ImagePicker images and using the first
                // path.
                case 3:
                    ArrayList<ImageModel> mImage = new ArrayList<>();

                    List<Image> images2 = ImagePicker.getImages(data);
                    for (int i = 0; i < images2.size(); i++) {
                        mImage.add(new ImageModel(images2.get(i).getName(), images2.get(i).getPath()));

                    }
                    images2.clear();
                    if (needToCrop) {
                        callCropperImage(Uri.fromFile(new File(mImage.get(0).getUrl())));
                    } else {
                        putImageToCaller(Uri.fromFile(new File(mImage.get(0).getUrl())));
                    }
                    break;
                case 203:
                    // The crop result is read through CropImage.getActivityResult. The cropper is
                    // started only when needToCrop is set, so this stores into slot 6.
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    putImageToCaller(result.getUri());
                    break;
            }
        }
    }

    private void callCropperImage(Uri data) {
        // Forces a 1:1 rectangle with zero initial padding, so the crop window starts as large as
        // the square allows. Passing this fragment to start routes the result to onActivityResult.
        CropImage.activity(data)
                .setCropMenuCropButtonTitle(getString(R.string.ok))
                .setAspectRatio(1, 1)
                .setInitialCropWindowPaddingRatio(0)
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .start(getContext(), this);
    }

    public String saveImage(Bitmap bitmap2) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Compresses to JPEG at quality 90 in memory, then writes the bytes to a file in "Winch"
        // named by the current epoch milliseconds. The media scanner is told about the file. The
        // method returns the absolute path, or an empty string on IOException.
        bitmap2.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        File wallpaperDirectory = new File(
                getContext().getExternalFilesDir(null) + "/Winch");
        // have the object build the directory structure, if needed.
        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdirs();
        }

        try {
            File f = new File(wallpaperDirectory, Calendar.getInstance()
                    .getTimeInMillis() + ".jpg");
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            try {
                fo.write(bytes.toByteArray());
                MediaScannerConnection.scanFile(getContext(),
                        new String[]{f.getPath()},
                        new String[]{"image/jpeg"}, null);
            } finally {
                // Closing in finally releases the stream even when the write or the scan call
                // throws.
                fo.close();
            }
            return f.getAbsolutePath();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return "";
    }

    private void putImageToCaller(Uri data) {
        // A where value outside 0 to 6 stores nothing, but the dialog is still dismissed.
        switch (where) {
            case 2: // Front
                mViewModel.setFrontImage(data);
                break;
            case 3: // Back
                mViewModel.setBackImage(data);
                break;
            case 4: // Insurance
                mViewModel.setInsuranceImage(data);
                break;
            case 5: // Car License
                mViewModel.setCarLicenseImage(data);
                break;
            case 0: // Identity
                mViewModelPersonal.setImageIdentity(data);
                break;
            case 1: // Driving License
                mViewModelPersonal.setDrivingLicenseImage(data);
                break;
            case 6: // personal image
                mViewModelPersonal.setUserImage(data);
                break;
        }
        dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked. For 1001, a granted storage permission with a
        // denied camera permission still proceeds to dispatchTakePictureIntent.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            switch (requestCode) {
                case 1000:
                    loadImageGallery(PICK_IMAGE_GALLERY);
                    break;

                case 1001:
                    dispatchTakePictureIntent();
                    break;
            }

        }

    }

    /**
     * Builds the dialog with its slot code. For example, FromWhere(6) yields a dialog that crops
     * and stores the personal image.
     */
    public static ChoosePictureSignUpFragment FromWhere(int where) {

        ChoosePictureSignUpFragment choosePictureSignUpFragment = newInstance();
        Bundle args = new Bundle();
        args.putInt("where", where);
        choosePictureSignUpFragment.setArguments(args);
        return choosePictureSignUpFragment;
    }

}
