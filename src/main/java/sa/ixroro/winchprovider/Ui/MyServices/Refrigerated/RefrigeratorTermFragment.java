/*
 * Loads the refrigerator instructions page for the key Constant.REFRIGERATOR_INSTRUCTIONS and
 * shows its HTML in a WebView, its update date below it and its title in the toolbar. The view
 * model is scoped to this fragment, so each new instance requests the page again. Progress appears
 * when the view is created and is hidden by whichever observer fires first. A NO_INTERNET error
 * shows a retry widget that repeats the request.
 */
package sa.ixroro.winchprovider.Ui.MyServices.Refrigerated;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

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

public class RefrigeratorTermFragment extends Fragment implements View.OnClickListener{
    View view;
    private TermsViewModel mViewModel;
    CustomProgressBar progressBar;
    NoInternet noInternet;
    TextView tvDate;
    WebView webview;
    /**
     * Kept so onResume can restore the toolbar title when the user comes back; it is null until
     * the first page arrives.
     */
    String title ;

    public static RefrigeratorTermFragment newInstance() {
        return new RefrigeratorTermFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.refrigerator_term_fragment, container, false);
        setHasOptionsMenu(true);
        initView(view);
        progressBar.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(TermsViewModel.class);
        // Observers are registered before the request is made, and the page or error result then
        // reaches them through LiveData.
        observe();
        mViewModel.getPage(Constant.REFRIGERATOR_INSTRUCTIONS);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Leaves this screen with no menu items, including the terms action from the list screen.
        menu.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the page loads the title is null, so the back button is shown with an empty
        // title.
        if(!InputValidatorHelper.isNullOrEmpty(title)){
            ((MainActivity) getActivity()).showBackButton(true,title);
        }else {
            ((MainActivity) getActivity()).showBackButton(true,"");
        }

    }

    private void initView(View view){
        noInternet = view.findViewById(R.id.no_internet);
        progressBar = view.findViewById(R.id.bar);
        tvDate = view.findViewById(R.id.tv_date);
        webview = view.findViewById(R.id.webview);
        // A transparent WebView lets the layout background show behind the HTML.
        webview.setBackgroundColor(Color.TRANSPARENT);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

               }
    }

    private void observe(){

        mViewModel.page().observe(getViewLifecycleOwner(), new Observer<PageModel>() {
            @Override
            public void onChanged(PageModel pageModel) {

                progressBar.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                // Makes the root view visible if it is hidden, so the loaded content can be seen.
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }

                // Saved in the field as well as shown, so a later onResume uses the loaded title
                // instead of an empty one.
                title = pageModel.getTitle();

                if (!InputValidatorHelper.isNullOrEmpty(title)) {
                    ((MainActivity) getActivity()).showBackButton(true,title);
                }

                    // The prepended style makes images scale down to the WebView width while
                    // keeping their aspect ratio; the content is loaded as UTF-8 HTML with no base
                    // URL.
                    webview.loadDataWithBaseURL(null, "<style>img{display: inline;height: auto;max-width: 100%;}</style>" + pageModel.getContent(),"text/html", "UTF-8", null);

                // The raw updatedAt value is converted for display by Utils.timestampToDate.
                tvDate.setText(Utils.timestampToDate(pageModel.getUpdatedAt()));
            }
        });

        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                progressBar.setVisibility(View.GONE);
                // NO_INTERNET shows the retry view, whose click shows progress again and repeats
                // the request; NO_INTERNET_REQUEST only shows a long toast; any other type only
                // hides progress.
                switch (errorModel.getType()) {
                    case NO_INTERNET:
                        noInternet.setVisibility(View.VISIBLE);
                        noInternet.setOnRetryClickListener(new NoInternet.OnRetryClickListener() {
                            @Override
                            public void onClick() {
                                progressBar.setVisibility(View.VISIBLE);
                                mViewModel.getPage(Constant.REFRIGERATOR_INSTRUCTIONS);
                            }
                        });
                        break;

                    case NO_INTERNET_REQUEST:
                        Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        break;

                }



            }
        });


    }
}
