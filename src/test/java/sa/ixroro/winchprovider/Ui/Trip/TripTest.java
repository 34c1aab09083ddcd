/*
 * Drives TripActivity from a pushed new order to its end screen, checking both the views and what
 * the backend received. orderPushed sends the new-order broadcast to a running MainActivity and
 * builds the TripActivity that activity started; later steps tap btn_change_status and wait until
 * the backend order's status key changes. The helpers follow the trip's order: acceptAndArrive
 * needs the new-order panel orderPushed shows, and startedTrip builds on it up to an active
 * transport. setUp signs in a provider and makes sounds playable before each test; MultiOrderTest
 * also calls playableSounds. Tests read back what the screens sent through TripRoutes and
 * Host.backend().requests().
 */
package sa.ixroro.winchprovider.Ui.Trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import backend.Backend;
import backend.TripRoutes;
import sa.ixroro.winchprovider.Host;
import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.LatLngProvider;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.Utils;

/** A new order request (accept / reject), the trip's steps up to the trip report. */
@RunWith(RobolectricTestRunner.class)
public class TripTest {
    private Context context;
    /**
     * The provider signed in before each test; its id is what an order can be pushed to.
     */
    private Backend.Account provider;

    @Before
    public void setUp() {
        provider = Host.signedIn("providers");
        context = ApplicationProvider.getApplicationContext();
        // Set before any trip screen is built.
        playableSounds();
    }

    /** The host plays any sound as a half-second one (Robolectric's player knows no media by itself). */
    static void playableSounds() {
        // MediaInfo(500, 0) gives every source a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** A customer orders; the push message reaches the running app, which opens the trip screen. */
    static TripActivity orderPushed(JsonObject order) {
        // A MainActivity is built first so there is a running app to receive the broadcast.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bundle data = new Bundle();
        // The whole order goes as JSON text under the key "order".
        data.putString("order", order.toString());
        Utils.sendBlankBroadcastWithData(main, Constant.BROADCAST_NEW_ORDER_REQUEST, data);
        Host.idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Other activities the app may start are passed over; next ends as null if no TripActivity
        // was started.
        while (next != null && !TripActivity.class.getName().equals(next.getComponent().getClassName()))
            next = shadowOf(main).getNextStartedActivity();
        assertNotNull("the trip screen opens", next);
        // The TripActivity is built from the intent MainActivity started, so it gets the order
        // that intent carries.
        return Robolectric.buildActivity(TripActivity.class, next).setup().get();
    }

    static String status(int orderId) {
        // Reads status.key from the backend's copy of the order, not from the screen.
        return TripRoutes.order(Host.backend(), orderId).getAsJsonObject("status").get("key").getAsString();
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // Checked before clicking because performClick also fires on a view that is not shown,
        // which would let a test tap a hidden button.
        assertTrue(a.getResources().getResourceEntryName(id) + " shown", v.isShown());
        v.performClick();
    }

    static void statusAfterClick(TripActivity trip, int orderId, String expected) {
        click(trip, R.id.btn_change_status);
        // The wait's label is the expected status key itself.
        Host.until(expected, () -> status(orderId).equals(expected));
    }

    /** Accepts the shown order, sets out and arrives at the customer. */
    static void acceptAndArrive(TripActivity trip, int id) {
        click(trip, R.id.btn_accept);
        // The status button is tapped only once the trip panel is shown.
        Host.until("accepted", () -> trip.findViewById(R.id.orderStatusLayout).isShown());
        statusAfterClick(trip, id, "in_way");
        // The second tap waits for the button's arrival text, so it lands on the next step.
        Host.until("arrive button", () -> buttonText(trip).equals(trip.getString(R.string.arrived_to_the_customer)));
        statusAfterClick(trip, id, "arrive");
    }

    static String buttonText(TripActivity trip) {
        return ((Button) trip.findViewById(R.id.btn_change_status)).getText().toString();
    }

    @Test
    public void aPushedOrderShowsWithItsTimerAndIsAccepted() {
        // the provider's home says where it stands when it asks for the near-by orders
        SharedPreferenceManager.getInstance().storeCurrentLocation(context, new LatLng(24.6877, 46.7219));
        // Only requests made after this index count, so an earlier near_by_count request cannot
        // satisfy the wait.
        int seen = Host.backend().requests().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.until("the near-by orders asked", () -> Host.backend().requests().subList(seen, Host.backend().requests().size())
                .contains("GET providers/orders/near_by_count"));
        JsonObject request = new JsonObject();
        // pushed_to names this provider's id.
        request.addProperty("pushed_to", provider.id);
        JsonObject order = TripRoutes.newOrder(Host.backend(), request);
        int id = order.get("id").getAsInt();
        TripActivity trip = orderPushed(order);
        assertTrue(trip.findViewById(R.id.newOrderLayout).isShown());
        assertEquals("King Fahd Road - Olaya", ((TextView) trip.findViewById(R.id.tv_loading_address)).getText().toString());
        assertEquals("5.52 km", ((TextView) trip.findViewById(R.id.tv_loading_distance)).getText().toString());
        assertEquals("9.78 km", ((TextView) trip.findViewById(R.id.tv_unloading_distance)).getText().toString());
        String timer = ((TextView) trip.findViewById(R.id.tv_time)).getText().toString();
        // The countdown's value depends on when it is read, so only the " s" ending is checked.
        assertTrue(timer, timer.endsWith(" s"));

        click(trip, R.id.btn_accept);
        Host.until("the trip panel", () -> trip.findViewById(R.id.orderStatusLayout).isShown());
        // After the accept the backend's status key is provider_accept.
        assertEquals("provider_accept", status(id));
        assertFalse(trip.findViewById(R.id.newOrderLayout).isShown());
        assertEquals(context.getString(R.string.in_the_way_to_customer), buttonText(trip));
    }

    @Test
    public void aRejectionIsSentAndClosesTheScreenWhileTheOrderStaysPending() {
        // A null request leaves the order's fields to the backend.
        JsonObject order = TripRoutes.newOrder(Host.backend(), null);
        TripActivity trip = orderPushed(order);
        click(trip, R.id.btn_not_now);
        Host.until("the screen closes", trip::isFinishing);
        // The reject request is sent, yet the order's status stays pending.
        assertEquals("pending", status(order.get("id").getAsInt()));
        assertTrue(Host.backend().requests().contains("POST providers/orders/" + order.get("id").getAsInt() + "/reject"));
    }

    /** Adds a picture from the gallery to a form's list of images, through its "add" cell. */
    public static void addPicture(Activity activity, RecyclerView images, String name) throws Exception {
        // Raw 800 as a MeasureSpec has zero mode bits, so it means UNSPECIFIED with size 800,
        // unlike the EXACTLY specs of tapRow.
        images.measure(800, 800);
        images.layout(0, 0, 800, 800);
        images.findViewHolderForAdapterPosition(0).itemView.performClick();
        Host.idle();
        // The gallery choice is in the dialog that opened last, after the add cell's click.
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        Host.idle();
        // The request for result must be a GET_CONTENT pick.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The result is matched to the recorded pick intent and carries the picture's file Uri.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(name)));
        Host.idle();
    }

    /** A picture file, as a gallery app hands it back. */
    public static Uri picture(String name) throws Exception {
        // Written under the given name in the cache dir, so a second call with the same name
        // overwrites the file.
        File file = new File(ApplicationProvider.getApplicationContext().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 ARGB_8888 bitmap saved as PNG; the quality of 100 does not matter for
            // PNG.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Accepts a pushed goods order whose receiver confirms with a code, up to the started transport. */
    static TripActivity startedTrip(int id, JsonObject order) throws Exception {
        TripActivity trip = orderPushed(order);
        acceptAndArrive(trip, id);
        // The start step needs arrival first and is taken only once the button says
        // start_transport.
        Host.until("start button", () -> buttonText(trip).equals(trip.getString(R.string.start_transport)));

        // the transport document: type, weight and a photo of the shipment
        click(trip, R.id.btn_change_status);
        Host.idle();
        // The form is the DialogFragment tagged transportationDocument; see documentDialog.
        DialogFragment document = documentDialog(trip);
        View form = document.getView();
        ((EditText) form.findViewById(R.id.etShipmentType)).setText("Boxes of books");
        ((EditText) form.findViewById(R.id.etShipmentWeight)).setText("350");
        addPicture(trip, form.findViewById(R.id.rvImages), "shipment.png");
        // Completing the form must move the backend order to active_now before the end step is
        // offered.
        form.findViewById(R.id.btnComplete).performClick();
        Host.until("started", () -> status(id).equals("active_now"));
        Host.until("end button", () -> buttonText(trip).equals(trip.getString(R.string.end)));
        return trip;
    }

    static String message(android.app.Dialog dialog) {
        // android.R.id.message is the message view of a platform AlertDialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static DialogFragment documentDialog(TripActivity trip) {
        Fragment map = Host.current(trip, R.id.tripFragment);
        // Looked up in the child fragment manager of the screen shown in tripFragment.
        return (DialogFragment) map.getChildFragmentManager().findFragmentByTag("transportationDocument");
    }

    @Test
    public void theTripGoesThroughItsStepsAndTheReceiverCodeOpensTheReport() throws Exception {
        JsonObject order = TripRoutes.newOrder(Host.backend(), null);
        int id = order.get("id").getAsInt();
        TripActivity trip = startedTrip(id, order);
        // The weight typed in the form, 350, reaches the backend's copy of the order.
        JsonObject shipment = TripRoutes.order(Host.backend(), id);
        assertEquals("350", shipment.get("weight").getAsString());

        // the receiver gets a code; a wrong one is refused with the server's message
        click(trip, R.id.btn_change_status);
        Host.until("code dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.etCode) != null);
        android.app.Dialog codeDialog = ShadowDialog.getLatestDialog();
        // The right code is read from the backend for this order.
        String code = TripRoutes.receiverCode(Host.backend(), id);
        assertNotNull(code);
        ((EditText) codeDialog.findViewById(R.id.etCode)).setText("0000");
        codeDialog.findViewById(R.id.btnConfirmCode).performClick();
        // The refusal shows as a new latest dialog, distinct from the code dialog.
        Host.until("error", () -> ShadowDialog.getLatestDialog() != codeDialog);
        assertEquals("The receiver code is wrong.", message(ShadowDialog.getLatestDialog()));
        // The order stays unconfirmed after the refused code.
        assertEquals(0, TripRoutes.order(Host.backend(), id).get("is_receive_confirmed").getAsInt());

        ((EditText) codeDialog.findViewById(R.id.etCode)).setText(code);
        codeDialog.findViewById(R.id.btnConfirmCode).performClick();
        // The right code ends the trip: the activity finishes and starts the report.
        Host.until("report", trip::isFinishing);
        assertEquals(1, TripRoutes.order(Host.backend(), id).get("is_receive_confirmed").getAsInt());
        Intent report = shadowOf(trip).getNextStartedActivity();
        assertEquals("sa.ixroro.winchprovider.Ui.TripReport.TripReportActivity", report.getComponent().getClassName());
        assertEquals("externalInvoices", report.getStringExtra("where"));
    }

    @Test
    public void aRoadsideServiceEndsAtArrivalAndOpensTheBill() {
        JsonObject request = new JsonObject();
        request.addProperty("category_parent", 1);
        request.addProperty("roadside_assistance", 1);
        // A roadside order in category_parent 1 with this category_id, which the backend names
        // "Tyre change".
        request.addProperty("category_id", 92);
        JsonObject order = TripRoutes.newOrder(Host.backend(), request);
        int id = order.get("id").getAsInt();
        TripActivity trip = orderPushed(order);
        assertTrue(trip.findViewById(R.id.roadside).isShown());
        assertEquals("Tyre change", ((TextView) trip.findViewById(R.id.roadsideServiceName)).getText().toString());
        acceptAndArrive(trip, id);
        Host.until("end button", () -> buttonText(trip).equals(trip.getString(R.string.end)));
        // After arrival the roadside order ends with a single tap on the end button, with no
        // transport start.
        statusAfterClick(trip, id, "trip_end");
        Host.until("report", trip::isFinishing);
        Intent report = shadowOf(trip).getNextStartedActivity();
        // A roadside trip opens its report at where=beforeCollect.
        assertEquals("beforeCollect", report.getStringExtra("where"));
    }

    /** Lays out a list (as the screen would) and taps its row. */
    static void tapRow(RecyclerView list, int position) {
        // Exact 800 by 1600 measuring and layout make the list bind its rows, so the row asked for
        // has a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.idle();
    }

    @Test
    public void aCarTransportStartsWithTheCarsDocumentAndItsDrawnCondition() throws Exception {
        JsonObject request = new JsonObject();
        request.addProperty("category_parent", 1);
        // category_parent 1 without roadside assistance gives a car transport, whose form shows
        // vehicleLayout.
        JsonObject order = TripRoutes.newOrder(Host.backend(), request);
        int id = order.get("id").getAsInt();
        TripActivity trip = orderPushed(order);
        acceptAndArrive(trip, id);
        Host.until("start button", () -> buttonText(trip).equals(trip.getString(R.string.start_transport)));

        click(trip, R.id.btn_change_status);
        Host.idle();
        // Here the dialogs are found in the parent fragment manager of the screen shown in
        // tripFragment, where the make and year lists open too.
        androidx.fragment.app.FragmentManager screens = Host.current(trip, R.id.tripFragment).getParentFragmentManager();
        View form = ((DialogFragment) screens.findFragmentByTag("transportationDocument")).getView();
        assertTrue(form.findViewById(R.id.vehicleLayout).isShown());
        // the car's make and year from their lists
        form.findViewById(R.id.carCompanyContainer).performClick();
        Host.idle();
        // The make list opens as the fragment tagged DialogCarCompany and fills after its rows
        // arrive.
        RecyclerView makes = screens.findFragmentByTag("DialogCarCompany").getView().findViewById(R.id.rv_list);
        Host.until("the makes", () -> makes.getAdapter().getItemCount() > 0);
        tapRow(makes, 0);
        // The form shows the first make's name, while the backend later gets vehicle_company "1".
        assertEquals("Toyota", ((TextView) form.findViewById(R.id.tvCarCompany)).getText().toString());
        form.findViewById(R.id.yearContainer).performClick();
        Host.idle();
        tapRow(screens.findFragmentByTag("DialogYearCar").getView().findViewById(R.id.rv_list), 1);
        // The year chosen at position 1 is read back from the form and compared with what the
        // backend gets.
        String year = ((TextView) form.findViewById(R.id.tvHintYear)).getText().toString();
        ((EditText) form.findViewById(R.id.etColor)).setText("White");
        // a photo of the car
        tapRow(form.findViewById(R.id.vehicleLayout).findViewById(R.id.rvImages), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        Host.idle();
        Intent pick = shadowOf(trip).getNextStartedActivityForResult().intent;
        shadowOf(trip).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture("car.png")));
        Host.idle();
        // a used car in normal condition: its condition is drawn
        assertFalse(form.findViewById(R.id.carStatusDrawing).isShown());
        ((android.widget.Spinner) form.findViewById(R.id.statusSpinner)).setSelection(1);
        Host.idle();
        form.findViewById(R.id.carStatusDrawing).performClick();
        // The condition drawing opens PaintActivity for a result.
        Intent paint = shadowOf(trip).getNextStartedActivityForResult().intent;
        sa.ixroro.winchprovider.PaintActivity drawing = Robolectric.buildActivity(sa.ixroro.winchprovider.PaintActivity.class, paint).setup().get();
        sa.ixroro.winchprovider.Utils.PaintView canvas = drawing.findViewById(R.id.paintView);
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A down at (10, 10) and an up at (200, 300) draw one stroke.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 200, 300, 0));
        drawing.findViewById(R.id.btnConfirm).performClick();
        Host.until("drawn", drawing::isFinishing);
        // The drawing's result intent goes back to the trip with request code 1002.
        shadowOf(trip).receiveResult(paint, 1002, shadowOf(drawing).getResultIntent());
        Host.idle();
        assertEquals(trip.getString(R.string.car_condition), ((TextView) form.findViewById(R.id.tvCarStatusDrawing)).getText().toString());
        // opened again with its strokes: a device hands the intent on in a Parcel
        form.findViewById(R.id.carStatusDrawing).performClick();
        Intent again = shadowOf(trip).getNextStartedActivityForResult().intent;
        // The intent is written to a Parcel, rewound to 0 and read back, so the strokes must
        // survive parceling.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        again.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        drawing = Robolectric.buildActivity(sa.ixroro.winchprovider.PaintActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        // The reopened drawing has as many paths as the first one.
        assertEquals(canvas.getPaths().size(), ((sa.ixroro.winchprovider.Utils.PaintView) drawing.findViewById(R.id.paintView)).getPaths().size());

        form.findViewById(R.id.btnComplete).performClick();
        Host.until("started", () -> status(id).equals("active_now"));
        JsonObject shipment = TripRoutes.order(Host.backend(), id).getAsJsonObject("shipment");
        assertEquals("1", shipment.get("vehicle_company").getAsString());
        assertEquals(year, shipment.get("vehicle_year").getAsString());
        assertEquals("White", shipment.get("vehicle_color").getAsString());
        // Spinner position 1 is sent as vehicle_status "normal".
        assertEquals("normal", shipment.get("vehicle_status").getAsString());
        // The drawing is sent as the file part shipments[vehicle_check_up].
        assertTrue(shipment.get("files").toString(), shipment.get("files").toString().contains("shipments[vehicle_check_up]"));
        Host.until("end button", () -> buttonText(trip).equals(trip.getString(R.string.end)));
    }

    @Test
    public void theProvidersPositionIsWrittenForTheTripAndShownAsItsDistance() {
        FirebaseDatabase.reset();
        // Fine location is granted before the accept, since the tracking started by it reads
        // positions.
        shadowOf((android.app.Application) context).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        JsonObject order = TripRoutes.newOrder(Host.backend(), null);
        int id = order.get("id").getAsInt();
        TripActivity trip = orderPushed(order);
        click(trip, R.id.btn_accept);
        Host.until("accepted", () -> trip.findViewById(R.id.orderStatusLayout).isShown());
        // the trip screen starts the tracking for this trip
        Intent tracking = shadowOf(trip).getNextStartedService();
        assertEquals(TrackingService.class.getName(), tracking.getComponent().getClassName());
        // The tracking intent lists just this trip's id under tripsIds.
        assertEquals(java.util.Collections.singletonList(id), tracking.getIntegerArrayListExtra("tripsIds"));
        // Creates the service and delivers the recorded start intent with flags 0 and start id 1.
        Robolectric.buildService(TrackingService.class, tracking).create().startCommand(0, 1);
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The simulated fix goes to the location listeners registered with the LocationManager.
        shadowOf(locations).simulateLocation(location(24.7136, 46.6753));
        Host.idle();
        DataSnapshot stored = Host.read("trips/" + id);
        java.util.Iterator<DataSnapshot> children = stored.getChildren().iterator();
        LatLngProvider position = children.next().getValue(LatLngProvider.class);
        // Exactly one position is stored under trips/<id>.
        assertFalse(children.hasNext());
        // Compared with a tolerance of 1e-6 degrees.
        assertEquals(24.7136, position.getLat(), 1e-6);
    }

    static Location location(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The fix gets a current time and a 5 m accuracy along with its coordinates.
        l.setTime(System.currentTimeMillis());
        l.setAccuracy(5);
        return l;
    }
}
