package sa.ixroro.winchprovider.Utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Calendar;
import java.util.Date;

import sa.ixroro.winchprovider.R;

/**
 * Bottom sheet with a calendar for one end of a date range: mode 0 picks the start ("from"), mode
 * 1 the end ("to"); the other end is kept when it still fits. The listener gets both ends with
 * their shown form (Utils.getDateToString); an end that is not chosen yet is null.
 */
public class DateRangePickerBottomSheet extends BottomSheetDialogFragment {
    private int mode;
    private Date dateFrom, dateTo;
    private onDateRangeSelected listener;

    public static DateRangePickerBottomSheet newInstance(int mode, Date dateFrom, Date dateTo) {
        DateRangePickerBottomSheet sheet = new DateRangePickerBottomSheet();
        sheet.mode = mode;
        sheet.dateFrom = dateFrom;
        sheet.dateTo = dateTo;
        return sheet;
    }

    public void setOnDatesSelectedListener(onDateRangeSelected listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.date_range_picker_bottom_sheet, container, false);
        TextView title = view.findViewById(R.id.tv_title);
        DatePicker picker = view.findViewById(R.id.date_picker);
        Button ok = view.findViewById(R.id.btn_ok);
        title.setText(mode == 0 ? R.string.from_date : R.string.to_date);
        picker.setMaxDate(System.currentTimeMillis());
        Date shown = mode == 0 ? dateFrom : dateTo;
        if (shown != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(shown);
            picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
        // The end can't come before the start.
        if (mode == 1 && dateFrom != null) picker.setMinDate(dateFrom.getTime());
        ok.setOnClickListener(v -> {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            Date picked = c.getTime();
            Date from = dateFrom, to = dateTo;
            if (mode == 0) {
                from = picked;
                if (to != null && to.before(from)) to = null;
            } else {
                to = picked;
            }
            if (listener != null)
                listener.onSelected(from == null ? null : Utils.getDateToString(from), from,
                        to == null ? null : Utils.getDateToString(to), to);
            dismiss();
        });
        return view;
    }

    public interface onDateRangeSelected {
        void onSelected(String fromDateStr, Date fromDate, String toDateStr, Date toDate);
    }
}
