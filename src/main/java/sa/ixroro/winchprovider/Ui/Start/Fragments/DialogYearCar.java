/*
 * A bottom sheet that lists model years, from the current calendar year down to 1980, and stores
 * the picked year as text in the activity-scoped SignUpCarViewModel. It reuses the car company
 * layout and CarTypeAdapter with the search row hidden. Each year is wrapped in a CarCompany whose
 * id is the year and whose name is its digits. The sheet opens expanded and dismisses when hidden
 * or collapsed.
 */
package sa.ixroro.winchprovider.Ui.Start.Fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import sa.ixroro.winchprovider.Model.CarCompany;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Start.CarTypeAdapter;
import sa.ixroro.winchprovider.Ui.Start.ViewModel.SignUpCarViewModel;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

public class DialogYearCar extends BottomSheetDialogFragment implements View.OnClickListener {

    private SignUpCarViewModel mViewModel;

    View view;
    ImageView icClose, icClearText;
    TextView tvHint;
    EditText etSearch;
    RelativeLayout rlSearch;

    BottomSheetDialog bottomSheetDialog;

    CarTypeAdapter mCarYearAdapter;
    CustomProgressBar progressBar;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_search_nationality, container, false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        icClearText = view.findViewById(R.id.ic_clear_text);
        RecyclerView rvList = view.findViewById(R.id.rv_list);
        progressBar = view.findViewById(R.id.bar);
        rlSearch = view.findViewById(R.id.rl_search);
        tvHint = view.findViewById(R.id.tv_hint);
        icClose = view.findViewById(R.id.ic_close);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvList.setHasFixedSize(true);
        mCarYearAdapter = new CarTypeAdapter();
        rvList.setAdapter(mCarYearAdapter);
        icClose.setOnClickListener(this);
        tvHint.setText(getString(R.string.select_year));
        // With the search row gone there is no filtering, so the year list never changes after
        // getYears.
        rlSearch.setVisibility(View.GONE);
        icClearText.setOnClickListener(this);

        // The list is built locally and needs no model or network, so it is filled before the
        // model is fetched.
        getYears();

        // This is the same shared sign-up model the company dialog uses, taken from the primary
        // navigation fragment's activity.
        mViewModel = new ViewModelProvider(this.getParentFragmentManager().getPrimaryNavigationFragment().getActivity()).get(SignUpCarViewModel.class);


        mCarYearAdapter.setOnItemClickListener(new CarTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CarCompany carCompany) {
                // Only the name is stored, so the model gets a string of digits and not the
                // CarCompany wrapper.
                mViewModel.setSelectedCarYear(carCompany.getName());
                dismiss();
                Utils.hideVirtualKeyboard(getActivity());
            }
        });


        return view;
    }

    private void getYears() {
        // Calendar.getInstance reads the device clock in the default time zone, so the newest year
        // shown is the device's current year.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        List<CarCompany> mYears = new ArrayList<>();

        // The loop counts down and includes both ends, giving year − 1979 rows with the newest
        // first. A clock year before 1980 would give an empty list.
        for (int y = year; y >= 1980; y--) {
            CarCompany y1 = new CarCompany();
            y1.setId(y);
            // Integer.toString gives plain digits with no grouping, which is the text the adapter
            // shows and the value setSelectedCarYear receives.
            y1.setName(Integer.toString(y));
            mYears.add(y1);
        }
        mCarYearAdapter.setCarCompanyList(mYears);

    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(dialog1 -> {
            bottomSheetDialog = (BottomSheetDialog) dialog1;
            FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);

            BottomSheetBehavior.from(bottomSheet).setPeekHeight(-1);
            // The sheet opens fully expanded. The callback below dismisses it on hidden or
            // collapsed, the same as the company dialog.
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            BottomSheetBehavior.from(bottomSheet).addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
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


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog style must be set here, before onCreateDialog runs.
        setStyle(STYLE_NORMAL, R.style.BottomDialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_clear_text:
                icClearText.setVisibility(View.GONE);
                etSearch.setText("");
                break;
            // The close icon lands here and dismisses the sheet.
            default:
                dismiss();
                break;
        }
    }


}
