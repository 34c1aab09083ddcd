/*
 * Drives the owner's service-category screen from the drawer through a save and back again. It
 * checks both what the backend stored and what the reopened screen shows. The MyServicesTest
 * helpers wait for a destination and fetch list rows, so every click follows a wait.
 */
package sa.ixroro.winchprovider.Owner.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import sa.ixroro.winchprovider.Host;
import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.MyServices.MyServicesTest;

/** The owner's service categories. */
@RunWith(RobolectricTestRunner.class)
public class MyServicesOwnerTest {

    @Test
    public void ownerChoosesItsServiceCategoriesFromTheDrawerAndSeesThemAgain() {
        Backend.Account owner = Host.signedIn("owners");
        MainActivity main = OwnerHomeTest.launch();
        main.findViewById(R.id.ll_my_services).performClick();
        MyServicesTest.waitFor(main, R.id.myServicesOwnerFragment);
        // Rows at positions 1 and 3 are ticked, and the assertion below expects category ids 2 and
        // 4, so each row's id is taken to be its position plus one.
        MyServicesTest.row(main, R.id.rvServices, 5, 1).performClick();
        MyServicesTest.row(main, R.id.rvServices, 5, 3).performClick();
        MyServicesTest.screen(main).findViewById(R.id.btnSave).performClick();
        MyServicesTest.waitFor(main, R.id.homeOwnerFragment);
        List<Integer> ids = new ArrayList<>();
        // The ids are read from the owner's stored account, so this checks what the save sent, not
        // what the screen shows.
        for (JsonElement e : owner.data.getAsJsonArray("categories")) ids.add(e.getAsJsonObject().get("id").getAsInt());
        assertEquals(List.of(2, 4), ids);

        // Reopening rebuilds the list from the saved categories: row 0 stays unticked while rows 1
        // and 3 come back ticked.
        main.findViewById(R.id.ll_my_services).performClick();
        MyServicesTest.waitFor(main, R.id.myServicesOwnerFragment);
        assertFalse(MyServicesTest.checked(MyServicesTest.row(main, R.id.rvServices, 5, 0), R.id.checkBox));
        assertTrue(MyServicesTest.checked(MyServicesTest.row(main, R.id.rvServices, 5, 1), R.id.checkBox));
        assertTrue(MyServicesTest.checked(MyServicesTest.row(main, R.id.rvServices, 5, 3), R.id.checkBox));
    }
}
