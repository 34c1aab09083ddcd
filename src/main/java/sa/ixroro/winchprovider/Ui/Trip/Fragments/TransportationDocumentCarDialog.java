/*
 * Collects the transport document for an order before its trip starts, inside a dialog with two
 * forms. The vehicle form asks for company, year, plate, colour, status, an optional condition
 * drawing and photos. The goods form asks for type, weight with a kg or ton unit, an optional
 * clearance number and photos. Company, year and plate are observed from the activity-scoped
 * SignUpCarViewModel. Photos collect in GalleryList and return through TripMapViewModel to the
 * gallery adapter. Complete validates the form chosen by shipmentType and calls changeToStartTrip
 * with orderId; success goes to the registered OnStartTripByTBListener and closes the dialog, and
 * an error re-enables the button.
 */
package sa.ixroro.winchprovider.Ui.Trip.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sa.ixroro.winchprovider.Manger.LocaleManager;
import sa.ixroro.winchprovider.Model.CarCompany;
import sa.ixroro.winchprovider.Model.ImageModel;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.Model.TransportationDocument;
import sa.ixroro.winchprovider.Model.TransportationDocumentCar;
import sa.ixroro.winchprovider.PaintActivity;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.SingletonPathPaint;
import sa.ixroro.winchprovider.Ui.GalleryAdapter;
import sa.ixroro.winchprovider.Ui.Start.Fragments.DialogCarCompany;
import sa.ixroro.winchprovider.Ui.Start.Fragments.DialogYearCar;
import sa.ixroro.winchprovider.Ui.Start.Fragments.PlateNumberFragment;
import sa.ixroro.winchprovider.Ui.Start.ViewModel.SignUpCarViewModel;
import sa.ixroro.winchprovider.Ui.Trip.ViewModel.TripMapViewModel;
import sa.ixroro.winchprovider.Utils.Dialog;
import sa.ixroro.winchprovider.Utils.FingerPath;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.Spinners.GenericSpinnerAdapter;
import sa.ixroro.winchprovider.Utils.Ui.VarColumnGridLayoutManager;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

public class TransportationDocumentCarDialog extends DialogFragment implements View.OnClickListener {
    View view;
    private SignUpCarViewModel mViewModel;
    private TripMapViewModel mViewModelTrip;
    private Button btnComplete;
    RadioButton radioButtonVehicle, radioButtonGoods;
    CustomProgressBar progressBar;
    /**
     * The image source chooser currently shown; its click handlers dismiss it through this field,
     * and each call to showDialogChooseImage replaces it.
     */
    AlertDialog mDialog;
    ImageView icX;
    /**
     * Company last emitted by SignUpCarViewModel; null until one arrives, and
     * completeDocumentVehicle refuses to submit while it is null.
     */
    CarCompany carUser;
    RelativeLayout carCompanyContainer, plateNumberContainer, carStatusDrawing, yearContainer;
    TextView tvCarCompany, tvHintYear, tvHintStatusCar, tvPlateNumber, tvCarStatusDrawing;
    /**
     * Images returned by one ImagePicker result; they are copied into GalleryList and the list is
     * then cleared.
     */
    List<Image> images;
    private GalleryAdapter mGalleryAdapter, mGalleryAdapterGoods;
    /**
     * Photos picked so far for either form. Each pick appends to it, and the whole list is pushed
     * to the trip view model. Both complete methods require it to be non-empty.
     */
    ArrayList<ImageModel> GalleryList;
    /**
     * Strokes from the last PaintActivity result, read from SingletonPathPaint; they are sent back
     * as the "paths" extra so the drawing can be continued.
     */
    ArrayList<FingerPath> paths;
    /**
     * yearCar comes from the view model, CarConditionUrl from the PaintActivity result and stays
     * null until one arrives, and shipmentType is "vehicle" or "goods" and picks which form
     * Complete submits.
     */
    String yearCar, CarConditionUrl, shipmentType;
    /**
     * Status key sent to the back end ("new", "normal", "partial_damage" or "entire_damage"); null
     * until the spinner leaves its blank hint item.
     */
    private String carStatus;
    RecyclerView rvImages;
    LinearLayout vehicle, goods;
    View vehicleLayout, goodsLayout;
    VarColumnGridLayoutManager layoutManager;
    private EditText etShipmentType, etShipmentWeight, etClearanceNumber;
    EditText etColor;
    private Spinner statusSpinner, spinner;
    private TextView checkBoxConfirm;
    private ImageView checked;
    /**
     * Order the document belongs to, read from the "orderId" argument and passed to
     * changeToStartTrip.
     */
    int orderId;

    /**
     * Sets no arguments, so the caller must attach a bundle holding "orderId" before showing,
     * because onCreateView reads it with getArguments().
     */
    public static TransportationDocumentCarDialog newInstance() {
        return new TransportationDocumentCarDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The steps below run in order: initView binds the views, listeners and status spinner;
        // initGoodsView binds the goods inputs; listenerChecked selects the vehicle form;
        // initGalleryImage then attaches the photo adapter to the vehicle list.
        view = inflater.inflate(R.layout.transportation_document_car_dialog, container, false);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        orderId = getArguments().getInt("orderId");
        // Default form is vehicle; listenerChecked changes this field whenever a radio button
        // becomes checked.
        shipmentType = "vehicle";
        initView();
        initGoodsView();
        listenerChecked();
        initGalleryImage();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Fetched here rather than with the views so the fragment shares the activity's instance
        // with the company, year and plate dialogs it opens.
        mViewModel = new ViewModelProvider(getActivity()).get(SignUpCarViewModel.class);
        // Both observe methods remove earlier observers first, so repeated onResume calls do not
        // stack duplicate observers on the same live data.
        observePlateNumber();
        observeCarCompany();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so the document result, errors and image list are shared with
        // the screen that hosts this dialog.
        mViewModelTrip = new ViewModelProvider(getActivity()).get(TripMapViewModel.class);
        observeAddDocument();
        observeImage();
        //Width Dialog
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Leaves a 32 dp margin: for example, if 32 dp were 96 px on a 1080 px wide screen, the
        // dialog would be 984 px wide.
        int width = displayMetrics.widthPixels - Utils.dpToPx(32);
        getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        // Outside taps are ignored so a half-filled document is not lost; only icX or a successful
        // submit closes it.
        getDialog().setCanceledOnTouchOutside(false);
    }

    private void observeAddDocument() {
        // Document added: start the trip
        mViewModelTrip.isAddedDocument().observe(getViewLifecycleOwner(), new Observer<OrderDetails>() {
            @Override
            public void onChanged(OrderDetails orderDetails) {
                // The host is notified only if it registered a listener; the dialog closes either
                // way once the document is accepted.
                if (listener != null)
                    listener.onStart(orderDetails);
                dismiss();
            }
        });

        // On Error
        mViewModelTrip.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                // The button and progress bar were locked by a complete method; they are restored
                // here so the user can correct and resubmit.
                btnComplete.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                // Connectivity errors show a generic no-internet text, and server or status errors
                // show the server's message. Any other type only unlocks the form.
                switch (errorModel.getType()) {
                    case NO_INTERNET:
                    case NO_INTERNET_REQUEST:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong), getString(R.string.no_internet));
                        break;
                    case ERROR_RESPONSE:
                    case STATUS_FALSE:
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
        carCompanyContainer = view.findViewById(R.id.carCompanyContainer);
        yearContainer = view.findViewById(R.id.yearContainer);
        plateNumberContainer = view.findViewById(R.id.plateNumberContainer);
        carStatusDrawing = view.findViewById(R.id.carStatusDrawing);
        tvCarCompany = view.findViewById(R.id.tvCarCompany);
        tvHintYear = view.findViewById(R.id.tvHintYear);
        tvHintStatusCar = view.findViewById(R.id.tvHintStatusCar);
        tvCarStatusDrawing = view.findViewById(R.id.tvCarStatusDrawing);
        tvPlateNumber = view.findViewById(R.id.tvPlateNumber);
        etColor = view.findViewById(R.id.etColor);
        statusSpinner = view.findViewById(R.id.statusSpinner);
        icX = view.findViewById(R.id.icX);
        checked = view.findViewById(R.id.checked);
        vehicle = view.findViewById(R.id.vehicle);
        goods = view.findViewById(R.id.goods);
        radioButtonVehicle = view.findViewById(R.id.radioButtonVehicle);
        radioButtonGoods = view.findViewById(R.id.radioButtonGoods);
        vehicleLayout = view.findViewById(R.id.vehicleLayout);
        goodsLayout = view.findViewById(R.id.goodsLayout);


        // The containers and their radio buttons share one handler, so a tap anywhere on a row
        // selects that form.
        vehicle.setOnClickListener(this);
        goods.setOnClickListener(this);
        radioButtonVehicle.setOnClickListener(this);
        radioButtonGoods.setOnClickListener(this);
        btnComplete.setOnClickListener(this);
        icX.setOnClickListener(this);
        carStatusDrawing.setOnClickListener(this);
        carCompanyContainer.setOnClickListener(this);
        yearContainer.setOnClickListener(this);
        plateNumberContainer.setOnClickListener(this);
        // Must run after the views above are bound, since the spinner listener updates
        // tvHintStatusCar and carStatusDrawing.
        listenerStatusSpinner();
    }

    private void initGoodsView() {
        etShipmentType = view.findViewById(R.id.etShipmentType);
        etShipmentWeight = view.findViewById(R.id.etShipmentWeight);
        etClearanceNumber = view.findViewById(R.id.etClearanceNumber);
        // Position 0 of this spinner is read as kilograms and any other position as tons when the
        // goods document is built.
        spinner = view.findViewById(R.id.weightSpinner);
    }

    // Images
    private void initGalleryImage() {
        GalleryList = new ArrayList<>();
        // Starts on the vehicle layout's list; changeRvImage later swaps it for the goods layout's
        // list with the same id.
        rvImages = vehicleLayout.findViewById(R.id.rvImages);
        // The grid is given a 70 dp cell width, converted to pixels, for laying out its columns.
        layoutManager = new VarColumnGridLayoutManager(getContext(), Utils.dpToPx(70));
        rvImages.setLayoutManager(layoutManager);
        mGalleryAdapter = new GalleryAdapter();
        rvImages.setAdapter(mGalleryAdapter);

        mGalleryAdapter.setOnItemClickListener((image, position) -> {

        });

        // Add Image
        mGalleryAdapter.setOnAddClickListener(() -> showDialogChooseImage());
        //Remove Image
        mGalleryAdapter.setOnRemoveClickListener(position -> {
            // The position is removed through the adapter.
            mGalleryAdapter.removeImage(position);
        });
    }

    /**
     * Each layout holds its own RecyclerView with id rvImages, so the lookup is scoped to the
     * visible layout; any value other than "goods" selects the vehicle one.
     */
    private void changeRvImage(String isVehicle) {
        if (isVehicle.equals("goods")) {
            rvImages = goodsLayout.findViewById(R.id.rvImages);
        } else
            rvImages = vehicleLayout.findViewById(R.id.rvImages);

        layoutManager = new VarColumnGridLayoutManager(getContext(), Utils.dpToPx(70));
        rvImages.setLayoutManager(layoutManager);
        // A new adapter replaces the field, so later emissions from observeImage go to the list
        // that is now on screen.
        mGalleryAdapter = new GalleryAdapter();
        rvImages.setAdapter(mGalleryAdapter);

        mGalleryAdapter.setOnItemClickListener((image, position) -> {

        });

        // Add Image
        mGalleryAdapter.setOnAddClickListener(() -> showDialogChooseImage());
        //Remove Image
        mGalleryAdapter.setOnRemoveClickListener(position -> {
            mGalleryAdapter.removeImage(position);
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Image
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            // Get a list of picked images
            images = ImagePicker.getImages(data);
            for (int i = 0; i < images.size(); i++) {
                String name = images.get(i).getName();
                String uri = images.get(i).getPath();
                GalleryList.add(new ImageModel(name, uri));
            }
            // The full list, old picks plus new ones, is published; observeImage feeds it back
            // into the visible adapter.
            mViewModelTrip.setImagesTD(GalleryList);
            images.clear();
        }
        // Car Condition
        if (resultCode == 1002) {
            // The strokes come from the shared SingletonPathPaint instance, while the uploaded
            // drawing's address comes from the "carConditionUrl" extra.
            paths = SingletonPathPaint.getInstance().getPaths();
            CarConditionUrl = data.getStringExtra("carConditionUrl");
            tvCarStatusDrawing.setText(getString(R.string.car_condition));
            // The check icon and new label mark that a condition drawing is attached.
            checked.setImageResource(R.drawable.ic_checked_language);
        }
    }

    public void showDialogChooseImage() {
        // A new chooser is built on every add tap and stored in mDialog so each option's handler
        // can close it before leaving.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext(), 0);
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_choose_picture, null);
        mBuilder.setView(mView);
        RelativeLayout gallery = mView.findViewById(R.id.gallery);
        RelativeLayout camera = mView.findViewById(R.id.camera);
        RelativeLayout close = mView.findViewById(R.id.close);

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
                // Started with this fragment, not the activity, so the photo result is delivered
                // to this fragment's onActivityResult.
                ImagePicker.cameraOnly().start(TransportationDocumentCarDialog.this);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog = mBuilder.create();
        mDialog.setCanceledOnTouchOutside(true);

        mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationBottom;
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Shown at the bottom of the screen with a transparent background and the bottom slide
        // animation.
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.show();
    }

    public void openImagePicker() {
        // Opens the gallery in folder mode, titled with localized album and select-hint strings;
        // multiple images may be returned in one result.
        ImagePicker.create(this)
                .folderMode(true)
                .theme(R.style.ImagePickerTheme)
                .toolbarFolderTitle(getString(R.string.albums))
                .toolbarImageTitle(getString(R.string.tab_to_select))
                .start();
    }


    private void observeImage() {
        mViewModelTrip.transportationDocImages().observe(getViewLifecycleOwner(), new Observer<List<ImageModel>>() {
            @Override
            public void onChanged(List<ImageModel> list) {
                // Uses whatever adapter the field currently holds, which changeRvImage replaces
                // when the form switches.
                mGalleryAdapter.setImagesList(list);
            }
        });
    }


    private void observePlateNumber() {
        mViewModel.plateNumber().removeObservers(getViewLifecycleOwner());
        mViewModel.plateNumber().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String plateNo) {
                // Inserts a space before each non-digit for display: "1234ABC" becomes "1234 A B
                // C". The plate click and completeDocumentVehicle strip the spaces again.
                char[] plateCh = plateNo.toCharArray();
                plateNo = "";
                for (char c : plateCh) {
                    if (!Character.isDigit(c))
                        plateNo += " "; // space before each non-digit
                    plateNo += c;
                }
                tvPlateNumber.setText(plateNo);
            }
        });
    }


    private void observeCarCompany() {
        mViewModel.getSelectedCarCompany().removeObservers(getViewLifecycleOwner());
        mViewModel.getSelectedCarCompany().observe(getViewLifecycleOwner(), new Observer<CarCompany>() {
            @Override
            public void onChanged(CarCompany carModel) {
                // Remembering the whole company object is what lets completeDocumentVehicle send
                // its id.
                tvCarCompany.setText(carModel.getName());
                carUser = carModel;
            }
        });
        mViewModel.getSelectedYear().removeObservers(getViewLifecycleOwner());
        mViewModel.getSelectedYear().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String selectedYear) {
                // Stored for validation and shown in place of the year hint.
                yearCar = selectedYear;
                tvHintYear.setText(selectedYear);
            }
        });
    }

    private void listenerStatusSpinner() {
        //StatusCar
        String[] array = getContext().getResources().getStringArray(R.array.array_status_car);
        ArrayList<String> newArrayList = new ArrayList<>(Arrays.asList(array));
        // extra blank item used as the "nothing selected" hint
        newArrayList.add(" ");
        GenericSpinnerAdapter adapterStatusCar = new GenericSpinnerAdapter(getContext(), R.layout.support_simple_spinner_dropdown_item, newArrayList);
        statusSpinner.setAdapter(adapterStatusCar);
        // Starts on the index equal to getCount(), which the listener treats as the blank hint
        // item, so nothing counts as selected yet.
        statusSpinner.setSelection(adapterStatusCar.getCount());
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any position other than the hint hides the hint text and sets carStatus;
                // choosing the hint leaves carStatus as it was.
                if (position != adapterStatusCar.getCount()) {
                    tvHintStatusCar.setVisibility(View.GONE);
                    switch (position) {
                        case 0:
                            carStatus = "new";
                            // Only "normal" and "partial_damage" show the drawing row; "new" and
                            // "entire_damage" hide it, though a drawing made earlier is still
                            // sent.
                            carStatusDrawing.setVisibility(View.GONE);
                            break;
                        case 1:
                            carStatus = "normal";
                            carStatusDrawing.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            carStatus = "partial_damage";
                            carStatusDrawing.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            carStatus = "entire_damage";
                            carStatusDrawing.setVisibility(View.GONE);
                            break;
                    }
                } else
                    tvHintStatusCar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnComplete:
                // shipmentType is set by the radio listeners, so the form on screen decides which
                // validation runs.
                if (shipmentType.equals("goods")) completeDocumentGoods();
                else completeDocumentVehicle();
                break;
            case R.id.icX:
                dismiss();
                break;
            case R.id.carStatusDrawing:
                Intent intent = new Intent(getActivity(), PaintActivity.class);
                // Earlier strokes are sent back only if some exist, so the drawing can be edited
                // rather than restarted.
                if (paths != null && !paths.isEmpty())
                    intent.putExtra("paths", paths); //send old path
                startActivityForResult(intent, 1002);
                break;
            case R.id.carCompanyContainer:
                new DialogCarCompany().show(getParentFragmentManager(), "DialogCarCompany");
                break;
            case R.id.yearContainer:
                new DialogYearCar().show(getParentFragmentManager(), "DialogYearCar");
                break;
            case R.id.plateNumberContainer:
                // The display spaces are removed so the plate dialog receives the raw value, for
                // example "1234 A B C" becomes "1234ABC".
                String plateNoNormal = tvPlateNumber.getText().toString().replaceAll(" ", "");
                PlateNumberFragment plateNumberFragment = PlateNumberFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putString("plateNumber", plateNoNormal);
                plateNumberFragment.setArguments(bundle);
                plateNumberFragment.show(getParentFragmentManager(), "plateNumberFragment");
                break;
            case R.id.radioButtonVehicle:
            case R.id.vehicle:
                // RadioButton.toggle only changes an unchecked button, so tapping the selected
                // option again leaves it selected; the check change then drives listenerChecked.
                radioButtonVehicle.toggle();
                break;
            case R.id.goods:
            case R.id.radioButtonGoods:
                radioButtonGoods.toggle();
                break;
        }
    }

    private void listenerChecked() {
        // Each listener clears the other button. That fires the other's unchecked branch, which
        // sets the same layout visibility, so both paths end in the same state.
        radioButtonVehicle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                radioButtonGoods.setChecked(false);
                vehicle.setBackground(getResources().getDrawable(R.drawable.radio_checked_background));
                shipmentType = "vehicle";
                vehicleLayout.setVisibility(View.VISIBLE);
                goodsLayout.setVisibility(View.GONE);
                // The photo list is rebound to the newly visible layout whenever a form becomes
                // checked.
                changeRvImage(shipmentType);
            } else {
                vehicle.setBackground(getResources().getDrawable(R.drawable.radio_unchecked_background));
                vehicleLayout.setVisibility(View.GONE);
                goodsLayout.setVisibility(View.VISIBLE);
            }
        });

        radioButtonGoods.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                radioButtonVehicle.setChecked(false);
                goods.setBackground(getResources().getDrawable(R.drawable.radio_checked_background));
                shipmentType = "goods";
                goodsLayout.setVisibility(View.VISIBLE);
                vehicleLayout.setVisibility(View.GONE);
                changeRvImage(shipmentType);
            } else {
                goods.setBackground(getResources().getDrawable(R.drawable.radio_unchecked_background));
                goodsLayout.setVisibility(View.GONE);
                vehicleLayout.setVisibility(View.VISIBLE);
            }
        });
        // Puts the dialog into the vehicle form; this triggers the listener above only if the
        // button was not already checked.
        radioButtonVehicle.setChecked(true);
    }

    private void completeDocumentVehicle() {
        // The plate is optional: it is converted only when non-empty, and an empty plate is still
        // submitted.
        String plateNoNormal = tvPlateNumber.getText().toString().replaceAll(" ", "");
        if (carUser != null) {
            if (yearCar != null && !yearCar.isEmpty()) {
                if (plateNoNormal != null && !plateNoNormal.isEmpty()) {
                    // Plate letters are sent to the back end in English
                    if (!LocaleManager.getLanguage(getContext()).equals("en"))
                        plateNoNormal = Utils.replacePlateNumberToEnglish(plateNoNormal);
                    plateNoNormal = Utils.repairPlateNumberToBackEnd(getContext(), plateNoNormal);
                }
                String color = etColor.getText().toString();
                // Checks run in a fixed order of company, year, colour, photos and status, and
                // only the first missing item is reported by a toast.
                if (!InputValidatorHelper.isNullOrEmpty(color)) {
                    if (!GalleryList.isEmpty()) {
                        if (!InputValidatorHelper.isNullOrEmpty(carStatus)) {
                            // The spinner and disabled button stay that way until
                            // observeAddDocument gets either a result or an error.
                            progressBar.setVisibility(View.VISIBLE);
                            btnComplete.setEnabled(false);
                            TransportationDocumentCar transportationDocumentCar = new TransportationDocumentCar();
                            // The company id is sent as a string; CarConditionUrl may be null if
                            // no drawing was made.
                            transportationDocumentCar.setVehicleCompany("" + carUser.getId());
                            transportationDocumentCar.setVehicleYear(yearCar);
                            transportationDocumentCar.setVehicleColor(color);
                            transportationDocumentCar.setVehiclePlateNumber(plateNoNormal);
                            transportationDocumentCar.setVehicleStatus(carStatus);
                            transportationDocumentCar.setVehicleCheckUp(CarConditionUrl);
                            mViewModelTrip.changeToStartTrip(orderId, transportationDocumentCar);
                        } else
                            Toast.makeText(getContext(), getString(R.string.td_car_select_status), Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(getContext(), getString(R.string.td_car_add_image_for_car), Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(getContext(), getString(R.string.td_car_enter_color), Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(getContext(), getString(R.string.td_car_select_year), Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(getContext(), getString(R.string.td_car_select_car_company), Toast.LENGTH_SHORT).show();
    }

    private void completeDocumentGoods() {
        // This local shipmentType holds the typed cargo type and shadows the field that selects
        // the form.
        String shipmentType = etShipmentType.getText().toString();
        String shipmentWeight = etShipmentWeight.getText().toString();
        String clearanceNumber = etClearanceNumber.getText().toString();
        // Type and weight are required and focused with an inline error; the clearance number may
        // be empty.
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
        // At least one shipment photo is required, although the photos are not put on the document
        // built below.
        if (GalleryList.isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.take_shipment_hint), Toast.LENGTH_SHORT).show();
            return;
        }
        String weightSuffix;
        // Position 0 means kilograms; any other position means tons.
        if(spinner.getSelectedItemPosition()==0) weightSuffix = "kg";
        else weightSuffix = "ton";


        TransportationDocument transportationDocument = new TransportationDocument();
        transportationDocument.setShipmentType(shipmentType);
        transportationDocument.setShipmentWeight(shipmentWeight);
        transportationDocument.setClearanceNumber(clearanceNumber);
        transportationDocument.setWeightSuffix(weightSuffix);

        // Locked until the trip view model reports success or an error, as in the vehicle path.
        progressBar.setVisibility(View.VISIBLE);
        btnComplete.setEnabled(false);
        mViewModelTrip.changeToStartTrip(orderId, transportationDocument);
    }

    /**
     * Host callback for a started trip; it may stay null, in which case success only closes the
     * dialog.
     */
    OnStartTripByTBListener listener;

    public void setOnStartTripByTBListener(OnStartTripByTBListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the order details returned once the document is accepted and the trip has been
     * switched to started.
     */
    public interface OnStartTripByTBListener {
        void onStart(OrderDetails orderDetails);
    }
}
