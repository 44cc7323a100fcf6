/*
 * Shows a paged list of channels for the TV id taken from the host MainTvActivity. initWidget
 * creates the shared adapter, installs EndlessScrollListener, requests page 0 and handles taps on
 * channel rows. loadData posts the TV id and page number with a persistent cookie store. On
 * success it parses the channel array and the ads object, putting the ads item ahead of each
 * page's channels. An empty page or a nonzero error code detaches the scroll listener so paging
 * stops. A transport failure re-arms the listener so that a later scroll asks for the same page
 * again.
 */
package com.zalsalin.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.zalsalin.model.Channel;
import com.zalsalin.model.IItem;
import com.zalsalin.model.ListChannel;
import com.zalsalin.model.ScroolCode;
import com.zalsalin.webservice.WebServiceAds;
import com.zalsalin.webservice.WebServiceChannel;

import java.text.ParseException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelListFragment extends TrackedFragment {
		
	private View rootView;
	private ListView listViewChannel;
	private EndlessScrollListener endlessScrollListener;
	private ProgressBar progressBar;
	/**
	 * Static, so it always refers to the adapter created most recently by any instance.
	 */
	public static ChannelListAdapter<IItem> listAdapter;
	private Activity activity;
	private WebServiceChannel webServiceChannel = new WebServiceChannel();
	private WebServiceAds webServiceAds = new WebServiceAds();
	/**
	 * One client is shared by all page requests from this fragment.
	 */
	AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private	int tvId = 0;
	
	/**
	 * Requires a MainTvActivity host, otherwise the cast throws; tvId is set here before
	 * onCreateView uses it.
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
		rootView = inflater.inflate(R.layout.fragment_channel_list, container, false);
				
		this.initWidget();
		
		return rootView;
	}

	private void initWidget() {
		listViewChannel = (ListView) rootView.findViewById(R.id.fragmentChannelList_listView_listChannel);
		listAdapter = new ChannelListAdapter<IItem>(activity, new ArrayList<IItem>());
		listViewChannel.setAdapter(listAdapter);
		progressBar = (ProgressBar) rootView.findViewById(R.id.fragmentChannelList_progressBar_loading);
		// The listener must exist before loadData because the failure handler resets its loading
		// flag.
		endlessScrollListener = new EndlessScrollListener();
		
		// Installed before the first request; its initial loading state stops it from asking for
		// page 1 until page 0 has grown the list.
		listViewChannel.setOnScrollListener(endlessScrollListener);
		
		loadData(ScroolCode.Scrool.NEW, 0, tvId);
		
		listViewChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				
				// The click position indexes the backing list directly, which holds because this
				// code adds no ListView header views.
				IItem item = listAdapter.getListItem().get(position);
				// Header rows are ignored; only channel rows open ListPostByIdActivity with the
				// channel id and name.
				if(item.getViewType() == IItem.RowType.LIST_ITEM.ordinal()){
					Intent intent = new Intent(activity, ListPostByIdActivity.class);
					Channel channel = (Channel) listAdapter.getListItem().get(position);
					intent.putExtra("tv_id_key", tvId);
					intent.putExtra("channel_id_key", channel.getId());
					intent.putExtra("channel_name_key", channel.getName());
					startActivity(intent);
				}
			}
			
		});
		
	}
	
	/**
	 * Loads the next page when the list is scrolled near its end.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {
	    /**
	     * currentPage counts the pages received, so it is the next page to request;
	     * visibleThreshold is how many rows from the end trigger a load.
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
	        // A load counts as done only when the item count grows past the previous total.
	        // Example: going from 0 to 11 rows sets previousTotal to 11 and currentPage to 1.
	        if (loading) {
	            if (totalItemCount > previousTotal) {
	                loading = false;
	                previousTotal = totalItemCount;
	                currentPage++;
	            }
	        }
	        
	        // Example: 22 rows, 9 visible and the first visible at index 11 give 22 - 9 = 13 <=
	        // 14, so page currentPage is requested.
	        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
	            loadData(ScroolCode.Scrool.ADD, currentPage, tvId);
	            loading = true;
	        }
	    }

	    @Override
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
	        
	    }
	}
	
	/**
	 * The tvId parameter shadows the field; scroolCode decides whether the result replaces or
	 * extends the list.
	 */
	private void loadData(ScroolCode.Scrool scroolCode, final Integer page, Integer tvId){
		PersistentCookieStore persistentCookieStore = new PersistentCookieStore(activity.getApplicationContext());
		
		RequestParams params = new RequestParams();
		params.put("tvId", tvId.toString());
		params.put("page", page.toString());
		String finalUrl = "https://www.tvportal.example/mobileapi/api/get_list_channel";
		
		Log.d("Final Url", finalUrl);
		
		// The persistent store makes cookies saved by earlier requests go out with this one.
		asyncHttpClient.setCookieStore(persistentCookieStore);
		
		asyncHttpClient.post(finalUrl, params,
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
						// Only an error value of exactly 0 is treated as success; a missing key
						// goes to the else branch.
						if(response.has("error") && response.getInt("error") == 0){
							ListChannel listChannel = new ListChannel();
							if (response.getJSONObject("arr_data").has("listChannel")) {
								JSONArray arr =	response.getJSONObject("arr_data").getJSONArray("listChannel");
								listChannel.setListChannel(webServiceChannel.jsonToList(arr.toString()));
							}
							if (response.getJSONObject("arr_data").has("ads")) {
								JSONObject obj =	response.getJSONObject("arr_data").getJSONObject("ads");
								listChannel.setAds(webServiceAds.jsonToObject(obj.toString()));
							}
							
							// A page with no channels is the signal that paging has ended.
							if ((listChannel.getListChannel() != null && listChannel.getListChannel().size() > 0)) {
								if(scroolCode == ScroolCode.Scrool.NEW)
									listAdapter.getListItem().clear();
								ArrayList<IItem> listItem = new ArrayList<IItem>();
								// The ads item comes first, so every page, including appended
								// ones, starts with a header row.
								listItem.add(listChannel.getAds());
								listItem.addAll(listChannel.getListChannel());
								listAdapter.getListItem().addAll(listItem);
								listAdapter.notifyDataSetChanged();
							} else {
								// Detaching the listener ends paging for this view for good; this
								// code never sets it again.
								listViewChannel.setOnScrollListener(null);
							}
						} else {
							// A server-reported error also stops paging, unlike a transport
							// failure, which allows a retry.
							listViewChannel.setOnScrollListener(null);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						// JSON unable to parse.
						e.printStackTrace();
					}
					// Hidden on every successful response, even when parsing threw.
					progressBar.setVisibility(View.GONE); 
				}
		});
	}
}
