/*
 * Shows whether the provider offers refrigerated and frozen services, with one checkbox per group,
 * and lets the user open either group's type list or clear a whole group. On start it hides the
 * content, asks the activity-scoped view model to load the saved selection, and renders the
 * checkboxes when that LiveData emits. The checkboxes are never toggled directly: their touch
 * listeners either open the type list for an unchecked group or ask to confirm clearing a checked
 * one. A clear posts to the server, and the reply comes back through the same LiveData and redraws
 * the boxes. Connection errors show a retry view that reloads.
 */
package sa.ixroro.winchprovider.Ui.MyServices.Refrigerated;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Model.MyServicesRefrigerator;
import sa.ixroro.winchprovider.Model.RefrigeratorType;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;
import sa.ixroro.winchprovider.Widget.NoInternet;

public class MyServicesRefrigeratorFragment extends Fragment implements View.OnClickListener {

    private MyServicesRefrigeratorViewModel mViewModel;
    RelativeLayout data;
    NoInternet noInternet;
    CustomProgressBar progressBar;
    AlertDialog mDialog;
    /**
     * Latest loaded selection, set by the observer. It stays null until the first load arrives,
     * and the touch listeners check for that.
     */
    MyServicesRefrigerator myServicesRefrigerator;
    View view;
    CheckBox checkBoxRefrigerated, checkBoxFrozen;
    /**
     * Whether each group has at least one selected type, recomputed on every emission.
     */
    boolean hasRefrigerated, hasFrozen;
    RelativeLayout refrigerated, frozen;

    public static MyServicesRefrigeratorFragment newInstance() {
        return new MyServicesRefrigeratorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_services_refrigerator_fragment, container, false);
        // Needed for onCreateOptionsMenu to be called, where the host's menu items are removed.
        setHasOptionsMenu(true);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to the activity, not the fragment, so the view model and any value its LiveData
        // already holds outlive this fragment. A held value is delivered to a new observer as soon
        // as the observer is registered.
        mViewModel = new ViewModelProvider(getActivity()).get(MyServicesRefrigeratorViewModel.class);

        observeGetMyServicesRefrigerator();

        mViewModel.getMyServicesRefrigerator();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears every item, so this screen shows no options menu entries.
        menu.clear();
    }

    @Override
    public void onResume() {
        // After the base call, the host is cast to MainActivity to show the back button titled
        // with the services string, so this fragment must be hosted by MainActivity.
        super.onResume();
        ((MainActivity) getActivity()).showBackButton(true, getString(R.string.my_services));
    }

    private void initView(View view) {
        noInternet = view.findViewById(R.id.no_internet);
        progressBar = view.findViewById(R.id.bar);

        data = view.findViewById(R.id.data);

        refrigerated = view.findViewById(R.id.refrigerated);
        frozen = view.findViewById(R.id.frozen);

        checkBoxRefrigerated = view.findViewById(R.id.checkBoxRefrigerated);
        checkBoxFrozen = view.findViewById(R.id.checkBoxFrozen);

        // Content stays hidden behind the progress bar until the first selection arrives.
        data.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        refrigerated.setOnClickListener(this);
        frozen.setOnClickListener(this);

    }

    private void observeGetMyServicesRefrigerator() {
        mViewModel.myServicesRefrigerator().observe(getViewLifecycleOwner(), new Observer<MyServicesRefrigerator>() {
            @Override
            public void onChanged(MyServicesRefrigerator myServicesRefrigerator) {
                progressBar.setVisibility(View.GONE);
                // Stored before checkIfOneTypeSelected attaches the touch listeners, which read
                // this field.
                MyServicesRefrigeratorFragment.this.myServicesRefrigerator = myServicesRefrigerator;
                checkIfOneTypeSelected(myServicesRefrigerator);
                data.setVisibility(View.VISIBLE);
            }
        });
        // Fires after a successful save, which comes from confirming a group clear in the dialog.
        mViewModel.isSaved()
                .observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean isSaved) {
                        Toast.makeText(getActivity(), getString(R.string.refri_selected_done), Toast.LENGTH_SHORT).show();
                    }
                });
        mViewModel.onErrorGet()
                .observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
                    @Override
                    public void onChanged(ErrorModel errorModel) {
                        progressBar.setVisibility(View.GONE);
                        // Only the two no-connection types show the retry view. Any other error
                        // just hides the progress bar and leaves the content as it was.
                        switch (errorModel.getType()) {
                            case NO_INTERNET_REQUEST:
                            case NO_INTERNET:
                                noInternet.setVisibility(View.VISIBLE);
                                // Retry reloads the selection, hiding this view and showing the
                                // progress bar again until the reload reports back.
                                noInternet.setOnRetryClickListener(new NoInternet.OnRetryClickListener() {
                                    @Override
                                    public void onClick() {
                                        progressBar.setVisibility(View.VISIBLE);
                                        noInternet.setVisibility(View.GONE);
                                        mViewModel.getMyServicesRefrigerator();
                                    }
                                });
                                break;
                        }
                    }
                });
    }

    /**
     * Each group's flag is reset first, so an empty list leaves that group's flag false.
     */
    private void checkIfOneTypeSelected(MyServicesRefrigerator myServicesRefrigerator) {
        hasRefrigerated = false;
        for (RefrigeratorType refrigeratorType : myServicesRefrigerator.getRefrigerated()) {
            if (refrigeratorType.isSelected()) {
                checkBoxRefrigerated.setChecked(true);
                hasRefrigerated = true;
                break;
            } else {
                hasRefrigerated = false;
            }
        }
        hasFrozen = false;
        for (RefrigeratorType refrigeratorType : myServicesRefrigerator.getFrozen()) {
            if (refrigeratorType.isSelected()) {
                checkBoxFrozen.setChecked(true);
                hasFrozen = true;
                break;
            } else {
                hasFrozen = false;
            }
        }
        // Listeners are attached only once data has loaded, and again on each emission;
        // setOnTouchListener replaces the previous one. Unchecking is done for groups with nothing
        // selected, so a box left checked by an earlier emission is cleared. Example: refrigerated
        // [A not selected, B selected] with an empty frozen list gives a checked refrigerated box
        // and an unchecked frozen box.
        listenerCheckedBox();
        if (!hasRefrigerated) {
            checkBoxRefrigerated.setChecked(false);
        }
        if (!hasFrozen) {
            checkBoxFrozen.setChecked(false);
        }
    }

    /**
     * Makes each checkbox act as a button whose meaning depends on its current checked state.
     */
    private void listenerCheckedBox() {

        checkBoxRefrigerated.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Only the press is handled: returning true consumes the gesture so the checkbox
                // does not handle it itself, and its state follows the server data. Before data
                // has loaded, the press falls through to the default handling.
                if (action == MotionEvent.ACTION_DOWN) {
                    if (myServicesRefrigerator == null) {
                        return false;
                    }
                    // A checked group asks to clear all of it. An unchecked group opens that
                    // group's type list, passing the group under service_type.
                    if (checkBoxRefrigerated.isChecked()) {
                        showDialogRemoveAll(RefrigeratedListFragment.REFRIGERATED);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("service_type", RefrigeratedListFragment.REFRIGERATED);
                        Navigation.findNavController(view).navigate(R.id.action_global_refrigeratedListFragment, bundle);
                    }
                    return true;
                }
                return false;

            }
        });

        // Same logic as above, for the frozen group.
        checkBoxFrozen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    if (myServicesRefrigerator == null) {
                        return false;
                    }
                    if (checkBoxFrozen.isChecked()) {
                        showDialogRemoveAll(RefrigeratedListFragment.FROZEN);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("service_type", RefrigeratedListFragment.FROZEN);
                        Navigation.findNavController(view).navigate(R.id.action_global_refrigeratedListFragment, bundle);
                    }
                    return true;
                }
                return false;

            }
        });

    }

    /**
     * Builds a yes/no confirmation from the shared dialog layout. On yes it shows the progress bar
     * and asks the view model to clear the given group; the reply either redraws the checkboxes or
     * reports an error through onErrorGet. The dialog is kept in mDialog so both buttons can
     * dismiss it.
     */
    public void showDialogRemoveAll(String type) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), 0);
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog, null);
        builder.setView(layout);

        TextView tv_title = layout.findViewById(R.id.tv_tittle);
        TextView tv_message = layout.findViewById(R.id.tv_message);

        Button btn_ok = layout.findViewById(R.id.btn_ok);
        Button btn_no = layout.findViewById(R.id.btn_no);

        btn_no.setVisibility(View.VISIBLE);
        btn_ok.setText(R.string.yes);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                progressBar.setVisibility(View.VISIBLE);
                // Maps the group constant to the action string the view model switches on.
                if (type.equals(RefrigeratedListFragment.REFRIGERATED)) {
                    mViewModel.setMyServicesRefrigertor("clear_refrigerated");
                } else if (type.equals(RefrigeratedListFragment.FROZEN)) {
                    mViewModel.setMyServicesRefrigertor("clear_frozen");
                }
            }
        });

        tv_title.setText(getString(R.string.transport_routes));
        tv_message.setText(R.string.transport_routes_delete_all);

        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // Transparent window background, so only the inflated layout's own drawing shows.
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.show();
    }

    @Override
    public void onClick(View view) {
        // Tapping a group's row always opens its type list, whatever the state of its checkbox.
        Bundle bundle = new Bundle();
        switch (view.getId()) {

            case R.id.refrigerated:
                bundle.putString("service_type", RefrigeratedListFragment.REFRIGERATED);
                // this.view is the fragment root, while the parameter view is the tapped row.
                Navigation.findNavController(this.view).navigate(R.id.action_global_refrigeratedListFragment, bundle);
                break;
            case R.id.frozen:
                bundle.putString("service_type", RefrigeratedListFragment.FROZEN);
                Navigation.findNavController(this.view).navigate(R.id.action_global_refrigeratedListFragment, bundle);
                break;
        }
    }
}
