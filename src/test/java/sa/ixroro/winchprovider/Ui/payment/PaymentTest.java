/*
 * Tests card top-up and card saving by opening PaymentActivity from the wallet's recharge screen,
 * using the static helpers of WalletTest. PaymentService.setPaid decides whether the payment
 * service accepts a card; it is turned on only for a moment to save a card, and unpaid resets it
 * after every test so the flag never carries over into the next one. Payments themselves run while
 * unpaid, so the tests check that failures show the app's own message, that the balance and
 * transactions stay unchanged, and which backend requests were or were not made.
 */
package sa.ixroro.winchprovider.Ui.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oppwa.mobile.connect.provider.PaymentService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.WalletRoutes;
import sa.ixroro.winchprovider.Host;
import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Wallet.WalletTest;

/** Top up by card and save a card, against the payment service that is not paid for. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @After
    public void unpaid() {
        // The paid flag is static and lives across tests, so it is reset here even when a test
        // fails midway.
        PaymentService.setPaid(false);
    }

    /** From the drawer's wallet row through recharge to the card payment screen. */
    private static PaymentActivity openCardPayment() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
        WalletTest.drawer(main, R.id.ll_wallet);
        WalletTest.click(main, R.id.btn_recharge);
        WalletTest.click(main, R.id.credit_card);
        // Tapping credit_card starts PaymentActivity; that intent is then used to build the
        // activity itself, so it receives the same extras.
        Intent charge = shadowOf(main).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), charge.getComponent().getClassName());
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, charge).setup().get();
        // llButtons is expected to become visible only after the saved cards have loaded.
        Host.until("saved cards", () -> pay.findViewById(R.id.llButtons).getVisibility() == View.VISIBLE);
        return pay;
    }

    /**
     * started is an out parameter: its first slot receives the intent that started the add-card
     * screen, so the caller can later deliver that screen's result back to PaymentActivity.
     */
    private static AddCreditCardActivity openAddCard(PaymentActivity pay, Intent[] started) {
        WalletTest.click(pay, R.id.btnAddCreditCard);
        started[0] = shadowOf(pay).getNextStartedActivity();
        return Robolectric.buildActivity(AddCreditCardActivity.class, started[0]).setup().get();
    }

    private static void typeCard(Activity add, String number) {
        View s = add.findViewById(R.id.parent);
        WalletTest.type(s, R.id.etCardHolder, "Saad Alharbi");
        WalletTest.type(s, R.id.etCreditCardNumber, number);
        WalletTest.type(s, R.id.etMonth, "12");
        WalletTest.type(s, R.id.etYear, "30");
        WalletTest.type(s, R.id.etCVV, "123");
    }

    @Test
    public void cardTopUpEndsInTheAppsFailureMessageAndTheBalanceStays() {
        Backend.Account account = WalletTest.signedIn("providers", 30, 0);
        PaymentActivity pay = openCardPayment();

        // a saved card: the service registers cards only when paid, which test code alone may set
        Intent[] started = new Intent[1];
        AddCreditCardActivity add = openAddCard(pay, started);
        PaymentService.setPaid(true);
        typeCard(add, "4111111111111111");
        WalletTest.click(add, R.id.btnSave);
        // The add-card screen finishes on success; the flag is turned off again right after, so
        // the top-up below runs unpaid.
        Host.until("card saved", add::isFinishing);
        PaymentService.setPaid(false);
        // Delivers the add-card result by hand so that PaymentActivity reloads its cards.
        shadowOf(pay).receiveResult(started[0], Activity.RESULT_OK, null);
        RecyclerView cards = pay.findViewById(R.id.rv_credit_card);
        Host.until("card listed", () -> cards.getAdapter().getItemCount() == 1);

        // Chooses the 50 amount and continues, which asks for the CVV of the saved card.
        WalletTest.click(pay, R.id.ll_50);
        WalletTest.click(pay, R.id.btnSave);
        EnterCvvFragment cvv = WalletTest.sheet(pay, EnterCvvFragment.class);
        // the dialog as the system restores it after the process was killed: the static card is gone
        FragmentManager fm = cvv.getParentFragmentManager();
        // The dialog's saved state is taken and the static CARD cleared, so the restored copy can
        // only get the card from its own saved state.
        Fragment.SavedState state = fm.saveFragmentInstanceState(cvv);
        EnterCvvFragment.CARD = null;
        EnterCvvFragment restored = new EnterCvvFragment();
        restored.setInitialSavedState(state);
        restored.show(fm, "restored");
        Host.idle();
        // The restored dialog still shows the card masked down to its last four digits.
        assertEquals("**** **** **** 1111", WalletTest.text(restored.getView(), R.id.cardNumber));
        restored.dismiss();
        WalletTest.type(cvv.getView(), R.id.etCVV, "123");
        WalletTest.click(cvv.getView(), R.id.btnPay);

        assertTrue(WalletTest.dialogText().contains(pay.getString(R.string.something_wrong)));
        // The top-up request reached the backend, yet the balance stays 30 and no transaction was
        // recorded.
        assertTrue(Host.backend().requests().contains("POST providers/transactions/top_up"));
        assertEquals(30, WalletRoutes.of(Host.backend()).balance(account), 0);
        assertTrue(WalletRoutes.of(Host.backend()).transactions(account).isEmpty());
    }

    @Test
    public void savingACardIsRefusedUnpaidAndABadNumberNeverLeavesTheScreen() {
        WalletTest.signedIn("providers", 0, 0);
        PaymentActivity pay = openCardPayment();
        AddCreditCardActivity add = openAddCard(pay, new Intent[1]);

        // This number differs from the accepted one only in its last digit and is expected to be
        // refused on the screen with the card-number error.
        typeCard(add, "4111111111111112");
        int before = Host.backend().requests().size();
        WalletTest.click(add, R.id.btnSave);
        assertEquals(add.getString(R.string.card_number_error),
                ((EditText) add.findViewById(R.id.etCreditCardNumber)).getError().toString());
        assertEquals(before, Host.backend().requests().size());

        typeCard(add, "4111111111111111");
        WalletTest.click(add, R.id.btnSave);
        // The valid number fetches a checkout id, but unpaid the card is never posted, and the
        // screen stays open with the error dialog.
        assertTrue(WalletTest.dialogText().contains(add.getString(R.string.something_wrong)));
        assertFalse(add.isFinishing());
        java.util.List<String> sent = Host.backend().requests().subList(before, Host.backend().requests().size());
        assertTrue(sent.contains("GET providers/payment_cards/checkout_id"));
        assertFalse(sent.contains("POST providers/payment_cards"));
    }
}
