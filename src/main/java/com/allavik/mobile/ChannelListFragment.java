package com.allavik.mobile;

import android.app.Activity;
import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.allavik.model.Channel;
import com.allavik.model.IItem;
import com.allavik.model.ListChannel;
import com.allavik.util.HttpHelper;
import com.allavik.util.ServerErrorException;
import com.allavik.webservice.WebServiceChannel;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Shows a paged channel list for the tvId taken from MainTvActivity. Page 0 loads when the view is
 * created, and later pages load as the user scrolls.
 */
public class ChannelListFragment extends Fragment {

    private static final int CODE_SCROOL_ADD = 1;
    private static final int CODE_SCROOL_NEW = 2;
    private Boolean IS_WEB_SERVICE_RUNNING = false;
    private WebServiceChannelAsynTask webServiceChannelAsynTask;
    private WebServiceChannel webServiceChannel = new WebServiceChannel();
    private EndlessScrollListener endlessScrollListener;
    private Activity activity;
    private View rootView;
    private ListView listViewChannel;
    /**
     * Static and replaced on every initWidget, so it always refers to the adapter of the most
     * recently created view.
     */
    public static ChannelListAdapter<IItem> listAdapter;
    private ProgressBar progressBar;
    private int tvId = 0;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The host activity must be a MainTvActivity, or this cast throws ClassCastException.
        MainTvActivity mainTvActivity = (MainTvActivity) this.activity;
        this.tvId = mainTvActivity.tvId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_channel_list, container, false);
        initWidget();
        return rootView;
    }

    private void initWidget() {
        listViewChannel = (ListView) rootView.findViewById(R.id.fragmentChannelList_listView_listChannel);
        listAdapter = new ChannelListAdapter<IItem>(activity, new ArrayList<IItem>());
        listViewChannel.setAdapter(listAdapter);

        progressBar = (ProgressBar) rootView.findViewById(R.id.fragmentChannelList_progressBar_loading);

        endlessScrollListener = new EndlessScrollListener();

        // Page 0 uses CODE_SCROOL_NEW, so existing rows are cleared before the result is added.
        loadListChannel();

        // The listener starts with loading true. It requests nothing until the first page raises
        // the item count or fails.
        listViewChannel.setOnScrollListener(endlessScrollListener);

        listViewChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IItem listItem = listAdapter.getListItem().get(position);
                // Header (ads) rows ignore clicks; only channel rows open ListChannelByIdActivity.
                if (listItem.getViewType() == IItem.RowType.LIST_ITEM.ordinal()) {
                    Intent intent = new Intent(activity, ListChannelByIdActivity.class);
                    intent.putExtra("tv_id_key", tvId);
                    Channel channel = (Channel) listAdapter.getListItem().get(position);
                    intent.putExtra("tv_id_key", tvId);
                    intent.putExtra("channel_id_key", channel.getId());
                    startActivity(intent);

                }
            }
        });


    }

    private void loadListChannel() {
        // Skipped while another task has the running flag set.
        if (!IS_WEB_SERVICE_RUNNING) {
            webServiceChannelAsynTask = new WebServiceChannelAsynTask();
            webServiceChannelAsynTask.execute(0, CODE_SCROOL_NEW, this.tvId);
        }
    }

    private class WebServiceChannelAsynTask extends AsyncTask<Integer, Integer, ListChannel> {

        private int errorCode = 0;
        private int scroolCode = CODE_SCROOL_NEW;
        /**
         * Starts as an empty ListChannel, so a caught exception returns this object rather than
         * null.
         */
        private ListChannel listChannel = new ListChannel();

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
        protected ListChannel doInBackground(Integer... params) {
            // Parameter order is page, scroll code, tv id; every execute call must pass them in
            // this order.
            int page = params[0];
            scroolCode = params[1];
            int tvId = params[2];
            try {
                listChannel = webServiceChannel.getListChannel(tvId, page);
            } catch (ConnectException connectExc) {
                // Error codes: 1 connect, 2 timeout, 3 malformed URL, 4 protocol, 5 server error,
                // 6 JSON, 7 android ParseException, 9 socket, 8 other IO.
                this.errorCode = HttpHelper.ERROR_CODE_CONNECTON_EXCP;
                connectExc.printStackTrace();
            } catch (SocketTimeoutException socketTimeoutExc) {
                this.errorCode = HttpHelper.ERROR_CODE_SOCKET_TIMEOUT_EXCP;
                socketTimeoutExc.printStackTrace();
            } catch (MalformedURLException malformedUrlException) {
                this.errorCode = HttpHelper.ERROR_CODE_MALFORMED_URL_EXCP;
                malformedUrlException.printStackTrace();
            } catch (ProtocolException protocolException) {
                this.errorCode = HttpHelper.ERROR_CODE_PROTOCOL_EXCP;
                protocolException.printStackTrace();
            } catch (ServerErrorException serverErrorException) {
                this.errorCode = HttpHelper.ERROR_CODE_SERVER_ERROR_EXCP;
                serverErrorException.printStackTrace();
            } catch (JSONException jsonException) {
                this.errorCode = HttpHelper.ERROR_CODE_JSON_EXCP;
                jsonException.printStackTrace();
            } catch (ParseException parseException) {
                this.errorCode = HttpHelper.ERROR_CODE_PARSE_EXCP;
                parseException.printStackTrace();
            } catch (SocketException socketException) {
                this.errorCode = HttpHelper.ERROR_CODE_SOCKET_EXCP;
                socketException.printStackTrace();
            } catch (IOException ioException) {
                this.errorCode = HttpHelper.ERROR_CODE_IO_EXCP;
                ioException.printStackTrace();
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
            return listChannel;
        }

        @Override
        protected void onPostExecute(ListChannel listChannel) {
            IS_WEB_SERVICE_RUNNING = false;
            // A failed page keeps the scroll listener, and the next scroll asks for the same page again.
            if (this.errorCode > 0) {
                Toast.makeText(activity, "Koneksi gagal, silahkan coba lagi", Toast.LENGTH_SHORT).show();
                endlessScrollListener.loading = false;
            }
            if (listChannel != null && listChannel.getListChannel() != null && listChannel.getListChannel().size() > 0) {
                if (scroolCode == CODE_SCROOL_NEW)
                    listAdapter.getListItem().clear();
                ArrayList<IItem> listItems = new ArrayList<>();
                // Every loaded page, added pages included, puts its ads item ahead of its
                // channels, so the list gets one header row per page.
                listItems.add(listChannel.getAds());
                listItems.addAll(listChannel.getListChannel());
                listAdapter.getListItem().addAll(listItems);
                listAdapter.notifyDataSetChanged();
            } else if (this.errorCode == 0) {
                // An empty page detaches the scroll listener. No more pages are requested until
                // the view is recreated.
                listViewChannel.setOnScrollListener(null);
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * currentPage counts pages received and becomes 1 after page 0 arrives. Example: with 21 items
     * (1 ad + 20 channels), 8 visible, first visible 10 and threshold 3, 21 - 8 = 13 <= 10 + 3, so
     * page 1 is requested.
     */
    public class EndlessScrollListener implements AbsListView.OnScrollListener {

        // The minimum amount of items to have below your current scroll position before loading more.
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
            // If it's still loading, we check to see if the dataset count has
            // changed, if so we conclude it has finished loading and update the current page
            // number and total item count.
            if (loading) {
                // A finished load is detected only by a rise in totalItemCount.
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    currentPage++;
                }
            }

            // If it isn't currently loading, we check to see if we have breached
            // the visibleThreshold and need to reload more data.
            // If we do need to reload some more data, we start another web service task for the next page.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                webServiceChannelAsynTask = new WebServiceChannelAsynTask();
                webServiceChannelAsynTask.execute(currentPage, CODE_SCROOL_ADD, tvId);
                // Set immediately so later scroll callbacks don't start duplicate tasks before the
                // count grows.
                loading = true;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }
}
