/*
 * Shows a settings screen of clickable rows that open other screens, the store page or a logout
 * confirmation. initView binds every row to this fragment, so all row clicks go through one
 * onClick switch keyed on the view id. Logout runs in two steps. The dialog's Yes button shows the
 * progress bar and asks the view model to log out. The observer registered in onActivityCreated
 * then hides the bar, clears the stored user data only on a true result, and always moves to the
 * start activity and finishes the current one.
 */
package sa.ixroro.winchprovider.Ui.UiHelpUser.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.MainActivityViewModel;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.MyApplication;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

public class GeneralSettingsFragment extends Fragment implements View.OnClickListener {
    MainActivityViewModel mViewModel;
    /**
     * Kept after onCreateView so that onClick can find the NavController from the fragment's root
     * view.
     */
    View view;

    CustomProgressBar progressBar;


    RelativeLayout rlLogOut;
    RelativeLayout rlRateApp;
    RelativeLayout rlComplaints;
    RelativeLayout rlLanguage;
    RelativeLayout rlFaqs;
    RelativeLayout rlTermsConditions;
    RelativeLayout rlSound;

    /**
     * Held per instance. The Yes and No listeners dismiss whichever dialog this fragment
     * created most recently.
     */
    AlertDialog mDialog;
    TextView version;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_general_settings, container, false);
        // Together with the menu.clear() in onCreateOptionsMenu, this removes any toolbar menu
        // items while this screen is shown.
        setHasOptionsMenu(true);
        initView(view);
        setVersionName();
        return view;
    }

    private void setVersionName() {
        // The label is a fixed literal, so it changes only when this string is edited.
        version.setText("1.3.29 (81)");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The owner is this fragment, so this MainActivityViewModel instance is scoped to the
        // fragment rather than shared with the activity.
        mViewModel = new ViewModelProvider(this).get(MainActivityViewModel.class);
        // Registered here rather than in onCreateView because the observer is bound to
        // getViewLifecycleOwner(), which needs the view to exist.
        observeLogout();
    }

    private void observeLogout() {
        mViewModel.onLogout().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Hidden on both outcomes, because the Yes button shows the bar before the request
                // starts.
                progressBar.setVisibility(View.GONE);
                // Only a true result clears the user type and every shared preference; a false
                // result keeps them but still leaves this screen below.
                if (aBoolean) {
                    MyApplication.clearUserType();
                    SharedPreferenceManager.getInstance().clearAllPreferences(getContext());
                }
                Navigation.findNavController(getActivity(), R.id.mainFragment).navigate(R.id.action_global_startActivity);
                // Finishing the host activity keeps the back button from returning to settings
                // after logout.
                getActivity().finish();
            }
        });
    }

    private void initView(View view) {
        progressBar = view.findViewById(R.id.bar);
        version = view.findViewById(R.id.version);

        rlComplaints = view.findViewById(R.id.rl_complaints);
        rlFaqs = view.findViewById(R.id.rl_faqs);
        rlTermsConditions = view.findViewById(R.id.rl_terms_conditions);
        rlRateApp = view.findViewById(R.id.rl_rate_app);
        rlSound= view.findViewById(R.id.rl_sound);

        rlLanguage = view.findViewById(R.id.rl_language);
        rlLogOut = view.findViewById(R.id.rl_log_out);

        rlComplaints.setOnClickListener(this);
        rlFaqs.setOnClickListener(this);
        rlTermsConditions.setOnClickListener(this);
        rlRateApp.setOnClickListener(this);
        rlSound.setOnClickListener(this);
        rlLanguage.setOnClickListener(this);
        rlLogOut.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only the seven bound rows reach this switch; any other id falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.rl_sound:
                Navigation.findNavController(view).navigate(R.id.action_global_soundFragment);
                break;
            case R.id.rl_complaints:
                Navigation.findNavController(view).navigate(R.id.action_global_listComplaintsFragment);
                break;
            case R.id.rl_faqs:
                Navigation.findNavController(view).navigate(R.id.action_global_faqsFragment);
                break;
            case R.id.rl_terms_conditions:
                Navigation.findNavController(view).navigate(R.id.action_global_termsWithoutToolbarFragment);
                break;
            case R.id.rl_rate_app:
                // Leaves the navigation graph entirely and hands off to Utils.openMyApp with the
                // current context.
                Utils.openMyApp(getContext());
                break;
            case R.id.rl_language:
                Navigation.findNavController(view).navigate(R.id.action_global_selectLanguageFragment);
                break;
            case R.id.rl_log_out:
                showDialogLogOut();
                break;

        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the toolbar title and back button are set again after returning
        // from any of the screens opened from here.
        super.onResume();
((MainActivity) getActivity()).showBackButton(true, getString(R.string.settings));
    }


    public void showDialogLogOut() {
        // A new dialog is built on each call, and its reference replaces mDialog so the button
        // listeners below dismiss this one.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), 0);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layout = inflater.inflate(R.layout.dialog, null);

        builder.setView(layout);
        TextView tvTittle = layout.findViewById(R.id.tv_tittle);
        TextView tvMessage = layout.findViewById(R.id.tv_message);

        Button btnOk = layout.findViewById(R.id.btn_ok);
        Button btnNo = layout.findViewById(R.id.btn_no);
        // Both buttons are shown here so the user can confirm or decline.
        btnNo.setVisibility(View.VISIBLE);
        btnOk.setText(R.string.yes);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mDialog is read when the button is clicked, not when the listener is created, so
                // the assignment further down is already in place.
                mDialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request starts, so the progress bar is
                // visible and nothing else can be tapped twice in the dialog.
                mDialog.dismiss();
                progressBar.setVisibility(View.VISIBLE);
                mViewModel.logout();
            }
        });

        tvTittle.setText(getString(R.string.log_out));
        tvMessage.setText(R.string.log_out_message);
        // create() comes after the view and listeners are set so the built dialog contains them.
        mDialog = builder.create();

        mDialog.setCanceledOnTouchOutside(true);
        // The animation and transparent background are applied through the dialog's window, which
        // exists once create() has returned.
        mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        mDialog.show();

    }


}
