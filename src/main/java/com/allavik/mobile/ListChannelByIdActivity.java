/*
 * Shows a paged list of posts for one channel, or for one activity when no channel id is given,
 * and lets the user open a stream, open a post, pull to reload or go back. onCreate reads the ids
 * from the intent and builds the widgets, and building them starts the load of page 0.
 * WebServiceListPostAsynTask fetches a page off the main thread. Back on the main thread, it puts
 * an ads item followed by the page's posts into the static listAdapter. EndlessScrollListener asks
 * for the next page as the list nears its end. A pull-to-refresh swaps in a fresh listener and
 * reloads page 0.
 */
package com.allavik.mobile;

import android.app.Activity;
import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allavik.model.IItem;
import com.allavik.model.ListPost;
import com.allavik.model.Post;
import com.allavik.model.Tv;
import com.allavik.service.ServiceUser;
import com.allavik.util.HttpHelper;
import com.allavik.util.ServerErrorException;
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

public class ListChannelByIdActivity extends Activity {

    /** widget **/

    private ImageView imageViewButtonBack;
    private ImageView imageViewButtonStreaming;
    private ImageView imageViewHeaderLogo;
    private TextView textViewTitleHeader;
    private TextView textViewTitle;
    private ListView listViewPost;
    /**
     * Static, so the async task reaches it by class name; initWidget replaces it with a new, empty
     * adapter for each new instance of this activity.
     */
    public static PostListAdapter<IItem> listAdapter;
    private EndlessScrollListener endlessScrollListener;
    private SwipyRefreshLayout swipeRefreshLayout;

    /** web service **/

    private static final int CODE_SCROOL_ADD = 1;
    private static final int CODE_SCROOL_NEW = 2;

    /** boolean **/

    private Boolean IS_WEB_SERVICE_RUNNING = false;

    /** intent **/

    public int tvId = 0;
    public int channelId = 0;
    public int activityId = 0;

    /** web service **/

    private WebServiceListPostAsynTask webServiceListPostAsynTask;
    private WebServicePost webServicePost = new WebServicePost();

    /** server rmtp **/
    public String rmtpServer = "http://stream.example/cdn/iptv/Tvod/001/channel2000042/index.m3u8";
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_channel_by_id);

        //get intent data
        Bundle extra = getIntent().getExtras();
        if(extra != null){
            tvId = extra.getInt("tv_id_key");
            channelId = extra.getInt("channel_id_key");
            activityId = extra.getInt("activity_id_key");
        }

        // initWidget already starts the first load; rmtpServer is set afterwards, which still
        // reaches the streaming button because it reads the field only when clicked.
        initWidget();

        Tv.setHeaderLogo(imageViewHeaderLogo, tvId);

        rmtpServer = Tv.getRMTPServer(tvId);
    }

    private void initWidget() {

        textViewTitle = (TextView) findViewById(R.id.activityListChannelById_textView_headerTitle);
        // The same non-zero channelId test that picks the title also picks the web call in every
        // request below.
        if(channelId != 0)
            textViewTitle.setText("Channel List");
        else
            textViewTitle.setText("Activity List");

        imageViewButtonStreaming = (ImageView) findViewById(R.id.includeHeader_imageView_buttonStreaming);
        imageViewButtonStreaming.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // rmtpServer is read at click time, so it carries the value set at the end of
                // onCreate.
                Intent intent = new Intent(ListChannelByIdActivity.this, StreamingActivity.class);
                intent.putExtra("rmtp_tv_key", rmtpServer);
                startActivity(intent);
            }
        });

        imageViewHeaderLogo = (ImageView) findViewById(R.id.includeHeader_imageView_logo);

        listViewPost = (ListView) findViewById(R.id.activityListChannelById_listView_listPost);

        // Starts empty; the task adds items into the adapter's own list, so items build up there
        // across pages.
        listAdapter = new PostListAdapter<IItem>(this, new ArrayList<IItem>(), tvId);
        listViewPost.setAdapter(listAdapter);

        // The listener's loading flag starts true, so it sends no request until page 0 has made
        // the list grow.
        endlessScrollListener = new EndlessScrollListener();

        loadListPost();

        listViewPost.setOnScrollListener(endlessScrollListener);
        listViewPost.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's positions leave out header views, so the ListView position is
                // shifted back by their count before the lookup.
                listAdapter.showPostDetail(position - listViewPost.getHeaderViewsCount());
            }
        });

        swipeRefreshLayout = (SwipyRefreshLayout)findViewById(R.id.activityListChannelById_swipyrefreshlayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                Toast.makeText(ListChannelByIdActivity.this, "Refresh",
                        Toast.LENGTH_LONG).show();

                // Sends page 0 in NEW mode, so the reply replaces the current items instead of
                // being appended.
                webServiceListPostAsynTask = new WebServiceListPostAsynTask();
                if (channelId != 0)
                    webServiceListPostAsynTask.execute(channelId, 0, ServiceUser.getUserId(ListChannelByIdActivity.this), CODE_SCROOL_NEW);
                else
                    webServiceListPostAsynTask.execute(activityId, 0, ServiceUser.getUserId(ListChannelByIdActivity.this), CODE_SCROOL_NEW);
                // a fresh listener, attached when page 0 arrives, pages on from page 1
                endlessScrollListener = new EndlessScrollListener();
                // While detached, the old listener cannot request pages during the reload;
                // onPostExecute reattaches the new one only when page 0 brings posts.
                listViewPost.setOnScrollListener(null);
            }
        });

        imageViewButtonBack = (ImageView) findViewById(R.id.includeHeader_imageView_backButton);
        imageViewButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });
    }

    private void loadListPost(){
        // call web service
        if(!IS_WEB_SERVICE_RUNNING) {
            // Page 0 in NEW mode; the user id from ServiceUser goes along as the third argument.
            webServiceListPostAsynTask = new WebServiceListPostAsynTask();
            if (channelId != 0)
                webServiceListPostAsynTask.execute(channelId, 0, ServiceUser.getUserId(this), CODE_SCROOL_NEW);
            else
                webServiceListPostAsynTask.execute(activityId, 0, ServiceUser.getUserId(this), CODE_SCROOL_NEW);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

            // Only RESULT_OK results are handled; anything else leaves the list as it is.
            if(resultCode == Activity.RESULT_OK) {
                // REQUEST_CODE_UPDATE_COMMENT carries a post position and a comment delta that is
                // added to that post's count. A missing position (-1) changes nothing.
                if(requestCode == PostListFragment.REQUEST_CODE_UPDATE_COMMENT) {

                    if(data.hasExtra("result_post_position_key")) {

                        int postPosition = data.getIntExtra("result_post_position_key", -1);
                        int counterComment = data.getIntExtra("result_counter_comment_key", -1);

                        if(postPosition != -1) {
                            ((Post)listAdapter.getListItem().get(postPosition)).setCountComment(((Post)listAdapter.getListItem().get(postPosition)).getCountComment() + counterComment);
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
    }

    /**
     * Arguments are, in order, the channel or activity id, the page number, the user id and the
     * scroll code (ADD or NEW); errorCode stays 0 unless a caught failure sets it.
     */
    private class WebServiceListPostAsynTask extends AsyncTask<Integer, Integer, ListPost> {

        private int errorCode = 0;
        private int scroolCode = CODE_SCROOL_NEW;
        /**
         * Returned unchanged when the web call throws, so onPostExecute then works from this
         * initial object together with errorCode.
         */
        private ListPost listPost = new ListPost();

        @Override protected void onCancelled() {
            super.onCancelled();
            IS_WEB_SERVICE_RUNNING = false;
            Log.d("Web Service", "Canceled");
        }

        @Override protected void onPreExecute() {
            IS_WEB_SERVICE_RUNNING = true;
        }

        @Override protected ListPost doInBackground(Integer... params) {

            int paramChannelId = -1;
            int paramActivityId = -1;

            // The id goes to whichever parameter channelId selects; the other stays -1.
            if(channelId != 0)
                paramChannelId= params[0];
            else
                paramActivityId = params[0];

            int page = params[1];
            int userId = params[2];
            // Kept in a field so onPostExecute knows whether to append the page or replace the
            // list.
            scroolCode = params[3];

            try {
                    webServiceListPostAsynTask = new WebServiceListPostAsynTask();
                    if (channelId != 0)
                        listPost = webServicePost.getListChannelById(paramChannelId, page ,userId);
                    else
                        listPost = webServicePost.getListActivityById(paramActivityId, page ,userId);

            } catch (ConnectException e) {
                // Each caught failure sets errorCode to its matching HttpHelper code, which
                // onPostExecute tests before showing the failure message.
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
                // A java.text.ParseException sets no code, so onPostExecute treats the result as a
                // success.
                e.printStackTrace();
            }

            return listPost;
        }

        @Override protected void onPostExecute(ListPost listPost) {
            // Cleared first so a later loadListPost can start again.
            IS_WEB_SERVICE_RUNNING = false;

            // A failed next page keeps the scroll listener, and the next scroll asks for the same
            // page again.
            if(errorCode > 0) {
                Toast.makeText(ListChannelByIdActivity.this, "Koneksi gagal, silahkan coba lagi", Toast.LENGTH_SHORT).show();
                if(scroolCode == CODE_SCROOL_ADD)
                    endlessScrollListener.loading = false;
            } // end if

                // An empty page, or a failed load or reload, detaches the scroll listener, so no
                // further pages are requested until a pull-to-refresh attaches a fresh one.
                if(listPost != null && listPost.getListPost().size() > 0) {
                    if(scroolCode == CODE_SCROOL_NEW)
                        listAdapter.getListItem().clear();

                    // Each page, later ones too, is stored as one ads item followed by that page's
                    // posts; for example, a page of 10 posts adds 11 items.
                    ArrayList<IItem> listItem = new ArrayList<>();
                    listItem.add(listPost.getAds());
                    listItem.addAll(listPost.getListPost());

                    ListChannelByIdActivity.listAdapter.getListItem().addAll(listItem);

                    ListChannelByIdActivity.listAdapter.notifyDataSetChanged();
                    // Reattached only on NEW, because during ADD paging the listener stays
                    // attached.
                    if(scroolCode == CODE_SCROOL_NEW)
                        listViewPost.setOnScrollListener(endlessScrollListener);
                } else {
                    // nothing more to load, stop endless scrolling
                    if(errorCode == 0 || scroolCode == CODE_SCROOL_NEW)
                        listViewPost.setOnScrollListener(null);
                    // a load or reload without posts replaces the old ones
                    if(scroolCode == CODE_SCROOL_NEW) {
                        listAdapter.getListItem().clear();
                        listAdapter.notifyDataSetChanged();
                    }
                }

            // Stops the refresh spinner after every result, including loads that a pull did not
            // start.
            if(swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Counts pages by list growth: when the item total rises while a load is pending, that page is
     * taken as arrived and currentPage moves on. Page 0 is already in the list before the first
     * count, so the first ADD request asks for page 1.
     */
    public class EndlessScrollListener implements AbsListView.OnScrollListener {
        // The minimum amount of items to have below your current scroll position
        // before loading more.
        private int visibleThreshold = 3;
        // The current offset index of data you have loaded
        private int currentPage = 0;
        // The total number of items in the dataset after the last load
        private int previousTotal = 0;
        // True if we are still waiting for the last set of data to load.
        private boolean loading = true;

        public EndlessScrollListener() {
        }

        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // If it’s still loading, we check to see if the dataset count has
            // changed, if so we conclude it has finished loading and update the current page
            // number and total item count.
            if (loading && (totalItemCount > previousTotal)) {
                loading = false;
                previousTotal = totalItemCount;
                // After the first growth from 0 items, currentPage becomes 1, the page after the
                // one just loaded.
                currentPage++;
            }

            // If it isn’t currently loading, we check to see if we have breached
            // the visibleThreshold and need to reload more data.
            // If we do need to reload some more data, we start the web service task to fetch the next page.
            if (!loading && totalItemCount - visibleItemCount <= (firstVisibleItem + visibleThreshold)) {
                // Example: with 11 items, 8 visible and the first visible at 0, 11 - 8 = 3 is
                // within 0 + 3, so currentPage is requested.
                webServiceListPostAsynTask = new WebServiceListPostAsynTask();
                if (channelId != 0)
                    webServiceListPostAsynTask.execute(channelId, currentPage, ServiceUser.getUserId(ListChannelByIdActivity.this), CODE_SCROOL_ADD);
                else
                    webServiceListPostAsynTask.execute(activityId, currentPage, ServiceUser.getUserId(ListChannelByIdActivity.this), CODE_SCROOL_ADD);
                // Setting this after execute blocks further requests until totalItemCount grows
                // past previousTotal, or the request fails.
                loading = true;
            }
        }
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }
}
