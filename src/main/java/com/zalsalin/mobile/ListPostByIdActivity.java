/*
 * Shows a paged feed of posts for one channel or one activity category, with an ads item placed
 * before each non-empty page of posts. onCreate reads ids and titles from the launching intent.
 * initWidget then picks the feed type (5 for a channel, 6 for a category), wires the header
 * buttons, adapter and pull-to-refresh, and requests page 0. loadData posts the ids and page
 * number to the feed endpoint, parses posts and ads, and appends or replaces rows in the static
 * adapter. It also attaches or detaches EndlessScrollListener, which requests the later pages, so
 * responses decide when paging starts and stops.
 */
package com.zalsalin.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.zalsalin.model.IItem;
import com.zalsalin.model.ListPost;
import com.zalsalin.model.Post;
import com.zalsalin.model.ScroolCode;
import com.zalsalin.model.Tv;
import com.zalsalin.service.ServiceUser;
import com.zalsalin.webservice.WebServiceAds;
import com.zalsalin.webservice.WebServicePost;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.text.ParseException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPostByIdActivity extends Activity {
	private final static int CODE_SCROOL_ADD = 1;
	private final static int CODE_SCROOL_NEW = 2;
	private Boolean IS_WEB_SERVICE_RUNNING = false;
	private WebServicePost webServicePost = new WebServicePost();
	private WebServiceAds webServiceAds = new WebServiceAds();
	AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private ListView listViewPost;
	/**
	 * 5 requests a channel feed and 6 a category feed; initWidget overwrites this from channelId
	 * before the first request.
	 */
	private Integer postType = 5;
	private Integer tvId = 0;
	private Integer channelId = 0;
	private String channelTitle = "";
	private String activityTitle = "";
	private Integer categoryId = 0;
	private TextView textViewTitle;
	private TextView textViewTitleHeader;
	/**
	 * Static and public, so each new instance of this activity replaces it, and other classes see
	 * the latest one.
	 */
	public static PostListAdapter<IItem> listAdapter;
	private SwipyRefreshLayout swipeRefreshLayout;
	private EndlessScrollListener endlessScrollListener;
	private ImageView imageViewHeaderLogo;
	/**
	 * Replaced in onCreate by the server for tvId; the streaming button sends whatever value is
	 * current when tapped.
	 */
	private String rmtpServer = "http://live.stream-media.example/cdn/iptv/Tvod/001/channel2000042/index.m3u8";
	private ImageView imageViewButtonBack;
	private ImageView imageViewButtonStreaming;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_channel_by_id);
		// Without extras, every id stays 0, which selects category mode with category 0.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			tvId = bundle.getInt("tv_id_key");
			channelId = bundle.getInt("channel_id_key");
			channelTitle = bundle.getString("channel_name_key");
			categoryId = bundle.getInt("activity_id_key");
			activityTitle = bundle.getString("activity_title_key");
		}
		// Must run before setHeaderLogo, because imageViewHeaderLogo is only assigned inside
		// initWidget.
		initWidget();
		Tv.setHeaderLogo(imageViewHeaderLogo, tvId);
		rmtpServer = Tv.getRMTPServer(tvId);
	}

	private void initWidget() {
		textViewTitle = (TextView) findViewById(R.id.activityListChannelById_textView_headerTitle);
		// A non-zero channelId selects channel mode; otherwise the activity title and categoryId
		// are used.
		if (channelId != 0) {
			if (channelTitle != null) {
				textViewTitle.setText("Channel " + channelTitle);
			} else {
				textViewTitle.setText("Channel");
			}
			postType = 5;
		} else {
			if (activityTitle != null) {
				textViewTitle.setText("Activity " + activityTitle);
			} else {
				textViewTitle.setText("Activity");
			}
			postType = 6;
		}
		imageViewButtonStreaming = (ImageView) findViewById(R.id.includeHeader_imageView_buttonStreaming);
		imageViewButtonStreaming.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentStreaming = new Intent(ListPostByIdActivity.this,
						StreamingActivity.class);
				intentStreaming.putExtra("rmtp_tv_key", rmtpServer);
				startActivity(intentStreaming);
			}
		});
		imageViewHeaderLogo = (ImageView) findViewById(R.id.includeHeader_imageView_logo);
		listViewPost = (ListView) findViewById(R.id.activityListChannelById_listView_listPost);
		listAdapter = new PostListAdapter<IItem>(ListPostByIdActivity.this,
				new ArrayList<IItem>(), tvId);
		listViewPost.setAdapter(listAdapter);
		// Created before loadData so the request captures this listener; it is attached right away
		// but only starts counting once rows arrive.
		endlessScrollListener = new EndlessScrollListener();
		loadData(ScroolCode.Scrool.NEW, 0, tvId, postType);
		listViewPost.setOnScrollListener(endlessScrollListener);
		swipeRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.activityListChannelById_swipyrefreshlayout);
		swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				Toast.makeText(ListPostByIdActivity.this, "Refresh",
						Toast.LENGTH_LONG).show();
				// The new listener starts again from page 0 counting. Detaching the old one stops
				// it from requesting pages until a non-empty page 0 attaches the new one.
				loadData(ScroolCode.Scrool.NEW, 0, tvId, postType);
				endlessScrollListener = new EndlessScrollListener();
				listViewPost.setOnScrollListener(null);
			}
		});
		imageViewButtonBack = (ImageView) findViewById(R.id.includeHeader_imageView_backButton);
		imageViewButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// Only results for REQUEST_CODE_UPDATE_COMMENT carry a post position and comment count.
		if (resultCode == RESULT_OK && requestCode == PostListFragment.REQUEST_CODE_UPDATE_COMMENT) {
			// position is an index into the adapter's rows, ads items included; -1 means the extra
			// was absent.
			if (result.hasExtra("result_post_position_key")) {
				int position = result.getIntExtra(
						"result_post_position_key", -1);
				int counterComment = result.getIntExtra(
						"result_counter_comment_key", -1);
				// The returned count is added to the current one, e.g. 4 existing plus 2 returned
				// shows 6.
				if (position != -1) {
					((Post) listAdapter.getListItem().get(position))
							.setCountComment(((Post) listAdapter.getListItem()
									.get(position)).getCountComment()
									+ counterComment);
					listAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void loadData(final ScroolCode.Scrool scroolCode, final Integer page,
			Integer tvId, Integer postType) {
		// The shared client gets this cookie store before each request, so requests carry the
		// persisted session cookies.
		PersistentCookieStore cookieStore = new PersistentCookieStore(
				getApplicationContext());
		RequestParams params = new RequestParams();
		params.put("tvId", tvId.toString());
		params.put("page", page.toString());
		params.put("feedType", postType.toString());
		params.put("userId", ServiceUser.getUserId(this));
		if (postType == 5) {
			params.put("channelId", channelId.toString());
		} else if (postType == 6) {
			params.put("categoryId", categoryId.toString());
		}
		final String Url = "https://www.mobile-api.example/mobileapi/api/get_feed";
		// Captured now so a failure clears the flag of the listener that sent this request, even
		// if a refresh has since replaced endlessScrollListener.
		final EndlessScrollListener listener = endlessScrollListener;
		Log.d("Final Url", Url);
		asyncHttpClient.setCookieStore(cookieStore);
		asyncHttpClient.post(Url, params, new JsonHttpResponseHandler() {

			@Override
			protected void sendFailureMessage(Throwable e, String responseBody) {
				super.sendFailureMessage(e, responseBody);
				Log.d("Response server", String.valueOf(responseBody));
				if (swipeRefreshLayout != null)
					swipeRefreshLayout.setRefreshing(false);
				// the next scroll asks the same page again
				listener.loading = false;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				super.onSuccess(statusCode, headers, response);
				Log.d("Response server", response.toString());

				try {
					// The response counts as good only when "error" is present and equal to 0;
					// anything else stops paging.
					if (response.has("error")
							&& response.getInt("error") == 0) {
						ListPost listPost = new ListPost();
						if (response.getJSONObject("arr_data").has("listPost")) {
							JSONArray arr = response
									.getJSONObject("arr_data").getJSONArray(
											"listPost");
							listPost.setListPost(webServicePost
									.jsonToList(arr.toString()));
						}

						if (response.getJSONObject("arr_data").has("ads")) {
							JSONObject obj = response.getJSONObject("arr_data")
									.getJSONObject("ads");
							listPost.setAds(webServiceAds.jsonToObject(obj.toString()));
						}
						if (listPost.getListPost() == null
								|| listPost.getListPost().size() <= 0) {
							// An empty page ends paging by detaching the scroll listener; a refresh
							// attaches a fresh one when its page 0 arrives. An empty refresh
							// replaces the old rows too.
							if (scroolCode == ScroolCode.Scrool.NEW) {
								listAdapter.getListItem().clear();
								listAdapter.notifyDataSetChanged();
							}
							listViewPost.setOnScrollListener(null);
						} else {
							// A refresh clears the old rows before appending, so page 0 replaces
							// the list instead of extending it.
							if (scroolCode == ScroolCode.Scrool.NEW) {
								listAdapter.getListItem().clear();
								if (swipeRefreshLayout != null)
									swipeRefreshLayout.setRefreshing(false);
							}
							// One ads item leads each page, so 10 posts append 11 rows.
							ArrayList<IItem> listItem = new ArrayList<IItem>();
							listItem.add(listPost.getAds());
							listItem.addAll(listPost.getListPost());
							listAdapter.getListItem().addAll(listItem);
							listAdapter.notifyDataSetChanged();
							// Only page 0 reattaches the listener; later pages come from a
							// listener that is already attached.
							if (scroolCode == ScroolCode.Scrool.NEW)
								listViewPost.setOnScrollListener(endlessScrollListener);
						}

					} else {
						listViewPost.setOnScrollListener(null);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs on every success path, including errors and empty pages, so the spinner
				// never stays on after a response.
				if (swipeRefreshLayout != null)
					swipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	public class EndlessScrollListener implements AbsListView.OnScrollListener {

		/**
		 * How many rows from the end trigger the next request.
		 */
		private int visibleThreshold = 3;
		/**
		 * Index of the next page to request; it rises by one each time the row count grows.
		 */
		private int currentPage = 0;
		/**
		 * Row count seen when the last page arrived, used to detect that a new page has landed.
		 */
		private int previousTotal = 0;
		/**
		 * Starts true so nothing is requested until the first page raises the row count above 0.
		 */
		private boolean loading = true;

		public EndlessScrollListener() {
		}

		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}

		// Requests the next page once the end of the list is within visibleThreshold items.
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (loading) {
				// Example: page 0 brings 11 rows, so 11 > 0 clears loading, stores 11 and moves
				// currentPage to 1.
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;
				}
			}

			// Example: 11 rows with 6 visible from row 3 gives 11 - 6 = 5 <= 3 + 3, so page 1 is
			// requested.
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
				loadData(ScroolCode.Scrool.ADD, currentPage, tvId, postType);
				// Blocks further requests until onScroll sees totalItemCount rise or the request
				// fails; a page that adds nothing keeps it blocked.
				loading = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}
}
