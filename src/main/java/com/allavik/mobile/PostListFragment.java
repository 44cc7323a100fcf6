/*
 * Shows a paged list of posts for the TV id taken from the hosting MainTvActivity, under a header
 * row that holds a share button, a feed-type spinner and a text ad. Each load runs in a
 * WebServiceListPostAsynTask, which fetches one page for tvId, postType and the user id. Page 0
 * with CODE_SCROOL_NEW replaces the adapter's items, and later pages with CODE_SCROOL_ADD append
 * to them. The EndlessScrollListener asks for the next page as the user nears the end of the list;
 * during a reload it is detached and reattached when page 0 arrives. Results from the
 * post-creation and comment screens are folded back into the shared static adapter.
 */
package com.allavik.mobile;

import android.app.Activity;
import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.allavik.model.IItem;
import com.allavik.model.ListPost;
import com.allavik.model.Post;
import com.allavik.service.ServiceUser;
import com.allavik.util.HttpHelper;
import com.allavik.util.ServerErrorException;
import com.allavik.webservice.WebServiceComment;
import com.allavik.webservice.WebServicePost;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONException;

public class PostListFragment extends Fragment {

    // Variable Constant
    private static final int CODE_SCROOL_ADD = 1;
    /**
     * Passed as the second task parameter: CODE_SCROOL_NEW (2) makes onPostExecute replace the
     * list, while CODE_SCROOL_ADD (1) makes it append a page.
     */
    private static final int CODE_SCROOL_NEW = 2;
    /**
     * Matched in onActivityResult: a REQUEST_CODE_POST result inserts the new post, and a
     * REQUEST_CODE_UPDATE_COMMENT result adjusts a post's comment count.
     */
    public static final int REQUEST_CODE_POST = 103;
    public static final int REQUEST_CODE_UPDATE_COMMENT = 104;
    public static final String POSITION_POST_LIST_KEY = "position_post_list_key";
    /**
     * The login screen is started through the activity, not the fragment, so its result goes to
     * the activity's onActivityResult rather than to this fragment's.
     */
    public static final int REQUEST_CODE_LOGIN = 10005;

    // Variable Instance
    public static PostListAdapter<IItem> listAdapter;
    private ListView listViewPost;
    private View rootView;
    private EndlessScrollListener endlessScrollListener;
    /**
     * Set true in onPreExecute and false in onPostExecute or onCancelled. Only loadListPost checks
     * it; the spinner, the refresh and the scroll listener start tasks regardless.
     */
    private Boolean IS_WEB_SERVICE_RUNNING = false;
    /**
     * Holds the most recently started task; each new load overwrites the reference.
     */
    private WebServiceListPostAsynTask webServiceListPostAsynTask;
    private Activity activity;
    private LayoutInflater inflater;
    private View linearLayoutHeader;
    private LinearLayout linearLayoutActivityAdsContainer;
    private TextView textViewAds;
    private Button buttonShare;
    private SwipyRefreshLayout swipeRefreshLayout;
    private WebServicePost webServicePost;
    private WebServiceComment webServiceComment;
    /**
     * Copied from MainTvActivity in onAttach, which runs before onCreateView, so the adapter and
     * every request get the real id rather than the constructor's 0.
     */
    private int tvId;
    /**
     * Holds the value from feedIndexId for the spinner position and is sent with every page
     * request, so scroll loads keep the chosen feed.
     */
    private int postType;
    private Spinner spinnerFeed;
    /**
     * The labels in feed and the ids in feedIndexId line up by position: picking "Activity Feed"
     * (position 2) sets postType to 2.
     */
    private String[] feed;
    private int[] feedIndexId;
    /**
     * Stays false until the first onItemSelected call, so the selection the spinner reports when
     * it is first laid out does not trigger a second load.
     */
    private boolean spinnerStatus;
    private ProgressBar progressBar;
    private ServiceUser serviceUser;


    /**
     * Builds the web service helpers and the feed tables once per fragment instance; tvId and
     * postType start at 0 until onAttach and the spinner set them.
     */
    public PostListFragment() {
        webServicePost = new WebServicePost();
        webServiceComment = new WebServiceComment();
        tvId = 0;
        postType = 0;
        feed = new String[]{"All Feed", "Channel Feed", "Activity Feed", "User Feed", "Celeb Feed"};
        feedIndexId = new int[]{0, 1, 2, 3, 4};
        spinnerStatus = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The host must be a MainTvActivity, or this cast throws ClassCastException.
        MainTvActivity mainTvActivity = (MainTvActivity) activity;
        tvId = mainTvActivity.tvId;
    }

    @Override
    @SuppressWarnings("deprecation")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_post_list, container, false);
        this.inflater = inflater;

        // initWidget reads rootView and this.inflater, so both must be assigned before it runs.
        initWidget();
        serviceUser = new ServiceUser();
        return rootView;
    }

    /**
     * initiate list post fragment widget
     */
    private void initWidget() {
        listViewPost = (ListView) rootView.findViewById(R.id.fragmentPostList_listView_listPost);

        // Assigned to a static field, so every instance shares this adapter and later instances
        // replace it.
        listAdapter = new PostListAdapter<IItem>(activity, PostListFragment.this, new ArrayList<IItem>(), tvId);
        // The header is inflated with no parent because ListView.addHeaderView attaches it later.
        linearLayoutHeader = inflater.inflate(R.layout.header_fragment_post_list, null);

        linearLayoutActivityAdsContainer = (LinearLayout) linearLayoutHeader.findViewById(R.id.fragmentPostList_linearLayout_textAdsContainer);
        textViewAds = (TextView) linearLayoutHeader.findViewById(R.id.fragmentPostList_textView_textAds);

        buttonShare = (Button) linearLayoutHeader.findViewById(R.id.fragmentPostList_button_share);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ServiceUser.isUserLoggedIn(activity) == Boolean.TRUE) {
                    Intent intent = new Intent(activity, CreatePostActivity.class);
                    intent.putExtra("tv_id_key", tvId);
                    intent.putExtra("source_activity_key", CreatePostActivity.SOURCE_FROM_LIST_POST);
                    // Started through the fragment so that the result, with REQUEST_CODE_POST,
                    // comes back to this fragment's onActivityResult.
                    startActivityForResult(intent, REQUEST_CODE_POST);
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
                }
            }
        });

        spinnerFeed = (Spinner) linearLayoutHeader.findViewById(R.id.fragmentPostList_spinner_feed);
        ArrayAdapter<String> spinnerArrayAdapterFeed = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, feed);
        spinnerArrayAdapterFeed.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFeed.setAdapter(spinnerArrayAdapterFeed);

        spinnerFeed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // the first selection comes from the initial layout and is skipped
                if (spinnerStatus) {
                    // Maps the spinner position to a feed id, for example position 3 ("User Feed")
                    // gives postType 3, which every following request sends.
                    postType = feedIndexId[position];
                    if (swipeRefreshLayout != null)
                        swipeRefreshLayout.setRefreshing(true);
                    webServiceListPostAsynTask = new WebServiceListPostAsynTask();
                    // The parameters go in the order page, scroll code, tvId, postType, user id,
                    // which is the order doInBackground reads them.
                    webServiceListPostAsynTask.execute(0, CODE_SCROOL_NEW, tvId, postType, ServiceUser.getUserId(activity));
                    // A fresh listener resets currentPage and previousTotal, so paging restarts
                    // after the reload. It is attached when the reload's page 0 arrives, so that
                    // it counts the new list, not the old one.
                    endlessScrollListener = new EndlessScrollListener();
                    listViewPost.setOnScrollListener(null);
                }
                spinnerStatus = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // On older Android versions a header must be added before setAdapter, so this call has to
        // stay ahead of the next line.
        listViewPost.addHeaderView(linearLayoutHeader);

        listViewPost.setAdapter(listAdapter);


        // Unlike a reload, the first load attaches its listener at once. The listener starts with
        // loading true, so it requests nothing until page 0's rows raise totalItemCount.
        endlessScrollListener = new EndlessScrollListener();
        progressBar = (ProgressBar) rootView.findViewById(R.id.fragmentPostList_progressBar_loading);

        loadListPost();
        listViewPost.setOnScrollListener(endlessScrollListener);


        listViewPost.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the header row (share button, feed spinner and text ad) is no post
                if (position >= listViewPost.getHeaderViewsCount())
                    listAdapter.showPostDetail(position - listViewPost.getHeaderViewsCount());
            }
        });


        swipeRefreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.fragmentPostList_swipyrefreshlayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
                Toast.makeText(activity, "Refresh", Toast.LENGTH_LONG).show();
                // Unlike loadListPost, a refresh does not check IS_WEB_SERVICE_RUNNING. The
                // indicator shown by the swipe gesture is cleared in onPostExecute on the
                // CODE_SCROOL_NEW path.
                webServiceListPostAsynTask = new WebServiceListPostAsynTask();
                webServiceListPostAsynTask.execute(0, CODE_SCROOL_NEW, tvId, postType, ServiceUser.getUserId(activity));
                endlessScrollListener = new EndlessScrollListener();
                listViewPost.setOnScrollListener(null);
            }
        });
    }


    /**
     * Tracks page loads by watching totalItemCount and asks for the next page when fewer than
     * visibleThreshold rows remain below the visible ones.
     */
    public class EndlessScrollListener implements AbsListView.OnScrollListener {

        /**
         * Counts rows from the end of the list, header and ads rows included, because
         * totalItemCount counts every row.
         */
        private int visibleThreshold = 3;
        /**
         * Starts at 0, so the rise caused by page 0 makes it 1 and the first scroll request asks
         * for page 1.
         */
        private int currentPage = 0;
        private int previousTotal = 0;
        private boolean loading = true;

        public EndlessScrollListener() {
        }

        /**
         * Lets a caller change how close to the end a request fires; a larger value asks for pages
         * earlier.
         */
        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            if (loading) {
                // Each rise in totalItemCount ends one load and moves to the next page number. A
                // request that adds no rows leaves loading true, so no further page is asked for,
                // unless it failed: then its task clears loading to ask for the same page again.
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    currentPage++;
                }
            }
            // Worked example: totalItemCount 22, visibleItemCount 8 and firstVisibleItem 12 give
            // 22 - 8 = 14, which is at most 12 + 3 = 15, so the next page is requested.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // near the end of the list: load the next page
                webServiceListPostAsynTask = new WebServiceListPostAsynTask();
                webServiceListPostAsynTask.execute(currentPage, CODE_SCROOL_ADD, tvId, postType, ServiceUser.getUserId(activity));
                // Set at once so that later scroll callbacks do not start duplicate requests
                // before the page arrives.
                loading = true;
            }
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }


    /**
     * load list post
     */
    private void loadListPost() {
        // Used only for the first load from initWidget; it starts no load while another task is
        // still between onPreExecute and onPostExecute.
        if (!IS_WEB_SERVICE_RUNNING) {
            webServiceListPostAsynTask = new WebServiceListPostAsynTask();
            webServiceListPostAsynTask.execute(0, CODE_SCROOL_NEW, tvId, postType, ServiceUser.getUserId(activity));

        }
    }

    /**
     * web service list post asynctask
     */
    private class WebServiceListPostAsynTask extends AsyncTask<Integer, Integer, ListPost> {

        /**
         * Begins as an empty ListPost, so when the request throws, doInBackground returns that
         * object and onPostExecute takes the empty-page path.
         */
        private ListPost listPost;
        private int page;
        /**
         * Stays 0 on success. A value above 0 is one of the HttpHelper error codes and makes
         * onPostExecute show the failure toast.
         */
        private int errorCode = 0;
        /**
         * Set from params[1]. It decides in onPostExecute whether the result replaces the list or
         * is appended to it.
         */
        private int scroolCode = CODE_SCROOL_NEW;

        public WebServiceListPostAsynTask() {
            page = -1;
            listPost = new ListPost();
        }


        @Override
        protected void onCancelled() {
            super.onCancelled();
            IS_WEB_SERVICE_RUNNING = false;
            Log.d("Web Service", "Canceled");
        }

        @Override
        protected void onPreExecute() {
            IS_WEB_SERVICE_RUNNING = true;
        }

        @Override
        protected ListPost doInBackground(Integer... params) {
            // Read in the order the callers pass them: page, scroll code, tvId, postType, user id.
            page = params[0];
            scroolCode = params[1];
            int tvId = params[2];
            int postType = params[3];
            int userId = params[4];
            try {
                listPost = webServicePost.getListPost(tvId, postType, page, userId);
            } catch (ConnectException e) {
                errorCode = HttpHelper.ERROR_CODE_CONNECTON_EXCP;
                e.printStackTrace();
            } catch (SocketTimeoutException e) {
                errorCode = HttpHelper.ERROR_CODE_SOCKET_TIMEOUT_EXCP;
                e.printStackTrace();
            } catch (MalformedURLException e) {
                errorCode = HttpHelper.ERROR_CODE_MALFORMED_URL_EXCP;
                e.printStackTrace();
            } catch (ProtocolException e) {
                errorCode = HttpHelper.ERROR_CODE_PROTOCOL_EXCP;
                e.printStackTrace();
            } catch (ServerErrorException e) {
                errorCode = HttpHelper.ERROR_CODE_SERVER_ERROR_EXCP;
                e.printStackTrace();
            } catch (JSONException e) {
                errorCode = HttpHelper.ERROR_CODE_JSON_EXCP;
                e.printStackTrace();
            } catch (ParseException e) {
                errorCode = HttpHelper.ERROR_CODE_PARSE_EXCP;
                e.printStackTrace();
            } catch (SocketException e) {
                errorCode = HttpHelper.ERROR_CODE_SOCKET_EXCP;
                e.printStackTrace();
            } catch (IOException e) {
                errorCode = HttpHelper.ERROR_CODE_IO_EXCP;
                e.printStackTrace();
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
            return listPost;
        }

        @Override
        protected void onPostExecute(ListPost listPost) {
            // Runs on the UI thread, which is why it may touch the views and the adapter directly.
            IS_WEB_SERVICE_RUNNING = false;

            // A failed next page keeps the scroll listener, and the next scroll asks for the same
            // page again.
            if (errorCode > 0) {
                Toast.makeText(activity, "Koneksi gagal, silahkan coba lagi", Toast.LENGTH_SHORT).show();
                if (scroolCode == CODE_SCROOL_ADD)
                    endlessScrollListener.loading = false;
            }


            // An empty page, or a failed load or reload, removes the scroll listener, which stops
            // further paging. Only a spinner change or a refresh installs a new one. A load or
            // reload without posts clears the old posts and stops the refresh indicator.
            if ((listPost == null) || (listPost.getListPost() == null) || (listPost.getListPost().size() <= 0)) {
                if ((errorCode == 0) || (scroolCode == CODE_SCROOL_NEW))
                    listViewPost.setOnScrollListener(null);
                if (scroolCode == CODE_SCROOL_NEW) {
                    listAdapter.getListItem().clear();
                    listAdapter.notifyDataSetChanged();
                    if (swipeRefreshLayout != null)
                        swipeRefreshLayout.setRefreshing(false);
                }
            } else {

                if (page == 0) {
                    // The ad is hidden first, so an ad from an earlier load does not stay visible
                    // when the new page 0 brings no text.
                    linearLayoutActivityAdsContainer.setVisibility(View.GONE);
                    if ((listPost.getAdsOnAirActivity() != null) && (!TextUtils.isEmpty(listPost.getAdsOnAirActivity().getText()))) {
                        textViewAds.setText(listPost.getAdsOnAirActivity().getText());
                        linearLayoutActivityAdsContainer.setVisibility(View.VISIBLE);
                    }
                }

                // CODE_SCROOL_NEW replaces the list and clears the refresh indicator, while
                // CODE_SCROOL_ADD appends to it.
                if (scroolCode == CODE_SCROOL_NEW) {
                    listAdapter.getListItem().clear();
                    if (swipeRefreshLayout != null)
                        swipeRefreshLayout.setRefreshing(false);
                }

                // Each page adds its ad item ahead of its posts, so a page of 10 posts adds 11
                // rows and ads recur once per page.
                ArrayList<IItem> list = new ArrayList<IItem>();
                list.add(listPost.getAds());
                list.addAll(listPost.getListPost());
                listAdapter.getListItem().addAll(list);
                listAdapter.notifyDataSetChanged();
                // page 0 of a load or reload has arrived: its listener pages on from page 1
                if (scroolCode == CODE_SCROOL_NEW)
                    listViewPost.setOnScrollListener(endlessScrollListener);

            }
            // Runs after every result, success or not; the spinner is visible only until the first
            // load finishes.
            progressBar.setVisibility(View.GONE);

        }
    }


    /**
     * Folds the results of the post-creation and comment screens into the shared adapter. A result
     * other than RESULT_OK, or with no data, changes nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Post post = new Post();
        if (resultCode == Activity.RESULT_OK) {
            if ((data != null)) {

                if ((requestCode == REQUEST_CODE_POST) && (data.hasExtra("result_post_key"))) {
                    post = (Post) data.getSerializableExtra("result_post_key");
                    // Inserted at index 0 of the adapter's items, so the new post appears directly
                    // under the header row.
                    listAdapter.getListItem().add(0, post);
                    listAdapter.notifyDataSetChanged();
                }

                if ((requestCode == REQUEST_CODE_UPDATE_COMMENT) && (data.hasExtra("result_post_position_key"))) {
                    // Both extras default to -1 when absent, and a position of -1 skips the
                    // update.
                    int postPosition = data.getIntExtra("result_post_position_key", -1);
                    int counterComment = data.getIntExtra("result_counter_comment_key", -1);
                    // postPosition indexes the adapter's item list directly, ads rows included,
                    // and the item there is cast to Post. The returned counter is added to that
                    // post's count, for example 5 + 2 = 7.
                    if (postPosition != -1) {
                        ((Post) listAdapter.getListItem().get(postPosition)).setCountComment(
                                ((Post) listAdapter.getListItem().get(postPosition)).getCountComment() + counterComment
                        );
                        // Redraws the rows so the changed comment count is shown.
                        listAdapter.notifyDataSetChanged();
                    }
                }

            }
        }
    }


}
