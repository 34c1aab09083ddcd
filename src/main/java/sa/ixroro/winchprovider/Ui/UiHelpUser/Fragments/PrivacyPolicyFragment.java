/*
 * Loads the privacy-and-policy page through TermsViewModel and shows its HTML content as styled
 * text, with its update timestamp shown as a date. onCreateView inflates and binds the views and
 * shows the progress bar. onActivityCreated then gets the view model, registers the observers, and
 * only then asks for the page. The page title is kept in a field so onResume can show it again in
 * the host activity's back-button bar. A load error hides the spinner and then shows either a
 * retry view or a toast, and tapping the title row pops the navigation back stack.
 */
package sa.ixroro.winchprovider.Ui.UiHelpUser.Fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Model.Response.PageModel;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.TermsViewModel;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;
import sa.ixroro.winchprovider.Widget.NoInternet;

public class PrivacyPolicyFragment extends Fragment implements View.OnClickListener {

    /**
     * Scoped to this fragment by the ViewModelProvider(this) call, so it is not shared with the
     * activity or with other fragments.
     */
    private TermsViewModel mViewModel;

    /**
     * Null until the first page arrives, so onResume falls back to an empty title before that.
     */
    String title;

    View view;
    TextView tvTerms;
    TextView tvDate;
    TextView tvLastUpdated;
    LinearLayout llTitle;
    LinearLayout llLastUpdated;

    CustomProgressBar progressBar;
    NoInternet noInternet;
    TextView tvTitle;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);

        initView(view);
        // Stays visible until either observer hides it, when a page or an error arrives.
        progressBar.setVisibility(View.VISIBLE);


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mViewModel = new ViewModelProvider(this).get(TermsViewModel.class);
        observe();

        mViewModel.getPage(Constant.PRIVACY_AND_POLICY);

    }

    private void initView(View view) {

        noInternet =  view.findViewById(R.id.no_internet);
        progressBar = view.findViewById(R.id.bar);

        llTitle =  view.findViewById(R.id.ll_title);
        llLastUpdated =  view.findViewById(R.id.ll_last_updated);
        tvTitle =  view.findViewById(R.id.tv_title);
        tvTerms =  view.findViewById(R.id.tv_terms);
        tvLastUpdated =  view.findViewById(R.id.tv_last_updated);
        tvDate =  view.findViewById(R.id.tv_date);

        // Only the title row gets this listener, which is why onClick checks for that one id.
        llTitle.setOnClickListener(this);




    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_title) {
            // Uses the stored root view to find the NavController, so the view must already be
            // inflated.
            Navigation.findNavController(view).popBackStack();
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        // The casts require the host activity to be MainActivity, or they throw
        // ClassCastException.
        if (!InputValidatorHelper.isNullOrEmpty(title))
            ((MainActivity)getActivity()).showBackButton(true,title );
        else
            ((MainActivity)getActivity()).showBackButton(true, "");

    }

    private void observe() {

        // getViewLifecycleOwner ties the observer to the fragment's view, so it stops when the
        // view is destroyed.
        mViewModel.page().observe(getViewLifecycleOwner(), new Observer<PageModel>() {
            @Override
            public void onChanged(PageModel pageModel) {
                progressBar.setVisibility(View.GONE);
                // Hides a retry view left by an earlier NO_INTERNET error once a retried load
                // succeeds.
                noInternet.setVisibility(View.GONE);

                if (view.getVisibility() != View.VISIBLE)
                    view.setVisibility(View.VISIBLE);

                title = pageModel.getTitle();

                // An empty or null title leaves the bar as onResume set it, rather than blanking
                // it.
                if (!InputValidatorHelper.isNullOrEmpty(title))
                    ((MainActivity)getActivity()).showBackButton(true,title );


                // Html.fromHtml turns the page's markup into styled text, because a TextView does
                // not render raw HTML.
                tvTerms.setText(Html.fromHtml(pageModel.getContent()));
                tvDate.setText(Utils.timestampToDate(pageModel.getUpdatedAt()));
            }
        });

        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {

                progressBar.setVisibility(View.GONE);

                switch (errorModel.getType()){

                    case NO_INTERNET:
                        noInternet.setVisibility(View.VISIBLE);
                        // The listener is replaced on each NO_INTERNET error. A retry shows the
                        // spinner and asks for the same page again, and a success then hides this
                        // view through the page observer.
                        noInternet.setOnRetryClickListener(new NoInternet.OnRetryClickListener() {
                            @Override
                            public void onClick() {
                                progressBar.setVisibility(View.VISIBLE);
                                mViewModel.getPage(Constant.PRIVACY_AND_POLICY);
                            }
                        });

                        break;
                    // Only NO_INTERNET shows the retry view. This type just toasts.
                    case NO_INTERNET_REQUEST:
                        Toast.makeText(getContext(),getString(R.string.no_internet),Toast.LENGTH_LONG).show();

                        break;

                    case ERROR_RESPONSE:
                        Toast.makeText(getContext(),errorModel.getMessage(),Toast.LENGTH_LONG).show();

                        break;

                }

            }
        });

    }

}
