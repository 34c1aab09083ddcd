/*
 * A bottom sheet that lists car companies from the activity-scoped SignUpCarViewModel and filters
 * them as the user types. onCreateView builds the list, attaches the search watcher, asks the
 * model to load companies and observes the result. Picking a row writes the choice to the same
 * shared model and closes the sheet, so the screen that opened it reads the choice from there. The
 * sheet opens fully expanded and closes itself when it is hidden or collapsed. Filtering reads the
 * model's current list on each keystroke, so it has nothing to filter until the load has
 * delivered.
 */
package sa.ixroro.winchprovider.Ui.Start.Fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Model.CarCompany;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Start.CarTypeAdapter;
import sa.ixroro.winchprovider.Ui.Start.ViewModel.SignUpCarViewModel;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

public class DialogCarCompany extends BottomSheetDialogFragment implements View.OnClickListener {

    private SignUpCarViewModel mViewModel;

    View view;
    ImageView icClose, icClearText;
    TextView tvHint;
    EditText etSearch;
    BottomSheetDialog bottomSheetDialog;
    CarTypeAdapter mCarTypeAdapter;
    CustomProgressBar progressBar;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_search_nationality, container, false);
        // The dialog already exists when onCreateView runs, so its window can be given a
        // transparent background here and only the inflated layout's own background is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        icClearText = view.findViewById(R.id.ic_clear_text);
        RecyclerView rvList = view.findViewById(R.id.rv_list);
        progressBar = view.findViewById(R.id.bar);
        etSearch = view.findViewById(R.id.et_search);
        tvHint = view.findViewById(R.id.tv_hint);
        icClose = view.findViewById(R.id.ic_close);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvList.setHasFixedSize(true);
        mCarTypeAdapter = new CarTypeAdapter();
        rvList.setAdapter(mCarTypeAdapter);
        icClose.setOnClickListener(this);
        tvHint.setText(getString(R.string.select_car_company));
        etSearch.setHint(getString(R.string.search_for_car_comapny));
        // The bar stays visible until the observer below gets a list.
        progressBar.setVisibility(View.VISIBLE);
        icClearText.setOnClickListener(this);
        // The watcher uses mViewModel, which is only set two lines below. This works because text
        // events come after onCreateView has returned.
        makeSearch();


        // The model comes from the activity of the parent manager's primary navigation fragment,
        // so this is the same instance the sign-up screens hold. A primary navigation fragment
        // must be set when this runs.
        mViewModel = new ViewModelProvider(this.getParentFragmentManager().getPrimaryNavigationFragment().getActivity()).get(SignUpCarViewModel.class);
        // Starts the load. Its result arrives through getCarCompanies, observed below.
        mViewModel.CarCompany();

        // This dialog's view is the lifecycle owner here, so the observer ends with the view.
        mViewModel.getCarCompanies().observe(getViewLifecycleOwner(), new Observer<List<CarCompany>>() {
            @Override
            public void onChanged(List<CarCompany> carCompanies) {
                progressBar.setVisibility(View.GONE);
                // Each delivery sets the full list, whatever text is in the search box.
                mCarTypeAdapter.setCarCompanyList(carCompanies);
            }
        });
        mCarTypeAdapter.setOnItemClickListener(new CarTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CarCompany carCompany) {
                // The choice is stored before dismissing so it is already there when the sheet
                // closes.
                mViewModel.setSelectedCarCompany(carCompany);
                dismiss();
                Utils.hideVirtualKeyboard(getActivity());
            }
        });


        return view;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(dialog1 -> {
            bottomSheetDialog = (BottomSheetDialog) dialog1;
            FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);

            // -1 is the library's automatic peek height.
            BottomSheetBehavior.from(bottomSheet).setPeekHeight(-1);
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            BottomSheetBehavior.from(bottomSheet).addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Hidden and collapsed both dismiss, so dragging the sheet down closes it
                    // instead of leaving it peeking.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dismiss();
                    } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        dismiss();
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            });

        });
        return dialog;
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
                if (s.toString().length() > 0) {
                    icClearText.setVisibility(View.VISIBLE);
                } else {
                    icClearText.setVisibility(View.GONE);
                    // Clearing the text restores the full list. Control then still runs the filter
                    // below, which keeps every row because every name contains "", so the same
                    // full list is set again.
                    mCarTypeAdapter.setCarCompanyList(mViewModel.getCarCompanies().getValue());


                }
                // Before the load has delivered there is nothing to filter, so typing changes
                // nothing.
                if (mViewModel.getCarCompanies().getValue() == null) {
                    return;
                }

                List<CarCompany> newArray = new ArrayList<>();
                for (CarCompany w : mViewModel.getCarCompanies().getValue()) {
                    // The match is a case-insensitive substring match, so typing "to" keeps a name
                    // like "Toyota".
                    if (w.getName().toLowerCase().contains(s.toString().toLowerCase())) {
                        newArray.add(w);

                    }
                }
                // Only the adapter gets the filtered copy. The model's list stays whole for the
                // next keystroke.
                mCarTypeAdapter.setCarCompanyList(newArray);
            }
        });

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate so it is in place before onCreateDialog builds the dialog.
        setStyle(STYLE_NORMAL, R.style.BottomDialog);
    }

    @Override
    public void onClick(View v) {
        // Setting the text to "" fires the watcher, which hides the icon again and restores the
        // full list. Every other click, such as the close icon, dismisses the sheet.
        switch (v.getId()) {
            case R.id.ic_clear_text:
                icClearText.setVisibility(View.GONE);
                etSearch.setText("");
                break;
            default:
                dismiss();
                break;
        }
    }


}
