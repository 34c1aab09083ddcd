package sa.ixroro.winchprovider.Ui.MultiAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.OwnerRoutes;
import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Host;
import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.Owner.Main.OwnerHomeTest;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Start.Activity.StartActivity;

/** J54 an owner's employee switches to one of the owners it works for. */
@RunWith(RobolectricTestRunner.class)
public class MultiAccountsTest {

    @Test
    public void anEmployeeActsForAnOwnerItWorksFor() {
        Context context = Host.freshDevice();
        Backend backend = Host.backend();
        Backend.Account employee = backend.createAccount("owners", JsonParser.parseString(
                "{\"name\":\"Sami (employee)\",\"mobile\":\"544000001\","
                        + "\"employee_data\":{\"id\":3,\"owners_app_access\":1,\"owners_app_all_permission\":0}}").getAsJsonObject());
        Backend.Account owner = backend.createAccount("owners", JsonParser.parseString(
                "{\"name\":\"Nour Logistics\",\"mobile\":\"544000002\"}").getAsJsonObject());
        OwnerRoutes.employ(backend, employee, owner);
        JsonObject signedIn = employee.data.deepCopy();
        signedIn.addProperty("token", backend.issueToken(employee));
        SharedPreferenceManager prefs = SharedPreferenceManager.getInstance();
        prefs.setFirstTime(context, false);
        prefs.setSelectedLang(context, true);
        prefs.storeUser(context, GsonWrapper.fromJson(signedIn.toString(), User.class));

        MainActivity activity = OwnerHomeTest.launch();
        View home = Host.current(activity, R.id.mainFragment).getView();
        View change = home.findViewById(R.id.rl_change_account);
        assertEquals(View.VISIBLE, change.getVisibility());
        change.performClick();
        Host.until("accounts", () -> Host.destination(activity, R.id.mainFragment).getId() == R.id.MultiAccountsListFragment);
        View screen = Host.current(activity, R.id.mainFragment).getView();
        RecyclerView rows = screen.findViewById(R.id.rv_users);
        Host.until("owners listed", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals("Sami (employee)", OwnerHomeTest.text(screen, R.id.tv_name));

        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1500);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Nour Logistics", OwnerHomeTest.text(row, R.id.tv_name));
        row.performClick();
        screen.findViewById(R.id.btn_continue).performClick();
        Host.until("restarted as the owner", activity::isFinishing);
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(owner.id, prefs.getUser(context).getId());
        assertEquals(owner, backend.account(prefs.getUserAccessToken(context)));
        assertEquals(employee.id, prefs.getEmployee(context).getId());
        assertTrue(backend.requests().contains("GET owners/employees/get_owner_token"));
    }
}
