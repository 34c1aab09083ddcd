/*
 * A settings screen where the user answers yes or no to providing workers, starting from the value
 * on the user stored in SharedPreferenceManager. Tapping a choice only changes local selection
 * state. Save shows the progress bar and sends the answer through MyServicesGoodViewModel. On
 * success the screen pops itself and stores the returned user. A no-internet error shows a retry
 * view that resends the current answer, and a request-level no-internet error shows a toast.
 */
package sa.ixroro.winchprovider.Ui.MyServices.Good;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;
import sa.ixroro.winchprovider.Widget.NoInternet;

public class MyServicesGoodFragment extends Fragment implements View.OnClickListener{

    private MyServicesGoodViewModel mViewModel;

    RelativeLayout yes,no ;
    Button btnSave;
    ImageView checkedNo , checkedYes;
    View view ;
    /**
     * The currently selected answer: 1 for yes, 0 for no, or whatever value the stored user
     * carried if neither was tapped.
     */
    int answer;

    User user ;

    NoInternet noInternet ;
    CustomProgressBar progressBar ;



    public static MyServicesGoodFragment newInstance() {
        return new MyServicesGoodFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.my_services_good_fragment, container, false);


        setHasOptionsMenu(true);

        // The stored user must exist here, since getCan_provide_workers is called on it right
        // away.
        user = SharedPreferenceManager.getInstance().getUser(getContext());

        initView(view);
        // Runs before the view model exists, which is created later in onActivityCreated. It only
        // touches views, which initView has just bound. A stored value other than 0 or 1 leaves
        // both options unhighlighted but is still kept in answer and sent on save.
        setActiveAnswer(user.getCan_provide_workers());



        return view ;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(MyServicesGoodViewModel.class);
        observeOnUpdate();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Removes every menu item so this screen shows no options menu.
        menu.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).showBackButton(true , getString(R.string.my_services));
    }

    private void observeOnUpdate() {
        // Observers are tied to the view lifecycle, so they stop when the view is destroyed even
        // if the fragment remains.
        mViewModel.OnUpdate().observe(getViewLifecycleOwner(), new Observer<User>() {
            @Override
            public void onChanged(User user) {

                Navigation.findNavController(view).popBackStack();
                // Storing the returned user keeps the local copy in step, so the next getUser
                // read, including this screen's next opening, shows the saved answer.
                SharedPreferenceManager.getInstance().storeUser(getContext(), user);

            }
        });

        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                // The progress bar is hidden for every error type. Only the two no-internet types
                // get further handling.
                progressBar.setVisibility(View.GONE);
                switch (errorModel.getType()) {

                    case NO_INTERNET:
                        noInternet.setVisibility(View.VISIBLE);

                        // Retry resends the answer selected at the moment of the tap, not the one
                        // that failed.
                        noInternet.setOnRetryClickListener(new NoInternet.OnRetryClickListener() {
                            @Override
                            public void onClick() {
                                progressBar.setVisibility(View.VISIBLE);
                                noInternet.setVisibility(View.GONE);
                                mViewModel.setAnswerGood(answer);
                            }
                        });
                        break;

                    case NO_INTERNET_REQUEST:

                        Toast.makeText(getContext(), getString(R.string.no_internet),
                                Toast.LENGTH_LONG).show();

                        break;
                }
            }
        });
    }


    private void initView(View view) {
        noInternet = view.findViewById(R.id.no_internet);
        progressBar = view.findViewById(R.id.bar);

        yes = view.findViewById(R.id.yes);
        no = view.findViewById(R.id.no);
        btnSave = view.findViewById(R.id.btnSave);
        checkedNo = view.findViewById(R.id.checkedNo);
        checkedYes = view.findViewById(R.id.checkedYes);

        yes.setOnClickListener(this);
        no.setOnClickListener(this);
        btnSave.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.ic_arrow_back:
                Navigation.findNavController(this.view).navigate(R.id.signInFragment);

                break;
            case R.id.yes:
                setActiveAnswer(1);
                break;
            case R.id.no:
                setActiveAnswer(0);
                break;

            case R.id.btnSave:
                progressBar.setVisibility(View.VISIBLE);
                mViewModel.setAnswerGood(answer);
                break;


        }
    }

    /**
     * Resets both options to the grey border and hides both check marks, then highlights only the
     * chosen one. For example, passing 1 gives yes a yellow border and shows checkedYes.
     */
    private void setActiveAnswer(int i) {
        this.answer=i ;

        yes.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.grey_with_border_grey_for_edit_text));
        no.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.grey_with_border_grey_for_edit_text));

        checkedYes.setVisibility(View.GONE);
        checkedNo.setVisibility(View.GONE);


        switch (i){

            case 1:
                yes.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.grey_with_border_yellow_for_edit_text));

                checkedYes.setVisibility(View.VISIBLE);
                break;
            case 0:
                no.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.grey_with_border_yellow_for_edit_text));

                checkedNo.setVisibility(View.VISIBLE);
                break;

        }
    }


}
