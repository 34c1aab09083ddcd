/*
 * Shows the signed-in user's message threads in a one-column list backed by MessagesViewModel.
 * onCreateView reads the user id from SharedPreferenceManager, binds the views and sets the
 * row-click handler. onActivityCreated then gets the view model, subscribes to its messages
 * LiveData and asks for the messages of that user; a swipe-to-refresh sends the same request
 * again. Each list the LiveData emits hides the loading and offline widgets, switches the empty
 * panel and goes to the adapter. Tapping a row opens the chat screen with that row's order and
 * winch ids.
 */
package sa.ixroro.winchprovider.Ui.NotificationMessage.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.ItemMessage;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.NotificationMessage.Adapters.MessagesAdapter;
import sa.ixroro.winchprovider.Ui.NotificationMessage.ViewModel.MessagesViewModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;
import sa.ixroro.winchprovider.Widget.NoInternet;

public class MessagesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private MessagesViewModel mViewModel;
    MessagesAdapter mMessagesAdapter;
    View view;
    TextView tvTittle;
    RelativeLayout rlNoItem;
    CustomProgressBar progressBar;
    NoInternet noInternet;
    SwipeRefreshLayout swipe;
    String userId;
    public static MessagesFragment newInstance() {
        return new MessagesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.messages_fragment, container, false);
       // Concatenation turns the numeric id into a String for getMessages. It is read once per
       // view creation, so a change of user shows only after the view is rebuilt.
       userId= SharedPreferenceManager.getInstance().getUser(getContext()).getId()+"";
        initView(view);
        // Must run after initView, because the listener is attached to the adapter that initView
        // creates.
        OnClickItem();
        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is scoped to this fragment. onRefresh calls mViewModel, so a refresh
        // works only after this line has set it.
        mViewModel = new ViewModelProvider(this).get(MessagesViewModel.class);
        observeMessage();
    mViewModel.getMessages(userId);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showBackButton(true, "");

    }


    private void initView(View view) {
        noInternet = view.findViewById(R.id.no_internet);
        progressBar = view.findViewById(R.id.bar);

        tvTittle = view.findViewById(R.id.tv_tittle);

        RecyclerView recyclerView = view.findViewById(R.id.rv_messages);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        recyclerView.setHasFixedSize(true);
        // The adapter is kept in a field so OnClickItem and the messages observer can reach the
        // same instance.
        recyclerView.setAdapter(mMessagesAdapter = new MessagesAdapter());
        rlNoItem = view.findViewById(R.id.rl_no_item);
        swipe = view.findViewById(R.id.swipe_main);
        swipe.setOnRefreshListener(this);
        swipe.setColorSchemeColors(getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.black));

    }

    @Override
    public void onRefresh() {
     mViewModel.getMessages(userId);
    }


    private void observeMessage() {
        mViewModel.messages().observe(getViewLifecycleOwner(), new Observer<List<ItemMessage>>() {
            @Override
            public void onChanged(List<ItemMessage> itemMessages) {
                // An empty list shows the no-items panel, but the adapter is still handed that
                // list below.
                if(itemMessages.size() ==0)
                    rlNoItem.setVisibility(View.VISIBLE);
                else
                    rlNoItem.setVisibility(View.GONE);

                // Every delivered list ends a pending pull-to-refresh and clears the spinner and
                // the offline widget.
                swipe.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);

                if (view.getVisibility() != View.VISIBLE)
                    view.setVisibility(View.VISIBLE);
                mMessagesAdapter.setMessagesList(itemMessages);
            }
        });

    }

    private void OnClickItem() {
        mMessagesAdapter.setOnItemClickListener(new MessagesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ItemMessage itemMessage) {
                Bundle bundle = new Bundle();
                // The ids are stored as Strings through concatenation, under the keys orderId and
                // winchId. The notifications screen's message_receive case uses the same keys and
                // types.
                bundle.putString("orderId",itemMessage.getOrder_id()+"");
                bundle.putString("winchId",itemMessage.getWinch_id()+"");
                Navigation.findNavController(view).navigate(R.id.action_global_MessageActivity,bundle);
            }
        });
    }




}
