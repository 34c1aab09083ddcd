/*
 * Shows a bottom sheet for choosing a vehicle plate with seven scroll wheels, three of letters and
 * four of digits, taken from string-array resources. Any earlier plate passed in under
 * "plateNumber" is split by character position to preset each wheel, using the same
 * language-dependent letter order that the add button uses to build the string. The finished plate
 * goes to the activity-scoped SignUpCarViewModel and the sheet closes.
 */
package sa.ixroro.winchprovider.Ui.Start.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.weigan.loopview.LoopView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import sa.ixroro.winchprovider.Manger.LocaleManager;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Start.ViewModel.SignUpCarViewModel;

public class PlateNumberFragment extends BottomSheetDialogFragment {

    private SignUpCarViewModel mViewModel;

    View view;
    TextView title;

    ArrayList<String> letters;
    ArrayList<String> numbers;

    /**
     * The earlier plate as characters: positions 0 to 3 hold digits and positions 4 to 6 hold
     * letters.
     */
    char[] plateNumberPrevious;

    public static PlateNumberFragment newInstance() {
        return new PlateNumberFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoping to the activity gives the same SignUpCarViewModel instance that other fragments
        // of this activity obtain, which is how the chosen plate leaves this sheet.
        mViewModel = new ViewModelProvider(getActivity()).get(SignUpCarViewModel.class);
    }

    private void closeDialog() {
        getDialog().dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_plate_number, container, false);
        letters = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.array_letters)));
        numbers = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.array_numbers)));
        // The "plateNumber" argument must exist; if it is not empty, the code below reads indices
        // 0 to 6, so it must hold at least seven characters.
        plateNumberPrevious = getArguments().getString("plateNumber").toCharArray();
        initView(view);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because the dialog is built after this and uses the style
        // that is set at that time.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomDialog);
    }


    /**
     * Linear search that returns the index of the first equal entry, or -1 if there is none; for
     * example, "B" in ["A", "B", "B"] gives 1.
     */
    public int findUsingIterator(String needle, List<String> haystack) {
        Iterator<String> iterator = haystack.iterator();
        int index = -1;
        while (iterator.hasNext()) {
            index++;
            if (iterator.next().equals(needle)) return index;
        }
        return -1;
    }

    private void initView(View view) {
        title = view.findViewById(R.id.tv_title);
        Button add = view.findViewById(R.id.btn_add);

        LoopView first = view.findViewById(R.id.first);
        LoopView second = view.findViewById(R.id.second);
        LoopView third = view.findViewById(R.id.third);

        LoopView fourth = view.findViewById(R.id.fourth);
        LoopView fifth = view.findViewById(R.id.fifth);
        LoopView sixth = view.findViewById(R.id.sixth);
        LoopView seventh = view.findViewById(R.id.seventh);

        // Restoring compares single characters against these items, so only one-character entries
        // in the arrays can be matched back.
        first.setItems(letters);
        second.setItems(letters);
        third.setItems(letters);

        fourth.setItems(numbers);
        fifth.setItems(numbers);
        sixth.setItems(numbers);
        seventh.setItems(numbers);

        if (plateNumberPrevious.length > 0) {
            // Letter wheels are mirrored per language, matching the order used when saving. In
            // Arabic, first is index 4; in any other language, first is index 6.
            if (!LocaleManager.getLanguage(getContext()).equals("ar")) {

                first.setInitPosition(findUsingIterator(String.valueOf(plateNumberPrevious[6]), letters));
                second.setInitPosition(findUsingIterator(String.valueOf(plateNumberPrevious[5]), letters));
                third.setInitPosition(findUsingIterator(String.valueOf(plateNumberPrevious[4]), letters));

            } else if (LocaleManager.getLanguage(getContext()).equals("ar")) {
                first.setInitPosition(findUsingIterator(String.valueOf(plateNumberPrevious[4]), letters));
                second.setInitPosition(findUsingIterator(String.valueOf(plateNumberPrevious[5]), letters));
                third.setInitPosition(findUsingIterator(String.valueOf(plateNumberPrevious[6]), letters));
            }

            // Digits are restored in reverse: with previous "1234" followed by three letters,
            // seventh gets '1' from index 0 and fourth gets '4' from index 3.
            fourth.setInitPosition(findUsingIterator(String.valueOf(plateNumberPrevious[3]), numbers));
            fifth.setInitPosition(findUsingIterator(String.valueOf(plateNumberPrevious[2]), numbers));
            sixth.setInitPosition(findUsingIterator(String.valueOf(plateNumberPrevious[1]), numbers));
            seventh.setInitPosition(findUsingIterator(String.valueOf(plateNumberPrevious[0]), numbers));
        } else {
            // An empty earlier plate leaves every wheel on its first item.
            first.setInitPosition(0);
            second.setInitPosition(0);
            third.setInitPosition(0);

            fourth.setInitPosition(0);
            fifth.setInitPosition(0);
            sixth.setInitPosition(0);
            seventh.setInitPosition(0);
        }

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Digits are appended from seventh to fourth wheel, then the letters. In Arabic the
                // letters go first, second, third; in any other language third, second, first. For
                // example, digits d7 d6 d5 d4 with English letters L1 L2 L3 give "d7d6d5d4L3L2L1".
                StringBuilder plateNumber = new StringBuilder();

                // The selected position indexes the same list that filled the wheel, so it maps
                // back to the shown text.
                plateNumber.append(numbers.get(seventh.getSelectedItem()));
                plateNumber.append(numbers.get(sixth.getSelectedItem()));
                plateNumber.append(numbers.get(fifth.getSelectedItem()));

                plateNumber.append(numbers.get(fourth.getSelectedItem()));

                if (!LocaleManager.getLanguage(getContext()).equals("ar")) {

                    plateNumber.append(letters.get(third.getSelectedItem()));
                    plateNumber.append(letters.get(second.getSelectedItem()));
                    plateNumber.append(letters.get(first.getSelectedItem()));
                } else if (LocaleManager.getLanguage(getContext()).equals("ar")) {

                    plateNumber.append(letters.get(first.getSelectedItem()));
                    plateNumber.append(letters.get(second.getSelectedItem()));
                    plateNumber.append(letters.get(third.getSelectedItem()));
                }
                // Writing the plate to the shared ViewModel comes before the dismiss so the value
                // is handed over before the sheet goes away.
                mViewModel.setPlateNumber(plateNumber.toString());

                closeDialog();
            }
        });


    }


}
