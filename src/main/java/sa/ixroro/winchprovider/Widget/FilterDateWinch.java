/*
 * Filter bar that narrows a list either by a preset period (all, day, week, month) or by a custom
 * date range, and optionally by service. The period spinner's position is mapped to a type string
 * through FilterConstant. Presets are reported to FilterListener at once, while the custom range
 * reveals from/to boxes and reports only after the bottom-sheet picker returns both dates.
 * setAsOwner adds a services spinner whose selection re-sends the current filter with the new
 * service id. A listener must be set before any period selection is reported.
 */
package sa.ixroro.winchprovider.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Date;

import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.CategoryForProviders;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.DateRangePickerBottomSheet;
import sa.ixroro.winchprovider.Utils.Utils;

public class FilterDateWinch extends LinearLayout implements View.OnClickListener {
    public View view;
    TextView tvFromDate, tvToDate;

    /**
     * Custom range bounds, null until picked; every period selection clears them.
     */
    Date selectedFromDate, selectedToDate;
    Spinner filterSpinner;
    /**
     * Service chosen in the services spinner; -1 stands for the all-services entry and 0 is the
     * value before any choice.
     */
    int selectedServiceId;
    RelativeLayout rlFromDate, rlToDate;
    LinearLayout fromToContainer;
    /**
     * Current filter type; stays null until a period is reported or the services spinner's first
     * callback sets it to All.
     */
    String type;
    /**
     * Makes the period spinner skip the first selection it gets while a listener is set, so the
     * initial position does not trigger a report.
     */
    boolean isFirstTime;
    Spinner servicesSpinner;
    public FilterListener filterListener;

    public FilterDateWinch(Context context) {
        super(context);
        initView();
    }

    public FilterDateWinch(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FilterDateWinch(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public FilterDateWinch(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }
    public void initView() {
        // Inflated without a parent and then added as the single child of this layout.
        view = inflate(getContext(), R.layout.layout_filter_by_date, null);
        addView(view);
        isFirstTime = true;

        tvFromDate = view.findViewById(R.id.tvFromDate);
        tvToDate = view.findViewById(R.id.tvToDate);
        filterSpinner = view.findViewById(R.id.filterSpinner);
        fromToContainer = view.findViewById(R.id.fromToContainer);
        rlFromDate = view.findViewById(R.id.rlFromDate);
        rlToDate = view.findViewById(R.id.rlToDate);
        // The range boxes stay hidden until the custom range is chosen.
        fromToContainer.setVisibility(GONE);

        rlFromDate.setOnClickListener(this);
        rlToDate.setOnClickListener(this);

        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // With no listener the selection is ignored entirely and isFirstTime is not used
                // up.
                if (filterListener == null) return;

                // Any period change discards a previously chosen range, both on screen and in the
                // fields.
                tvFromDate.setText(null);
                tvToDate.setText(null);
                selectedFromDate = null;
                selectedToDate = null;
                if (isFirstTime) {
                    isFirstTime = false;
                    return;
                }
                // Defaults to All for any position outside 0 to 4.
                type = FilterConstant.All;
                switch (i) {
                    case FilterConstant.All_INDEX:
                        fromToContainer.setVisibility(GONE);
                        type = FilterConstant.All;
                        break;

                    case FilterConstant.DAY_INDEX:
                        fromToContainer.setVisibility(GONE);
                        type = FilterConstant.DAY;
                        break;

                    case FilterConstant.WEEK_INDEX:
                        fromToContainer.setVisibility(GONE);
                        type = FilterConstant.WEEK;
                        break;

                    case FilterConstant.MONTH_INDEX:
                        fromToContainer.setVisibility(GONE);
                        type = FilterConstant.MONTH;
                        break;

                    // Returns without reporting; the range is sent later from the date picker once
                    // both dates are chosen.
                    case FilterConstant.FROM_TO_INDEX:
                        fromToContainer.setVisibility(View.VISIBLE);
                        type = FilterConstant.FROM_TO;
                        return;
                }

                // For example, position 2 reports ("week", selectedServiceId).
                filterListener.onItemFilterSelected(type, selectedServiceId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Shows the services box next to the period filter and raises the container's weight sum to 2;
     * call after the listener is set, since service changes call it without a null check.
     */
    public void setAsOwner() {
        LinearLayout container = view.findViewById(R.id.container);
        RelativeLayout rlServices = view.findViewById(R.id.rlServices);
        RelativeLayout rlFilter = view.findViewById(R.id.rlFilter);
        servicesSpinner = view.findViewById(R.id.servicesSpinner);


        container.setWeightSum(2);
        rlServices.setVisibility(VISIBLE);

        listenerServicesSpinner();
    }

    private void listenerServicesSpinner() {

        ArrayList<CategoryForProviders> services = new ArrayList<>();
        // The first entry has id -1 for all services, followed by the stored user's provider
        // categories when both the user and the list exist.
        services.add(new CategoryForProviders(-1, getContext().getString(R.string.all_services)));
        if (SharedPreferenceManager.getInstance().getUser(getContext()) != null &&
                SharedPreferenceManager.getInstance().getUser(getContext()).getProviders_categories() != null)
        services.addAll(SharedPreferenceManager.getInstance().getUser(getContext()).getProviders_categories());

        // ArrayAdapter shows each entry through its toString.
        ArrayAdapter<CategoryForProviders> servicesAdapter = new ArrayAdapter<CategoryForProviders>(getContext(), R.layout.support_simple_spinner_dropdown_item, services);
        servicesSpinner.setAdapter(servicesAdapter);

        servicesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the same list the adapter was built from, so the id matches
                // the row shown.
                selectedServiceId = services.get(i).getId();
                // The first callback, while no type exists yet, only sets All and reports nothing.
                if (type == null) {
                    type = FilterConstant.All;
                    return;
                }

                // For the custom range the new service is reported only once a start date exists;
                // other types are re-reported with the new id at once.
                if (type.equals(FilterConstant.FROM_TO)) {
                    if (selectedFromDate != null) {
                        filterListener.onSelectedDates(Utils.getDateToString(selectedFromDate), Utils.getDateToString(selectedToDate), selectedServiceId);
                    }
                } else {
                    filterListener.onItemFilterSelected(type, selectedServiceId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }




    /**
     * Mode 0 picks the start and mode 1 the end; the current dates are passed in so the picker
     * opens with them. The cast requires this view to live in an AppCompatActivity.
     */
    private void showDatePicker(int mode, Date dateFrom, Date dateTo) {
        final DateRangePickerBottomSheet dateRangePickerBottomSheet = DateRangePickerBottomSheet.newInstance(mode, dateFrom, dateTo);
        dateRangePickerBottomSheet.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "DateRangePickerBottomSheet");
        dateRangePickerBottomSheet.setOnDatesSelectedListener(new DateRangePickerBottomSheet.onDateRangeSelected() {
            @Override
            public void onSelected(String fromDateStr, Date fromDate, String toDateStr, Date toDate) {
                // Both dates: show, store and report them. Only a start: store it and clear the
                // end without reporting. Neither: nothing changes.
                if (fromDate != null && toDate != null) {
                    tvFromDate.setText(fromDateStr);
                    tvToDate.setText(toDateStr);
                    selectedFromDate = fromDate;
                    selectedToDate = toDate;
                    filterListener.onSelectedDates(fromDateStr, toDateStr, selectedServiceId);
                } else if (fromDate != null) {
                    tvFromDate.setText(fromDateStr);
                    tvToDate.setText(null);
                    selectedFromDate = fromDate;
                    selectedToDate = null;
                }
            }
        });
    }

    public void setFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    @Override
    public void onClick(View view) {
        // Both boxes open the same picker and differ only in mode.
        switch (view.getId()){

            case R.id.rlFromDate:
                // mode 0: picking the start date
                showDatePicker(0, selectedFromDate, selectedToDate);
                break;

            case R.id.rlToDate:
                // mode 1: picking the end date
                showDatePicker(1, selectedFromDate, selectedToDate);
                break;
        }
    }

    /**
     * Receives either a preset type or a custom date pair, each with the selected service id.
     */
    public interface FilterListener {
        void onItemFilterSelected(String type, int serviceId);

        void onSelectedDates(String dateFrom, String dateTo, int serviceId);
    }

    /**
     * Index values are positions in the period spinner and the strings are the types sent to the
     * listener; the custom range is sent as "custom".
     */
    public interface FilterConstant {
        int All_INDEX = 0;
        String All = "all";

        int DAY_INDEX = 1;
        String DAY = "day";

        int WEEK_INDEX = 2;
        String WEEK = "week";

        int MONTH_INDEX = 3;
        String MONTH = "month";

        int FROM_TO_INDEX = 4;
        String YEAR = "year";
        String FROM_TO = "custom";
    }
}
