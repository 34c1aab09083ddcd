package sa.ixroro.winchprovider.Ui.SearchCity;

import androidx.recyclerview.widget.RecyclerView;

import sa.ixroro.winchprovider.Model.CityV2;

/**
 * Section headers (a country name above its cities) for the city lists. Only its callback is used
 * so far: a list adapter tells which rows start a section and which city heads it.
 */
public class RecyclerSectionItemDecoration extends RecyclerView.ItemDecoration {

    public interface SectionCallback {
        boolean isSection(int position);

        CityV2 getSectionHeader(int position);
    }
}
