/*
 * Shows two switches bound to locally stored settings, one for sound and one for sound
 * notifications. onCreateView reads the settings once, before initView, because initView uses them
 * for the starting checked states. Each toggle writes into that same settings object and stores
 * the whole object back. The options menu is cleared for this screen.
 */
package sa.ixroro.winchprovider.Ui.UiHelpUser.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.suke.widget.SwitchButton;

import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.LocalSettings;
import sa.ixroro.winchprovider.R;

public class SoundFragment extends Fragment {

    View view;
    SwitchButton switchSound;
    SwitchButton switchNotification;
    /**
     * Shared by both listeners, so storing after one toggle also saves the other switch's current
     * value.
     */
    LocalSettings localSettings;

    public static SoundFragment newInstance() {
        return new SoundFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.sound_fragment, container, false);

        setHasOptionsMenu(true);
        // Must run before initView, which reads this object.
        localSettings = SharedPreferenceManager.getInstance().getSettings(getContext());
        initView();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // setHasOptionsMenu(true) is what makes this callback run, and clearing removes any menu
        // items already added for the screen.
        menu.clear();
    }

    private void initView() {

        switchSound = view.findViewById(R.id.switch_sound);
        switchSound.setShadowEffect(true);
        // The checked state is set before the listener is attached, so setting the starting value
        // does not cause a store.
        switchSound.setChecked(localSettings.isEnableSound());
        switchSound.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                localSettings.setEnableSound(isChecked);
                // Saves the whole settings object, not just this one flag.
                SharedPreferenceManager.getInstance().storeSettings(getContext(),localSettings);
            }
        });

        switchNotification = view.findViewById(R.id.switch_notification);
        switchNotification.setShadowEffect(true);
        switchNotification.setChecked(localSettings.isEnableSoundNotification());
        switchNotification.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                localSettings.setEnableSoundNotification(isChecked);
                SharedPreferenceManager.getInstance().storeSettings(getContext(),localSettings);
            }
        });




    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

}
