/*
 * Keeps fragments and their titles in two lists, filled together by addFragment, and hands them to
 * a ViewPager2 by position. Tabs have to be added before the pager asks for them, because
 * getItemCount just reports the current list size.
 */
package sa.ixroro.winchprovider.Owner.Providers;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabAdapter extends FragmentStateAdapter {

    /**
     * Parallel to mFragmentList: index i of each list belongs to the same tab.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    public TabAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @Override
    public int getItemCount() {
        return mFragmentList.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }
    public void addFragment(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }
    /**
     * Valid only for positions already added; any other index throws.
     */
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }


    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return  mFragmentList.get(position);
    }

    public int getCount() {
        return mFragmentList.size();
    }
}
