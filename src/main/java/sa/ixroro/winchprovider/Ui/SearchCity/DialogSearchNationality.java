/*
 * Presents a bottom sheet for choosing a nationality: a search box above a NationalityAdapter list
 * filled from SignUpPersonalViewModel. onCreate sets the sheet style, and onCreateDialog makes the
 * sheet open fully expanded and close when it collapses or hides. onCreateView binds the views,
 * requests the nationalities and observes them to fill the list. Typing filters the ViewModel's
 * current list by name, and tapping a row stores it on the ViewModel, dismisses the sheet and
 * hides the keyboard.
 */
package sa.ixroro.winchprovider.Ui.SearchCity;

import android.app.Dialog;
import android.content.DialogInterface;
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

import sa.ixroro.winchprovider.Model.Nationality;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Start.ViewModel.SignUpPersonalViewModel;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

public class DialogSearchNationality extends BottomSheetDialogFragment implements View.OnClickListener {

    View view;
    NationalityAdapter mCountryAdapter;
    ImageView icClose, icClearText;
    EditText etSearch;
    private SignUpPersonalViewModel mViewModel;
    CustomProgressBar progressBar;
    /**
     * Set only when the sheet is shown, from the DialogInterface passed to onShow, so it is null
     * before then.
     */
    BottomSheetDialog d;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_search_nationality, container, false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        icClearText = view.findViewById(R.id.ic_clear_text);
        RecyclerView mRecyclerView;
        mRecyclerView = view.findViewById(R.id.rv_list);
        progressBar = view.findViewById(R.id.bar);
        etSearch = view.findViewById(R.id.et_search);
        icClose = view.findViewById(R.id.ic_close);


        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setHasFixedSize(true);
        mCountryAdapter = new NationalityAdapter();
        mRecyclerView.setAdapter(mCountryAdapter);

        icClose.setOnClickListener(this);

        // The progress bar stays visible until the first nationality list reaches the observer
        // below, which hides it.
        progressBar.setVisibility(View.VISIBLE);
        icClearText.setOnClickListener(this);


        // The watcher uses etSearch, icClearText and mCountryAdapter, which are set above. It
        // reads mViewModel only inside its callbacks, and mViewModel is assigned on the next line,
        // before any text can be typed.
        makeSearch();

        // Scoped to the activity of the parent's primary navigation fragment, so the nationality
        // stored below is visible to other fragments of that activity that get the same ViewModel
        // class.
        mViewModel = new ViewModelProvider(getParentFragmentManager().getPrimaryNavigationFragment().getActivity()).get(SignUpPersonalViewModel.class);
        // The request is made before observing; LiveData delivers whatever value getNationality()
        // holds once the observer is attached and active.
        mViewModel.Nationality();

        // The sheet's view is the lifecycle owner here, so this observer is removed when the
        // sheet's view is destroyed.
        mViewModel.getNationality().observe(getViewLifecycleOwner(), new Observer<List<Nationality>>() {
            @Override
            public void onChanged(List<Nationality> nationalities) {
                progressBar.setVisibility(View.GONE);
                // Each delivery replaces the shown list, including a list the user has already
                // narrowed by typing.
                mCountryAdapter.setNationality(nationalities);
            }
        });

        mCountryAdapter.setOnItemClickListener(new NationalityAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Nationality country) {
                // Hands the choice to the shared ViewModel, then closes the sheet and hides the
                // keyboard for the activity.
                mViewModel.setSelectedNationality(country);
                dismiss();
                Utils.hideVirtualKeyboard(getActivity());
            }
        });


        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // BottomSheetDialogFragment's onCreateDialog returns a BottomSheetDialog, so this cast
        // holds.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                d = (BottomSheetDialog) dialogInterface;

                // design_bottom_sheet is the Material container FrameLayout that carries the
                // BottomSheetBehavior configured below.
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setPeekHeight(BottomSheetBehavior.PEEK_HEIGHT_AUTO);
                // Because the sheet opens expanded, a later drag down to the collapsed state
                // reaches the dismiss branch of the callback below.
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);

                // Collapsing or hiding the sheet closes the dialog
                BottomSheetBehavior.from(bottomSheet).addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        switch (newState) {

                            // Dragging, settling and expanded are intermediate or wanted states
                            // and do nothing; only a settled collapsed or hidden state closes the
                            // sheet.
                            case BottomSheetBehavior.STATE_DRAGGING:
                                break;
                            case BottomSheetBehavior.STATE_EXPANDED:
                                break;
                            case BottomSheetBehavior.STATE_COLLAPSED:
                                dismiss();
                                break;
                            case BottomSheetBehavior.STATE_SETTLING:
                                break;
                            case BottomSheetBehavior.STATE_HIDDEN:
                                dismiss();
                                break;
                        }


                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                    }
                });


            }
        });

        return dialog;
    }

    /**
     * Filters the ViewModel's current value rather than the adapter's list, so every query
     * searches the full set. Nothing is filtered while no list has been loaded.
     */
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
                    // For empty text the full list is shown here, and the filter below then shows
                    // it again, because every name contains "".
                    if (mViewModel.getNationality() != null && mViewModel.getNationality().getValue() != null)
                        mCountryAdapter.setNationality(mViewModel.getNationality().getValue());
                }

                if (mViewModel.getNationality() != null && mViewModel.getNationality().getValue() != null) {
                    List<Nationality> nationalities = new ArrayList<>();

                    if (mViewModel.getNationality() != null && mViewModel.getNationality().getValue() != null) {
                        // Case-insensitive substring match: the query "AN" keeps "Jordanian" and
                        // drops "Saudi".
                        for (Nationality nationality : mViewModel.getNationality().getValue())
                            if (nationality.getName().toLowerCase().contains(s.toString().toLowerCase()))
                                nationalities.add(nationality);
                    }

                    // A new list is built each time, so filtering never changes the ViewModel's
                    // own list.
                    mCountryAdapter.setNationality(nationalities);
                }

            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before onCreateDialog creates the dialog, which is why it sits in
        // onCreate.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BottomDialog);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.ic_clear_text:
                icClearText.setVisibility(View.GONE);
                // setText("") fires afterTextChanged, which shows the full list again.
                etSearch.setText("");
                break;
            // icClose is the only other view registered with this listener, so this branch closes
            // the sheet.
            default:
                dismiss();
                break;
        }
    }
}
