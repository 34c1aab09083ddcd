/*
 * Shows a searchable bottom sheet of cities and hands the tapped one to the activity-scoped
 * SignUpPersonalViewModel before closing. onCreateView asks the view model to load the service
 * areas. The LiveData observer and the search box's text watcher then both call show(), which
 * filters the loaded list by the current search text and feeds the adapter. Because the view model
 * comes from the activity, the selected city stays there after this sheet is gone, for anything
 * else in the activity that holds the same view model.
 */
package sa.ixroro.winchprovider.Ui.SearchCity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Model.CityV2;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Start.ViewModel.SignUpPersonalViewModel;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

/**
 * Bottom sheet of the cities the provider may work in (the server's countries with their cities,
 * flattened by SignUpPersonalViewModel.ServiceArea) with a search box. Picking one stores it in the
 * activity's SignUpPersonalViewModel and closes the sheet.
 */
public class SelectCityProfileBottomSheet extends BottomSheetDialogFragment {

    private SignUpPersonalViewModel mViewModel;
    private CityAdapterV2 mCityAdapter;
    private ImageView icClearText;
    private EditText etSearch;
    private CustomProgressBar progressBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run here, before the dialog is created, for the BottomDialog style to take
        // effect.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BottomDialog);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_search_nationality, container, false);
        icClearText = view.findViewById(R.id.ic_clear_text);
        etSearch = view.findViewById(R.id.et_search);
        progressBar = view.findViewById(R.id.bar);
        TextView tvHint = view.findViewById(R.id.tv_hint);
        tvHint.setText(getString(R.string.select_city));
        etSearch.setHint(getString(R.string.search_for_city));
        RecyclerView rvList = view.findViewById(R.id.rv_list);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        mCityAdapter = new CityAdapterV2();
        rvList.setAdapter(mCityAdapter);

        view.findViewById(R.id.ic_close).setOnClickListener(v -> dismiss());
        icClearText.setOnClickListener(v -> etSearch.setText(""));

        // Scoped to the activity rather than this fragment, so the city stored on a tap survives
        // dismiss().
        mViewModel = new ViewModelProvider(requireActivity()).get(SignUpPersonalViewModel.class);
        // The bar stays up until the observer receives the first service-area list.
        progressBar.setVisibility(View.VISIBLE);
        // Starts the load; the result comes back through getServiceArea() rather than as a return
        // value.
        mViewModel.ServiceArea();
        // Each new list is filtered again with whatever is already typed, so a query entered
        // before the data arrived still applies.
        mViewModel.getServiceArea().observe(this, cities -> {
            progressBar.setVisibility(View.GONE);
            show(etSearch.getText().toString());
        });
        // The city goes to the shared view model before the keyboard is hidden and the sheet
        // closes.
        mCityAdapter.setOnItemClickListener(city -> {
            mViewModel.setSelectedCity(city);
            Utils.hideVirtualKeyboard(getActivity());
            dismiss();
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while there is text; tapping it empties the field,
                // which fires this watcher again and restores the full list.
                icClearText.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                show(s.toString());
            }
        });
        return view;
    }

    /** The cities whose name holds the text, ignoring case. */
    private void show(String text) {
        // Before the load finishes the value is null, and the adapter keeps whatever it last
        // showed.
        List<CityV2> all = mViewModel.getServiceArea().getValue();
        if (all == null) return;
        List<CityV2> shown = new ArrayList<>();
        // Case-insensitive substring match on the name, e.g. "ri" matches "Riyadh"; an empty query
        // is contained in every name, so every city is shown.
        for (CityV2 city : all)
            if (city.getName().toLowerCase().contains(text.toLowerCase())) shown.add(city);
        mCityAdapter.setCityList(shown);
    }
}
