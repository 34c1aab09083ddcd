/*
 * Hosts the employee screen: it applies the saved locale, inflates the layout and installs the
 * toolbar as the action bar, whose title showBackButton later sets.
 */
package sa.ixroro.winchprovider.Ui.MultiAccount;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import sa.ixroro.winchprovider.Manger.LocaleManager;
import sa.ixroro.winchprovider.R;

public class EmployeeActivity extends AppCompatActivity {

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the views inflated next resolve resources under whatever
        // locale LocaleManager applies.
        LocaleManager.setLocale(this);
        setContentView(R.layout.activity_employee);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextAppearance(getApplicationContext(), R.style.ActionBarTitle);
        setSupportActionBar(toolbar);
    }



    public void showBackButton(boolean visibility, String title) {
        getSupportActionBar().setTitle(title);
    }

}
