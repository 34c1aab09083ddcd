/*
 * Lets the user pick one of four languages (ar, en, hi, ur), starting from the locale
 * LocaleManager currently reports and marking the chosen row with its check image. Tapping a row
 * only changes the pending code in selectedLanguage. The Next button writes the choice to
 * SharedPreferenceManager, applies it through LocaleManager and restarts the app with
 * Utils.triggerRebirth. The same screen works both inside MainActivity, where the button reads
 * "save" and a titled back button is shown, and in any other host, where it reads "continue". Its
 * options menu is emptied.
 */
package sa.ixroro.winchprovider.Ui.Start.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.LocaleManager;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Start.ViewModel.SelectLanguageViewModel;
import sa.ixroro.winchprovider.Utils.Utils;

public class SelectLanguageFragment extends Fragment implements View.OnClickListener {

    private SelectLanguageViewModel mViewModel;
    /**
     * Check marks, one per language row; setCurrentLanguage makes exactly one of them visible for
     * a known code.
     */
    ImageView selectArabic,
            selectEnglish,
            selectHindi,
            selectPakistan;
    /**
     * Tappable language rows whose clicks are routed to onClick.
     */
    RelativeLayout arabic,
            english,
            hindi,
            pakistan;
    Button btnNext;
    View view;
    /**
     * Pending language code, applied only when the Next button is pressed; tapping rows alone
     * changes nothing stored.
     */
    String selectedLanguage;

    public static SelectLanguageFragment newInstance() {
        return new SelectLanguageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.select_language_fragment, container, false);
        // Needed so onCreateOptionsMenu is called for this fragment, which then empties the menu.
        setHasOptionsMenu(true);
        selectedLanguage = LocaleManager.getLanguage(getContext());
        initView(view);
        // Must follow initView, because setCurrentLanguage changes the check images that initView
        // looks up.
        setCurrentLanguage(selectedLanguage);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(SelectLanguageViewModel.class);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing removes any items other menu contributors added, so this screen shows no menu
        // actions.
        menu.clear();
    }

    private void setCurrentLanguage(String languageCode) {
        // A code other than the four listed matches no case and leaves every check image as it
        // was, yet it is still stored below.
        switch (languageCode) {
            case "ar":
                selectArabic.setVisibility(View.VISIBLE);
                selectEnglish.setVisibility(View.GONE);
                selectHindi.setVisibility(View.GONE);
                selectPakistan.setVisibility(View.GONE);
                break;
            case "en":
                selectArabic.setVisibility(View.GONE);
                selectEnglish.setVisibility(View.VISIBLE);
                selectHindi.setVisibility(View.GONE);
                selectPakistan.setVisibility(View.GONE);
                break;
            case "hi":
                selectArabic.setVisibility(View.GONE);
                selectEnglish.setVisibility(View.GONE);
                selectHindi.setVisibility(View.VISIBLE);
                selectPakistan.setVisibility(View.GONE);
                break;
            case "ur":
                selectArabic.setVisibility(View.GONE);
                selectEnglish.setVisibility(View.GONE);
                selectHindi.setVisibility(View.GONE);
                selectPakistan.setVisibility(View.VISIBLE);
                break;

        }
        // The code is recorded whatever the switch did, so btn_next saves exactly the last code
        // passed in.
        selectedLanguage = languageCode;
    }

    private void initView(View root) {

        selectArabic = root.findViewById(R.id.select_arabic);
        selectEnglish = root.findViewById(R.id.select_english);
        selectHindi = root.findViewById(R.id.select_hindi);
        selectPakistan = root.findViewById(R.id.select_pakistan);

        btnNext = root.findViewById(R.id.btn_next);

        arabic = root.findViewById(R.id.arabic);
        english = root.findViewById(R.id.english);
        hindi = root.findViewById(R.id.hindi);
        pakistan = root.findViewById(R.id.pakistan);

        arabic.setOnClickListener(this);
        english.setOnClickListener(this);
        hindi.setOnClickListener(this);
        pakistan.setOnClickListener(this);

        btnNext.setOnClickListener(this);

        // Hosted by MainActivity this is a settings change labelled "save"; in any other host it
        // is a setup step labelled "continue".
        if (getActivity() instanceof MainActivity) {
            btnNext.setText(getString(R.string.save));
        } else btnNext.setText(getString(R.string.continue_));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only MainActivity has the titled back button; other hosts are left unchanged.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showBackButton(true, getString(R.string.change_language));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arabic:
                setCurrentLanguage("ar");
                break;
            case R.id.english:
                setCurrentLanguage("en");
                break;
            case R.id.hindi:
                setCurrentLanguage("hi");
                break;
            case R.id.pakistan:
                setCurrentLanguage("ur");
                break;
            case R.id.btn_next:
                // The flags and the language code are written before the locale is set and the app
                // restarted, so the values are in place when it starts again.
                SharedPreferenceManager.getInstance().setSelectedLang(getContext(), true);
                SharedPreferenceManager.getInstance().storeLanguageBE(getContext(), selectedLanguage);
                SharedPreferenceManager.getInstance().setFirstTime(getContext(), false);
                LocaleManager.setNewLocale(getContext(), selectedLanguage);
                // Restarting recreates every screen so their resources load in the new locale.
                Utils.triggerRebirth(getActivity());
                break;
        }
    }
}
