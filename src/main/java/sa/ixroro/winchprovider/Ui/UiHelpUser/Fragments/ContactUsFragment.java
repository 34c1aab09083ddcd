/*
 * Shows the support contact screen and sends a contact-us message through ContactUsViewModel. The
 * call-center number, support email and WhatsApp entry come from locally stored configs, and the
 * form holds name, email, phone, country, message and up to four images. onCreateView inflates and
 * wires the views, pre-fills the form from the stored user and fills the country spinner;
 * onActivityCreated then subscribes to the ViewModel's image list and send-success events. Picked
 * images flow from the picker result into GalleryList, then to the ViewModel, then back to the
 * gallery adapter through the image observer. A successful send hides the progress bar, shows a
 * toast and pops the navigation back stack.
 */
package sa.ixroro.winchprovider.Ui.UiHelpUser.Fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.ConfigsModel;
import sa.ixroro.winchprovider.Model.Country;
import sa.ixroro.winchprovider.Model.ImageModel;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.GalleryAdapter;
import sa.ixroro.winchprovider.Ui.UiHelpUser.ViewModel.ContactUsViewModel;
import sa.ixroro.winchprovider.Utils.CountriesPhone;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.Ui.CountrySpinnerAdapter;
import sa.ixroro.winchprovider.Utils.Ui.VarColumnGridLayoutManager;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;
import sa.ixroro.winchprovider.Widget.NoInternet;

public class ContactUsFragment extends Fragment implements View.OnClickListener {

    private ContactUsViewModel mViewModel;
    View view;
    TextView tvEmail, labelEmail;
    TextView tvPhone, labelPhone;
    TextView tvFollowUs;
    TextView tvTittle;
    ImageView youtube;
    ImageView twitter;
    ImageView faceBook;
    ImageView linkedIn;
    CustomProgressBar progressBar;
    AlertDialog mDialog;
    NoInternet noInternet;
    LinearLayout support;
    //layout update

    RelativeLayout layoutUpdate;
    Button btnSend;
    EditText etName;
    EditText etEmail;
    EditText etPhone;
    EditText etMessage;
    User user;
    /**
     * countryCode holds the dialing code of the country chosen in the spinner; it starts from the
     * first list entry and changes on each selection.
     */
    String email , countryCode;
    /**
     * phone is the call-center number the dial pad receives; phoneWhatApp is the configured
     * WhatsApp value appended to the WhatsApp link.
     */
    String phone, phoneWhatApp;
    String urlYoutube, urlFaceBook, urlTwitter, urlInasta, urlLinkedIn;

    private Spinner spinner;
    /**
     * Starts as an empty list so the adapter built in initView gets a non-null list;
     * populateCountries later replaces it with the full list that the spinner listener indexes
     * into.
     */
    private List<Country> countries = new ArrayList<>();
    private CountrySpinnerAdapter spinnerAdapter;


    public static ContactUsFragment newInstance() {
        return new ContactUsFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        view = inflater.inflate(R.layout.contact_us_fragment, container, false);
        mViewModel = new ViewModelProvider(this).get(ContactUsViewModel.class);
        setHasOptionsMenu(true);
        Utils.setupUIForKeyBoard(view.findViewById(R.id.parent) , getActivity());
        // Views must be bound first, because the observers and pre-fill steps below all use these
        // fields.
        initView(view);
        observeContactUs();
        // The stored user is read before populateCountries, which uses the user's country code to
        // preselect the spinner.
        user = SharedPreferenceManager.getInstance().getUser(getContext());
        ConfigsModel configs = SharedPreferenceManager.getInstance().getConfigs(getContext());
        phoneWhatApp = configs.getWhatsapp();
        tvEmail.setText(configs.getWebsiteEmail());
        tvPhone.setText(configs.getCall_center_number_provider());
        // The phone and email kept in fields are what the dial and copy actions later use, not the
        // text shown in the views.
        phone = configs.getCall_center_number_provider();
        email = configs.getWebsiteEmail();
        // With no stored user the form fields stay empty.
        if (user != null) {
            etName.setText(user.getFullName());
            etEmail.setText(user.getEmail());
            etPhone.setText(user.getMobile());
        }
        populateCountries();
        listenerCountrySpinner();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These observers are registered after onCreateView has bound the gallery adapter and
        // progress bar that they use.
        observeImages();
        observeSendContactUs();

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears any menu items the activity added, so this screen shows no options menu.
        menu.clear();
    }

    /**
     * Fills the spinner and preselects the entry whose code equals the stored user's country code;
     * the first match wins and the loop stops there. If the user is null or no code matches, the
     * spinner stays on position 0, which is why countryCode is first taken from entry 0. The list
     * must be non-empty, or get(0) throws.
     */
    private void populateCountries() {
        countries = CountriesPhone.getCountriesSigned();

        spinnerAdapter = new CountrySpinnerAdapter(getContext(), countries);
        spinner.setAdapter(spinnerAdapter);
        countryCode = countries.get(0).code;
        for (int i = 0; i < countries.size(); i++) {
            Country country = countries.get(i);
            if (user != null && user.getCc().equals(country.code)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    private void listenerCountrySpinner() {

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // pos indexes the same countries list the adapter was built from, so the two lists
                // must stay in sync.
                Country country = countries.get(pos);
                countryCode = country.code;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    private void observeContactUs() {
        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                progressBar.setVisibility(View.GONE);
                // Only NO_INTERNET and NO_INTERNET_REQUEST are handled; any other error type just
                // hides the progress bar.
                switch (errorModel.getType()) {
                    case NO_INTERNET:
                        noInternet.setVisibility(View.VISIBLE);
                        // The full-screen no-internet view offers a retry, which shows the
                        // progress bar again and reloads the contact data through the ViewModel.
                        noInternet.setOnRetryClickListener(new NoInternet.OnRetryClickListener() {
                            @Override
                            public void onClick() {
                                progressBar.setVisibility(View.VISIBLE);
                                mViewModel.getContactUsData();

                            }
                        });
                        break;
                    case NO_INTERNET_REQUEST:
                        Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void observeSendContactUs() {
        mViewModel.onSuccessSend().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean b) {
                // Only a true value counts as success; false changes nothing here.
                if (b) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getContext(), getString(R.string.messge_send), Toast.LENGTH_LONG).show();
                    // Leaves the screen by popping the back stack of the nav controller found from
                    // this fragment's root view.
                    Navigation.findNavController(view).popBackStack();
                }
            }
        });
    }

    private void initView(View view) {
        noInternet = view.findViewById(R.id.no_internet);
        tvTittle = view.findViewById(R.id.tv_tittle);
        labelPhone = view.findViewById(R.id.label_phone);
        tvPhone = view.findViewById(R.id.tv_phone);
        labelEmail = view.findViewById(R.id.label_email);
        tvEmail = view.findViewById(R.id.tv_email);
        btnSend = view.findViewById(R.id.btn_send);
        etName = view.findViewById(R.id.et_name);
        etEmail = view.findViewById(R.id.et_email);
        etPhone = view.findViewById(R.id.et_phone);
        etMessage = view.findViewById(R.id.et_message);
        spinner = view.findViewById(R.id.country_spinner);
        spinnerAdapter = new CountrySpinnerAdapter(getContext(), countries);
        support = view.findViewById(R.id.support);
        progressBar = view.findViewById(R.id.bar);
        // The gallery is set up here because initGalleryImage finds the RecyclerView through the
        // view field, which onCreateView has already assigned.
        initGalleryImage();
        btnSend.setOnClickListener(this);
        tvEmail.setOnClickListener(this);
        tvPhone.setOnClickListener(this);
        support.setOnClickListener(this);

        // Caps the phone field's digit count through the shared helper.
        Utils.setMaxPhoneDigit(etPhone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                String name = etName.getText().toString();
                String e = etEmail.getText().toString();
                String p = etPhone.getText().toString();
                String m = etMessage.getText().toString();
                // The uuid is passed empty, and the phone loses its spaces and plus signs before
                // validation; for example "+966 55 123 4567" becomes "966551234567".
                sendContactUs("", name, e, p.replaceAll(" ", "").replace("+", ""), m);
                break;
            case R.id.tv_email:
                // Tapping the email copies it to the clipboard instead of opening a mail app.
                copyToClipboard(email);
                break;
            case R.id.tv_phone:
                // ACTION_DIAL only prefills the dialer; the user still presses call, so no call
                // permission is needed.
                openDialPad(phone);
                break;
            case R.id.support:
                openWhatsApp();
                break;
        }
    }

    private void visibleUpdateInformation() {
        if (layoutUpdate.getVisibility() == View.VISIBLE) {
            layoutUpdate.setVisibility(View.GONE);
        } else {
            layoutUpdate.setVisibility(View.VISIBLE);
        }
    }

    private void copyToClipboard(String copyText) {
        // The clip label is fixed to "email" since only the email is copied from here.
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getContext().CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("email", copyText);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getContext(), getString(R.string.copy_email_done), Toast.LENGTH_SHORT).show();
    }

    public void openDialPad(String phoneNumber) {
        // Uri.fromParts places the number as the scheme-specific part of a tel: URI and encodes
        // characters such as spaces and plus signs.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
        startActivity(intent);
    }

    private void openWhatsApp() {
        // The configured WhatsApp value goes in as the phone query parameter; ACTION_VIEW lets the
        // system open the link in WhatsApp or a browser.
        String url = "https://api.whatsapp.com/send?phone=" + phoneWhatApp;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);

    }

    private void openTg() {
        String url = "http://telegram.me/" + phoneWhatApp;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }



    ////// image upload

    List<Image> images;
    /**
     * Images collected from picker results, capped at four entries and handed whole to the
     * ViewModel after each pick.
     */
    ArrayList<ImageModel> GalleryList;
    private GalleryAdapter mGalleryAdapter;

    /**
     * Builds the image grid: a layout manager that chooses the column count to fit items about
     * 70dp wide, and a GalleryAdapter built with 4, the same limit used when adding images.
     */
    private void initGalleryImage() {
        GalleryList = new ArrayList<>();
        RecyclerView rvImages = view.findViewById(R.id.rvImages);
        rvImages.setLayoutManager(new VarColumnGridLayoutManager(getContext(), Utils.dpToPx(70)));
        mGalleryAdapter = new GalleryAdapter(4);
        rvImages.setAdapter(mGalleryAdapter);
        mGalleryAdapter.setOnItemClickListener(new GalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ImageModel imageModel, int position) {

            }
        });
        mGalleryAdapter.setOnAddClickListener(new GalleryAdapter.OnAddClickListener() {
            @Override
            public void onAddClick() {
                // Adding is refused with a toast naming the limit of four once the adapter reports
                // more than four items; otherwise the camera/gallery chooser opens.
                if (mGalleryAdapter.getItemCount() > 4) {
                    Toast.makeText(getContext(), String.format(getString(R.string.cant_add_image_more), String.valueOf((4) + "")), Toast.LENGTH_SHORT).show();
                    return;
                }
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

    private void observeImages() {
        mViewModel.getImages().observe(getViewLifecycleOwner(), new Observer<List<ImageModel>>() {
            @Override
            public void onChanged(List<ImageModel> imageModelList) {
                // Each new list from the ViewModel replaces the adapter's contents as a whole.
                mGalleryAdapter.setImagesList(imageModelList);
            }
        });
    }

    /**
     * Shows a bottom-anchored dialog with gallery, camera and close options. The listeners use
     * mDialog, which is assigned only after they are set; this works because they can fire only
     * after show has run.
     */
    public void showDialogChooseImage() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(), 0);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.fragment_choose_picture, null);
        dialog.setView(dialogView);

        final RelativeLayout galleryLayout = dialogView.findViewById(R.id.gallery);
        final RelativeLayout cameraLayout = dialogView.findViewById(R.id.camera);
        final RelativeLayout closeLayout = dialogView.findViewById(R.id.close);

        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                openImagePicker();
            }
        });
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                // Camera capture is started against this fragment, so like the gallery picker it
                // returns through onActivityResult.
                ImagePicker.cameraOnly().start(ContactUsFragment.this);
            }

        });

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        mDialog = dialog.create();
        mDialog.setCanceledOnTouchOutside(true);
        // Window settings are applied after create, once getWindow returns the dialog's window: a
        // bottom animation, a transparent background and bottom gravity.
        mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationBottom;
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.show();
    }

    public void openImagePicker() {
        // Opens the library picker in folder mode with this app's theme and titles; the chosen
        // images arrive in onActivityResult.
        ImagePicker.create(this)
                .folderMode(true) // set folder mode
                .theme(R.style.ImagePickerTheme)
                .toolbarFolderTitle(getString(R.string.albums)) // folder selection title
                .toolbarImageTitle(getString(R.string.tab_to_select)) // image selection title
                .start();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // shouldHandle filters out results from other requests, so only picker results are
        // processed.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            images = ImagePicker.getImages(data);
            for (int i = 0; i < images.size(); i++) {
                // Images are appended only while fewer than four are held; for example, with three
                // stored and two picked, only the first pick is added and the second is dropped
                // without notice.
                if (GalleryList.size() != 4) {
                    GalleryList.add(new ImageModel(images.get(i).getName(), images.get(i).getPath()));
                }
            }
            // The whole list goes to the ViewModel, whose observer then refreshes the adapter; the
            // picker's returned list is cleared afterwards.
            mViewModel.setImages(GalleryList);
            images.clear();
        }
    }

    /**
     * Checks name, email, phone and message in that order and stops at the first failure, focusing
     * that field and setting its error text. The phone check only tests for emptiness, after the
     * caller stripped spaces and plus signs. Only when all checks pass is the progress bar shown
     * and the request sent.
     */
    private void sendContactUs(String uuid, String name, String email, String mob, String message) {
        if (InputValidatorHelper.isNullOrEmpty(name) || !InputValidatorHelper.isPersonName(name)) {
            etName.requestFocus();
            etName.setError(getString(R.string.valid_name));
            return;
        }
        if (InputValidatorHelper.isNullOrEmpty(email) || !InputValidatorHelper.isValidEmail(email)) {
            etEmail.requestFocus();
            etEmail.setError(getString(R.string.valid_email));
            return;
        }
        if (InputValidatorHelper.isNullOrEmpty(mob)) {
            etPhone.requestFocus();
            etPhone.setError(getString(R.string.valid_phone));
            return;
        }
        if (InputValidatorHelper.isNullOrEmpty(message)) {
            etMessage.requestFocus();
            etMessage.setError(getString(R.string.message_cant_empty));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        mViewModel.sendContactUs(uuid, name, email, mob, message);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Casts the host to MainActivity, so this fragment must run inside it or a
        // ClassCastException follows; the call turns on the back button and sets the bar title.
        MainActivity activity = (MainActivity) getActivity();
        activity.showBackButton(true , getString(R.string.contact_us));
    }
}
