/*
 * Hosts a three-page activity screen: a ViewPager filled by ActivityPagerAdapter, with a
 * PagerSlidingTabStrip above it and an options menu for searching, sorting, switching view,
 * resetting play counts and app-wide actions. The selected tab index is kept in currentPage
 * through the page-change callbacks. That index decides which page reloads and whether the reset
 * item shows. Page fragments are reached through public fields that may be null, so every call on
 * them is guarded.
 */
package com.ixtatra.fragments.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.ixtatra.AdPolicy;
import com.ixtatra.Application;
import com.ixtatra.AppUtils;
import com.ixtatra.PlaybackState;
import com.ixtatra.R;
import com.ixtatra.fragments.IxtatraFragment;
import com.ixtatra.fragments.activity.adapters.ActivityPagerAdapter;
import com.ixtatra.fragments.activity.pages.ActivityPageFragment;
import com.ixtatra.presets.PlayCountUtils;

public class ActivityFragment extends IxtatraFragment implements ViewPager.OnPageChangeListener {

	public String tag = ActivityFragment.class.getSimpleName();

	/**
	 * Any of these may be null. Sorting goes to every non-null page, while reload goes only to the
	 * page matching currentPage.
	 */
	public ActivityPageFragment page0Fragment, page1Fragment, page2Fragment;
	/**
	 * Starts at 0 and changes only in onPageSelected. It is read by the sort calls, by
	 * updateResetMenuVisibility and by refreshCurrentPage.
	 */
	int currentPage = 0;

	private RelativeLayout mainLayout;
	private ViewPager pager;
	private PagerSlidingTabStrip tabStrip;
	private MenuItem searchMenuItem, resetCountMenuItem;
	private SearchView searchView = null;
	private ActivityPagerAdapter pagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_activity, container, false);


		setToolbarTitle("Activity");
		setHasOptionsMenu(true);
		screenIndex = 1;
		hasTabs = true;

		pagerAdapter = new ActivityPagerAdapter(getChildFragmentManager());

		mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
		pager = (ViewPager) view.findViewById(R.id.vpPager);
		// Keeps pages up to five positions from the selected one alive, so switching tabs does not
		// recreate their fragments.
		pager.setOffscreenPageLimit(5);
		pager.setAdapter(pagerAdapter);

		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		tabStrip.setViewPager(pager);
		// Registers this fragment so that tab changes update currentPage, the reset item's
		// visibility and the reloaded page.
		pager.addOnPageChangeListener(this);
		return view;
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Undoes hideContent, then reloads data and only the page now selected.
		mainLayout.setVisibility(View.VISIBLE);
		updateResetMenuVisibility();
		refreshData();
		refreshCurrentPage();
	}


	@Override
	public void hideContent() {
		super.hideContent();
		mainLayout.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mainLayout.setVisibility(View.VISIBLE);
		PlaybackState.lastRefresh = 0;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Drops any items already in the menu before inflating, so only this fragment's items
		// appear.
		menu.clear();
		inflater.inflate(R.menu.fragment_activity, menu);
		viewItem = menu.findItem(R.id.activity_view);
		searchMenuItem = menu.findItem(R.id.activity_search);
		resetCountMenuItem = menu.findItem(R.id.activity_reset_count);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Runs every time the menu is shown, so the reset item follows the current tab. searchView
		// stays null until this runs, which makes collapseSearch a no-op before then.
		updateResetMenuVisibility();
		refreshData();
		if (searchMenuItem != null) {
			searchView = (SearchView) searchMenuItem.getActionView();
			searchView.setQueryHint("Search...");
			searchView.setOnQueryTextListener(new ActivitySearchListener(this));
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Returns true without acting, since typing is handled by the SearchView's query
			// listener.
			case R.id.activity_search:
				break;

			case R.id.activity_sort_date_lastest:
			case R.id.activity_sort_date_earliest:
			case R.id.activity_sort_duration_largest:
			case R.id.activity_sort_duration_smallest:
			case R.id.activity_sort_atoz:
			case R.id.activity_sort_ztoa:
				// Each existing page gets the selected tab index and the chosen sort id, not only
				// the visible page.
				if (page0Fragment != null)
					page0Fragment.sort(currentPage, item.getItemId());
				if (page1Fragment != null)
					page1Fragment.sort(currentPage, item.getItemId());
				if (page2Fragment != null)
					page2Fragment.sort(currentPage, item.getItemId());
				break;

			case R.id.activity_view:
				// Flips the stored view flag, then reloads data and the current page so the new
				// mode shows at once.
				AdPolicy.setActivityView(getActivity(), !AdPolicy.isActivityView(getActivity()));
				refreshData();
				refreshCurrentPage();
				break;
			case R.id.activity_reset_count:
				resetPlayCounts();
				break;

			case R.id.activity_play_songs:
				Application.playAllSongs(getActivity());
				break;

			case R.id.activity_share:
				Application.shareApp(getActivity());
				break;

			case R.id.activity_exit:
				Application.exitApp(getActivity());
				break;
			default:
				// Unknown ids return false so other handlers can process them.
				return false;
		}

		return true;
	}


	private void resetPlayCounts() {
		// Only page1Fragment is told about a successful clear; on failure nothing is refreshed and
		// a toast is shown.
		if (PlayCountUtils.clearPlayCounts()) {
			if (page1Fragment != null)
				page1Fragment.resetPlayCounts();
		} else {
			AppUtils.showToast(getActivity(), "Unable to reset play counts!");
		}
	}

	@Override
	public boolean collapseSearch() {
		// Returns false when it had to collapse an expanded search view, and true when there was
		// nothing to collapse (null or already iconified).
		if (!(searchView == null || searchView.isIconified())) {
			searchView.setIconified(true);
			return false;
		}
		return true;
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		this.currentPage = position;
		updateResetMenuVisibility();
		refreshCurrentPage();
	}

	// Resetting play counts is only offered on the second tab
	private void updateResetMenuVisibility() {
		if (resetCountMenuItem != null)
			resetCountMenuItem.setVisible(currentPage == 1);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	public void refreshCurrentPage() {

		// Each index is checked separately, so a currentPage outside 0 to 2 reloads nothing.
		if (currentPage == 0 && page0Fragment != null) {
			page0Fragment.reload();
		}
		if (currentPage == 1 && page1Fragment != null) {
			page1Fragment.reload();
		}
		if (currentPage == 2 && page2Fragment != null) {
			page2Fragment.reload();
		}
	}

	public void setTabsVisible(boolean visible) {
		// Toggles only the tab strip; the pager and its pages keep their state.
		AppUtils.setViewVisible(tabStrip, visible);
	}

}
