/*
 * Shows a paged list of activities for the TV id taken from the host MainTvActivity. initWidget
 * creates the shared adapter, requests page 0 and installs EndlessScrollListener, which requests
 * the following pages as the user nears the end of the list. loadData posts the TV id and page
 * number with a persistent cookie store. On success it parses the activity array and the ads
 * object, placing the ads item before each page's activities. An empty page or a nonzero error
 * code detaches the scroll listener and ends paging.
 */
package com.zalsalin.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.zalsalin.model.IItem;
import com.zalsalin.model.ListActivity;
import com.zalsalin.model.ScroolCode;
import com.zalsalin.webservice.WebServiceActivity;
import com.zalsalin.webservice.WebServiceAds;

import java.text.ParseException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListFragment extends TrackedFragment {
	
	private View rootView;
	private ListView listViewActivity;
	private Boolean IS_WEB_SERVICE_RUNNING = false;
	private EndlessScrollListener endlessScrollListener;
	private ProgressBar progressBar;
	/**
	 * Static, so the adapter created most recently by any instance is the one visible here and to
	 * other classes.
	 */
	public static ActivityListAdapter<IItem> listAdapter;
	private Activity activity;
	private WebServiceActivity webServiceActivity = new WebServiceActivity();
	private WebServiceAds webServiceAds = new WebServiceAds();
	/**
	 * One client is reused for every page request made by this fragment.
	 */
	AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private	int tvId = 0;
	
	/**
	 * The host must be a MainTvActivity, otherwise the cast throws. tvId is read here, before
	 * onCreateView, so initWidget and loadData see it.
	 */
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    this.activity = activity;
	    MainTvActivity mainTvActivity = (MainTvActivity) activity; 
	    tvId = mainTvActivity.tvId;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_activitiy_list, container, false);
		
		initWidget();
		
		return rootView;
	}

	private void initWidget() {
		listViewActivity = (ListView) rootView.findViewById(R.id.fragmentActivityList_listView_listActivity);
		// Starts empty; rows arrive only through loadData.
		listAdapter = new ActivityListAdapter<IItem>(activity, new ArrayList<IItem>(), tvId);
		listViewActivity.setAdapter(listAdapter);
		progressBar = (ProgressBar) rootView.findViewById(R.id.fragmentActivityList_progressBar_loading);
		// Created before the first loadData because the failure handler writes this listener's
		// loading flag.
		endlessScrollListener = new EndlessScrollListener();
		loadData(ScroolCode.Scrool.NEW, 0, tvId);
		listViewActivity.setOnScrollListener(endlessScrollListener);
	}
	
	/**
	 * Loads the next page when the list is scrolled near its end.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {
	    /**
	     * loading starts true, so the first growth in item count, when page 0 arrives, ends that
	     * load and moves currentPage to 1.
	     */
	    private int visibleThreshold = 3; 
	    private int currentPage = 0;
	    private int previousTotal = 0; 
	    private boolean loading = true; 

	    public EndlessScrollListener() {
	    }
	    public EndlessScrollListener(int visibleThreshold) {
	        this.visibleThreshold = visibleThreshold;
	    }

	    @Override
	    public void onScroll(AbsListView view, int firstVisibleItem,
	            int visibleItemCount, int totalItemCount) {
	        // Example: previousTotal is 0 and page 0 brings 11 rows (one ad and ten activities).
	        // totalItemCount 11 is greater than 0, so loading clears, previousTotal becomes 11 and
	        // currentPage becomes 1.
	        if (loading) {
	            if (totalItemCount > previousTotal) {
	                loading = false;
	                previousTotal = totalItemCount;
	                currentPage++;
	            }
	        }
	        
	        // Example: with 21 rows, 8 visible and the first visible at index 10, 21 - 8 = 13 <=
	        // 10 + 3, so the next page is requested.
	        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
	            loadData(ScroolCode.Scrool.ADD, currentPage, tvId);
	            // This blocks further requests until the item count grows or the failure handler
	            // clears the flag.
	            loading = true;
	        }
	    }

	    @Override
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
	        
	    }
	}
	
	/**
	 * The tvId parameter shadows the field; the request always sends the value passed in.
	 */
	private void loadData(ScroolCode.Scrool scroolCode, final Integer page, Integer tvId){
		PersistentCookieStore persistentCookieStore = new PersistentCookieStore(activity.getApplicationContext());
		
		RequestParams params = new RequestParams();
		params.put("tvId", tvId.toString());
		params.put("page", page.toString());
		
		Log.d("Final Url", "https://www.tvportal.example/mobileapi/api/get_list_activity");

		asyncHttpClient.setCookieStore(persistentCookieStore);

		asyncHttpClient.post("https://www.tvportal.example/mobileapi/api/get_list_activity", params,
			new JsonHttpResponseHandler() {
				@Override
				protected void sendFailureMessage(Throwable t, String s) {
					super.sendFailureMessage(t, s);
					Log.d("Response server", String.valueOf(s));
					progressBar.setVisibility(View.GONE);
					// the next scroll asks the same page again
					endlessScrollListener.loading = false;
				}

				@Override
				public void onSuccess(int i, Header[] headers, JSONObject response) {
					super.onSuccess(i, headers, response);
					Log.d("Response server", response.toString());
					try {
						// Only an explicit error value of 0 counts as success; a missing key takes
						// the else branch.
						if(response.has("error") && response.getInt("error") == 0){
							ListActivity listActivity = new ListActivity();
							if (response.getJSONObject("arr_data").has("listActivity")) {
								JSONArray arr =	response.getJSONObject("arr_data").getJSONArray("listActivity");
								listActivity.setListActivity(webServiceActivity.jsonToList(arr.toString()));
							}
							if (response.getJSONObject("arr_data").has("ads")) {
								JSONObject obj =	response.getJSONObject("arr_data").getJSONObject("ads");
								listActivity.setAds(webServiceAds.jsonToObject(obj.toString()));
							}
							
							// A NEW load replaces the list, while an ADD load appends to what is
							// already shown.
							if ((listActivity.getListActivity() != null && listActivity.getListActivity().size() > 0)) {
								if(scroolCode == ScroolCode.Scrool.NEW)
									listAdapter.getListItem().clear();
								ArrayList<IItem> listItem = new ArrayList<IItem>();
								// The ads item goes first, so each appended page begins with its
								// own header row.
								listItem.add(listActivity.getAds());
								listItem.addAll(listActivity.getListActivity());
								listAdapter.getListItem().addAll(listItem);
								listAdapter.notifyDataSetChanged();
							} else {
								// Removing the listener stops all further paging for this view;
								// nothing here installs it again.
								listViewActivity.setOnScrollListener(null);
							}
						} else {
							listViewActivity.setOnScrollListener(null);
						}
						
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						// JSON unable to parse.
						e.printStackTrace();
					}
					// Runs after both successful and failed parsing, so the progress bar is hidden
					// whatever the outcome.
					progressBar.setVisibility(View.GONE); 
				}
		});
	}
}
