/*
 * Collects a four-digit code typed one digit per box and sends it, with the country code, phone
 * number and messaging token, to the view-model request picked by the "where" argument.
 * onCreateView reads the arguments, binds the views and starts a 60-second countdown that hides
 * the resend link until it ends. onActivityCreated then subscribes to the result streams that
 * match the host activity and mode: the StartActivity paths, or "addProvider" under any other
 * host. Text watchers move focus forward as digits arrive and submit when the fourth box fills.
 * Results navigate onward, and errors hide the progress bar and show a dialog.
 */
package sa.ixroro.winchprovider.Ui.Start.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Start.Activity.StartActivity;
import sa.ixroro.winchprovider.Ui.Start.ViewModel.ReceiveCodeViewModel;
import sa.ixroro.winchprovider.Utils.Dialog;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.MyApplication;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

/**
 * One instance serves as the click, text-change and back-press listener, so the shared callbacks
 * below must tell the four digit boxes and the buttons apart themselves.
 */
public class ReceiveCodeFragment extends Fragment implements View.OnClickListener, TextWatcher , StartActivity.OnBackPressedListener {
    private ReceiveCodeViewModel mViewModel;
    View view;

    ImageView icBack, icEditPhone;
    RelativeLayout toolbar;
    LinearLayout llResend, llTimer, llTitle;
    TextView tvTitle, tvHint , tvPhone , tvResend , tvTime , tvSecond;
    EditText editTextone, editTexttwo, editTextthree, editTextfour;
    Button btnContinue;
    /**
     * newToken stays null until the Firebase instance-id request in initView succeeds, so a code
     * submitted before then is sent with a null token.
     */
    String cc, phone, newToken, where, fullPhone;
    CountDownTimer timer;
    /**
     * Set to false each time the countdown starts and to true when it finishes.
     */
    Boolean timerFinished;
    CustomProgressBar progressBar;
    /**
     * Holds the dialog built in showDialogDone so that its Done button can cancel it.
     */
    AlertDialog mDialog;



    public static ReceiveCodeFragment newInstance() {
        return new ReceiveCodeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.receive_code_fragment, container, false);
        Utils.setupUIForKeyBoard(view.findViewById(R.id.parent) , getActivity());
        // The arguments bundle must be present. fullPhone is only displayed, while cc and phone go
        // to every request. A missing "where" becomes "default", which falls through to resendCode
        // and verification in the final else branches.
        fullPhone = getArguments().getString("fullPhone");
        cc = getArguments().getString("cc");
        phone = getArguments().getString("phone");
        where = getArguments().getString("where", "default");

        initView(view);
        // Under MainActivity the in-layout title is hidden and the options menu is enabled, so
        // onCreateOptionsMenu can clear the host's items; the title comes from showBackButton in
        // onResume instead.
        if (getActivity() instanceof MainActivity){
            llTitle.setVisibility(View.GONE);
            setHasOptionsMenu(true);
        }
        // Must run after initView, because the timer callbacks write to tvTime, llTimer and
        // llResend.
        initTimer();
        whenRequestFouces();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item the host put in the menu while this screen is shown.
        menu.clear();
    }

    private void initTimer() {
        timerFinished = false;
        // Runs for 60000 ms with a tick every 1000 ms. Each tick shows whole seconds left by
        // integer division, so 59400 ms remaining displays "59". Every call builds and starts a
        // new timer object.
        timer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                tvTime.setText("" + millisUntilFinished / 1000);
            }

            // When the count ends, the countdown row is swapped for the clickable resend row.
            public void onFinish() {
                timerFinished = true;
                llTimer.setVisibility(View.GONE);
                llResend.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is scoped to this fragment, so its state lasts only as long as the
        // fragment does.
        mViewModel = new ViewModelProvider(this).get(ReceiveCodeViewModel.class);
        // Observers are registered here, after onCreateView has set "where" and the view exists,
        // so getViewLifecycleOwner is valid. Under a host other than StartActivity, any mode
        // except "addProvider" gets no observers.
        if (getActivity() instanceof StartActivity){
            if (where.equals("forgetPassword"))
            {
                observeCheckCodeReset();
            }else {
                observeActivated();
            }
        }else {
            if (where.equals("addProvider"))
            {
                observeAddProvider();
            }
        }
    }

    /**
     * Each box from the second on sends focus back to the previous box if that box is empty when
     * it gains focus, so digits are entered in order. For example, tapping box four while boxes
     * two and three are empty moves focus to three, and three's listener then moves it to two.
     */
    private void whenRequestFouces() {
        // The first box has nothing before it, so its listener does nothing.
        editTextone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });
        editTexttwo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b && editTextone.getText().toString().isEmpty()) {
                    editTextone.requestFocus();
                }
            }

        });
        editTextthree.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b && editTexttwo.getText().toString().isEmpty()) {
                    editTexttwo.requestFocus();
                }
            }

        });
        editTextfour.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b && editTextthree.getText().toString().isEmpty()) {
                    editTextthree.requestFocus();
                }
            }

        });
    }

    private void initView(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        llTitle = view.findViewById(R.id.ll_title);
        icBack = view.findViewById(R.id.ic_arrow_back);

        llResend = view.findViewById(R.id.ll_resend);
        llTimer = view.findViewById(R.id.ll_timer);

        tvTitle = view.findViewById(R.id.tv_title);
        tvHint = view.findViewById(R.id.tv_hint);
        tvPhone = view.findViewById(R.id.tv_phone);
        tvResend = view.findViewById(R.id.tv_resend);
        tvTime = view.findViewById(R.id.tv_time);
        tvSecond = view.findViewById(R.id.tv_second);

        editTextone = view.findViewById(R.id.editTextone);
        editTexttwo = view.findViewById(R.id.editTexttwo);
        editTextthree = view.findViewById(R.id.editTextthree);
        editTextfour = view.findViewById(R.id.editTextfour);

        btnContinue = view.findViewById(R.id.btn_continue);
        icEditPhone = view.findViewById(R.id.ic_edit_phone);
        progressBar = view.findViewById(R.id.bar);

        icBack.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
        icEditPhone.setOnClickListener(this);
        llResend.setOnClickListener(this);

        editTextone.addTextChangedListener(this);
        editTexttwo.addTextChangedListener(this);
        editTextthree.addTextChangedListener(this);
        editTextfour.addTextChangedListener(this);

        // The number is shown with a leading "+" added in front of the fullPhone argument.
        tvPhone.setText("+" + fullPhone);

        // Fetches the token asynchronously. Because the listener is bound to the activity, it is
        // removed when the activity stops, and newToken may stay unset if the result comes later.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(getActivity(), new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                newToken = instanceIdResult.getToken();
            }
        });
        // Toggles the soft keyboard so that it opens with the screen when it was hidden.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_arrow_back:
                // The back arrow and the edit-phone icon both return to the previous destination,
                // where the number was entered.
                Navigation.findNavController(view).popBackStack();
                break;
            case R.id.btn_continue:
                verification();

                break;
            case R.id.ic_edit_phone:
                Navigation.findNavController(view).popBackStack();
                break;
            case R.id.ll_resend:
                // Picks the resend request with the same mapping that verification uses for
                // submission: requestLogin and signUp use the login resend, winchOwner and
                // addProvider have their own, and any other mode uses resendCode.
                if (where.equals("requestLogin") || where.equals("signUp"))
                    mViewModel.resendLogin(cc, phone);
                else if (where.equals("winchOwner"))
                    mViewModel.resendLoginOwner(cc , phone);
                else if (where.equals("addProvider"))
                    mViewModel.resendCodeToAddProvider(cc , phone);
                else
                    mViewModel.resendCode(cc, phone);

                // The countdown is restored and restarted right away, without waiting for the
                // resend result, which is observed with an empty handler.
                llTimer.setVisibility(View.VISIBLE);
                llResend.setVisibility(View.GONE);
                initTimer();

                break;

        }
    }

    /**
     * Checks the boxes in order, and the first empty one stops the process with the same toast.
     */
    private void verification() {
        if (InputValidatorHelper.isNullOrEmpty(editTextone.getText().toString())) {
            Toast.makeText(getContext(), getString(R.string.please_enter_code), Toast.LENGTH_SHORT).show();

        } else if (InputValidatorHelper.isNullOrEmpty(editTexttwo.getText().toString())) {
            Toast.makeText(getContext(), getString(R.string.please_enter_code), Toast.LENGTH_SHORT).show();

        } else if (InputValidatorHelper.isNullOrEmpty(editTextthree.getText().toString())) {
            Toast.makeText(getContext(), getString(R.string.please_enter_code), Toast.LENGTH_SHORT).show();

        } else if (InputValidatorHelper.isNullOrEmpty(editTextfour.getText().toString())) {
            Toast.makeText(getContext(), getString(R.string.please_enter_code), Toast.LENGTH_SHORT).show();

        } else {
            // The digits are joined in box order. The length check sends only exactly four
            // characters, so if any box held more than one character the total would exceed 4 and
            // the toast would be shown instead.
            String code = editTextone.getText().toString() + editTexttwo.getText().toString() + editTextthree.getText().toString() + editTextfour.getText().toString();
            if (code.length() == 4) {
                // The bar is shown before the request, and the error observers hide it; a success
                // navigates away instead.
                progressBar.setVisibility(View.VISIBLE);
                Utils.hideVirtualKeyboard(getActivity());
                // forgetPassword checks a reset code. The other modes log in, confirm a provider
                // (addProvider is the only mode sent without the token), or fall back to plain
                // verification.
                if (where.equals("forgetPassword")) {
                    mViewModel.checkCodeRestPassword(cc, phone, code, newToken);
                } else {

                    if (where.equals("requestLogin") || where.equals("signUp")) {
                        mViewModel.login(cc, phone, code, newToken);
                    }
                    else  if (where.equals("winchOwner"))
                        mViewModel.loginOwner(cc , phone , code , newToken);
                    else if (where.equals("addProvider"))
                        mViewModel.confirmAddProvider(cc , phone , code);
                    else
                        mViewModel.verification(cc, phone, code, newToken);

                }



            } else {
                Toast.makeText(getContext(), getString(R.string.please_enter_code), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The same watcher serves all four boxes, so instead of checking which box changed it
        // re-checks every box. After a character arrives, each filled box gets the filled style
        // and passes focus to the next box; because the checks run in order, focus ends after the
        // last filled box. Whenever box four holds a digit, verification runs, so editing any box
        // while box four is full submits again.
        if (editable.length() == 1) {
            if (editTextone.length() == 1){
                editTextone.setBackground(getResources().getDrawable(R.drawable.selector_edit_text_focus_after));
                editTexttwo.requestFocus();
            }
            if (editTexttwo.length() == 1){
                editTexttwo.setBackground(getResources().getDrawable(R.drawable.selector_edit_text_focus_after));
                editTextthree.requestFocus();
            }
            if (editTextthree.length() == 1){
                editTextthree.setBackground(getResources().getDrawable(R.drawable.selector_edit_text_focus_after));
                editTextfour.requestFocus();
            }
            if (editTextfour.length() == 1) {
                editTextfour.setBackground(getResources().getDrawable(R.drawable.selector_edit_text_focus_after));
                verification();
            }
        } else if (editable.length() == 0) {
            if (editTextfour.length() == 0)
                editTextfour.setBackground(getResources().getDrawable(R.drawable.selector_edit_text_focus_otp));

            if (editTextthree.length() == 0)
                editTextthree.setBackground(getResources().getDrawable(R.drawable.selector_edit_text_focus_otp));

            if (editTexttwo.length() == 0)
                editTexttwo.setBackground(getResources().getDrawable(R.drawable.selector_edit_text_focus_otp));

            if (editTextone.length() == 0)
                editTextone.setBackground(getResources().getDrawable(R.drawable.selector_edit_text_focus_otp));

        }
    }

    /**
     * Handles the login or verification result for StartActivity modes other than forgetPassword.
     */
    private void observeActivated() {
        mViewModel.onActivated().observe(getViewLifecycleOwner(), new Observer<User>() {
            @Override
            public void onChanged(User user) {
                // A non-null token means the account can sign in. The boxes are cleared, the user
                // is stored, and the app goes to the main activity.
                if (user.getToken() != null) {
                    MyApplication.clearUserType();
                    editTextone.setText(null);
                    editTexttwo.setText(null);
                    editTextthree.setText(null);
                    editTextfour.setText(null);
                    SharedPreferenceManager.getInstance().storeUser(getContext(),user);
                    // Both branches use the same action, so employee data does not change where
                    // the user goes.
                    if (SharedPreferenceManager.getInstance().getUser(getContext()).getEmployee_Data() != null)
                        Navigation.findNavController(view).navigate(R.id.action_receiveCodeFragment_to_mainActivity);
                    else
                        Navigation.findNavController(view).navigate(R.id.action_receiveCodeFragment_to_mainActivity);
                    // Finishing the start activity keeps it from staying behind the main activity
                    // on the back stack.
                    if (getActivity() != null)
                        getActivity().finish();
                } else {
                    // With no token, registration is still incomplete. updateToken is passed on to
                    // whichever sign-up step comes next.
                    Bundle bundle = new Bundle();
                    bundle.putString("updateToken" , user.getUpdateToken());

                    // A provider whose driver has a nationality code and whose vehicle has a plate
                    // number goes to the done screen with its winch id; otherwise it goes back to
                    // choosing a service. getUser_type must be non-null, and a type other than
                    // provider or owner causes no navigation.
                    if (user.getUser_type().equals("provider"))
                    {
                        if (user.getDriver() != null && user.getDriver().getNationality().getCode() != null)
                        {
                            if (user.getVehicle() != null && user.getVehicle().getPlateNumber() != null)
                            {
                                bundle.putString("id" , user.getWinchId());
                                Navigation.findNavController(view).navigate(R.id.action_receiveCodeFragment_to_signUpDoneFragment , bundle);
                            }else
                                Navigation.findNavController(view).navigate(R.id.action_receiveCodeFragment_to_chooseServiceFragment , bundle);

                        }else
                            Navigation.findNavController(view).navigate(R.id.action_receiveCodeFragment_to_chooseServiceFragment , bundle);
                    }else if (user.getUser_type().equals("owner"))
                    {
                        // An owner still named "Temp User" goes to owner sign-up. Any other owner
                        // goes to the done screen with the step indicator hidden.
                        if (user.getName().equals("Temp User"))
                            Navigation.findNavController(view).navigate(R.id.action_global_signUpOwnerFragment , bundle);
                        else {
                            bundle.putBoolean("hideIndicator" , true);
                            bundle.putString("id" , user.getWinchId());
                            Navigation.findNavController(view).navigate(R.id.action_receiveCodeFragment_to_signUpDoneFragment , bundle);
                        }
                    }
                }
            }
        });


        // Hides the progress bar for every error. Server and status failures show the server
        // message, the three connectivity types show the no-internet text, and any other type
        // shows nothing.
        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                progressBar.setVisibility(View.GONE);

                switch (errorModel.getType()) {
                    case ERROR_RESPONSE:
                    case STATUS_FALSE:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong), errorModel.getMessage());
                        break;
                    case WEEK_INTERNET:
                    case NO_INTERNET:
                    case NO_INTERNET_REQUEST:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong), getString(R.string.no_internet));
                        break;
                }
            }
        });

        // The resend result is observed but not acted on.
        mViewModel.isResend().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
            }
        });

    }
    /**
     * For forgetPassword, the result map is passed as a Serializable under "map" to the
     * new-password screen.
     */
    private void observeCheckCodeReset() {
        mViewModel.OnCheckCodeReset().observe(getViewLifecycleOwner(), new Observer<HashMap<String, String>>() {
            @Override
            public void onChanged(HashMap<String, String> stringStringHashMap) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("map" , stringStringHashMap);
                Navigation.findNavController(view).navigate(R.id.action_receiveCodeFragment_to_newPasswordFragment , bundle);

            }
        });


        // Uses the same error handling as the activation path.
        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel model) {
                progressBar.setVisibility(View.GONE);

                switch (model.getType()) {
                    case ERROR_RESPONSE:
                    case STATUS_FALSE:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong), model.getMessage());
                        break;
                    case WEEK_INTERNET:
                    case NO_INTERNET:
                    case NO_INTERNET_REQUEST:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong), getString(R.string.no_internet));
                        break;
                }
            }
        });

        mViewModel.isResend().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
            }
        });
    }

    /**
     * The emitted Boolean is not read, so each emission shows the confirmation. Popping back to
     * ownerAddProviderFragment with inclusive false keeps that screen on top, and the dialog is
     * then shown over it.
     */
    private void observeAddProvider() {
        mViewModel.providerAdded().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean added) {
                Toast.makeText(getContext(), getString(R.string.add_provider_done), Toast.LENGTH_LONG).show();
                Navigation.findNavController(view).popBackStack(R.id.ownerAddProviderFragment, false);
                showDialogDone();
            }
        });


        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel model) {
                progressBar.setVisibility(View.GONE);

                switch (model.getType()) {
                    case ERROR_RESPONSE:
                    case STATUS_FALSE:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong), model.getMessage());
                        break;
                    case WEEK_INTERNET:
                    case NO_INTERNET:
                    case NO_INTERNET_REQUEST:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong), getString(R.string.no_internet));
                        break;
                }
            }
        });

        mViewModel.isResend().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
            }
        });
    }
    /**
     * A theme id of 0 makes the builder use the activity's default alert-dialog theme. The dialog
     * content comes from the dialog_done layout, filled with the add-provider icon and text.
     */
    public void showDialogDone() {
         AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(), 0);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_done, null);
        mBuilder.setView(view);

        TextView tvText = view.findViewById(R.id.tvText);
        ImageView icon = view.findViewById(R.id.icon);
        Button btnDone = view.findViewById(R.id.btn_done);

        icon.setImageResource(R.drawable.ic_done_add_provider);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mDialog is assigned before show, so it is set by the time this button can be
                // tapped.
                mDialog.cancel();
            }
        });
        tvText.setText(getString(R.string.add_provider_done));

        mDialog = mBuilder.create();
        // Taps outside the dialog do not dismiss it, so it is closed through the Done button.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // The transparent window background lets the layout's own background shape show.
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.show();
    }

    @Override
    public void doBack() {
        // The back press is handled only under StartActivity, and only once a view exists to find
        // the NavController from.
        if (getActivity() instanceof StartActivity)
            if (view != null)
                Navigation.findNavController(view).popBackStack();
    }

    /**
     * Cancelling stops further ticks and onFinish from reaching this fragment's views after its
     * view is destroyed.
     */
    @Override
    public void onDestroyView() {
        if (timer != null)
            timer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Under MainActivity, the host toolbar shows the back button and the receive-code title
        // each time this screen resumes.
        if (getActivity() instanceof  MainActivity)
             ((MainActivity) getActivity()).showBackButton(true , getString(R.string.receive_code));
    }
}
