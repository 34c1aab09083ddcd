/*
 * Shows a screen that sends the user to update the app: the store icon and the update button both
 * call Utils.openMyApp with this fragment's context. Once the activity exists it gets a
 * ProfileViewModel and calls changeStatus(false) on it once.
 */
package sa.ixroro.winchprovider.Ui.Start.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Profile.ViewModel.ProfileViewModel;
import sa.ixroro.winchprovider.Utils.Utils;

public class DeprecatedVersionFragment extends Fragment implements View.OnClickListener {

    private ProfileViewModel mViewModel;
    View view;
    Button btnUpdate;


    public static DeprecatedVersionFragment newInstance() {
        return new DeprecatedVersionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.deprecated_version_fragment, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        ImageView icStore = view.findViewById(R.id.store);
        Button btnUpdate = view.findViewById(R.id.btnUpdate);
        icStore.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The provider is given this fragment, so the model is kept for this fragment and not
        // shared with the activity or other screens.
        mViewModel = new ViewModelProvider(this).get(ProfileViewModel.class);
        mViewModel.changeStatus(false);
    }

    @Override
    public void onClick(View v) {
        // Both ids fall through to the same call with no break. Clicks from any other view do
        // nothing.
        switch (v.getId()) {
            case R.id.btnUpdate:
            case R.id.store:
                Utils.openMyApp(getContext());
        }
    }
}
