/*
 * Shows which transport routes the provider offers as three check boxes, "inside", "between" and
 * "outside", and sends changes through an activity-scoped TransportRoutesViewModel. Observers are
 * registered first, then the ViewModel is asked to fetch. Each TransportRoutes it delivers refills
 * the boxes and re-attaches their listeners, and save replies come back through the same stream,
 * so the screen redraws from the server's answer. A visible progress bar doubles as a busy flag:
 * listeners and row taps return early while it shows. A ticked between or outside box opens a
 * dialog that empties that list, and an unticked one navigates to the city picker with a "where"
 * argument.
 */
package sa.ixroro.winchprovider.Ui.TransportRoute;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Model.TransportRoutes;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;
import sa.ixroro.winchprovider.Widget.NoInternet;

public class TransportRoutesFragment extends Fragment implements View.OnClickListener {

    private TransportRoutesViewModel mViewModel;
    CustomProgressBar progressBar;
    NoInternet noInternet;
    RelativeLayout data;
    View view;
    /**
     * Last TransportRoutes delivered by the ViewModel. It is the same object its LiveData holds,
     * so the in-place edits made here (setInside, clearing a list) are what the ViewModel later
     * reads. It is null until the first delivery, which the listeners check.
     */
    TransportRoutes transportRoutes;
    CheckBox checkBoxInsideCities, checkBoxBetweenCities, checkBoxOutsideKsa;
    RelativeLayout insideCities, betweenCities, outsideKsa;
    /**
     * The dialog last built by showDialogRemoveAllRoute; its Yes and No buttons dismiss through
     * this field.
     */
    AlertDialog mDialog;

    public static TransportRoutesFragment newInstance() {
        return new TransportRoutesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.transport_routes_fragment, container, false);
        // Needed for onCreateOptionsMenu to be called at all, which is where the menu gets
        // emptied.
        setHasOptionsMenu(true);
        initView();
        return view;
    }

    private void initView() {
        noInternet = view.findViewById(R.id.no_internet);
        progressBar = view.findViewById(R.id.bar);
        checkBoxInsideCities = view.findViewById(R.id.checkBoxInsideCities);
        checkBoxBetweenCities = view.findViewById(R.id.checkBoxBetweenCities);
        checkBoxOutsideKsa = view.findViewById(R.id.checkBoxOutsideKsa);
        data = view.findViewById(R.id.data);
        insideCities = view.findViewById(R.id.insideCities);
        betweenCities = view.findViewById(R.id.betweenCities);
        outsideKsa = view.findViewById(R.id.outsideKsa);
        // Kept hidden until the first TransportRoutes arrives, so unfilled boxes are never shown.
        data.setVisibility(View.GONE);
        // All three rows go to onClick, which has no case for insideCities, so a tap on that row
        // does nothing.
        insideCities.setOnClickListener(this);
        betweenCities.setOnClickListener(this);
        outsideKsa.setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item already in the menu, so this screen shows none.
        menu.clear();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so the instance and its last TransportRoutes outlive this
        // fragment's view. On return the cached value is redelivered at once, and the fetch below
        // then refreshes it.
        mViewModel = new ViewModelProvider(getActivity()).get(TransportRoutesViewModel.class);
        observeGetTransportRoute();
        mViewModel.getTransportRoutes();
    }

    private void observeGetTransportRoute() {
        // Turned on before the fetch and turned off only by a data or error delivery.
        progressBar.setVisibility(View.VISIBLE);
        mViewModel.transportRoutes().observe(getViewLifecycleOwner(), new Observer<TransportRoutes>() {
            @Override
            public void onChanged(TransportRoutes transportRoutes) {
                progressBar.setVisibility(View.GONE);
                TransportRoutesFragment.this.transportRoutes = transportRoutes;
                // Off while the boxes are filled in: an answer that unticks a box ticked meanwhile
                // must not save that, or each later answer flips and saves it again.
                checkBoxInsideCities.setOnCheckedChangeListener(null);
                checkBoxInsideCities.setChecked(transportRoutes.getInside() == 1);
                // A null list hides the whole row. An empty list keeps the row and leaves the box
                // unticked.
                if (transportRoutes.getBetween() != null) {
                    checkBoxBetweenCities.setChecked(transportRoutes.getBetween().size() > 0);
                } else {
                    betweenCities.setVisibility(View.GONE);
                }
                if (transportRoutes.getOutside() != null) {
                    checkBoxOutsideKsa.setChecked(transportRoutes.getOutside().size() > 0);
                } else {
                    outsideKsa.setVisibility(View.GONE);
                }
                // The listeners are attached only after the setChecked calls, so filling in the
                // boxes does not trigger a save. Each delivery replaces them with new ones.
                listenerCheckedBox();
                data.setVisibility(View.VISIBLE);
            }
        });

        // Save failures are posted to this same stream, so a failed save lands here too. Only the
        // two no-internet types show the retry view; any other type just hides the progress bar.
        mViewModel.onErrorGet().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                progressBar.setVisibility(View.GONE);
                switch (errorModel.getType()) {
                    case NO_INTERNET:
                    case NO_INTERNET_REQUEST:
                        noInternet.setVisibility(View.VISIBLE);
                        noInternet.setOnRetryClickListener(new NoInternet.OnRetryClickListener() {
                            @Override
                            public void onClick() {
                                progressBar.setVisibility(View.VISIBLE);
                                noInternet.setVisibility(View.GONE);
                                mViewModel.getTransportRoutes();
                            }
                        });
                        break;
                }
            }
        });

        // Fires on each successful save. The ViewModel also posts the refreshed TransportRoutes,
        // which redraws the boxes.
        mViewModel.saved().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                Toast.makeText(getActivity(), getString(R.string.transport_selected_done), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void listenerCheckedBox() {
        checkBoxInsideCities.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Nothing is saved before data exists or while a request is running.
                if (transportRoutes == null) return;
                if (progressBar.getVisibility() == View.VISIBLE) return;
                // Must come before the call: the ViewModel builds the request from the inside flag
                // of its LiveData's value, which is this same instance.
                transportRoutes.setInside(isChecked?1:0);
                progressBar.setVisibility(View.VISIBLE);
                mViewModel.setTransportRoutes("inside", null);
            }
        });

        // A touch listener rather than a checked listener. Consuming ACTION_DOWN by returning true
        // keeps the press from reaching the box's own tap handling, so its ticked state changes
        // only through delivered data.
        checkBoxBetweenCities.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (transportRoutes == null) return false;
                    if (checkBoxBetweenCities.isChecked()) {
                        showDialogRemoveAllRoute("between");
                    } else {
                        // The busy check guards only navigation; the remove dialog still opens
                        // while a request runs.
                        if (progressBar.getVisibility() == View.VISIBLE) return false;
                        Bundle bundle = new Bundle();
                        bundle.putString("where", "between");
                        Navigation.findNavController(view).navigate(R.id.action_global_citiesTransportRouteFragment, bundle);
                    }
                    return true;
                }
                return false;
            }
        });

        // Same scheme as the between box, applied to the outside list.
        checkBoxOutsideKsa.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (transportRoutes == null) return false;
                    if (checkBoxOutsideKsa.isChecked()) {
                        showDialogRemoveAllRoute("outside");
                    } else {
                        if (progressBar.getVisibility() == View.VISIBLE) return false;
                        Bundle bundle = new Bundle();
                        bundle.putString("where", "outside");
                        Navigation.findNavController(view).navigate(R.id.action_global_citiesTransportRouteFragment, bundle);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Yes/no dialog built from the shared dialog layout. Only the values "between" and "outside"
     * make Yes send a request.
     */
    public void showDialogRemoveAllRoute(final String where) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), 0);
        View viewDialog = LayoutInflater.from(getContext()).inflate(R.layout.dialog, null);
        builder.setView(viewDialog);
        TextView tvTittle = viewDialog.findViewById(R.id.tv_tittle);
        TextView tvMessage = viewDialog.findViewById(R.id.tv_message);
        Button btnOk = viewDialog.findViewById(R.id.btn_ok);
        Button btnNo = viewDialog.findViewById(R.id.btn_no);
        btnNo.setVisibility(View.VISIBLE);
        btnOk.setText(R.string.yes);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Yes empties the list in place inside the shared TransportRoutes and sends that
                // empty list, which the ViewModel turns into an empty cities field. The progress
                // bar stays up until the reply or an error is delivered.
                mDialog.dismiss();
                progressBar.setVisibility(View.VISIBLE);
                if (where.equals("between")) {
                    transportRoutes.getBetween().clear();
                    mViewModel.setTransportRoutes(where, transportRoutes.getBetween());
                } else if (where.equals("outside")) {
                    transportRoutes.getOutside().clear();
                    mViewModel.setTransportRoutes(where, transportRoutes.getOutside());
                }
            }
        });
        tvTittle.setText(getString(R.string.transport_routes));
        tvMessage.setText(R.string.transport_routes_delete_all);
        // Stored before show(), so the button listeners can reach it when clicked.
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.show();
    }

    @Override
    public void onResume() {
        // Requires the host to be MainActivity, or the cast fails. Resets the title and back
        // button each time this screen resumes.
        super.onResume();
        ((MainActivity) getActivity()).showBackButton(true, getString(R.string.transport_routes));
    }

    @Override
    public void onClick(View v) {
        // Row taps open the same city picker as an unticked box, whatever the box's state, and are
        // skipped while a request runs.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.betweenCities:
                if (progressBar.getVisibility() == View.VISIBLE) return;
                bundle.putString("where", "between");
                Navigation.findNavController(view).navigate(R.id.action_global_citiesTransportRouteFragment, bundle);
                break;
            case R.id.outsideKsa:
                if (progressBar.getVisibility() == View.VISIBLE) return;
                bundle.putString("where", "outside");
                Navigation.findNavController(view).navigate(R.id.action_global_citiesTransportRouteFragment, bundle);
                break;
        }
    }
}
