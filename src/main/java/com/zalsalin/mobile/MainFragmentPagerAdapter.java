/*
 * Feeds the main screen's view pager. Page titles come from a string array resource, and the page
 * count equals that array's length. Positions 0 to 2 return channel, post and activity list
 * fragments, each created once and reused on later calls. Any higher position gets a new
 * HomeFragment on every call.
 */
package com.zalsalin.mobile;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import com.allavik.mobile.HomeFragment;

public class MainFragmentPagerAdapter extends FragmentPagerAdapter
{
    private final String[] PAGE_TITLE;
    private final int PAGE_COUNT;
    private ChannelListFragment channelListFragment;
    private PostListFragment postListFragment;
    private ActivityListFragment activityListFragment;
    private int tvId;

    public MainFragmentPagerAdapter(FragmentActivity fragmentActivity, int tvId)
    {
        super(fragmentActivity.getSupportFragmentManager());
        this.tvId = tvId;
        PAGE_TITLE = fragmentActivity.getResources().getStringArray(R.array.string_array_title_view_pager);
        // Adding a title to the array adds a page; every position past 2 shows a HomeFragment.
        PAGE_COUNT = PAGE_TITLE.length;
    }

    @Override
    public int getCount()
    {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment fragment = null;
        switch (position)
        {
            case 0:
                // The fragment is cached, so repeated getItem calls for this position return the
                // same instance.
                if(channelListFragment == null) {
                    channelListFragment = new ChannelListFragment();
                }
                fragment = channelListFragment;
                break;
            case 1:
                if(postListFragment == null) {
                    postListFragment = new PostListFragment();
                }
                fragment = postListFragment;
                break;
            case 2:
                if(activityListFragment == null) {
                    activityListFragment = new ActivityListFragment();
                }
                fragment = activityListFragment;
                break;
            default:
                // Not cached: each call for a position past 2 creates a fresh HomeFragment.
                fragment = new HomeFragment();
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // Position must be below PAGE_COUNT, otherwise the array access throws
        // ArrayIndexOutOfBoundsException.
        return PAGE_TITLE[position];
    }
}
