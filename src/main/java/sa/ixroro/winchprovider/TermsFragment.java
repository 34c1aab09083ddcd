/*
 * Shows the terms and conditions page. When the activity is created, the fragment gets a
 * TermsViewModel, subscribes to its page and error streams, and then requests the page. A loaded
 * page sets the title, renders its HTML in a transparent WebView with images scaled to fit, and
 * shows the update date. An error hides the progress bar and, depending on its type, shows a retry
 * view or a toast. The back arrow pops the navigation back stack.
 */
package sa.ixroro.winchprovider;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class TermsFragment extends Fragment   implements View.OnClickListener {

    private TermsViewModel mViewModel;
     CustomProgressBar progressBar;
     LinearLayout llTitle;
     NoInternet noInternet;

     ImageView icBack;
     View view;
     LinearLayout llLastUpdated;
    TextView tvTitle, tvLastUpdated, tvDate;
    WebView webview;
    TextView tvTerms;
    public static TermsFragment newInstance() {
        return new TermsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.terms_fragment, container, false);
        initView(view);

        // The progress bar stays visible until the page or an error arrives.
        progressBar.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ViewModelProvider(this) scopes the view model to this fragment rather than to its
        // activity.
        mViewModel = new ViewModelProvider(this).get(TermsViewModel.class);
        observe();
        mViewModel.getPage(Constant.TERMS_AND_CONDITIONS);
    }

    private void initView(View view) {
        noInternet = view.findViewById(R.id.no_internet);
         progressBar = view.findViewById(R.id.bar);
         llTitle = view.findViewById(R.id.ll_title);
        icBack= view.findViewById(R.id.ic_arrow_back);
        llLastUpdated= view.findViewById(R.id.ll_last_updated);
        tvTitle = view.findViewById(R.id.tv_title);
        tvLastUpdated = view.findViewById(R.id.tv_last_updated);
        tvDate = view.findViewById(R.id.tv_date);

        // llTitle gets this listener, but onClick handles only the back arrow id, so taps on the
        // title do nothing.
        llTitle.setOnClickListener(this);
        icBack.setOnClickListener(this);
        webview =  view.findViewById(R.id.webview);
        // A transparent background lets the layout behind the WebView show through the page.
        webview.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ic_arrow_back:
                Navigation.findNavController(this.view).popBackStack();
                break;

        }
    }


    private void observe() {
        mViewModel.page().observe(getViewLifecycleOwner(), new Observer<PageModel>() {
            @Override
            public void onChanged(PageModel pageModel) {
                progressBar.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                if (view.getVisibility() != View.VISIBLE)
                    view.setVisibility(View.VISIBLE);

                pageModel.getContent();
                // A null or empty title keeps the text the layout already shows.
                if(!InputValidatorHelper.isNullOrEmpty(pageModel.getTitle())){
                    tvTitle.setText(pageModel.getTitle());
                }
                    // There is no base URL, and a style is put in front of the content so images
                    // never exceed the WebView width. For example, a 1200px-wide image in a 400px
                    // view is drawn 400px wide with its height scaled to keep its proportions.
                    webview.loadDataWithBaseURL(null, "<style>img{display: inline;height: auto;max-width: 100%;}</style>"
                            + pageModel.getContent(), "text/html", "UTF-8", null);
                tvDate.setText(Utils.timestampToDate(pageModel.getUpdatedAt()));


            }
        });
        // Error types other than the three handled below only hide the progress bar.
        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                progressBar.setVisibility(View.GONE);
                switch (errorModel.getType()) {
                    case NO_INTERNET:

                        noInternet.setVisibility(View.VISIBLE);
                        // Retry shows the progress bar again and repeats the same request. The
                        // listener is set again each time this error arrives.
                        noInternet.setOnRetryClickListener(new NoInternet.OnRetryClickListener() {
                            @Override
                            public void onClick() {
                                progressBar.setVisibility(View.VISIBLE);
                                mViewModel.getPage(Constant.TERMS_AND_CONDITIONS);
                            }
                        });
                        break;

                    // Unlike NO_INTERNET, this case leaves the retry view hidden and only shows a
                    // fixed message.
                    case NO_INTERNET_REQUEST:
                        Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();


                        break;

                    // Shows the server's message text as it was received.
                    case ERROR_RESPONSE:
                        Toast.makeText(getContext(), errorModel.getMessage(), Toast.LENGTH_LONG).show();
                        break;

                }
            }
        });
    }

}
