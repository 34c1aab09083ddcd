/*
 * A tap starts one of three pickers: the system gallery, the image picker library's camera, or a
 * PDF chooser. onActivityResult turns a successful result into a Uri. putImageToCaller then hands
 * it, according to where, to that screen's view model and closes the dialog. The file button
 * appears only for screens that accept documents.
 */
package sa.ixroro.winchprovider.Ui.Messages.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.util.List;

import sa.ixroro.winchprovider.Owner.Main.EditProfileOwnerViewModel;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Messages.ViewModel.MessageViewModel;
import sa.ixroro.winchprovider.Owner.Start.SignUpOwnerViewModel;
import sa.ixroro.winchprovider.Ui.Profile.ViewModel.ProfileViewModel;
import sa.ixroro.winchprovider.Ui.Wallet.ViewModel.BankTransferViewModel;
import sa.ixroro.winchprovider.Utils.Utils;

/**
 * Bottom dialog to take a picture or pick one from the gallery (and, where a document is accepted,
 * a PDF file), handing it to the screen named by "where": "profile" (the avatar), "ownerProfile",
 * "winchOwner" / "vatReg" (owner registration documents), "chat" and "bank" (transfer receipt).
 * Each screen's view model is scoped to the activity, where the screen reads it back.
 */
public class ChoosePictureFragment extends DialogFragment implements View.OnClickListener {
    private static final int PICK_IMAGE_GALLERY = 1;
    private static final int PICK_FILE = 2;
    /**
     * The request code onActivityResult matches for the camera result, since ImagePicker's
     * start(this) is given no code here.
     */
    private static final int IMAGE_PICKER = 553;

    private String where;

    /**
     * where goes into the arguments, not a field, so it survives the fragment being recreated.
     * onCreateView reads it back with "" as the fallback.
     */
    public static ChoosePictureFragment FromWhere(String where) {
        ChoosePictureFragment fragment = new ChoosePictureFragment();
        Bundle args = new Bundle();
        args.putString("where", where);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_picture, container, false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        where = getArguments() == null ? "" : getArguments().getString("where", "");
        view.findViewById(R.id.gallery).setOnClickListener(this);
        view.findViewById(R.id.camera).setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);
        View file = view.findViewById(R.id.file);
        file.setOnClickListener(this);
        // Only winchOwner, vatReg and bank accept a PDF. For any other where, including an empty
        // one, the file button is GONE.
        boolean documents = where.equals("winchOwner") || where.equals("vatReg") || where.equals("bank");
        file.setVisibility(documents ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set once the dialog window exists. The width is the screen minus 32 dp: on a 1080 px
        // screen where 32 dp is 96 px, the dialog is 984 px wide.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimationBottom;
        int width = getResources().getDisplayMetrics().widthPixels;
        getDialog().getWindow().setLayout(width - Utils.dpToPx(32), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gallery) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE_GALLERY);
        } else if (id == R.id.camera) {
            // The library reports back through onActivityResult, which checks for IMAGE_PICKER.
            ImagePicker.cameraOnly().start(this);
        } else if (id == R.id.file) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("application/pdf").addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, PICK_FILE);
        } else if (id == R.id.close) {
            dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns here without dismissing, so the dialog stays open for
        // another choice.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == IMAGE_PICKER) {
            List<Image> images = ImagePicker.getImages(data);
            // Only the first image is used. Its file path becomes a file Uri, so both branches
            // hand over the same type.
            if (!images.isEmpty()) putImageToCaller(Uri.fromFile(new File(images.get(0).getPath())));
        } else if ((requestCode == PICK_IMAGE_GALLERY || requestCode == PICK_FILE) && data != null && data.getData() != null) {
            putImageToCaller(data.getData());
        }
    }

    private void putImageToCaller(Uri uri) {
        // A fragment-scoped provider would create a separate instance that the calling screen
        // never observes.
        ViewModelProvider provider = new ViewModelProvider(requireActivity());
        // An empty or unknown where matches no case. The Uri is then dropped, but the dialog still
        // closes.
        switch (where) {
            case "profile":
                provider.get(ProfileViewModel.class).setUserImage(uri);
                break;
            case "winchOwner":
                // Both registration documents go to the same view model, kept apart by which
                // setter is called.
                provider.get(SignUpOwnerViewModel.class).setImage(uri);
                break;
            case "vatReg":
                provider.get(SignUpOwnerViewModel.class).setImageVat(uri);
                break;
            case "ownerProfile":
                provider.get(EditProfileOwnerViewModel.class).setUserImage(uri);
                break;
            case "chat":
                provider.get(MessageViewModel.class).setImage(uri);
                break;
            case "bank":
                provider.get(BankTransferViewModel.class).setImageReceipt(uri);
                break;
        }
        dismiss();
    }
}
