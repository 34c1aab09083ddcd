package sa.ixroro.winchprovider.Ui.TransportRoute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;
import backend.ServiceRoutes;
import sa.ixroro.winchprovider.Host;
import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.MyServices.MyServicesTest;

/** Transport routes: inside the city, between Saudi cities, outside Saudi Arabia. */
@RunWith(RobolectricTestRunner.class)
public class TransportRoutesTest {

    private static CheckBox box(MainActivity main, int id) {
        return MyServicesTest.screen(main).findViewById(id);
    }

    /** The city row with that name in the country list (each country holds a list of its cities). */
    private static View city(MainActivity main, String name) {
        for (View country : MyServicesTest.rows(main, R.id.rv_country_cities, 1)) {
            RecyclerView cities = country.findViewById(R.id.rv_cities);
            for (int i = 0; i < cities.getChildCount(); i++) {
                View row = cities.getChildAt(i);
                if (((TextView) row.findViewById(R.id.tv_city_name)).getText().toString().equals(name)) return row;
            }
        }
        throw new AssertionError("no city " + name);
    }

    @Test
    public void goodsProviderWithoutRoutesAddsThemAndThenGoesOnline() {
        Backend.Account account = MyServicesTest.signedIn("providers", "{\"first_parent\":2}");
        MainActivity main = MyServicesTest.openDashboard(account);
        MyServicesTest.goOnlineRefused(main).findViewById(R.id.btn_ok).performClick();
        MyServicesTest.waitFor(main, R.id.transportRoutesFragment);
        Host.until("loaded", () -> MyServicesTest.screen(main).findViewById(R.id.data).getVisibility() == View.VISIBLE);
        assertFalse(box(main, R.id.checkBoxBetweenCities).isChecked());

        MyServicesTest.screen(main).findViewById(R.id.betweenCities).performClick();
        MyServicesTest.waitFor(main, R.id.citiesTransportRouteFragment);
        city(main, "Jeddah").performClick();
        city(main, "Abha").performClick();
        // the routes shown: those loaded, then the saved ones, then those the screen asks for again when back
        AtomicInteger shown = new AtomicInteger();
        new ViewModelProvider(main).get(TransportRoutesViewModel.class).transportRoutes().observeForever(r -> shown.incrementAndGet());
        MyServicesTest.screen(main).findViewById(R.id.btn_done).performClick();
        MyServicesTest.waitFor(main, R.id.transportRoutesFragment);
        assertEquals("inside=0 between=[2, 6] outside=[]", ServiceRoutes.routes(Host.backend(), account));
        // a box ticked before the screen's own answer is in would be unticked by it, and the bar hidden
        Host.until("between ticked", () -> shown.get() == 3 && box(main, R.id.checkBoxBetweenCities).isChecked());
        assertFalse(box(main, R.id.checkBoxOutsideKsa).isChecked());

        box(main, R.id.checkBoxInsideCities).performClick();
        // the bar may not have shown yet when the looper is first run: wait for the saved route
        Host.until("inside saved", () -> ServiceRoutes.routes(Host.backend(), account).startsWith("inside=1")
                && MyServicesTest.screen(main).findViewById(R.id.bar).getVisibility() != View.VISIBLE);

        // the city list shows the chosen cities ticked again
        MyServicesTest.screen(main).findViewById(R.id.betweenCities).performClick();
        MyServicesTest.waitFor(main, R.id.citiesTransportRouteFragment);
        assertTrue(((CheckBox) city(main, "Jeddah").findViewById(R.id.checkBoxCity)).isChecked());
        assertFalse(((CheckBox) city(main, "Riyadh").findViewById(R.id.checkBoxCity)).isChecked());

        main.onBackPressed();
        main.onBackPressed();
        MyServicesTest.waitFor(main, R.id.profileFragment);
        MyServicesTest.goOnline(main);
        Host.until("online", () -> account.data.get("is_online").getAsInt() == 1);
    }
}
