/*
 * Lets the user write a complaint, attach up to four pictures and send it. onCreateView builds the
 * views and the image grid; onActivityCreated then makes a ListComplaintsViewModel scoped to this
 * fragment and starts observing it, so the view model exists only after the views do. Pictures
 * come from a dialog at the bottom of the screen that starts the image picker for gallery or
 * camera. onActivityResult adds the results to GalleryList and pushes it to the view model, whose
 * images are observed back into the grid. Sending checks the note, locks the send button and hands
 * the note to the view model; success leaves the screen and an error unlocks the button.
 */
package sa.ixroro.winchprovider.Ui.UiHelpUser.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Model.ImageModel;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.GalleryAdapter;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.Ui.VarColumnGridLayoutManager;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

public class AddComplaintsFragment extends Fragment implements View.OnClickListener{

    private ListComplaintsViewModel mViewModel;
    EditText etMessage;

    AlertDialog mDialog;
    /**
     * Created in initGalleryImage and passed to the view model after each pick. The adding loop in
     * onActivityResult stops at four entries.
     */
    ArrayList<ImageModel> GalleryList;
    private GalleryAdapter mGalleryAdapter;
    List<Image> images;
    Button btnSend;
    /**
     * The inflated root, used by initGalleryImage and by the navigation call after a successful
     * send.
     */
    View view;
    CustomProgressBar progressBar;

    public static AddComplaintsFragment newInstance() {
        return new AddComplaintsFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,
                             Bundle savedInstanceState) {
         view= inflater.inflate(R.layout.add_complaints_fragment, container, false);
        Utils.setupUIForKeyBoard(view.findViewById(R.id.parent),getActivity());
        // Needed for onCreateOptionsMenu to be called, where the menu is cleared.
        setHasOptionsMenu(true);
initView(view);
        // Has to run after view is assigned above, because it looks up the grid through the view
        // field.
        initGalleryImage();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment, so the picked images and the send state belong to this screen's
        // instance.
        mViewModel = new ViewModelProvider(this).get(ListComplaintsViewModel.class);
        observeSendReport();
        observeImage();
    }

    private void initView(View view) {
        etMessage=view.findViewById(R.id.etMessage);
        btnSend=view.findViewById(R.id.btnSend);
        progressBar=view.findViewById(R.id.bar);
        btnSend.setOnClickListener(this);

    }

    private void initGalleryImage() {
        GalleryList = new ArrayList<>();
        RecyclerView rvImages = view.findViewById(R.id.rvImages);
        rvImages.setLayoutManager(new VarColumnGridLayoutManager(getContext(), Utils.dpToPx(70)));
        rvImages.setAdapter(mGalleryAdapter = new GalleryAdapter(4));
        mGalleryAdapter.setOnItemClickListener(new GalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ImageModel imageModel, int position) {

            }
        });

        mGalleryAdapter.setOnAddClickListener(new GalleryAdapter.OnAddClickListener() {
            @Override
            public void onAddClick() {
                // When the adapter reports five or more items, a toast naming four as the limit is
                // shown instead of the choice dialog.
                if (mGalleryAdapter.getItemCount() > 4) {
                    Toast.makeText(getContext(), String.format(getString(R.string.cant_add_image_more), "4"), Toast.LENGTH_SHORT).show();
                } else {
                    showDialogChooseImage();

                }
            }
        });
        mGalleryAdapter.setOnRemoveClickListener(new GalleryAdapter.OnRemoveClickListener() {
            @Override
            public void onRemoveClick(int position) {
                // The adapter holds GalleryList, so the image leaves the list that is sent.
                mGalleryAdapter.removeImage(position);
            }
        });
    }

    /**
     * Builds a new dialog on each call and stores it in mDialog before showing it. The three click
     * handlers run only after show, so they dismiss this dialog.
     */
    public void showDialogChooseImage(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),0);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_choose_picture, null);

        builder.setView(view);

        RelativeLayout gallery=view.findViewById(R.id.gallery);
        RelativeLayout camera=view.findViewById(R.id.camera);
        RelativeLayout close=view.findViewById(R.id.close);
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                openImagePicker();
            }
        });


        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Started from the fragment, so its result arrives in this fragment's
                // onActivityResult like the gallery picker's.
                ImagePicker.cameraOnly().start(AddComplaintsFragment.this);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();

            }
        });

        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
        // Together with the next two lines, shows the dialog at the bottom of a transparent window
        // with the bottom dialog animation.
        mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationBottom;
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);

        mDialog.show();
    }

    public void openImagePicker() {
        ImagePicker.create(this)
                .folderMode(true) // set folder mode
                .theme(R.style.ImagePickerTheme)
                .toolbarFolderTitle(getString(R.string.albums)) // folder selection title
                .toolbarImageTitle(getString(R.string.tab_to_select))
                .start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results not produced by ImagePicker fall through untouched.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            images = ImagePicker.getImages(data);
            for (int i = 0; i < images.size(); i++) {
                // With three images already in GalleryList and two picked, the first is added to
                // make four and the second is dropped.
                if (GalleryList.size() != 4)

                    GalleryList.add(new ImageModel(images.get(i).getName(), images.get(i).getPath()));
            }
            // The same GalleryList object is handed to the view model. The observer in
            // observeImage then refreshes the grid.
            mViewModel.setImagesReport(GalleryList);
            images.clear();
        }
    }

    private void observeImage() {
        mViewModel.reportImages().observe(getViewLifecycleOwner(), new Observer<List<ImageModel>>() {
            @Override
            public void onChanged(List<ImageModel> imageList) {
                mGalleryAdapter.setImagesList(imageList);
            }
        });
    }

    private void observeSendReport() {
        mViewModel.onSuccessSend().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isSuccess) {
                if (isSuccess) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getContext(), getString(R.string.complaint_send), Toast.LENGTH_LONG).show();

                    // Pops back to the complaints list destination inclusively, so that entry
                    // leaves the back stack as well.
                    Navigation.findNavController(view).popBackStack(R.id.listComplaintsFragment, true);

                }

            }
        });

        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                // Every error hides the progress and re-enables sending so the user can retry.
                // Only the two no-internet types also show a message.
                progressBar.setVisibility(View.GONE);
                btnSend.setEnabled(true);

                switch (errorModel.getType()) {
                    case NO_INTERNET:
                        Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        break;
                    case NO_INTERNET_REQUEST:
                        Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops every menu item, including ones added by the activity, while this screen is shown.
        menu.clear();

    }

    @Override
    public void onResume() {
        // The next line casts the host to MainActivity, so this fragment needs that activity. It
        // sets the back button and title on each resume.
        super.onResume();
        ((MainActivity) getActivity()).showBackButton(true, getString(R.string.add_complaint_));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:
                sendReport(etMessage.getText().toString());
                break;
        }
    }

    /**
     * An empty or null note only flags the field. Otherwise the progress is shown and the button
     * is disabled until an error re-enables it or success leaves the screen, which stops a second
     * send. The images reach the view model earlier through setImagesReport, not with this call.
     */
    private void sendReport(String note) {
        if (InputValidatorHelper.isNullOrEmpty(note)) {
            etMessage.requestFocus();
            etMessage.setError(getString(R.string.enter_note_of_report));
        } else {
            progressBar.setVisibility(View.VISIBLE);
            btnSend.setEnabled(false);
            mViewModel.sendReport(note);
        }
    }
}
