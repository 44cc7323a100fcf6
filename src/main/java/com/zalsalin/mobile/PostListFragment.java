/*
 * Shows a paged feed of posts for one TV channel in a list whose header holds an ad banner, an
 * on-air activity banner, a share button and a feed-type spinner. Every load goes through
 * loadData, which posts tvId, page, feedType and userId to one of two endpoints and, on success,
 * either replaces the adapter rows (Scrool.NEW) or appends to them (Scrool.ADD).
 * EndlessScrollListener requests the next page as the user nears the end of the list. The spinner,
 * pull-to-refresh and a finished post creation restart from page 0 with a new listener, which is
 * attached only once page 0 has arrived.
 */
package com.zalsalin.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.zalsalin.model.Ads;
import com.zalsalin.model.IItem;
import com.zalsalin.model.ListPost;
import com.zalsalin.model.Post;
import com.zalsalin.model.ScroolCode;
import com.zalsalin.service.ServiceUser;
import com.zalsalin.webservice.WebServiceActivity;
import com.zalsalin.webservice.WebServiceAds;
import com.zalsalin.webservice.WebServiceComment;
import com.zalsalin.webservice.WebServicePost;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by MainTvActivity, because onAttach casts the host to that type to read its tvId.
 */
public class PostListFragment extends TrackedFragment {
    public static final String POSITION_POST_LIST_KEY= "position_post_list_key";
    /**
     * Static, so onActivityResult and other code reach the rows through the class. initWidget
     * replaces it each time a view is created, so the most recently created view owns it.
     */
    public static PostListAdapter<IItem> listAdapter;
    public static final int REQUEST_CODE_POST = 103;
    /**
     * Its result comes back to onActivityResult here and carries a row position and a comment
     * delta.
     */
    public static final int REQUEST_CODE_UPDATE_COMMENT = 104;
    /**
     * Started from the host activity rather than from this fragment, so the login result goes to
     * the activity's onActivityResult, not to this one.
     */
    public static final int REQUEST_CODE_LOGIN = 10005;
    private ProgressBar progressBar;
    private Boolean IS_WEB_SERVICE_RUNNING = false;
    private WebServicePost webServicePost = new WebServicePost();
    private WebServiceComment webServiceComment = new WebServiceComment();
    private WebServiceAds webServiceAds = new WebServiceAds();
    private WebServiceActivity webServiceActivity = new WebServiceActivity();
    /**
     * One client is reused for every load, and loadData sets its cookie store again before each
     * request.
     */
    private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    private RelativeLayout relativeLayoutOnAirActivityContainer;
    private TextView textViewOnAirText;
    private ImageView imageViewOnAirImage;
    private Button buttonShare;
    private LayoutInflater inflater;
    private View linearLayoutHeader;
    private Activity activity;
    private View rootView;
    private LinearLayout linearLayoutImageAdsContainer;
    private ImageView imageViewAds;
    private ListView listViewPost;
    private ServiceUser serviceUser;
    private EndlessScrollListener endlessScrollListener;
    private SwipyRefreshLayout swipeRefreshLayout;
    /**
     * Copied from the host in onAttach. It is sent with every load and passed on to the
     * create-post and login screens.
     */
    private int tvId = 0;
    /**
     * Selected feed type. 0 selects the all-feed endpoint in loadData, and any other value selects
     * the per-type endpoint.
     */
    private int postType = 0;
    private Spinner spinnerFeed;
    /**
     * Labels are parallel to feedIndexId: spinner position i sends feedType feedIndexId[i], so
     * position 2 sends feedType 2.
     */
    private String[] feed = {"All Feed", "Channel Feed", "Activity Feed", "User Feed", "Celeb Feed"};
    private int[] feedIndexId = {0,1,2,3,4};
    /**
     * Stays false until the spinner's first onItemSelected call has passed.
     */
    private boolean spinnerStatus = false;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // onAttach runs before onCreateView, so tvId is set before initWidget makes the first
        // request. A host of any other type throws ClassCastException here.
        MainTvActivity mainTvActivity = (MainTvActivity)activity;
        tvId = mainTvActivity.tvId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_post_list, container, false);
        this.inflater = inflater;
        // initWidget also starts the first load, so activity, tvId and inflater must already be
        // set at this point.
        initWidget();
        serviceUser = new ServiceUser();
        return rootView;
    }

    private void initWidget() {
        this.listViewPost = (ListView) rootView.findViewById(R.id.fragmentPostList_listView_listPost);
        // The adapter starts with an empty list that loadData fills. Its positions count the ad
        // item added ahead of each page's posts.
        listAdapter = new PostListAdapter<IItem>(activity, this, new ArrayList<IItem>(), tvId);
        // Inflated without a parent, because the ListView attaches it as a header below.
        linearLayoutHeader = this.inflater.inflate(R.layout.header_fragment_post_list, null);
        linearLayoutImageAdsContainer  = (LinearLayout) linearLayoutHeader.findViewById(R.id.fragmentPostList_linearLayout_imagesAdsContainer);
        imageViewAds  = (ImageView) linearLayoutHeader.findViewById(R.id.fragmentPostList_imageView_imageViewAds);
        relativeLayoutOnAirActivityContainer   = (RelativeLayout) linearLayoutHeader.findViewById(R.id.fragmentPostList_linearLayout_onAirActivityContainer);
        textViewOnAirText   = (TextView) linearLayoutHeader.findViewById(R.id.fragmentPostList_textView_activityText);
        imageViewOnAirImage   = (ImageView) linearLayoutHeader.findViewById(R.id.fragmentPostList_imageView_activityImage);
        buttonShare   = (Button) linearLayoutHeader.findViewById(R.id.fragmentPostList_button_share);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A logged-in user goes to post creation, and an OK result with data reloads page
                // 0 through onActivityResult. Everyone else is sent to login.
                if (ServiceUser.isUserLoggedIn(activity) == Boolean.TRUE) {
                    Intent intent = new Intent(activity, CreatePostActivity.class);
                    intent.putExtra("tv_id_key", tvId);
                    intent.putExtra("source_activity_key", CreatePostActivity.SOURCE_FROM_LIST_POST);
                    startActivityForResult(intent, REQUEST_CODE_POST);

                } else {
                    Intent intent = new Intent(activity,
                            LoginActivity.class);
                    intent.putExtra("tv_id_key", tvId);
                    activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
                }
            }
        });

        spinnerFeed = (Spinner) linearLayoutHeader.findViewById(R.id.fragmentPostList_spinner_feed);
        ArrayAdapter<String> spinnerArrayAdapterFeed = new ArrayAdapter(activity,
                android.R.layout.simple_spinner_item, feed );
        spinnerArrayAdapterFeed.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spinnerFeed.setAdapter(spinnerArrayAdapterFeed);
        spinnerFeed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(
                    AdapterView<?> adapterView, View view, int position, long id)
            {
                // the first call comes from the initial selection, not from the user
                if (spinnerStatus) {
                    // Read by every later loadData call, including refreshes and scroll pages,
                    // until the user changes it again.
                    postType = feedIndexId[position];
                    if(swipeRefreshLayout != null){
                        swipeRefreshLayout.setRefreshing(true);
                    }
                    // loadData runs before the new listener is built, so its failure handler holds
                    // the listener that was current before the switch. The old listener is
                    // detached so it cannot ask for pages of the previous feed, and onSuccess
                    // attaches the new one.
                    loadData(ScroolCode.Scrool.NEW, 0, tvId, postType);
                    endlessScrollListener = new EndlessScrollListener();
                    listViewPost.setOnScrollListener(null);
                }
                spinnerStatus = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The header is added before setAdapter and occupies ListView position 0. Because of this,
        // the item counts passed to onScroll include it.
        this.listViewPost.addHeaderView(linearLayoutHeader);
        this.listViewPost.setAdapter(listAdapter);

        // A new listener starts with loading true and previousTotal 0, so the first rise in item
        // count is taken as the arrival of page 0.
        endlessScrollListener = new EndlessScrollListener();
        progressBar   = (ProgressBar) rootView.findViewById(R.id.fragmentPostList_progressBar_loading);
        loadData(ScroolCode.Scrool.NEW, 0, tvId, postType);
        // Attached right away only on the first load. Reloads attach the listener later, from
        // onSuccess.
        this.listViewPost.setOnScrollListener(endlessScrollListener);

        swipeRefreshLayout   = (SwipyRefreshLayout) rootView.findViewById(R.id.fragmentPostList_swipyrefreshlayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
                Toast.makeText(activity, "Refresh", Toast.LENGTH_LONG).show();
                // Like the spinner path, this resets paging: page 0, a fresh listener, and no
                // scroll listener until the response arrives.
                loadData(ScroolCode.Scrool.NEW, 0, tvId, postType);
                endlessScrollListener = new EndlessScrollListener();
                listViewPost.setOnScrollListener(null);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Canceled results and results without an Intent are ignored for every request code.
        if (resultCode == Activity.RESULT_OK && data != null) {

            if (requestCode == REQUEST_CODE_POST) {
                loadData(ScroolCode.Scrool.NEW, 0, tvId, postType);
            }

            if (requestCode == REQUEST_CODE_UPDATE_COMMENT && data.hasExtra("result_post_position_key")) {
                // The position indexes the adapter's combined list of ads and posts, so the
                // returning screen must report that index rather than a post count.
                int position = data.getIntExtra("result_post_position_key", -1);
                // Added to the stored count. For example, a stored count of 4 and a delta of 2
                // give 6, and the row redraws after notifyDataSetChanged.
                int counterComment = data.getIntExtra("result_counter_comment_key", -1);
                if (position != -1){
                    ((Post) PostListFragment.listAdapter.getListItem().get(position)).setCountComment(
                            ((Post) PostListFragment.listAdapter.getListItem().get(position)).getCountComment() + counterComment);
                    PostListFragment.listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Page 0 with NEW replaces the rows. ADD with currentPage appends them. All values are sent as
     * form parameters of a POST.
     */
    private void loadData(ScroolCode.Scrool scroolCode, Integer page, Integer tvId, Integer postType) {
        // A new store is built on each call over the app's persistent cookies, so cookies saved by
        // earlier requests go out with this one.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(activity.getApplicationContext());
        RequestParams params = new RequestParams();
        params.put("tvId", tvId.toString());
        params.put("page",page.toString());
        params.put("feedType",postType.toString());
        params.put("userId",ServiceUser.getUserId(activity));
        // Captured now, so the failure callback resets the listener that issued this request even
        // if the field is replaced before the response arrives.
        final EndlessScrollListener listener = endlessScrollListener;

        final String url;

        // feedType is still sent to both endpoints. Only the path differs.
        if(postType == 0){
            url = "https://www.feedhost.example/mobileapi/api/get_all_feed";
        }else{
            url = "https://www.feedhost.example/mobileapi/api/get_feed";
        }
        Log.d("Final Url", url);
        asyncHttpClient.setCookieStore(myCookieStore);
        asyncHttpClient.post(url,params, new JsonHttpResponseHandler() {
            @Override
            protected void sendFailureMessage(Throwable e, String responseString) {
                super.sendFailureMessage(e, responseString);
                Log.d("Response server", String.valueOf(responseString));
                progressBar.setVisibility(View.GONE);
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // the next scroll asks the same page again
                listener.loading = false;
            }
            @Override
            public void onSuccess( int statusCode, Header[] headers,JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("Response server", response.toString());

                try {
                    // Only an error field equal to 0 counts as success. A missing or non-zero
                    // error falls to the else branch below, which detaches the scroll listener and
                    // ends paging.
                    if (response.has("error") && response.getInt("error") == 0){
                        ListPost listPost = new ListPost();
                        // A missing arr_data makes getJSONObject throw JSONException, which is
                        // caught below. The progress bar and refresh spinner are still cleared
                        // afterwards.
                        if (response.getJSONObject("arr_data").has("listPost")) {
                            JSONArray ArrayPost = response.getJSONObject("arr_data").getJSONArray("listPost");
                            listPost.setListPost ( webServicePost.jsonToList(ArrayPost.toString()));
                        }
                        if (response.getJSONObject("arr_data").has("ads")) {
                            JSONObject ads = response.getJSONObject("arr_data").getJSONObject("ads");

                            // later pages carry the ad inside the list, the first page shows it in the header
                            if (page > 0) {
                                listPost.setAds(webServiceAds.jsonToObject(ads.toString()));
                            } else {
                                Ads adsObject = webServiceAds.jsonToObject(ads.toString());
                                // The first page makes the header ad container visible even when
                                // the ad has no image. Picasso loads the image only when a URL is
                                // present.
                                linearLayoutImageAdsContainer.setVisibility(View.VISIBLE);
                                ViewGroup.LayoutParams params = imageViewAds.getLayoutParams();
                                int width = params.width;
                                if (!TextUtils.isEmpty(adsObject.getContentImage())) {
                                    Picasso.with(activity).load(adsObject.getContentImage()).into(imageViewAds);
                                }
                            }
                        }

                        if (response.getJSONObject("arr_data").has("onAirActivity")){
                            JSONArray activityArray = response.getJSONObject("arr_data").getJSONArray("onAirActivity");
                            // Only the first on-air activity is kept. An empty array stores null,
                            // which leaves the banner hidden on page 0.
                            listPost.setAdsOnAirActivity(activityArray.length() == 0 ? null : webServiceActivity.jsonToList(activityArray.toString()).get(0));
                        }
                        if (listPost.getListPost() == null || listPost.getListPost().size() <= 0) {
                            // an empty reload or feed switch replaces the old rows too
                            if (scroolCode == ScroolCode.Scrool.NEW) {
                                listAdapter.getListItem().clear();
                                listAdapter.notifyDataSetChanged();
                            }
                            // A page with no posts ends paging for both NEW and ADD, because no
                            // listener remains to request further pages.
                            listViewPost.setOnScrollListener(null);
                        } else {
                            if(page == 0) {
                                // Hidden first, so a page 0 without an on-air activity also clears
                                // a banner left from an earlier feed.
                                relativeLayoutOnAirActivityContainer.setVisibility(View.GONE);
                                if (listPost.getAdsOnAirActivity() != null) {
                                    com.zalsalin.model.Activity activityOnAir = listPost.getAdsOnAirActivity();
                                    if (!TextUtils.isEmpty(activityOnAir.getWordingJoin())) {
                                        // Changes the model's own description. For example, "Quiz"
                                        // with wording "Join" becomes "Quiz [Join]".
                                        activityOnAir.setShortDescription(activityOnAir.getShortDescription() + " [" + activityOnAir.getWordingJoin() + "]");
                                    }
                                    textViewOnAirText.setText(activityOnAir.getShortDescription());
                                    // An image path of "0" is treated the same as no image.
                                    if (!TextUtils.isEmpty(activityOnAir.getImagePath()) && !activityOnAir.getImagePath().equals("0")) {
                                        Picasso.with(activity).load(activityOnAir.getImagePath()).into(imageViewOnAirImage);
                                        imageViewOnAirImage.setVisibility(View.VISIBLE);
                                    }
                                    relativeLayoutOnAirActivityContainer.setVisibility(View.VISIBLE);
                                }
                            }
                            if (scroolCode == ScroolCode.Scrool.NEW) {
                                // Cleared only once posts have arrived, so a NEW load that fails
                                // keeps the old rows on screen.
                                listAdapter.getListItem().clear();
                                if (swipeRefreshLayout != null) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            }

                            ArrayList<IItem> listItem = new ArrayList<IItem>();
                            // Each page contributes its ad slot first and then its posts. A page
                            // of 10 posts therefore adds 11 items, which is why adapter positions
                            // differ from post counts.
                            listItem.add(listPost.getAds());
                            listItem.addAll(listPost.getListPost());
                            listAdapter.getListItem().addAll(listItem);
                            listAdapter.notifyDataSetChanged();
                            // page 0 has arrived: the fresh listener of a reload counts the new list
                            if (scroolCode == ScroolCode.Scrool.NEW) {
                                listViewPost.setOnScrollListener(endlessScrollListener);
                            }
                        }


                    }else{
                        listViewPost.setOnScrollListener(null);
                    }

                } catch (ParseException e) {
                    // Parse failures are only logged. The code after the try still clears the
                    // progress bar and refresh spinner.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressBar.setVisibility(View.GONE);
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

        });

    }

    /**
     * Pages through the feed by watching item counts. A page counts as arrived when the total
     * grows, and the next page is requested when the visible window nears the end.
     */
    public class EndlessScrollListener implements AbsListView.OnScrollListener {
        /**
         * Number of items left below the visible window that triggers the next request.
         */
        private int visibleThreshold = 3;
        private int currentPage = 0;
        private int previousTotal = 0;
        /**
         * True while a request is outstanding. The failure handler in loadData sets it back to
         * false.
         */
        private boolean loading = true;

        public EndlessScrollListener() {
        }
        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // a grown item count means the previous page has arrived
            if (loading && (totalItemCount > previousTotal)) {
                // For example, with previousTotal 12 and a page that adds 11 items, the total
                // becomes 23. previousTotal becomes 23 and currentPage moves to the next page
                // number.
                loading = false;
                previousTotal = totalItemCount;
                currentPage++;
            }
            // For example, with a total of 23, 8 visible items and first visible item 12, 23 − 8 =
            // 15 and 12 + 3 = 15, so 15 ≤ 15 fires the request. The counts include the header
            // view.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // loading is set right after the call, so further scroll events do not send the
                // same page again while this request is pending.
                loadData(ScroolCode.Scrool.ADD, currentPage, tvId, postType);
                loading = true;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }
}
