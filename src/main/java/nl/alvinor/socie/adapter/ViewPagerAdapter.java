/*
 * Holds a ViewPager's fragments and titles in two parallel lists that addFragment and clear keep
 * in step, so index i in each belongs to page i, and getCount is the number of fragments.
 */
package nl.alvinor.socie.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments for a ViewPager, each with an optional tab title.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    /**
     * Pages added without a title store null here, which keeps both lists the same length.
     */
    private final List<String> titles = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment) {
        addFragment(fragment, null);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public void clear() {
        fragments.clear();
        titles.clear();
    }

    /**
     * Returns null for a position that holds no fragment.
     */
    @Override
    public Fragment getItem(int position) {
        if (position < 0 || position >= fragments.size()) {
            return null;
        }
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Reads the same index as getItem but without its bounds check.
        return titles.get(position);
    }
}
