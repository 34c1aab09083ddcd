/*
 * Shows a centred dialog with a search box above a CountryAdapter list of countries and their
 * cities. onCreateView wires the views, attaches a text watcher that filters the adapter on each
 * edit, and asks the activity-scoped SignUpPersonalViewModel to load service areas.
 * onActivityCreated then sets the window size. The clear icon empties the search, which through
 * the watcher restores the full list, and the close icon dismisses the dialog.
 */
package sa.ixroro.winchprovider.Ui.SearchCity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Start.ViewModel.SignUpPersonalViewModel;
import sa.ixroro.winchprovider.Utils.Utils;

public class DialogSearchCity extends DialogFragment implements View.OnClickListener {

    View view;
    CountryAdapter mCountryAdapter;
    ImageView icClose, icClearText;
    EditText etSearch;
    private SignUpPersonalViewModel mViewModel;
    ProgressBar progressBar;
    Bundle where;
    String isOutsideKSA;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_search_city, container, false);
        // A transparent window background leaves only the layout's own background visible instead
        // of the default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        icClearText = view.findViewById(R.id.ic_clear_text);
        RecyclerView mRecyclerView;
        mRecyclerView = view.findViewById(R.id.rv_country);
        progressBar = view.findViewById(R.id.bar);
        etSearch = view.findViewById(R.id.et_search);
        icClose = view.findViewById(R.id.ic_close);


        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setHasFixedSize(true);
        mCountryAdapter = new CountryAdapter();
        mRecyclerView.setAdapter(mCountryAdapter);

        icClose.setOnClickListener(this);

        progressBar.setVisibility(View.VISIBLE);
        icClearText.setOnClickListener(this);


        // makeSearch must run after etSearch, icClearText and mCountryAdapter are assigned,
        // because the watcher uses all three.
        makeSearch();

        // The ViewModel is scoped to the activity of the parent's primary navigation fragment, so
        // this dialog shares that instance with the activity's other fragments.
        mViewModel = new ViewModelProvider(getParentFragmentManager().getPrimaryNavigationFragment().getActivity()).get(SignUpPersonalViewModel.class);
        mViewModel.ServiceArea();

        return view;
    }

    private void makeSearch() {

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible exactly while the box holds text. Every edit
                // refilters, including clearing to "", and CountryAdapter treats "" as a request
                // to show its full list.
                if (s.toString().length() > 0) {
                    icClearText.setVisibility(View.VISIBLE);
                } else {
                    icClearText.setVisibility(View.GONE);
                }
                mCountryAdapter.filter(s.toString());
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int width = (int) getResources().getDisplayMetrics().widthPixels;
        // The width is the screen width minus 32 dp as converted by Utils.dpToPx, and the height
        // wraps the content. For example, with a 1080-pixel screen and 96 pixels returned for 32
        // dp, the window is 984 pixels wide.
        getDialog().getWindow().setLayout(width - Utils.dpToPx(32), WindowManager.LayoutParams.WRAP_CONTENT);


    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.ic_clear_text:
                icClearText.setVisibility(View.GONE);
                etSearch.setText("");
                break;
            // Only icClose and icClearText are registered with this listener, so the default
            // branch handles the close icon.
            default:
                dismiss();
                break;
        }
    }
}
