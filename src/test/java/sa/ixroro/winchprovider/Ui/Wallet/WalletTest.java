/*
 * Drives the wallet screens of a Robolectric-built MainActivity against the in-process backend
 * that Host exposes, then checks both what the screens show and what WalletRoutes records for the
 * account. Each test first seeds a signed-in account with a balance and points through signedIn,
 * which also rewrites the stored user and configs, and only then builds the activity so it starts
 * from that state. The static helpers (drawer, click, type, text, dialogText, sheet) always call
 * Host.idle or Host.until after acting, so queued work and requests settle before the next check;
 * PaymentTest reuses them.
 */
package sa.ixroro.winchprovider.Ui.Wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Backend;
import backend.WalletRoutes;
import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Host;
import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;

/** Wallet, bank transfer, coupon, rewards, withdraw, report, owner transfer. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * The backend account the current test seeded; backend-side checks such as balance and
     * transactions are made against it.
     */
    private Backend.Account account;
    private MainActivity activity;
    /**
     * Kept alongside activity so the report test can recreate the activity and then reassign
     * activity to the new instance.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> main;

    // ---- helpers ----

    /** A signed-in account holding this balance and these points, on a device that fetched the configs. */
    public static Backend.Account signedIn(String type, double balance, int points) {
        // Host.signedIn creates the backend account; the two properties below then set its balance
        // and points on the backend side.
        Backend.Account a = Host.signedIn(type);
        // The balance is stored as String.valueOf(double), so a start of 0 shows as "0.0" and
        // 382.4 as "382.4", which is the form the wallet screen is asserted to show.
        a.data.addProperty("current_balance", String.valueOf(balance));
        a.data.addProperty("points", points);
        Context context = androidx.test.core.app.ApplicationProvider.getApplicationContext();
        SharedPreferenceManager prefs = SharedPreferenceManager.getInstance();
        // A deep copy, so adding the token below does not put a token property into the backend
        // account's own data.
        JsonObject user = a.data.deepCopy();
        // The token comes from the user already in preferences, so replacing the stored user with
        // the seeded balance and points keeps the same session token.
        user.addProperty("token", prefs.getUser(context).getToken());
        prefs.storeUser(context, GsonWrapper.fromJson(user.toString(), User.class));
        // Configs are stored too, so screens that read them find them without a fetch.
        prefs.storeConfigs(context, Host.backend().catalogue("configs").toString());
        return a;
    }

    private void start(String type, double balance, int points) {
        account = signedIn(type, balance, points);
        // The activity is built only after signedIn has written preferences, so it reads the
        // seeded balance when it starts.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        Host.idle();
    }

    /** Opens the drawer and taps one of its rows. */
    private void drawer(int row) {
        drawer(activity, row);
    }

    /**
     * The drawer opens without animation (false) and the queue is idled before the tap, so the row
     * is already shown when click checks isShown.
     */
    public static void drawer(MainActivity main, int row) {
        ((androidx.drawerlayout.widget.DrawerLayout) main.findViewById(R.id.drawer_layout))
                .openDrawer(androidx.core.view.GravityCompat.START, false);
        Host.idle();
        click(main, row);
    }

    private WalletRoutes wallet() {
        return WalletRoutes.of(Host.backend());
    }

    /**
     * Failing on a missing or hidden view, with its resource entry name in the message, stops the
     * test from tapping a control the user could not reach; the idle afterwards lets the click's
     * work and requests finish.
     */
    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("visible " + a.getResources().getResourceEntryName(id), v != null && v.isShown());
        v.performClick();
        Host.idle();
    }

    public static void click(View root, int id) {
        View v = root.findViewById(id);
        assertTrue("visible " + root.getResources().getResourceEntryName(id), v != null && v.isShown());
        v.performClick();
        Host.idle();
    }

    public static void type(View root, int id, String text) {
        EditText e = root.findViewById(id);
        // Focus comes first so the field behaves as if the user were typing into it before the
        // text is set.
        e.requestFocus();
        e.setText(text);
        Host.idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void openScreen(int destination) {
        // Waits until the nav host's current destination has the expected id; the entry name
        // labels the wait if it never arrives.
        Host.until(activity.getResources().getResourceEntryName(destination),
                () -> Host.destination(activity, R.id.mainFragment).getId() == destination);
    }

    private View screen() {
        // The fragment currently hosted in mainFragment; its root view is where the screen's own
        // widgets are looked up.
        return Host.current(activity, R.id.mainFragment).getView();
    }

    /** The texts of the dialog on top, once one shows. */
    public static String dialogText() {
        // Host.until waits for a dialog that is showing, not merely created, so a dismissed
        // earlier dialog is not read.
        Host.until("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        StringBuilder out = new StringBuilder();
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * Depth-first walk that appends every TextView's text followed by a newline; buttons and edit
     * fields are TextView subclasses, so their labels and input are collected too, which lets
     * tests check with contains.
     */
    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) texts(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    /** The bottom sheet or dialog fragment of that class the screen shows. */
    @SuppressWarnings("unchecked")
    public static <T extends DialogFragment> T sheet(FragmentActivity a, Class<T> type) {
        // Waits first for the fragment to exist and then for its view, since a dialog fragment can
        // be added before it has created its view.
        Host.until(type.getSimpleName(), () -> find(a.getSupportFragmentManager().getFragments(), type) != null);
        T f = (T) find(a.getSupportFragmentManager().getFragments(), type);
        Host.until(type.getSimpleName() + " view", () -> f.getView() != null);
        return f;
    }

    /**
     * Depth-first search through each fragment's child manager; a match must also be added, so an
     * instance already removed is skipped while its children are still searched.
     */
    private static Fragment find(List<Fragment> fragments, Class<?> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f) && f.isAdded()) return f;
            Fragment inner = find(f.getChildFragmentManager().getFragments(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    // ---- wallet ----

    @Test
    public void walletShowsTheStoredBalanceAndRefreshesItFromTheServer() {
        start("providers", 0, 0);
        drawer(R.id.ll_wallet);
        openScreen(R.id.walletFragment);
        // The seeded balance of 0 shows as "0.0", as set by String.valueOf in signedIn.
        assertEquals("0.0", text(screen(), R.id.tv_wallet_value));

        // Only the backend value changes here; the screen keeps the stored 0.0 until it refreshes.
        account.data.addProperty("current_balance", "120.5");
        SwipeRefreshLayout swipe = screen().findViewById(R.id.swipe_main);
        ((SwipeRefreshLayout.OnRefreshListener) Host.current(activity, R.id.mainFragment)).onRefresh();
        // onRefresh is called on the hosted fragment directly, without a swipe gesture, so the
        // check covers what the refresh does rather than the gesture.
        Host.until("new balance", () -> text(screen(), R.id.tv_wallet_value).equals("120.5"));
        assertEquals(activity.getColor(R.color.green), ((TextView) screen().findViewById(R.id.tv_wallet_value)).getCurrentTextColor());
        // The spinner must be stopped once the new balance has arrived.
        assertFalse(swipe.isRefreshing());
    }

    // ---- withdraw ----

    /** Picks the bank of that row in the open bank sheet. */
    private static void pickBank(FragmentActivity a, int row) {
        sa.ixroro.winchprovider.Ui.Wallet.Fragments.BankListBottmSheet banks =
                sheet(a, sa.ixroro.winchprovider.Ui.Wallet.Fragments.BankListBottmSheet.class);
        RecyclerView list = banks.getView().findViewById(R.id.rv_list);
        // Bank rows load asynchronously, so the wait is for more rows than the chosen index.
        Host.until("banks listed", () -> list.getAdapter().getItemCount() > row);
        // A RecyclerView that has not been measured and laid out has no view holders, and
        // findViewHolderForAdapterPosition would return null, so a fixed exact size is forced
        // before the tap.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Host.idle();
    }

    /** From the drawer's wallet row to the withdraw screen. */
    private void openWithdraw() {
        drawer(R.id.ll_wallet);
        openScreen(R.id.walletFragment);
        click(screen(), R.id.btnWithdraw);
        openScreen(R.id.withdrawBalanceFragment);
    }

    @Test
    public void withdrawByBankTransferTakesTheAmountFromTheBalance() {
        // Starts with 382.4, so withdrawing 150 should leave 232.4.
        start("providers", 382.4, 0);
        openWithdraw();
        View s = screen();
        type(s, R.id.et_amount, "150");
        type(s, R.id.et_holder_name, "Saad Alharbi");
        type(s, R.id.et_iban, "SA0380000000608010167519");
        click(s, R.id.rl_bank);
        pickBank(activity, 0);
        // Choosing the first bank row fills the bank hint with that bank's name.
        assertEquals("Al Rajhi Bank", text(s, R.id.tv_hint_bank));
        click(s, R.id.btn_submit);
        // The confirmation dialog shows the amount before anything is sent; only btn_ok sends it.
        assertTrue(dialogText().contains("150"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Host.until("withdrawal sent", () -> dialogText().contains(activity.getString(R.string.withdraw_done)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
        openScreen(R.id.walletFragment);
        // pulled to refresh: in halalas, as the server keeps balances
        ((SwipeRefreshLayout.OnRefreshListener) Host.current(activity, R.id.mainFragment)).onRefresh();
        // 382.4 minus 150 gives the awaited 232.4.
        Host.until("the new balance", () -> text(screen(), R.id.tv_wallet_value).equals("232.4"));
        JsonObject t = wallet().transactions(account).get(0);
        assertEquals("withdraw", t.get("type_key").getAsString());
        // The withdrawal is recorded with a negative amount, and it is the first transaction
        // returned.
        assertEquals(-150, t.get("amount").getAsDouble(), 0);
        assertEquals("SA0380000000608010167519", t.get("iban").getAsString());
    }

    @Test
    public void withdrawRefusesAnEmptyOrUncoveredAmountOnTheScreen() {
        // A balance of 120 lets the test try an amount under the minimum (80) and one the balance
        // does not cover (200).
        start("providers", 120, 0);
        openWithdraw();
        View s = screen();
        int before = Host.backend().requests().size();
        click(s, R.id.btn_submit);
        // An empty amount sets a field error on et_amount rather than showing a dialog.
        assertEquals(activity.getString(R.string.enter_amount_transfer), ((EditText) s.findViewById(R.id.et_amount)).getError().toString());
        type(s, R.id.et_amount, "80");
        click(s, R.id.btn_submit);
        // 80 is expected to fall below the minimum and gets a different field error.
        assertEquals(activity.getString(R.string.enter_amount_more_than_minimum), ((EditText) s.findViewById(R.id.et_amount)).getError().toString());
        type(s, R.id.et_amount, "200");
        click(s, R.id.btn_submit);
        // 200 is more than the 120 balance, so a dialog quotes the amount instead of sending
        // anything.
        assertTrue(dialogText().contains(activity.getString(R.string.balance_not_available, "200")));
        // None of the three refusals reached the backend, and the balance is unchanged.
        assertEquals(before, Host.backend().requests().size());
        assertEquals(120, wallet().balance(account), 0);
    }

    private void openRecharge() {
        drawer(R.id.ll_wallet);
        openScreen(R.id.walletFragment);
        click(screen(), R.id.btn_recharge);
        openScreen(R.id.reChargeBalanceFragment);
    }

    // ---- bank transfer ----

    @Test
    public void bankTransferSendsTheReceiptForReviewAndLeavesTheBalance() throws Exception {
        start("providers", 0, 0);
        openRecharge();
        click(screen(), R.id.bank_transfer);
        openScreen(R.id.bankTransferFragment);
        View s = screen();
        // Waits for the app's bank account details to load before filling the form, so the later
        // checks run against a loaded screen.
        Host.until("the app's bank account", () -> text(s, R.id.tv_iban).startsWith("SA"));
        type(s, R.id.et_sender_name, "Saad Alharbi");
        type(s, R.id.et_amount, "250");

        click(s, R.id.selectImage);
        sa.ixroro.winchprovider.Ui.Messages.Fragments.ChoosePictureFragment pick =
                sheet(activity, sa.ixroro.winchprovider.Ui.Messages.Fragments.ChoosePictureFragment.class);
        click(pick.getView(), R.id.gallery);
        // The gallery tap starts an activity for a result; its intent is kept so the result can be
        // delivered back against it.
        Intent request = shadowOf(activity).getNextStartedActivity();
        java.io.File receipt = new java.io.File(activity.getCacheDir(), "receipt.png");
        // A real 20 by 20 PNG is written into the cache so the returned URI points to a readable
        // file.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(receipt)) {
            android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(receipt)));
        // The attached receipt is recognised by the file name the screen shows.
        Host.until("receipt attached", () -> text(s, R.id.tv_file_name).equals("receipt.png"));

        // a removed receipt is not sent; it is attached again
        click(s, R.id.ic_remove_receipt_picture);
        Host.until("receipt removed", () -> text(s, R.id.tv_file_name).isEmpty());
        int sentBefore = wallet().bankTransfers().size();
        click(s, R.id.btn_send);
        // Sending without a receipt only shows a toast, and no bank transfer is recorded.
        assertEquals(activity.getString(R.string.please_add_image_receipt), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(sentBefore, wallet().bankTransfers().size());
        click(s, R.id.selectImage);
        click(sheet(activity, sa.ixroro.winchprovider.Ui.Messages.Fragments.ChoosePictureFragment.class).getView(), R.id.gallery);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(receipt)));
        Host.until("receipt attached again", () -> text(s, R.id.tv_file_name).equals("receipt.png"));

        // The confirmation checkbox is ticked before the successful send.
        click(s, R.id.checkBox_confirm);
        click(s, R.id.btn_send);
        Host.until("transfer sent", () -> dialogText().contains(activity.getString(R.string.bank_transfer_done)));
        // The newest transfer is the last one in the list.
        JsonObject sent = wallet().bankTransfers().get(wallet().bankTransfers().size() - 1);
        assertEquals(account.id, sent.get("account_id").getAsInt());
        assertEquals(250, sent.get("amount").getAsDouble(), 0);
        assertEquals("Saad Alharbi", sent.get("sender_name").getAsString());
        // The receipt is stored as an id greater than zero, which shows an upload took place.
        assertTrue(sent.get("receipt").getAsInt() > 0);
        // A bank transfer only waits for review, so the balance stays 0.
        assertEquals(0, wallet().balance(account), 0);
    }

    // ---- coupon ----

    private sa.ixroro.winchprovider.Ui.Wallet.Fragments.AddCouponFragment checkCoupon(String code) {
        // Opens the coupon sheet from the recharge screen, types the code and checks it; the
        // caller decides what to wait for.
        click(screen(), R.id.coupon);
        sa.ixroro.winchprovider.Ui.Wallet.Fragments.AddCouponFragment sheet =
                sheet(activity, sa.ixroro.winchprovider.Ui.Wallet.Fragments.AddCouponFragment.class);
        type(sheet.getView(), R.id.et_code_coupon, code);
        click(sheet.getView(), R.id.btn_check);
        return sheet;
    }

    @Test
    public void aFixedCouponAddsItsValueAndADiscountCouponIsRefused() {
        start("providers", 10, 0);
        openRecharge();
        View coupon = checkCoupon("WELCOME50").getView();
        // The description row only appears once the code has been checked.
        Host.until("coupon checked", () -> coupon.findViewById(R.id.rl_coupon_description).isShown());
        assertEquals("50 " + activity.getString(R.string.sar), text(coupon, R.id.tv_coupon_description));
        click(coupon, R.id.btn_add_coupon);
        // The starting balance of 10 plus the coupon's 50 gives the 60.0 the dialog shows.
        Host.until("coupon added", () -> dialogText().contains("60.0"));
        assertEquals(60, wallet().balance(account), 0);
        assertEquals("coupon_code", wallet().transactions(account).get(0).get("payment_method_key").getAsString());
        ShadowDialog.getLatestDialog().dismiss();
        // back on this screen later, the coupon is neither handled nor credited again
        click(screen(), R.id.bank_transfer);
        openScreen(R.id.bankTransferFragment);
        androidx.navigation.Navigation.findNavController(activity, R.id.mainFragment).popBackStack();
        openScreen(R.id.reChargeBalanceFragment);
        // The stored user also holds 60 rather than 110, so coming back did not apply the coupon a
        // second time.
        assertEquals(60, SharedPreferenceManager.getInstance().getUser(activity).getCurrentBalance(), 0);

        checkCoupon("SAVE10");
        // A discount-type coupon is refused with coupon_not_valid and the balance stays 60.
        Host.until("discount coupon refused", () -> dialogText().contains(activity.getString(R.string.coupon_not_valid)));
        assertEquals(60, wallet().balance(account), 0);
    }

    // ---- rewards ----

    @Test
    public void rewardPointsTurnIntoCashAndTheScreenShowsTheNewBalanceAndPoints() {
        // Starts with a balance of 5 and 2500 points; after conversion the dialog is expected to
        // show 25.0 and the screen 500 points left.
        start("providers", 5, 2500);
        drawer(R.id.ll_rewards);
        // The drawer's rewards row lands on the recharge screen, which opens the rewards sheet
        // over it.
        openScreen(R.id.reChargeBalanceFragment);
        sa.ixroro.winchprovider.Ui.Wallet.Fragments.RewardsFragment rewards =
                sheet(activity, sa.ixroro.winchprovider.Ui.Wallet.Fragments.RewardsFragment.class);
        // With enough points the sheet's button reads got_it.
        assertEquals(activity.getString(R.string.got_it), text(rewards.getView(), R.id.btn_continue));
        click(rewards.getView(), R.id.btn_continue);
        Host.until("points converted", () -> dialogText().contains("25.0"));
        assertEquals("500", text(screen(), R.id.tv_rewards_points));
    }

    // ---- report ----

    /** A form POST to the backend with the signed-in user's token, as the app sends it. */
    private void post(String path, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(Host.backend().baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The bearer token is the stored session token, so the backend assigns these records to
        // the seeded account.
        c.setRequestProperty("Authorization", "Bearer " + SharedPreferenceManager.getInstance().getUserAccessToken(activity));
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body is written before getResponseCode, which sends the request; any status other
        // than 200 fails the test.
        c.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
    }

    /** The list of the report's tab at that position. */
    private RecyclerView reportTab(int position) {
        Host.until("tab " + position, () -> {
            // Each report tab's fragment is found under the tag "f" followed by its position, and
            // the wait also requires that its view exists.
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag("f" + position);
            return f != null && f.getView() != null;
        });
        return activity.getSupportFragmentManager().findFragmentByTag("f" + position).getView().findViewById(R.id.rv_wallet_report);
    }

    /**
     * Lays out the list at a fixed size first, because before layout there is no view holder at
     * any position to read.
     */
    private static String row(RecyclerView list, int position, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return text(list.findViewHolderForAdapterPosition(position).itemView, id);
    }

    @Test
    public void walletReportListsTheAccountsTransactionsByType() throws Exception {
        // A coupon top-up and a withdrawal of 120 are made straight against the backend, so the
        // report has exactly two transactions.
        start("providers", 300, 0);
        post("coupons", "code=WELCOME50&action=apply");
        post("providers/transactions/withdraw", "amount=120&holder_name=Saad+Alharbi&iban=SA0380000000608010167519&bank_id=1");
        drawer(R.id.ll_wallet);
        openScreen(R.id.walletFragment);
        click(screen(), R.id.walletReport);
        openScreen(R.id.walletReportFragment);

        RecyclerView all = reportTab(0), up = reportTab(1), down = reportTab(2), withdrawals = reportTab(3);
        // Tab 0 lists all transactions, tab 1 the top-ups, tab 3 the withdrawals; tab 2 has none
        // and shows the empty view of its parent.
        Host.until("all transactions", () -> all.getAdapter().getItemCount() == 2);
        Host.until("top-ups", () -> up.getAdapter().getItemCount() == 1);
        Host.until("withdrawals", () -> withdrawals.getAdapter().getItemCount() == 1);
        Host.until("no payments", () -> ((View) down.getParent().getParent()).findViewById(R.id.rl_no_item).getVisibility() == View.VISIBLE);
        // The newest transaction, the withdrawal, is in row 0 and the coupon top-up in row 1.
        assertEquals(activity.getString(R.string.withdraw), row(all, 0, R.id.tvWalletType));
        assertEquals("SA0380000000608010167519", row(all, 0, R.id.tvExtraData));
        assertEquals("-120", row(all, 0, R.id.tvAmount));
        assertEquals(activity.getString(R.string.top_up), row(all, 1, R.id.tvWalletType));
        assertEquals(activity.getString(R.string.coupon), row(up, 0, R.id.tvPaymentMethod));

        // rotated: the system re-creates the tabs with their empty constructor, each loads its type
        activity = main.recreate().get();
        RecyclerView withdrawalsAgain = reportTab(3);
        Host.until("withdrawals again", () -> withdrawalsAgain.getAdapter().getItemCount() == 1);
        assertEquals("-120", row(withdrawalsAgain, 0, R.id.tvAmount));
    }

    // ---- the recharge forms' own checks ----

    @Test
    public void rechargeFormsStopMissingInputBeforeAnyRequest() {
        // 400 points are expected to be too few to convert, so the rewards sheet only closes.
        start("providers", 0, 400);
        openRecharge();

        click(screen(), R.id.rewards);
        sa.ixroro.winchprovider.Ui.Wallet.Fragments.RewardsFragment rewards =
                sheet(activity, sa.ixroro.winchprovider.Ui.Wallet.Fragments.RewardsFragment.class);
        // The hint is expected to mention 600.
        assertTrue(text(rewards.getView(), R.id.tvHint).contains("600"));
        click(rewards.getView(), R.id.btn_continue);
        // Continuing with too few points closes the sheet without converting anything.
        assertFalse(rewards.isAdded());

        // An empty code is refused with a toast; the coupon sheet stays open and is dismissed by
        // hand.
        checkCoupon("");
        assertEquals(activity.getString(R.string.please_add_code_coupon), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();
        Host.idle();

        click(screen(), R.id.bank_transfer);
        openScreen(R.id.bankTransferFragment);
        View s = screen();
        Host.until("the app's bank account", () -> text(s, R.id.tv_iban).startsWith("SA"));
        int before = Host.backend().requests().size();
        click(s, R.id.btn_send);
        // An empty sender name is refused first with a field error; after the name and amount are
        // filled, a missing receipt is refused next.
        assertEquals(activity.getString(R.string.valid_name), ((EditText) s.findViewById(R.id.et_sender_name)).getError().toString());
        type(s, R.id.et_sender_name, "Saad Alharbi");
        type(s, R.id.et_amount, "250");
        click(s, R.id.btn_send);
        assertEquals(activity.getString(R.string.please_add_image_receipt), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // No request was sent, the points are still 400 and no transaction exists.
        assertEquals(before, Host.backend().requests().size());
        assertEquals(400, wallet().points(account));
        assertTrue(wallet().transactions(account).isEmpty());
    }

    // ---- owner transfer ----

    @Test
    public void anOwnerTransfersBalanceToACustomer() {
        start("owners", 200, 0);
        // The customer exists on the backend under country code 966 and the local number without
        // its leading zero.
        wallet().addCustomer("966", "512345678");
        drawer(R.id.ll_wallet);
        openScreen(R.id.walletFragment);
        click(screen(), R.id.btnTransferOwner);
        openScreen(R.id.balanceTransferFragment);
        View s = screen();
        type(s, R.id.et_phone, "0512345678");
        type(s, R.id.et_amount, "75");
        click(s, R.id.btn_submit);
        // The number typed as 0512345678 is expected in the confirm dialog as +966 512345678.
        assertTrue(dialogText().contains("+966 512345678"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Host.until("transferred", () -> dialogText().contains(activity.getString(R.string.transfer_done)));
        // 200 minus 75 leaves 125 for the owner, and the customer receives the 75.
        assertEquals(125, wallet().balance(account), 0);
        assertEquals(75, wallet().customerBalance("966", "512345678"), 0);
        assertEquals("user_transfer_balance", wallet().transactions(account).get(0).get("type_key").getAsString());
    }
}
