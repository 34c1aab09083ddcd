/*
 * Shows a single-column list of FAQs loaded through FaqsViewModel. onCreateView builds the
 * RecyclerView and adapter and shows the progress bar; onActivityCreated creates the ViewModel,
 * subscribes to its FAQ list and error streams, and only then requests the FAQs. A loaded list
 * hides the progress and no-internet views and fills the adapter; a no-internet error shows a
 * retry view that requests again. Tapping an item passes its position back to the adapter.
 */
package sa.ixroro.winchprovider.Ui.UiHelpUser.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Model.Faq;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.UiHelpUser.Adapters.FaqsAdapter;
import sa.ixroro.winchprovider.Ui.UiHelpUser.ViewModel.FaqsViewModel;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;
import sa.ixroro.winchprovider.Widget.NoInternet;

public class FaqsFragment extends Fragment {

    private FaqsViewModel mViewModel;
    View view;
    FaqsAdapter mFaqsAdapter;
    CustomProgressBar progressBar;
    NoInternet noInternet;

    public static FaqsFragment newInstance() {
        return new FaqsFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        view = inflater.inflate(R.layout.faqs_fragment, container, false);
        setHasOptionsMenu(true);
        initView(view);
        OnClickItem();
        // Shown before any request is made; either the success observer or the error observer
        // hides it.
        progressBar.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Observers are attached before getFaqs, so the first result or error reaches them.
        mViewModel = new ViewModelProvider(this).get(FaqsViewModel.class);
        observeFaqs();
        mViewModel.getFaqs();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    private void initView(View view) {
        noInternet = view.findViewById(R.id.no_internet);
        progressBar = view.findViewById(R.id.bar);
        TextView tvTittle = view.findViewById(R.id.tv_tittle);
        RecyclerView rvFaqs = view.findViewById(R.id.rv_faqs);
        // A GridLayoutManager with a span count of 1 lays the items out as a plain vertical list.
        rvFaqs.setLayoutManager(new GridLayoutManager(getContext(), 1));
        rvFaqs.setHasFixedSize(true);
        mFaqsAdapter = new FaqsAdapter();
        rvFaqs.setAdapter(mFaqsAdapter);
    }

    private void OnClickItem() {
        mFaqsAdapter.setOnItemClickListener(new FaqsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Faq faq, int pos) {
                // Clicks are routed back into the adapter's openFaq with the tapped position, so
                // the adapter decides how that entry changes.
                mFaqsAdapter.openFaq(pos);

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = (MainActivity) getActivity();
        // Same host cast as the other help screens: the fragment must live in MainActivity, which
        // shows the back button and the FAQs title.
        activity.showBackButton(true , getString(R.string.faqs));
    }

    private void observeFaqs() {

        mViewModel.faqs().observe(getViewLifecycleOwner(), new Observer<List<Faq>>() {
            @Override
            public void onChanged(List<Faq> faqs) {
                // Success also hides the no-internet view, so a retry that succeeds clears the
                // error screen; the root view is made visible if it was hidden.
                progressBar.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                if (!(view.getVisibility() == View.VISIBLE)) {
                    view.setVisibility(View.VISIBLE);
                }
                mFaqsAdapter.setFaqsList(faqs);
            }
        });

        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                progressBar.setVisibility(View.GONE);
                mViewModel.onError().removeObservers(FaqsFragment.this);
                // NO_INTERNET shows the full-screen retry view, whose retry shows the progress bar
                // and calls getFaqs again; NO_INTERNET_REQUEST only shows a toast; other types
                // just leave the progress bar hidden.
                switch (errorModel.getType()) {
                    case NO_INTERNET:
                        noInternet.setVisibility(View.VISIBLE);
                        noInternet.setOnRetryClickListener(new NoInternet.OnRetryClickListener() {
                            @Override
                            public void onClick() {
                                progressBar.setVisibility(View.VISIBLE);
                                mViewModel.getFaqs();
                            }
                        });
                        break;
                    case NO_INTERNET_REQUEST:
                        Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
