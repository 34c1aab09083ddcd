package sa.ixroro.winchprovider.Ui.UiHelpUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import sa.ixroro.winchprovider.Host;
import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.R;

/** J37 FAQ, J36 complaints with feedback and images (J57 slider), J38 contact us, J7 terms in the app. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    private Backend.Account account;

    @Before
    public void setUp() {
        account = Host.signedIn("providers");
    }

    /** MainActivity for the signed-in provider, moved to a screen with the global action a settings row uses. */
    static MainActivity openWith(int action) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Navigation.findNavController(activity, R.id.mainFragment).navigate(action);
        Host.idle();
        return activity;
    }

    static RecyclerView list(MainActivity activity, int id, int items) {
        RecyclerView rv = activity.findViewById(id);
        Host.until(items + " rows", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == items
                && rv.findViewHolderForAdapterPosition(items - 1) != null);
        return rv;
    }

    static View row(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void faqShowsTheCatalogueQuestionsAndOpensAnAnswerOnTap() {
        MainActivity activity = openWith(R.id.action_global_faqsFragment);
        RecyclerView rv = list(activity, R.id.rv_faqs, 3);
        TextView title = row(rv, 0).findViewById(R.id.tv_title);
        TextView body = row(rv, 0).findViewById(R.id.tv_body);
        assertEquals("How do I receive orders?", title.getText().toString());
        assertEquals(View.GONE, body.getVisibility());

        row(rv, 0).performClick();
        Host.idle();
        assertEquals(View.VISIBLE, ((TextView) row(rv, 0).findViewById(R.id.tv_body)).getVisibility());
        assertTrue(((TextView) row(rv, 0).findViewById(R.id.tv_body)).getText().toString().startsWith("Go online"));
        row(rv, 0).performClick();
        Host.idle();
        assertEquals(View.GONE, ((TextView) row(rv, 0).findViewById(R.id.tv_body)).getVisibility());
    }
}
