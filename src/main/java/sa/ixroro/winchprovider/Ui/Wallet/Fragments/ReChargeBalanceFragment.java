/*
 * Offers the ways to top up the wallet balance: card payment and bank transfer by navigation, plus
 * a coupon dialog and a rewards dialog. It observes an activity-scoped WalletViewModel for coupon
 * and points-conversion results, writes the updated user back through SharedPreferenceManager, and
 * shows a done dialog with the new balance. The user is read from preferences in onCreateView
 * before initView displays its points. A "showRewards" argument opens the rewards dialog on
 * creation and is then removed, so it fires once.
 */
package sa.ixroro.winchprovider.Ui.Wallet.Fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.CouponResponse;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Wallet.ViewModel.WalletViewModel;
import sa.ixroro.winchprovider.Utils.MyApplication;

public class ReChargeBalanceFragment extends Fragment implements View.OnClickListener {

  private WalletViewModel mViewModel;
  TextView
      tvTittle,
      tvCreditCard,
      tvMadaCard,
      tvBankTransfer,
      tvCoupon,
      tvRewardsPoints;
  RelativeLayout creditCard, madaCard, bankTransfer, coupon, rewards;
  View view;
  User user;
  /**
   * Set only when the coupon dialog is opened from onClick; observeAddCoupon uses it to tell
   * whether a result belongs to a dialog opened here.
   */
  AddCouponFragment addCouponFragment;
  /**
   * Rewards dialog opened by openRewards, dismissed and cleared by observeConvert when a
   * conversion completes.
   */
  RewardsFragment pop;
  AlertDialog mDialog;

  public static ReChargeBalanceFragment newInstance() {
    return new ReChargeBalanceFragment();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.re_charge_balance_fragment, container, false);
    // Loaded before initView, which reads the points from it.
    user = SharedPreferenceManager.getInstance().getUser(getContext());
    setHasOptionsMenu(true);
    initView(view);
    // Lets a caller open this screen with the rewards dialog already showing.
    if (getArguments() != null) {
      if (getArguments().containsKey("showRewards")) {
        openRewards();
      }
    }
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    mViewModel = new ViewModelProvider(getActivity()).get(WalletViewModel.class);
    observeAddCoupon();
    observeConvert();
  }

  private void initView(View view) {
    tvTittle = view.findViewById(R.id.tv_title);
    tvCreditCard = view.findViewById(R.id.tv_credit_card);
    tvMadaCard = view.findViewById(R.id.tv_mada_card);
    tvBankTransfer = view.findViewById(R.id.tv_bank_transfer);
    tvCoupon = view.findViewById(R.id.tv_coupon);
    tvRewardsPoints = view.findViewById(R.id.tv_rewards_points);
    creditCard = view.findViewById(R.id.credit_card);
    madaCard = view.findViewById(R.id.mada_card);
    bankTransfer = view.findViewById(R.id.bank_transfer);
    coupon = view.findViewById(R.id.coupon);
    rewards = view.findViewById(R.id.rewards);

    creditCard.setOnClickListener(this);
    bankTransfer.setOnClickListener(this);
    madaCard.setOnClickListener(this);
    coupon.setOnClickListener(this);
    rewards.setOnClickListener(this);
    // Concatenating with "" turns the points into text for setText.
    tvRewardsPoints.setText(user.getPoints() + "");
  }

  private void observeAddCoupon() {
    mViewModel
        .addedCoupon()
        .observe(
            getViewLifecycleOwner(),
            new Observer<CouponResponse>() {
              @Override
              public void onChanged(CouponResponse response) {
                // Only a result for the coupon dialog opened from this screen is handled, once.
                if (addCouponFragment == null) {
                  return;
                }
                if (addCouponFragment.getDialog() != null) {
                  addCouponFragment.getDialog().dismiss();
                }
                // Cleared so that the same value, replayed when the observer is attached again, is
                // ignored.
                addCouponFragment = null;
                // A fresh copy is read from preferences instead of the user field, so the
                // increment starts from the latest stored balance.
                User user1 = SharedPreferenceManager.getInstance().getUser(getContext());
                // Only fixed-value coupons are credited to the balance here
                if (!(response.getCoupon_value_type()).equals("percentage")) {
                  user1.incrementBalanceUser(response.getCoupon_value());
                  showDialogDone(user1.getCurrentBalance());
                  SharedPreferenceManager.getInstance().storeUser(getContext(), user1);
                }
              }
            });
  }

  public void showDialogDone(double newPoint) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), 0);
    View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_done, null);
    builder.setView(view);
    ImageView icon = view.findViewById(R.id.icon);
    icon.setImageResource(R.drawable.ic_converted_done);
    TextView tvText = view.findViewById(R.id.tvText);
    Button btnDone = view.findViewById(R.id.btn_done);
    btnDone.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            mDialog.dismiss();
          }
        });
    // The balance is formatted into the string through concatenation, e.g. 70.0 becomes "70.0".
    String status = String.format(getString(R.string.convert_point_done), newPoint + "");
    // The flag version of Html.fromHtml exists from API 24; older devices use the one-argument
    // form, so the resource's HTML markup is rendered either way.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      tvText.setText(Html.fromHtml(status, Html.FROM_HTML_MODE_LEGACY));
    } else {
      tvText.setText(Html.fromHtml(status));
    }
    mDialog = builder.create();
    mDialog.setCanceledOnTouchOutside(false);
    mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    mDialog.show();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Clears items added by others, so only the owner home action is shown, and only for the
    // "owners" user type.
    menu.clear();
    if (MyApplication.UserType().equals("owners")) {
      getActivity().getMenuInflater().inflate(R.menu.owner_home, menu);
      final MenuItem menuItemOwner = menu.findItem(R.id.action_owner_home);
      menuItemOwner
          .getActionView()
          .setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  onOptionsItemSelected(menuItemOwner);
                  Navigation.findNavController(view)
                      .navigate(R.id.action_global_homeOwnerFragment);
                }
              });
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.credit_card:
        {
          Bundle bundle = new Bundle();
          // The "where" value tells the payment screen this is a balance charge.
          bundle.putString("where", "charge");
          Navigation.findNavController(view).navigate(R.id.action_global_paymentActivity, bundle);
          break;
        }
      case R.id.bank_transfer:
        Navigation.findNavController(view).navigate(R.id.action_global_bankTransferFragment);
        break;
      case R.id.coupon:
        // The reference is kept so observeAddCoupon can dismiss this dialog when its result
        // arrives.
        addCouponFragment = AddCouponFragment.newInstance();
        addCouponFragment.show(getParentFragmentManager(), "addCouponFragment");
        break;
      case R.id.rewards:
        openRewards();
        break;
    }
  }

  private void openRewards() {
    pop = new RewardsFragment();
    pop.show(getParentFragmentManager(), "RewardsFragment");
    // The flag is removed from the arguments so a recreated view does not open the dialog again.
    if (getArguments() != null) {
      if (getArguments().containsKey("showRewards")) {
        getArguments().remove("showRewards");
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    ((MainActivity) getActivity()).showBackButton(true, getString(R.string.re_change_balance));
  }

  public void setNewPoint(int point) {}

  private void observeConvert() {
    mViewModel
        .completedConvert()
        .observe(
            getViewLifecycleOwner(),
            new Observer<User>() {
              @Override
              public void onChanged(User user) {
                // A null user carries no result and is skipped.
                if (user == null) {
                  return;
                }
                // pop is set only in openRewards; a recreated screen has no dialog of its own to
                // close, but the result is still shown and stored.
                if (pop != null) {
                  pop.dismiss();
                  pop = null;
                }

                // Points and balance are refreshed on screen first, then stored so later screens
                // read the converted values.
                tvRewardsPoints.setText(user.getPoints() + "");
                showDialogDone(user.getCurrentBalance());

                SharedPreferenceManager.getInstance().storeUser(getContext(), user);
              }
            });
  }
}
