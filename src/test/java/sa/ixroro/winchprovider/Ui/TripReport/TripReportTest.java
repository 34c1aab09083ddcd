/*
 * Drives the trip report screen end to end against the backend after a goods order has been
 * delivered and confirmed by its receiver. Each test builds its own delivered order through the
 * provider's order routes, opens TripReportActivity with the extras the trip map passes, and then
 * checks both the screens and the server's copy of the order. One path enters the invoices paid on
 * the way, then collects the cash and rates the customer. The other skips the invoices and shares
 * the bill as a PDF.
 */
package sa.ixroro.winchprovider.Ui.TripReport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Backend;
import backend.TripRoutes;
import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Host;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Trip.TripTest;

/** External invoices and the end of the trip, the bill and collecting cash, rating the customer. */
@RunWith(RobolectricTestRunner.class)
public class TripReportTest {
    private Context context;
    private Backend.Account provider;

    @Before
    public void setUp() throws Exception {
        // Every request in these tests is made as this signed-in provider, so the orders created
        // below are accepted by the same account.
        provider = Host.signedIn("providers");
        context = ApplicationProvider.getApplicationContext();
        // the configs the splash cached when the app started
        SharedPreferenceManager.getInstance().storeConfigs(context,
                new String(new URL(Host.backend().baseUrl() + "configs").openStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * A goods order delivered and confirmed by the receiver (the trip map's steps, sent as the app
     * sent them): the trip map opens the report on it.
     */
    private TripReportActivity deliveredOrder() throws Exception {
        // Each post below moves the order one status forward, in the order the trip map sends
        // them. The last call answers with the full order JSON, which becomes the activity's
        // OrderDetails extra.
        int id = TripRoutes.newOrder(Host.backend(), null).get("id").getAsInt();
        Host.post(provider, "providers/orders/" + id + "/accept", "");
        Host.post(provider, "providers/orders/" + id + "/go_to_user", "");
        Host.post(provider, "providers/orders/" + id + "/arrive", "");
        Host.post(provider, "providers/orders/" + id + "/star_trip", "");
        Host.post(provider, "providers/orders/" + id + "/send_confirmation", "");
        String order = Host.post(provider, "providers/orders/" + id + "/confirm_receive", "code=" + TripRoutes.receiverCode(Host.backend(), id));
        OrderDetails details = GsonWrapper.fromJson(order, OrderDetails.class);
        // The order and winch ids go in as strings, which is why orderId parses them back.
        Intent intent = new Intent(context, TripReportActivity.class)
                .putExtra("orderId", "" + id).putExtra("winchId", "" + details.getWinchId())
                .putExtra("where", "externalInvoices").putExtra("myOrder", details);
        return Robolectric.buildActivity(TripReportActivity.class, intent).setup().get();
    }

    private static int orderId(TripReportActivity report) {
        return Integer.parseInt(report.getIntent().getStringExtra("orderId"));
    }

    /**
     * Fetches a fresh copy of the order on each call, so the waits below can poll it until the
     * server shows a change.
     */
    private static JsonObject serverOrder(TripReportActivity report) {
        return TripRoutes.order(Host.backend(), orderId(report));
    }

    @Test
    public void invoicesEndTheTripThenTheCashIsCollectedAndTheCustomerRated() throws Exception {
        TripReportActivity report = deliveredOrder();
        // The invoices paid on the way: their total and a photo
        ((EditText) report.findViewById(R.id.etAmount)).setText("45");
        TripTest.addPicture(report, report.findViewById(R.id.rvImages), "invoice.png");
        report.findViewById(R.id.btnNext).performClick();
        // The wait needs both the navigation destination and the visible button, since the bill
        // fragment can be current before its layout is shown.
        Host.until("the bill", () -> Host.destination(report, R.id.tripReportFragment).getId() == R.id.travelReportFragment
                && report.findViewById(R.id.btn_received_amount).isShown());
        JsonObject order = serverOrder(report);
        assertEquals("trip_end", order.getAsJsonObject("status").get("key").getAsString());
        assertEquals(1, order.getAsJsonArray("external_invoices").size());
        // The bill shows the server's total; the cash is collected
        // 120 + 9.3 km (King Fahd Road to Imam Saud Road) x 3 = 147.90, VAT 22.19, invoices 45
        assertEquals(215.09, order.get("total").getAsDouble(), 0.001);
        assertEquals(215.09, Double.parseDouble(((TextView) report.findViewById(R.id.tv_amount)).getText().toString()), 0.001);
        report.findViewById(R.id.btn_received_amount).performClick();
        Host.idle();
        // The received-amount button only opens a confirmation dialog. The cash is marked
        // collected once its confirm button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Host.until("collected", () -> serverOrder(report).get("is_money_collected").getAsInt() == 1);
        Host.until("rate button", () -> report.findViewById(R.id.btn_end).isShown());
        // Rating the customer
        report.findViewById(R.id.btn_end).performClick();
        Host.idle();
        View rate = ShadowDialog.getLatestDialog().findViewById(R.id.btn_rate);
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar)).setRating(4);
        rate.performClick();
        // my_rate only appears on the order after the rating is stored, so the test polls for the
        // key before reading it.
        Host.until("rated", () -> serverOrder(report).has("my_rate"));
        assertEquals("4", serverOrder(report).getAsJsonObject("my_rate").get("rate").getAsString());
        // the trip is over: back to the main screen
        Host.until("main screen", report::isFinishing);
        assertEquals(sa.ixroro.winchprovider.MainActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skippingTheInvoicesEndsTheTripAndTheInvoicePdfIsShared() throws Exception {
        // The storage permissions are granted before the activity is built, so the PDF export does
        // not stop to ask for them.
        shadowOf((android.app.Application) context).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        TripReportActivity report = deliveredOrder();
        report.findViewById(R.id.btnSkip).performClick();
        Host.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        // The null check is needed because the bill layout may not be inflated yet when the wait
        // first polls.
        Host.until("the bill", () -> report.findViewById(R.id.btn_received_amount) != null && report.findViewById(R.id.btn_received_amount).isShown());
        JsonObject order = serverOrder(report);
        assertEquals("trip_end", order.getAsJsonObject("status").get("key").getAsString());
        assertEquals(1, order.get("is_external_invoices_skipped").getAsInt());
        // With no invoices the total is the 147.90 fare plus 22.19 VAT, 45 less than in the first
        // test.
        assertEquals(170.09, order.get("total").getAsDouble(), 0.001);

        report.findViewById(R.id.ic_share).performClick();
        Host.until("shared", () -> shadowOf(report).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(report).getNextStartedActivity();
        // The share starts a chooser, and the actual send intent is wrapped inside it as
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        android.net.Uri pdf = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("sa.ixroro.winchprovider.android.fileprovider", pdf.getAuthority());
        // The content URI's last segment is the file name, so the file is looked up again in the
        // app's WinchDocuments folder.
        java.io.File file = new java.io.File(context.getExternalFilesDir("WinchDocuments"), pdf.getLastPathSegment());
        // ISO-8859-1 maps every byte to one char, so the binary parts of the PDF decode without
        // error and its text can still be searched.
        String text = new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF"));
        assertTrue(text.contains("total: 170.09"));
    }
}
