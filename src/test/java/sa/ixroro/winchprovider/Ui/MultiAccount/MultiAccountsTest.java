/*
 * Tests the owner app's account switching for an employee who works for owners. employee()
 * prepares the device by creating the employee on the Backend and storing it, with a token the
 * Backend issued, as the signed-in user, so no sign-in screen runs. accounts() goes from the
 * home's change-account row to the accounts list and lays the list out so its rows are bound. The
 * first test switches to an existing owner and checks the stored user, token and employee
 * afterwards. The second adds a new owner through the owner sign-in and sign-up flow started from
 * the toolbar, then finds it listed.
 */
package sa.ixroro.winchprovider.Ui.MultiAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

/** An owner's employee switches to one of the owners it works for, or registers a new one. */
@RunWith(RobolectricTestRunner.class)
public class MultiAccountsTest {

    /** A fresh device on which the employee (all permissions: allAccess 1) is signed in. */
    private static Backend.Account employee(Context context, int allAccess) {
        // employee_data marks the account as an employee with app access. allAccess fills
        // owners_app_all_permission: 0 in the switching test and 1 in the registering test.
        Backend.Account employee = Host.backend().createAccount("owners", JsonParser.parseString(
                "{\"name\":\"Sami (employee)\",\"mobile\":\"544000001\","
                        + "\"employee_data\":{\"id\":3,\"owners_app_access\":1,\"owners_app_all_permission\":" + allAccess + "}}").getAsJsonObject());
        // The stored user is a copy of the account data plus an issued token. The Backend maps
        // that token back to this employee.
        JsonObject signedIn = employee.data.deepCopy();
        signedIn.addProperty("token", Host.backend().issueToken(employee));
        SharedPreferenceManager prefs = SharedPreferenceManager.getInstance();
        // Marks the first-run and language choices as made before any activity starts.
        prefs.setFirstTime(context, false);
        prefs.setSelectedLang(context, true);
        prefs.storeUser(context, GsonWrapper.fromJson(signedIn.toString(), User.class));
        return employee;
    }

    /** The employee's accounts screen, from the home's "change account", once it lists n owners. */
    private static RecyclerView accounts(MainActivity activity, int n) {
        View home = Host.current(activity, R.id.mainFragment).getView();
        View change = home.findViewById(R.id.rl_change_account);
        // Fails early if the home hides the change-account row for this account.
        assertEquals(View.VISIBLE, change.getVisibility());
        change.performClick();
        Host.until("accounts", () -> Host.destination(activity, R.id.mainFragment).getId() == R.id.MultiAccountsListFragment);
        RecyclerView rows = Host.current(activity, R.id.mainFragment).getView().findViewById(R.id.rv_users);
        // Polls until the list holds exactly n owners.
        Host.until(n + " owners listed", () -> rows.getAdapter().getItemCount() == n);
        // Measuring and laying out at 1080 × 1500 binds the rows, so
        // findViewHolderForAdapterPosition can return them.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1500);
        return rows;
    }

    @Test
    public void anEmployeeActsForAnOwnerItWorksFor() {
        Context context = Host.freshDevice();
        Backend backend = Host.backend();
        Backend.Account employee = employee(context, 0);
        Backend.Account owner = backend.createAccount("owners", JsonParser.parseString(
                "{\"name\":\"Nour Logistics\",\"mobile\":\"544000002\"}").getAsJsonObject());
        // Links the employee to the owner on the Backend, so the owner is the one entry the list
        // shows.
        OwnerRoutes.employ(backend, employee, owner);
        SharedPreferenceManager prefs = SharedPreferenceManager.getInstance();

        MainActivity activity = OwnerHomeTest.launch();
        RecyclerView rows = accounts(activity, 1);
        View screen = Host.current(activity, R.id.mainFragment).getView();
        // The header names the signed-in employee, not an owner.
        assertEquals("Sami (employee)", OwnerHomeTest.text(screen, R.id.tv_name));
        // the employee's own account stays marked when the list is refreshed
        ((MultiAccountsListFragment) Host.current(activity, R.id.mainFragment)).onRefresh();
        Host.until("reloaded", () -> rows.getAdapter().getItemCount() == 1);
        // After the reload, the employee's own-account block keeps its highlighted background.
        assertEquals(R.drawable.grey_with_border_yellow_for_edit_text,
                shadowOf(screen.findViewById(R.id.rl_user).getBackground()).getCreatedFromResId());
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Nour Logistics", OwnerHomeTest.text(row, R.id.tv_name));
        // Selecting the row and pressing Continue performs the switch.
        row.performClick();
        screen.findViewById(R.id.btn_continue).performClick();
        // The switch finishes MainActivity and starts StartActivity.
        Host.until("restarted as the owner", activity::isFinishing);
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The prefs now hold the owner as the user, a token the Backend maps to the owner, and the
        // employee kept separately. The owner token came from get_owner_token.
        assertEquals(owner.id, prefs.getUser(context).getId());
        assertEquals(owner, backend.account(prefs.getUserAccessToken(context)));
        assertEquals(employee.id, prefs.getEmployee(context).getId());
        assertTrue(backend.requests().contains("GET owners/employees/get_owner_token"));
    }

    @Test
    public void anEmployeeRegistersTheOwnerOfANumberItDoesNotWorkFor() {
        Context context = Host.freshDevice();
        employee(context, 1);
        MainActivity activity = OwnerHomeTest.launch();
        // The employee works for no owner yet, so the list is empty.
        accounts(activity, 0);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The add item appears only once the toolbar menu has been built, so the test waits for
        // it.
        Host.until("add item", () -> toolbar.getMenu().findItem(R.id.action_add) != null);
        toolbar.getMenu().findItem(R.id.action_add).getActionView().performClick();
        // The add action starts the login flow with where=login. The test then runs that flow in
        // its own StartActivity.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals("login", login.getStringExtra("where"));

        StartActivity start = Robolectric.buildActivity(StartActivity.class, login).setup().get();
        Host.until("owner sign-in", () -> Host.destination(start, R.id.splashFragment).getId() == R.id.signInOwnerFragment);
        ((EditText) start.findViewById(R.id.et_phone)).setText("0544000777");
        // A number with no owner account leads from owner sign-in to owner sign-up.
        start.findViewById(R.id.btn_sign_in).performClick();
        Host.until("owner sign-up", () -> Host.destination(start, R.id.splashFragment).getId() == R.id.signUpOwnerFragment);
        ((Spinner) start.findViewById(R.id.accountTypeSpinner)).setSelection(3);  // furniture broker
        Host.idle();
        ((EditText) start.findViewById(R.id.etFullName)).setText("Rawda Movers");
        ((EditText) start.findViewById(R.id.etEmail)).setText("desk@rawda.example");
        ((CheckBox) start.findViewById(R.id.checkBox_vat_reg)).setChecked(true);
        ((EditText) start.findViewById(R.id.et_tax_no)).setText("300000000000011");
        start.findViewById(R.id.serviceCities).performClick();
        Host.until("cities", () -> Host.destination(start, R.id.splashFragment).getId() == R.id.serviceCitiesOwnerFragment);
        RecyclerView cities = start.findViewById(R.id.rv_country_cities);
        // Measures and lays the cities list out again on each poll until its first row is bound.
        Host.until("cities listed", () -> {
            cities.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            cities.layout(0, 0, 1000, 4000);
            return cities.findViewHolderForAdapterPosition(0) != null;
        });
        // Ticks the first row's checkBoxAll before Done returns to sign-up.
        cities.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkBoxAll).performClick();
        start.findViewById(R.id.btn_done).performClick();
        Host.until("back to sign-up", () -> Host.destination(start, R.id.splashFragment).getId() == R.id.signUpOwnerFragment);
        start.findViewById(R.id.btn_sign_up).performClick();
        Host.until("done", () -> Host.destination(start, R.id.splashFragment).getId() == R.id.signUpDoneFragment);

        // the new owner awaits approval with the VAT number typed, and the employee works for it
        Backend.Account owner = Host.backend().accountByPhone("owners", "966", "544000777");
        assertEquals("Rawda Movers", owner.data.get("name").getAsString());
        assertEquals("300000000000011", owner.data.get("tax_no").getAsString());
        // is_verified is 0, so the new owner still awaits approval.
        assertEquals(0, owner.data.get("is_verified").getAsInt());
        // A new MainActivity lists the new owner as the employee's only account.
        View row = accounts(OwnerHomeTest.launch(), 1).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Rawda Movers", OwnerHomeTest.text(row, R.id.tv_name));
    }
}
