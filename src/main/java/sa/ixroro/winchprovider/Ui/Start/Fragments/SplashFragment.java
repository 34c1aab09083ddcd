/*
 * Decides where the app goes at start-up: a deprecated-version screen, language selection on first
 * run, the main activity for a stored user, or the skip screen. Two sources can trigger that
 * decision: the Firebase Remote Config fetch started on every resume, and the view model's
 * onDoneData event when no configs are cached yet. onActivityCreated sets isNeedToWaitData before
 * the fetch callback can read it. So with no cached configs the fetch only stores the version
 * string and leaves navigation to the observer. checkVersion must run before continueToNext,
 * because continueToNext reads the flag it sets.
 */
package sa.ixroro.winchprovider.Ui.Start.Fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.pm.PackageInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.AppVersionModel;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Start.AppVersionExecutor;
import sa.ixroro.winchprovider.Ui.Start.ViewModel.SplashViewModel;
import sa.ixroro.winchprovider.Utils.MyApplication;

public class SplashFragment extends Fragment {

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    View view;
    private SplashViewModel mViewModel;
    /**
     * True when no configs were cached at start-up. In that case the onDoneData observer drives
     * navigation instead of the remote-config callback.
     */
    private boolean isNeedToWaitData;
    /**
     * Set by checkVersion when the installed version code is at or below the deprecated threshold.
     * Nothing here sets it back to false.
     */
    private boolean isDeprecatedVersion;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.splash_fragment, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getFireBaseConfigs();
    }

    private void checkVersion() {
        AppVersionModel appVersionModel = SharedPreferenceManager.getInstance().getAppVersion(MyApplication.getAppContext());
        // Without a cached version model no check is made, and isDeprecatedVersion keeps its
        // earlier value.
        if (appVersionModel == null) return;
        PackageManager pm = MyApplication.getAppContext().getPackageManager();
        try {
            PackageInfo pInfo = pm.getPackageInfo(MyApplication.getAppContext().getPackageName(), 0);
            // The long version code from PackageInfoCompat is narrowed to int before it is
            // compared.
            int currentVersionCode = (int) PackageInfoCompat.getLongVersionCode(pInfo);
            // The comparison is inclusive. With getVersionDeprecated() returning 10, installed
            // code 10 is flagged and 11 is not.
            if (currentVersionCode <= appVersionModel.getVersionDeprecated()) {
                isDeprecatedVersion = true;
            } else if (currentVersionCode < appVersionModel.getVersionCode()) {

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the raw version string is cached first. If fresh configs are still awaited,
     * navigation is left to the onDoneData observer. Otherwise it proceeds, on failure using
     * whatever version model was cached before.
     */
    private void getFireBaseConfigs() {
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new AppVersionExecutor(), new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            String appVersion = mFirebaseRemoteConfig.getString("android_winch_provider_version");
                            SharedPreferenceManager.getInstance().storeAppVersion(MyApplication.getAppContext(), appVersion);
                        }
                        if (isNeedToWaitData) return;
                        checkVersion();
                        continueToNext();
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is scoped to this fragment, so it lives as long as the fragment does.
        mViewModel = new ViewModelProvider(this).get(SplashViewModel.class);
        // The cache is checked before getAppConfigs is requested, so the decision to wait reflects
        // what was stored at start-up.
        checkCachedAppConfigs();
        mViewModel.getAppConfigs();
    }

    private void checkCachedAppConfigs() {
        // A null configs object means nothing is cached yet. The observer is attached only in that
        // case.
        if (SharedPreferenceManager.getInstance().getConfigs(getContext()) == null) {
            isNeedToWaitData = true;
            observeOnDataDone();
        } else isNeedToWaitData = false;
    }

    private void observeOnDataDone() {
        // Bound to the view lifecycle owner, so the observer is removed with the view. The Boolean
        // value delivered is ignored.
        mViewModel.onDoneData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                checkVersion();
                continueToNext();
            }
        });
    }

    /**
     * Reached from the remote-config callback or, while fresh configs are awaited, from the
     * configs observer; it runs again on a later resume.
     */
    private void continueToNext() {
        // Any exception from navigation finishes the activity instead of crashing, for example
        // when the current destination no longer holds the action.
        try {
            if (isDeprecatedVersion) {
                Navigation.findNavController(view).navigate(R.id.action_splashFragment_to_deprecatedVersionFragment);
            } else {
                // The first-run check comes before the stored-user check, so a first run always
                // goes to language selection.
                if (SharedPreferenceManager.getInstance().isFirstTime(getContext()))
                    Navigation.findNavController(view).navigate(R.id.action_splashFragment_to_selectLanguageFragment);
                else if (SharedPreferenceManager.getInstance().getUser(getContext()) != null) {
                    Navigation.findNavController(view).navigate(R.id.action_splashFragment_to_mainActivity);
                    // The hosting activity is finished after the main activity is launched, so
                    // going back does not return to the splash.
                    if (getActivity() != null) getActivity().finish();
                } else
                    Navigation.findNavController(view).navigate(R.id.action_splashFragment_to_skipFragment);
            }
        } catch (Exception e) {
            if (getActivity() != null) getActivity().finish();
        }
    }

}
