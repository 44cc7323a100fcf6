/*
 * Supplies the pages of the main ViewPager. Titles come from a string array, and the page count is
 * that array's length. Positions 0, 1 and 2 return channel, post and activity list fragments, each
 * created on first request and reused afterwards. Any other position gets a fresh HomeFragment on
 * every call.
 */
package com.allavik.mobile;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

public class MainFragmentPagerAdapter extends FragmentPagerAdapter {

	private final String[] PAGE_TITLE;
	private final int PAGE_COUNT;
	private int tvId;
	
	private ChannelListFragment channelListFragment;
	private PostListFragment postListFragment;
	private ActivityListFragment activityListFragment;
	
	public MainFragmentPagerAdapter(FragmentActivity activity, int tvId) {
		super(activity.getSupportFragmentManager());
	
		this.tvId = tvId;
		this.PAGE_TITLE = activity.getResources().getStringArray(R.array.string_array_title_view_pager);
		// The count follows the array, not the switch. For example, four titles make position 3 a
		// HomeFragment.
		this.PAGE_COUNT = PAGE_TITLE.length;
		
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch(position) {
		
			case 0 :
				
				// Lazy caching means repeated getItem calls for the same position return the same
				// instance.
				if(channelListFragment == null) {
					channelListFragment = new ChannelListFragment();
				}
				fragment = channelListFragment;
				break;
				
			case 1 :
				
				if(postListFragment == null) {
					postListFragment = new PostListFragment();
				}
				fragment = postListFragment;
				break;
				
			case 2 :
				
				if(activityListFragment == null) {
					activityListFragment = new ActivityListFragment();
				}
				fragment = activityListFragment;
				break;
				
			// No instance is cached here, so each call builds a new fragment.
			default :
				fragment = new HomeFragment();
				break;
		}
		
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The position must be below the array length, or an ArrayIndexOutOfBoundsException is
		// thrown.
		return PAGE_TITLE[position];
	}

}
