/*
 * Shows the user's invitation code and a hint built from the stored configs. Tapping the copy icon
 * or the send button asks Branch for a short invite link. The link result decides the text: a
 * message with the link on success, a message with a fixed fallback link (and a Crashlytics
 * record) when no URL came back, or just the code otherwise. That text is then either shared
 * through a chooser or the code is copied. The progress bar covers the wait between the tap and
 * either outcome.
 */
package sa.ixroro.winchprovider.Ui.Menu.Fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.ConfigsModel;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Menu.ViewModel.FreeBlanaceViewModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

public class FreeBlanaceFragment extends Fragment implements View.OnClickListener {

    private FreeBlanaceViewModel mViewModel;

    View view;
    TextView tvTitle, tvCode, tvHint, tvInvitation;
    ImageView icCopyCode;
    Button btnSend;
    CustomProgressBar bar;
    /**
     * Read from the stored user in onCreateView; used for the link alias, the control parameter,
     * the fallback link and the clipboard.
     */
    String invitationCode;
    /**
     * Holds the message built in the most recent link callback, just before it is shared.
     */
    String text;

    public static FreeBlanaceFragment newInstance() {
        return new FreeBlanaceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.free_blanace_fragment, container, false);

        // Makes the framework call onCreateOptionsMenu, which removes the menu items while this
        // screen is shown.
        setHasOptionsMenu(true);
        initView(view);

        invitationCode = SharedPreferenceManager.getInstance().getUser(getContext()).getInvitationCode();
        ConfigsModel configsModel = SharedPreferenceManager.getInstance().getConfigs(getContext());
        tvCode.setText(invitationCode);
        // The hint string takes two placeholders, in order: the free balance amount, then the
        // provider distance in km, both from the configs.
        String hint = String.format(getString(R.string.hint_free_balance), configsModel.getFree_balance_amount(),
                configsModel.getFree_balance_provider_km());
        // The two-argument Html.fromHtml exists from API 24; older versions only have the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            tvHint.setText(Html.fromHtml(hint, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvHint.setText(Html.fromHtml(hint));
        }

        return view;
    }

    private void initView(View view) {
        tvTitle = view.findViewById(R.id.tv_title);
        tvCode = view.findViewById(R.id.tv_code);
        tvHint = view.findViewById(R.id.tv_hint);
        tvInvitation = view.findViewById(R.id.tv_invitation);
        icCopyCode = view.findViewById(R.id.icCopyCode);
        btnSend = view.findViewById(R.id.btn_send);
        bar = view.findViewById(R.id.bar);

        icCopyCode.setOnClickListener(this);
        btnSend.setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Cleared after super, so every item inflated so far is dropped.
        menu.clear();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment, so the same ViewModel is returned across configuration changes
        // while the fragment lives.
        mViewModel = new ViewModelProvider(this).get(FreeBlanaceViewModel.class);

    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showBackButton(true, getString(R.string.free_balance));
    }


    @Override
    public void onClick(View v) {
        // The copy icon passes "copy" and the send button passes "share"; the callback treats any
        // value other than "share" as a copy.
        switch (v.getId()) {
            case R.id.icCopyCode:
                createDeepLink("copy");
                break;
            case R.id.btn_send:
                createDeepLink("share");

                break;
        }
    }


    private void createDeepLink(String share) {
        // The bar is hidden again once the link is shared (at the end of doShareLink) or the code
        // copied.
        bar.setVisibility(View.VISIBLE);
        BranchUniversalObject buo = new BranchUniversalObject()
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC);

        // The alias asks for a fixed "invite/<code>" path, and the control parameter carries the
        // code inside the link's data.
        LinkProperties lp = new LinkProperties()
                .setFeature("invite")
                .setAlias("invite/" + invitationCode)
                .addControlParameter("$invitation_code", invitationCode);

        // This callback runs asynchronously. getString, getContext and getActivity inside it rely
        // on the fragment still being attached, so a link that comes after the screen was left is
        // dropped.
        buo.generateShortUrl(getContext(), lp, new Branch.BranchLinkCreateListener() {

            @Override
            public void onLinkCreate(String url,
                                     BranchError error) {
                if (!isAdded()) return;
                if (error == null) {
                    text = String.format(getString(R.string.send_invitation_msg), url);

                } else {
                    // An error with no URL falls back to the fixed link; an error that still
                    // returned a URL uses only the bare code as the text.
                    if (url == null) {
                        // didn't get a url
                        Log.d("error", error.getMessage());
                        String branch_link = "https://links.example/invite/" + invitationCode;
                        text = String.format(getString(R.string.send_invitation_msg), branch_link);
                        FirebaseCrashlytics.getInstance().recordException(new Throwable(error.getMessage()));
                    } else {
                        text = invitationCode;
                    }
                }
                if (share.equals("share")) {

                    doShareLink(text);
                } else {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clipboard always receives the raw invitation code, not text, so copying
                    // gives the same result whatever the link outcome.
                    ClipData clip = ClipData.newPlainText("invitation", invitationCode);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getContext(), getString(R.string.copy_done), Toast.LENGTH_SHORT).show();
                    bar.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Opens the system chooser with the message as plain text, then hides the progress bar.
     */
    private void doShareLink(String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        Intent chooser = Intent.createChooser(intent, getString(R.string.share));

        // EXTRA_REPLACEMENT_EXTRAS exists from API 21. Both branches put the message in
        // EXTRA_TEXT; only the newer path also supplies per-package replacement extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.putExtra(Intent.EXTRA_TEXT, link);
//Packing Facebook-specific extras
            Bundle fbBundle = new Bundle();
            fbBundle.putString(Intent.EXTRA_TEXT, link);
//Mapping the Facebook package to its replacement extras
            Bundle replacementBundle = new Bundle();
            // Keyed by package name: if the user picks that package, the chooser sends fbBundle's
            // extras instead of the intent's own.
            replacementBundle.putBundle("com.facebook.katana", fbBundle);
//Passing extras into the chooser intent
            chooser.putExtra(Intent.EXTRA_REPLACEMENT_EXTRAS, replacementBundle);

        } else {
            intent.putExtra(Intent.EXTRA_TEXT, link);

        }
        // Starts the chooser in a new task.
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(chooser);
        // Runs as soon as startActivity returns, not after the user picks a target.
        bar.setVisibility(View.GONE);
    }

}
