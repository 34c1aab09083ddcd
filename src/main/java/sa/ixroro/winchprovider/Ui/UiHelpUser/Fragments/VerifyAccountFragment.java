/*
 * Loads the account verification page through TermsViewModel and renders its HTML in a transparent
 * WebView, and lets the user ask for verification after confirming in a dialog. The verify button
 * starts disabled and is enabled only when the page arrives. Its Yes choice calls sendVerification
 * on the same view model. Three observers handle the page, page-load errors and the send result. A
 * NO_ERROR send result pops the back stack and toasts a confirmation. As in the privacy screen,
 * the title is kept for onResume's back-button bar.
 */
package sa.ixroro.winchprovider.Ui.UiHelpUser.Fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;
import sa.ixroro.winchprovider.Widget.NoInternet;

public class VerifyAccountFragment extends Fragment implements View.OnClickListener {


    /**
     * One instance serves both the page load and the verification request.
     */
    private TermsViewModel mViewModel;

    String title;

    View view;
    WebView webview;
    TextView tvHint;
    Button btnVerifyAccount;
    TextView tvTittle;
    /**
     * Held in a field because the dialog's button listeners are created before builder.create().
     * The field is assigned before show, so it is set when those listeners run on a click.
     */
    AlertDialog mDialog;





    CustomProgressBar progressBar;
    NoInternet noInternet;


    public static VerifyAccountFragment newInstance() {
        return new VerifyAccountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.verify_account_fragment, container, false);

        setHasOptionsMenu(true);

        initView(view);
        progressBar.setVisibility(View.VISIBLE);


        return view;
    }

    private void initView(View view) {
        noInternet =  view.findViewById(R.id.no_internet);
        progressBar = view.findViewById(R.id.bar);
        tvTittle =  view.findViewById(R.id.tv_tittle);
        tvHint =  view.findViewById(R.id.tv_hint);
        webview =  view.findViewById(R.id.webview);
        // A transparent background lets the layout's background show behind the page.
        webview.setBackgroundColor(Color.TRANSPARENT);
        btnVerifyAccount =  view.findViewById(R.id.btn_verify_account);
        btnVerifyAccount.setOnClickListener(this);
        // Stays disabled until the page observer enables it, so a verification request cannot
        // start before the page has loaded.
        btnVerifyAccount.setEnabled(false);


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing removes any menu items already added, and setHasOptionsMenu(true) in
        // onCreateView is what makes this run.
        menu.clear();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mViewModel = new ViewModelProvider(this).get(TermsViewModel.class);
        observe();

        // Asked for only after observe() has registered all three observers.
        mViewModel.getPage(Constant.ACCOUNT_VERIFY_PAGE);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!InputValidatorHelper.isNullOrEmpty(title))
            ((MainActivity)getActivity()).showBackButton(true,title );
        else
            ((MainActivity)getActivity()).showBackButton(true, "");

    }

    private void observe() {


        // Receives the result of sendVerification as an ErrorModel. A type of NO_ERROR means the
        // request succeeded.
        mViewModel.onSendVerification().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel error) {
                progressBar.setVisibility(View.GONE);
                switch (error.getType()){
                    case NO_ERROR:

                        Navigation.findNavController(view).popBackStack();
                        Toast.makeText(getContext(),getString(R.string.verify_account_send),Toast.LENGTH_LONG).show();

                        break;
                    // Unlike page-load errors, both no-internet types only toast here and show no
                    // retry view.
                    case NO_INTERNET:
                    case NO_INTERNET_REQUEST:
                        Toast.makeText(getContext(),getString(R.string.no_internet),Toast.LENGTH_LONG).show();

                        break;

                    case ERROR_RESPONSE:
                        Toast.makeText(getContext(),error.getMessage(),Toast.LENGTH_LONG).show();

                        break;


                }
            }
        });



        mViewModel.page().observe(getViewLifecycleOwner(), new Observer<PageModel>() {
            @Override
            public void onChanged(PageModel pageModel) {
                // The page has arrived, so the verification request can now be made.
                btnVerifyAccount.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);

                if (view.getVisibility() != View.VISIBLE)
                    view.setVisibility(View.VISIBLE);

                title = pageModel.getTitle();

                if (!InputValidatorHelper.isNullOrEmpty(title))
                    ((MainActivity)getActivity()).showBackButton(true,title );

                // keeps images in the page content within the web view's width
                String head = "<style>img{display: inline;height: auto;max-width: 100%;}</style>";

                // Uses a null base URL and adds the style rule in front of the page content before
                // loading it as UTF-8 HTML.
                webview.loadDataWithBaseURL(null, head + pageModel.getContent(), "text/html", "UTF-8", null);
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
                                mViewModel.getPage(Constant.ACCOUNT_VERIFY_PAGE);
                            }
                        });

                        break;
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

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btn_verify_account){

            showDialog(getContext());

        }


    }

    public void showDialog(Context context) {

        // A theme id of 0 makes the builder use the context's default alert dialog theme.
        AlertDialog.Builder builder =  new AlertDialog.Builder(context,0);

        // The layout is inflated with no parent because the dialog attaches it through setView.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog,null);

        builder.setView(dialogView);

        TextView title = dialogView.findViewById(R.id.tv_tittle);
        TextView message = dialogView.findViewById(R.id.tv_message);
        Button btnOk = dialogView.findViewById(R.id.btn_ok);
        Button btnNo = dialogView.findViewById(R.id.btn_no);
        // The No button is made visible here and the OK button is relabelled Yes, which turns the
        // layout into a yes/no prompt.
        btnNo.setVisibility(View.VISIBLE);
        btnOk.setText(R.string.yes);


        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog and shows the spinner before sending. The onSendVerification
                // observer hides the spinner when the result arrives.
                mDialog.dismiss();
                progressBar.setVisibility(View.VISIBLE);
                mViewModel.sendVerification();

            }
        });


        title.setText(getString(R.string.confirm_verify_account));
        message.setText(R.string.verify_account_confirm);


        mDialog = builder.create();
        // Touching outside the dialog closes it like No, without sending anything.
        mDialog.setCanceledOnTouchOutside(true);

        // The window is changed after create() and before show(), so the animation style and
        // transparent background take effect when the dialog first appears.
        mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        mDialog.show();


    }

}
