package sa.ixroro.winchprovider.Utils.Spinners;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * A spinner adapter whose list ends with a placeholder item (a blank) that is not offered: the
 * count leaves it out, so setSelection(getCount()) shows the placeholder as "nothing chosen yet".
 */
public class GenericSpinnerAdapter<T> extends ArrayAdapter<T> {

    public GenericSpinnerAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        return count > 0 ? count - 1 : count;
    }
}
