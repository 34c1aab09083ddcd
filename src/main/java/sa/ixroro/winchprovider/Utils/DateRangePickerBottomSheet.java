/*
 * Builds its state from the fragment arguments. newInstance stores the mode, and each date present
 * as epoch milliseconds; onCreateView reads them back, so a missing date stays null. The picker
 * opens on the end being edited. Done turns the picked day into a Date, runs select to reconcile
 * it with the other end, and dismisses the sheet.
 */
package sa.ixroro.winchprovider.Utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Calendar;
import java.util.Date;

import sa.ixroro.winchprovider.R;

/**
 * Picks one end of a date range. Mode 0 picks the start: an end before it is dropped. Mode 1 picks
 * the end: with no start, or one after the picked day, the picked day becomes the start instead.
 * The listener gets both ends as dates and as shown strings (Utils.getDateToString); a missing end
 * comes as null.
 */
public class DateRangePickerBottomSheet extends BottomSheetDialogFragment {

    /**
     * 0 edits the start; any other value is treated as the end.
     */
    private int mode;
    private Date fromDate, toDate;
    private onDateRangeSelected listener;

    public static DateRangePickerBottomSheet newInstance(int mode, Date fromDate, Date toDate) {
        DateRangePickerBottomSheet sheet = new DateRangePickerBottomSheet();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        if (fromDate != null) args.putLong("from", fromDate.getTime());
        if (toDate != null) args.putLong("to", toDate.getTime());
        sheet.setArguments(args);
        return sheet;
    }

    public void setOnDatesSelectedListener(onDateRangeSelected listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.date_range_picker_bottom_sheet, container, false);
        Bundle args = requireArguments();
        mode = args.getInt("mode");
        fromDate = args.containsKey("from") ? new Date(args.getLong("from")) : null;
        toDate = args.containsKey("to") ? new Date(args.getLong("to")) : null;

        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(mode == 0 ? R.string.from_date : R.string.to_date);
        DatePicker datePicker = view.findViewById(R.id.date_picker);
        // The end picker falls back to the start date, and either one falls back to today when
        // nothing is set.
        Date shown = mode == 0 ? fromDate : (toDate != null ? toDate : fromDate);
        Calendar calendar = Calendar.getInstance();
        if (shown != null) calendar.setTime(shown);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        Button btnDone = view.findViewById(R.id.btn_done);
        btnDone.setOnClickListener(v -> {
            Calendar picked = Calendar.getInstance();
            // Clearing first zeroes the hour, minute, second and millisecond, so the picked Date
            // is local midnight and compares by day with dates built the same way.
            picked.clear();
            picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            select(picked.getTime());
            dismiss();
        });
        return view;
    }

    private void select(Date picked) {
        Date from, to;
        if (mode == 0) {
            from = picked;
            // An end equal to the picked start is kept, since only a strictly earlier end is
            // dropped.
            to = toDate != null && !toDate.before(picked) ? toDate : null;
        } else if (fromDate != null && !picked.before(fromDate)) {
            from = fromDate;
            to = picked;
        } else {
            from = picked;
            to = null;
        }
        if (listener != null)
            listener.onSelected(Utils.getDateToString(from), from, to == null ? null : Utils.getDateToString(to), to);
    }

    public interface onDateRangeSelected {
        void onSelected(String fromDateStr, Date fromDate, String toDateStr, Date toDate);
    }
}
