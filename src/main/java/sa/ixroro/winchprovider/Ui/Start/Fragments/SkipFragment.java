/*
 * Shows a screen with two buttons and routes the user onward through the Navigation component. An
 * optional "isEmployee" argument is read once when the view is created. It blocks the plain
 * sign-in route with a toast, and it is passed along when the owner sign-in route is taken.
 */
package sa.ixroro.winchprovider.Ui.Start.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import sa.ixroro.winchprovider.R;

public class SkipFragment extends Fragment implements View.OnClickListener {

    public static SkipFragment newInstance() {
        return new SkipFragment();
    }

    View view;
    /**
     * Stays false unless the arguments carry the "isEmployee" key. It is set in onCreateView and
     * read on every click.
     */
    boolean isEmployee = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.skip_fragment, container, false);

        initView(view);
        checkEmployee();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Leaves isEmployee unchanged, so false, when there are no arguments or the key is absent.
     */
    private void checkEmployee() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("isEmployee")) {
                isEmployee = bundle.getBoolean("isEmployee", false);
            }
        }
    }

    private void initView(View view) {
        Button btnSignIn = view.findViewById(R.id.btn_sign_in);
        Button btnWinchOwner = view.findViewById(R.id.btn_winch_owner);

        btnSignIn.setOnClickListener(this);
        btnWinchOwner.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // The parameter named view here is the clicked button, so the branches below use
            // this.view, the inflated root, to find the NavController.
            case R.id.btn_sign_in: {
                if (isEmployee) {
                    Toast.makeText(getContext(), getString(R.string.cant_use_this_feature), Toast.LENGTH_LONG).show();
                } else {
                    Navigation.findNavController(this.view).navigate(R.id.action_global_signInFragment);
                }
                break;
            }
            case R.id.btn_winch_owner: {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isEmployee", isEmployee);
                // The flag is forwarded under the same "isEmployee" key it was read from, so an
                // employee still reaches the owner route.
                Navigation.findNavController(this.view).navigate(R.id.action_global_signInOwnerFragment, bundle);
                break;
            }
        }
    }
}
