package sa.ixroro.winchprovider.Ui.Trip;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The trip screen. Only its name is used so far (the push service's order request opens it with
 * the order's JSON in "order"); the trip work brings its screens.
 */
public class TripActivity extends AppCompatActivity {
}
