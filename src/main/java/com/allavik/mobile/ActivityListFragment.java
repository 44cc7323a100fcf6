/*
 * Shows one screen's activities as an endlessly scrolling list. The first page is fetched when the
 * view is built, and EndlessScrollListener requests each next page as the user nears the bottom.
 * Every fetch runs in a WebServiceActivityAsynTask: doInBackground calls WebServiceActivity, and
 * onPostExecute, back on the UI thread, adds the page's ad banner and activities to the static
 * listAdapter. The host must be MainTvActivity, which supplies tvId in onAttach before
 * onCreateView runs.
 */
package com.allavik.mobile;

import android.app.Activity;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.allavik.model.IItem;
import com.allavik.model.ListActivity;
import com.allavik.util.HttpHelper;
import com.allavik.util.ServerErrorException;
import com.allavik.webservice.WebServiceActivity;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONException;

public class ActivityListFragment extends Fragment {

    /**
     * Public and static, so other classes can reach the current adapter without holding the
     * fragment; each call to initWidget replaces it.
     */
    public static ActivityListAdapter<IItem> listAdapter;

    /**
     * Tells onPostExecute whether to append a page (ADD) or clear the list first (NEW).
     */
    private static final int CODE_SCROOL_ADD = 1;
    private static final int CODE_SCROOL_NEW = 2;

    private View rootView;

    private Activity activity;

    private int tvId  = 0;

    private ListView listViewActivity;

    /**
     * True from onPreExecute until onPostExecute or onCancelled. Only loadListActivity checks it;
     * scroll-triggered loads rely on the listener's loading flag instead.
     */
    private Boolean IS_WEB_SERVICE_RUNNING = false;
    private WebServiceActivityAsynTask webServiceActivityAsynTask;

    private WebServiceActivity webServiceActivity = new WebServiceActivity();

    private ProgressBar progressBar;

    private EndlessScrollListener endlessScrollListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;

        // Throws ClassCastException if the fragment is attached to any other Activity.
        MainTvActivity mainTvActivity = (MainTvActivity) activity;
        tvId = mainTvActivity.tvId;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_activitiy_list, container, false);

        initWidget();

        return rootView;
    }


    private void initWidget() {

        listViewActivity = (ListView) rootView.findViewById(R.id.fragmentActivityList_listView_listActivity);

        // The adapter keeps this empty list by reference, and onPostExecute adds pages straight
        // into it.
        listAdapter = new ActivityListAdapter<IItem>(activity, new ArrayList<IItem>(), tvId);
        listViewActivity.setAdapter(listAdapter);

        progressBar = (ProgressBar) rootView.findViewById(R.id.fragmentActivityList_progressBar_loading);

        endlessScrollListener = new EndlessScrollListener();


        // The first page is requested before the scroll listener is attached; the listener's
        // loading flag starts as true, so it waits for that page.
        loadListActivity();

        listViewActivity.setOnScrollListener(endlessScrollListener);
    }

    private void loadListActivity() {

        if (IS_WEB_SERVICE_RUNNING == false) {
            webServiceActivityAsynTask = new WebServiceActivityAsynTask();
            // The parameters are positional: page 0, clear-then-fill mode, and the screen id,
            // which doInBackground reads back in the same order.
            webServiceActivityAsynTask.execute(0, CODE_SCROOL_NEW, tvId);
        }
    }


    private class WebServiceActivityAsynTask extends AsyncTask<Integer, Integer, ListActivity> {

        /**
         * 0 means success. Every caught exception except java.text.ParseException sets a code that
         * onPostExecute checks.
         */
        private int errorCode = 0;
        private int scroolCode = CODE_SCROOL_NEW;
        private ListActivity listActivity = new ListActivity();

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
        protected ListActivity doInBackground(Integer... params) {
            int page = params[0];
            scroolCode = params[1];
            int tvId = params[2];

            try {

                listActivity = webServiceActivity.getListActivity(tvId, page);

            } catch (ConnectException e) {
                // ConnectException is a SocketException, and all the network, URL and protocol
                // exceptions here are IOExceptions, so each one is caught before its superclass;
                // Java rejects a catch for a subclass placed after its superclass.
                errorCode = HttpHelper.ERROR_CODE_CONNECTON_EXCP;
                e.printStackTrace();
            } catch (java.net.SocketTimeoutException e) {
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
                // This leaves errorCode at 0, so onPostExecute treats the empty result as the end
                // of the data rather than as a failed page.
                e.printStackTrace();
            }

            // On failure this is still the empty ListActivity from the field, and errorCode tells
            // onPostExecute that the page failed.
            return listActivity;
        }


        @Override
        protected void onPostExecute(ListActivity result) {
            // Runs on the UI thread, so the adapter, the list view and the progress bar can be
            // touched here.
            IS_WEB_SERVICE_RUNNING = false;

            // A failed page keeps the scroll listener, and the next scroll asks for the same page again.
            if (errorCode > 0) {
                Toast.makeText(activity, "Koneksi gagal, silahkan coba lagi", Toast.LENGTH_SHORT).show();
                endlessScrollListener.loading = false;
            }

            // An empty result detaches the scroll listener, so no more pages load until the widgets
            // are rebuilt.
            if (result != null
                    && result.getListActivity() != null
                    && result.getListActivity().size() > 0) {


                // A NEW fetch replaces the earlier rows and an ADD fetch appends, so each loaded
                // page brings its own ad header followed by its activities.
                if (scroolCode == CODE_SCROOL_NEW) {
                    listAdapter.getListItem().clear();
                }

                ArrayList<IItem> list = new ArrayList<IItem>();
                // The ad goes first so it becomes this page's header row; the adapter casts that
                // position to Ads.
                list.add(result.getAds());

                list.addAll(result.getListActivity());

                listAdapter.getListItem().addAll(list);

                // Needed because the rows went into the adapter's list directly, bypassing
                // ArrayAdapter.add.
                listAdapter.notifyDataSetChanged();
            }
            else if (errorCode == 0) {
                listViewActivity.setOnScrollListener(null);
            }

            // Hidden after every outcome: success, failure, or end of data.
            progressBar.setVisibility(View.GONE);
        }
    }



    /**
     * Watches the total row count to tell when a requested page has arrived, and when the user has
     * scrolled close enough to the end to fetch the next one.
     */
    public class EndlessScrollListener implements AbsListView.OnScrollListener {
        /**
         * How many rows below the visible ones may remain before the next page is requested.
         */
        private int visibleThreshold = 3;
        /**
         * The next page number to request; it goes up by one each time the total row count grows.
         */
        private int currentPage = 0;
        private int previousTotal = 0;
        /**
         * Starts true, so scrolling waits until the first page has arrived or failed.
         */
        private boolean loading = true;

        public EndlessScrollListener() {
            // do nothing
        }

        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

            // A larger total means the pending page has arrived, so the wait ends and the page
            // counter advances. Example: page 0 adds 1 ad and 10 activities, so total 11 >
            // previousTotal 0; previousTotal becomes 11 and currentPage becomes 1.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    currentPage++;
                }
            }

            // Example: with a total of 11, 6 visible and the first visible at 2, 11 - 6 = 5 <= 2 +
            // 3, so page 1 is requested in append mode. loading then blocks more requests until
            // the total grows or a failure resets the flag.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                webServiceActivityAsynTask = new WebServiceActivityAsynTask();
                webServiceActivityAsynTask.execute(currentPage, CODE_SCROOL_ADD, tvId);

                loading = true;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }
}
