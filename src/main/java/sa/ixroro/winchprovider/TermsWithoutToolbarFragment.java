/*
 * Shows the terms and conditions page, loaded through a view model, in a web view along with its
 * last-updated date. The view is inflated with a progress bar showing, and the view model is
 * created once the activity exists. From then on, its page and error live data drive what the
 * screen shows. The page title goes to the hosting MainActivity's back-button bar when the page
 * loads and again on each resume.
 */
package sa.ixroro.winchprovider;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import sa.ixroro.winchprovider.Model.Response.PageModel;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;
import sa.ixroro.winchprovider.Widget.NoInternet;

public class TermsWithoutToolbarFragment extends Fragment implements View.OnClickListener {

    private TermsViewModel mViewModel;
    WebView webview;
    RelativeLayout toolbar;
    NoInternet noInternet;
    /**
     * Root inflated view, kept for finding the nav controller and for making the screen visible
     * again when a page arrives.
     */
    View view;
    CustomProgressBar progressBar;
    LinearLayout llTitle, llLastUpdated;
    ImageView icBack;
    TextView tvTitle,tvTerms, tvDate, tvLastUpdated;
    String title;

    public static TermsWithoutToolbarFragment newInstance() {
        return new TermsWithoutToolbarFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.terms_fragment, container, false);
        // Required for onCreateOptionsMenu to be called, which is where the menu is cleared.
        setHasOptionsMenu(true);
        initView(view);
        // Stays visible until one of the observers set up in observe hides it.
        progressBar.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(TermsViewModel.class);
        // Observers are attached before the first request. The retry path later re-issues the same
        // request.
        observe();

        mViewModel.getPage(Constant.TERMS_AND_CONDITIONS);
    }

    private void initView(View view) {
        noInternet = view.findViewById(R.id.no_internet);
        progressBar = view.findViewById(R.id.bar);
        llTitle = view.findViewById(R.id.ll_title);
        icBack = view.findViewById(R.id.ic_arrow_back);
        llLastUpdated = view.findViewById(R.id.ll_last_updated);
        tvTitle = view.findViewById(R.id.tv_title);
        tvTerms = view.findViewById(R.id.tv_terms);
        tvLastUpdated = view.findViewById(R.id.tv_last_updated);
        tvDate = view.findViewById(R.id.tv_date);
        // Hidden because the title is shown in MainActivity's bar. Its click still reaches
        // onClick, which acts only on the back arrow.
        llTitle.setVisibility(View.GONE);
        llTitle.setOnClickListener(this);
        icBack.setOnClickListener(this);
        webview = view.findViewById(R.id.webview);
        webview.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing removes every item, so no options menu shows on this screen.
        menu.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_arrow_back:
                // Uses the stored root view to find the navigation controller and return to the
                // previous destination.
                Navigation.findNavController(view).popBackStack();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // title is null until the first page arrives, so the bar gets an empty title at first and
        // the loaded title on later resumes. The cast fails if the host is not MainActivity.
        if(InputValidatorHelper.isNullOrEmpty(title))
            ((MainActivity) getActivity()).showBackButton(true, "");
        else
            ((MainActivity) getActivity()).showBackButton(true, title);
    }

    private void observe() {
        mViewModel.page().observe(getViewLifecycleOwner(), new Observer<PageModel>() {
            @Override
            public void onChanged(@Nullable PageModel model) {
                // A successful page hides both the loading bar and any no-internet retry view left
                // over from an earlier failure.
                progressBar.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                if (view.getVisibility() != View.VISIBLE)
                    view.setVisibility(View.VISIBLE);

                // Stored so that onResume can restore the title when the fragment comes back to
                // the foreground.
                title = model.getTitle();
                if(!InputValidatorHelper.isNullOrEmpty(title)) {
                    ((MainActivity) getActivity()).showBackButton(true, title);
                }

                // Keep inline images within the width of the web view
                webview.loadDataWithBaseURL(null, "<style>img{display: inline;height: auto;max-width: 100%;}</style>" + model.getContent(),
                        "text/html", "UTF-8", null);
                tvDate.setText(Utils.timestampToDate(model.getUpdatedAt()));
            }
        });

        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel model) {
                progressBar.setVisibility(View.GONE);
                // Error types with no case below only hide the progress bar.
                switch (model.getType()) {
                    case NO_INTERNET:
                        noInternet.setVisibility(View.VISIBLE);
                        // A retry shows the progress bar again and requests the same page, whose
                        // result comes back through these same observers.
                        noInternet.setOnRetryClickListener(new NoInternet.OnRetryClickListener() {
                            @Override
                            public void onClick() {
                                progressBar.setVisibility(View.VISIBLE);
                                mViewModel.getPage(Constant.TERMS_AND_CONDITIONS);
                            }
                        });
                        break;

                    case NO_INTERNET_REQUEST:
                        // Unlike NO_INTERNET, this case only shows a toast and leaves the current
                        // content in place.
                        Toast.makeText(getContext(), getString(R.string.no_internet),
                                Toast.LENGTH_LONG).show();
                        break;

                    // The server's own message is shown as given.
                    case ERROR_RESPONSE:
                        Toast.makeText(getContext(), model.getMessage(), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });
    }
}
