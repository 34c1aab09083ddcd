/*
 * Shows the sign-up requirements screen with two actions: the sign-up button follows the
 * navigation-graph action to the sign-up form, and the back arrow pops the back stack.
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
import androidx.navigation.Navigation;

import sa.ixroro.winchprovider.R;

public class RequirementsSignUpFragment extends Fragment implements View.OnClickListener {
    View view;

    ImageView icBack;
    Button btnSignUp;


    public static RequirementsSignUpFragment newInstance() {
        return new RequirementsSignUpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.requirements_sign_up_fragment, container, false);
        initView(view);

        return view;
    }

    /**
     * Both click handlers go to this fragment, so onClick tells them apart by view id.
     */
    private void initView(View view) {

        btnSignUp = view.findViewById(R.id.btn_sign_up);
        icBack = view.findViewById(R.id.ic_arrow_back);

        btnSignUp.setOnClickListener(this);
        icBack.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sign_up:
                // The NavController is looked up from the root saved in onCreateView, so clicks
                // depend on that field being set.
                Navigation.findNavController(view).navigate(R.id.action_requirementsSignUpFragment_to_signUpFragment);
                break;
            case R.id.ic_arrow_back:
                Navigation.findNavController(view).popBackStack();
                break;
        }
    }
}
