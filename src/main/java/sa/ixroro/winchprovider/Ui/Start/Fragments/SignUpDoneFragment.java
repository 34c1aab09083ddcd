/*
 * Shows the final sign-up confirmation: the "id" argument is inserted into a string resource that
 * is rendered as HTML, and the "hideIndicator" argument hides the step indicator. The Done and
 * back controls do the same thing. In employee mode they finish the whole activity; otherwise they
 * navigate to the skip screen.
 */
package sa.ixroro.winchprovider.Ui.Start.Fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Start.ViewModel.SignUpDoneViewModel;
import sa.ixroro.winchprovider.Utils.Utils;

public class SignUpDoneFragment extends Fragment implements View.OnClickListener {

    private SignUpDoneViewModel mViewModel;
    TextView tvTitle,
            tvOne,
            tvTwo,
            tvThree,
            tvHintDone;
    Button btnDone;
    ImageView icArrowBack;
    String id;
    View view;
    RelativeLayout indicator;
    boolean isEmployee = false;

    public static SignUpDoneFragment newInstance() {
        return new SignUpDoneFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.sign_up_done_fragment, container, false);
        Utils.setupUIForKeyBoard(view.findViewById(R.id.parent), getActivity());
        // The "id" argument is read unchecked; it fills the placeholder in the hint text below.
        id = getArguments().getString("id");
        // Defaults to false, so the step indicator shows unless the caller asks to hide it.
        boolean b = getArguments().getBoolean("hideIndicator", false);
        // Must run before onClick can be used, since isEmployee decides how the screen is left.
        checkEmployee();
        initView(view);
        indicator.setVisibility(b ? View.GONE : View.VISIBLE);
        // The id is formatted into the string resource first, and the resulting text is then
        // parsed as HTML markup.
        String format = String.format(getString(R.string.hint_done_sign_up), id);
        // API 24 and later need the flags overload of fromHtml; older versions only have the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            tvHintDone.setText(Html.fromHtml(format, Html.FROM_HTML_MODE_LEGACY));
        else tvHintDone.setText(Html.fromHtml(format));
        return view;
    }

    private void checkEmployee() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("isEmployee")) {
            isEmployee = bundle.getBoolean("isEmployee", false);
        }
    }

    private void initView(View root) {
        tvTitle = root.findViewById(R.id.tv_title);
        tvOne = root.findViewById(R.id.tv_one);
        tvTwo = root.findViewById(R.id.tv_two);
        tvThree = root.findViewById(R.id.tv_three);
        tvHintDone = root.findViewById(R.id.tv_hint_done);
        icArrowBack = root.findViewById(R.id.ic_arrow_back);
        btnDone = root.findViewById(R.id.btn_done);
        indicator = root.findViewById(R.id.indicator);
        btnDone.setOnClickListener(this);
        icArrowBack.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(SignUpDoneViewModel.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done:
            // Done and back share one exit path.
            case R.id.ic_arrow_back:
                if (isEmployee) {
                    // Employee mode finishes the hosting activity instead of navigating, so the
                    // whole flow closes.
                    getActivity().finish();
                } else {
                    Navigation.findNavController(view).navigate(R.id.action_global_skipFragment);
                }
                break;
        }
    }
}
