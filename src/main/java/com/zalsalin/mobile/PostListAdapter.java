/*
 * Drives a list view that mixes ad header rows, which show one image, with post rows, which show
 * the author, date, label, text, optional media, counters and like, comment and delete controls.
 * getView picks a layout from each item's view type, keeps a ViewHolder in the view's tags and
 * binds the item's data to it. Taps go through showPostDetail, likePost and showDialogDelete, and
 * the last two call action, which posts to the web API. Like and unlike change the counter before
 * the request is sent, while delete waits for the server. The listItem list is the state shared by
 * every method, and each listener indexes it by the position captured when its row was bound.
 */
package com.zalsalin.mobile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.zalsalin.model.Ads;
import com.zalsalin.model.IItem;
import com.zalsalin.model.Post;
import com.zalsalin.service.ServiceUser;
import com.allavik.util.UriHelper;
import com.zalsalin.webservice.WebServicePost;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Item count and lookup both read the listItem field instead of the superclass's own storage, so
 * that field is the single source of rows.
 */
public class PostListAdapter<T> extends ArrayAdapter<IItem> {

    /**
     * These task codes choose the endpoint in action and decide which rollback, if any, runs when
     * a request fails.
     */
    public static final int TASK_TYPE_LIKE = 0;
    public static final int TASK_TYPE_UNLIKE = 1;
    public static final int TASK_TYPE_DELETE = 2;
    /**
     * Key of the intent extra that carries the YouTube video id to VideoPlayerActivity.
     */
    public static final String YOUTUBE_VIDEO_ID_KEY = "youtube_video_id_key";

    private ArrayList<IItem> listItem;
    /**
     * Kept as an Activity rather than a plain Context because getView needs its layout inflater
     * and the login flow calls its startActivityForResult.
     */
    private Activity context;

    /**
     * One client is shared by every like, unlike and delete request this adapter sends.
     */
    AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    /**
     * Passed under "tv_id_key" to every activity the adapter launches.
     */
    int tvId = 0;
    /**
     * When set, the post detail screen is started from this fragment so its result goes there; the
     * second constructor leaves it null.
     */
    private Fragment fragment;
    private WebServicePost webServicePost;

    public PostListAdapter(Activity context, Fragment fragment, ArrayList<IItem> listItem, int tvId) {
        super(context, R.layout.inflated_row_post, listItem);
        this.tvId = tvId;
        this.context = context;
        // An empty list is set first so that a null argument still leaves getCount returning zero
        // instead of throwing.
        this.listItem = new ArrayList<IItem>();
        if (listItem != null)
            this.listItem = listItem;

        this.fragment = fragment;

    }

    public PostListAdapter(Activity context, ArrayList<IItem> listItem, int tvId) {
        super(context, R.layout.inflated_row_post, listItem);
        this.tvId = tvId;
        this.context = context;
        this.listItem = new ArrayList<IItem>();
        if (listItem != null)
            this.listItem = listItem;
    }


    public ArrayList<IItem> getListItem() {
        return this.listItem;
    }

    /**
     * Replaces only the field and does not refresh, so the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void setListPost(ArrayList<IItem> listPost) {
        this.listItem = listPost;
    }


    @Override
    public int getCount() {
        return listItem.size();
    }

    @Override
    public IItem getItem(int position) {
        return listItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // ArrayAdapter returns the position itself as the id.
        return super.getItemId(position);
    }

    /**
     * Removes from listItem and refreshes the list.
     */
    @Override
    public void remove(IItem post) {
        listItem.remove(post);
        this.notifyDataSetChanged();
    }

    /**
     * The item at postPosition must be a Post, or the cast throws. For example, a post with 12
     * likes goes to 13 and is marked as liked, and the refresh redraws the button as "Unlike".
     */
    public void incrementLikeCounter(int postPosition) {
        Post p = (Post) getListItem().get(postPosition);
        p.setCountLike(p.getCountLike() + 1);
        p.setIsLikeClicked(true);
        this.notifyDataSetChanged();
    }

    /**
     * Mirror of incrementLikeCounter: 13 likes become 12 and the liked flag is cleared.
     */
    public void decrementLikeCounter(int postPosition) {
        Post p = (Post) getListItem().get(postPosition);
        p.setCountLike(p.getCountLike() - 1);
        p.setIsLikeClicked(false);
        this.notifyDataSetChanged();
    }

    /**
     * Removes by index, so every later item moves down one place; the refresh rebinds the rows so
     * their listeners capture the new positions.
     */
    public void deletePost(int postPosition) {
        getListItem().remove(postPosition);
        this.notifyDataSetChanged();
    }


    /**
     * Caches the child views of one inflated row so they are not looked up again on every bind. A
     * header row fills only imageViewAds, and a post row fills every other field.
     */
    private class ViewHolder {
        public TextView textViewUserName;
        public TextView textViewDate;
        public TextView textViewActivityName;
        public TextView textViewPost;
        public ImageView imageViewMedia;
        public ImageView imageViewButtonPlay;
        public TextView textViewCounter;
        public ImageView imageViewUserProfile;
        public TextView buttonComment;
        public LinearLayout layoutButtonComment;
        public TextView buttonLike;
        public TextView buttonDelete;
        public LinearLayout layoutButtonLike;
        public LinearLayout layoutButtonDelete;
        public ImageView imageViewAds;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;

        // The item's view type chooses both the layout and the binding branch. A value that is
        // neither HEADER_ITEM nor LIST_ITEM gets the post layout but no data.
        int viewType = getListItem().get(position).getViewType();

        int viewTypeTag = -1;
        if (v != null) {
            if (v.getTag(R.string.channel_key_view_holder_type) != null) {
                viewTypeTag = (int) v.getTag(R.string.channel_key_view_holder_type);
            }
        }

        ViewHolder viewHolderTemp;
        // A new row is inflated when there is no recycled view, when the recycled view's type tag
        // is missing, or when that tag differs from this item's type.
        if (v == null || viewType != viewTypeTag || viewTypeTag == -1) {


            LayoutInflater inflater = context.getLayoutInflater();
            viewHolderTemp = new ViewHolder();

            if (viewType == IItem.RowType.HEADER_ITEM.ordinal()) {
                v = inflater.inflate(R.layout.inflated_list_view_header, parent, false);
                viewHolderTemp.imageViewAds = (ImageView) v.findViewById(R.id.inflated_imageView_ads);
                v.setTag(R.string.post_key_view_holder_type, IItem.RowType.HEADER_ITEM.ordinal());
            } else {
                v = inflater.inflate(R.layout.inflated_row_post, parent, false);

                viewHolderTemp.textViewUserName = (TextView) v.findViewById(R.id.inflated_textView_userName);
                viewHolderTemp.textViewDate = (TextView) v.findViewById(R.id.inflated_textView_date);
                viewHolderTemp.textViewActivityName = (TextView) v.findViewById(R.id.inflated_textView_activityName);
                viewHolderTemp.textViewPost = (TextView) v.findViewById(R.id.inflated_textView_post);
                viewHolderTemp.imageViewUserProfile = (ImageView) v.findViewById(R.id.inlfated_imageView_userProfilePicture);
                viewHolderTemp.buttonComment = (TextView) v.findViewById(R.id.inflated_textView_comment);
                viewHolderTemp.layoutButtonComment = (LinearLayout)v.findViewById(R.id.inflated_linearLayout_comment);
                viewHolderTemp.layoutButtonLike = (LinearLayout) v.findViewById(R.id.inflated_linearLayout_like);
                viewHolderTemp.layoutButtonDelete = (LinearLayout) v.findViewById(R.id.inflated_linearLayout_delete);
                viewHolderTemp.buttonLike = (TextView) v.findViewById(R.id.inflated_textView_like);
                viewHolderTemp.buttonDelete = (TextView) v.findViewById(R.id.inflated_textView_delete);
                viewHolderTemp.imageViewMedia = (ImageView) v.findViewById(R.id.inflated_imageView_media);
                viewHolderTemp.textViewCounter = (TextView) v.findViewById(R.id.inflated_textView_counter);
                viewHolderTemp.imageViewButtonPlay = (ImageView) v.findViewById(R.id.inflated_imageView_buttonPlay);
                v.setTag(R.string.post_key_view_holder_type, IItem.RowType.LIST_ITEM.ordinal());
            }

            // The holder is stored under its own tag key, so the lookup below works for freshly
            // inflated and recycled views alike.
            v.setTag(R.string.post_key_view_holder, viewHolderTemp);
        }

        ViewHolder viewHolder = (ViewHolder) v.getTag(R.string.post_key_view_holder);

        if (viewType == IItem.RowType.HEADER_ITEM.ordinal()) {
            // A header row is expected to hold an Ads item; its image is loaded only when the URL
            // is not empty.
            Ads ads = (Ads) listItem.get(position);
            if (viewHolder != null) {
                if (!TextUtils.isEmpty(ads.getContentImage()))
                    Picasso.with(context).load(ads.getContentImage()).into(viewHolder.imageViewAds);
            }
        } else if (viewType == IItem.RowType.LIST_ITEM.ordinal()) {

            final Post post = (Post) listItem.get(position);

            // These setters change the Post stored in the list, not only the row, so a cleared
            // label or date stays on the model for later binds.
            if (post.getIsTitlingOn() == Boolean.FALSE) {
                post.setTitling("");
            }

            // Types 4 and 7 get a fixed label. Types 9 and 10 get a different label and their date
            // is emptied, so the date view shows nothing; for one specific user id the label is
            // emptied again.
            if (post.getType() == 4 || post.getType() == 7) {
                post.setTitling("OFFICIAL ACCOUNT");
            } else if (post.getType() == 9 || post.getType() == 10) {
                post.setTitling("SPONSORED");
                post.setCreatedAt("");
                if (post.getUserId() == 163117) {
                    post.setTitling("");
                }

            }


            viewHolder.textViewUserName.setText(post.getUserName());
            viewHolder.textViewDate.setText(post.getCreatedAt());
            viewHolder.textViewActivityName.setText(post.getTitling());
            viewHolder.textViewPost.setText(post.getText());

            if (!TextUtils.isEmpty(post.getProfilePicture()))
                Picasso.with(context).load(post.getProfilePicture()).into(viewHolder.imageViewUserProfile);


            // Types 3 and 8 show a YouTube thumbnail with a play overlay. The thumbnail URL is
            // built from the video id in the content file: an id "abc" gives ".../vi/abc/0.jpg".
            if (post.getType() == 3 || post.getType() == 8) {
                viewHolder.imageViewMedia.setVisibility(View.VISIBLE);
                viewHolder.imageViewButtonPlay.setVisibility(View.VISIBLE);
                String youtubeId = UriHelper.getYoutubeVideId(post.getContentFile());
                Picasso.with(context).load("http://img.youtube.com/vi/" + youtubeId + "/0.jpg").into(viewHolder.imageViewMedia);

                // The id is copied into a final local so the anonymous listener can capture it.
                final String finalYoutubeId = youtubeId;
                viewHolder.imageViewMedia.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, VideoPlayerActivity.class);
                        intent.putExtra(PostListAdapter.YOUTUBE_VIDEO_ID_KEY, finalYoutubeId);
                        intent.putExtra("tv_id_key", tvId);
                        context.startActivity(intent);
                    }
                });
            } else {

                // Types 2, 7, 9 and 10 show an image without the video player path; any other type
                // hides both the media and the play button.
                if (post.getType() == 2 || post.getType() == 7 || post.getType() == 9 || post.getType() == 10) {
                    viewHolder.imageViewMedia.setVisibility(View.VISIBLE);

                    // Type 2 stores only an image name, which is appended to a fixed photo base
                    // URL. The other types store a full image URL.
                    if (post.getType() == 2) {
                        if (!TextUtils.isEmpty(post.getContentImage()))
                            Picasso.with(context).load("http://cdn3.mediaportal.example/photo/" + post.getContentImage()).into(viewHolder.imageViewMedia);
                    } else {

                        if (!TextUtils.isEmpty(post.getContentImage()))
                            Picasso.with(context).load(post.getContentImage()).into(viewHolder.imageViewMedia);

                        // In type 9 a tap on the image ignores links to the upload page and opens
                        // YouTube watch links in the in-app player. Any other link does nothing
                        // here, unlike type 10, which hands it to an external viewer.
                        if (post.getType() == 9) {
                            viewHolder.imageViewMedia.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!TextUtils.isEmpty(post.getContentFile())) {

                                        // Both the http and https forms of the upload page prefix
                                        // are checked, because startsWith matches the scheme
                                        // literally.
                                        if (post.getContentFile().startsWith("http://mediaportal.example/m/upload.php") || post.getContentFile().startsWith("https://mediaportal.example/m/upload.php")) {
                                            // uploaded files are not opened
                                        } else if (post.getContentFile().contains("http://www.youtube.com/watch?v") || post.getContentFile().contains("https://www.youtube.com/watch?v")) {

                                            String finalYoutubeId = UriHelper.getYoutubeVideId(post.getContentFile());
                                            Intent intent = new Intent(context, VideoPlayerActivity.class);
                                            intent.putExtra(PostListAdapter.YOUTUBE_VIDEO_ID_KEY, finalYoutubeId);
                                            intent.putExtra("tv_id_key", tvId);
                                            context.startActivity(intent);
                                        }
                                    }
                                }
                            });
                        } else if (post.getType() == 10) {
                            viewHolder.imageViewMedia.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!TextUtils.isEmpty(post.getContentFile())) {
                                        // In type 10, links to the upload page are ignored and
                                        // YouTube watch links open the in-app player. Any other
                                        // link opens in an external viewer through ACTION_VIEW, if
                                        // an installed app handles it.
                                        if (!post.getContentFile().contains("mediaportal.example/m/upload.php")) {
                                            if (post.getContentFile().contains("www.youtube.com/watch?v")) {
                                                String finalYoutubeId = UriHelper.getYoutubeVideId(post.getContentFile());
                                                Intent intent = new Intent(context, VideoPlayerActivity.class);
                                                intent.putExtra(PostListAdapter.YOUTUBE_VIDEO_ID_KEY, finalYoutubeId);
                                                intent.putExtra("tv_id_key", tvId);
                                                context.startActivity(intent);
                                            } else {
                                                // ACTION_VIEW lets the system pick a handler for the
                                                // link; when none is installed the exception is
                                                // printed and the tap has no effect.
                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(post.getContentFile()));
                                                try {
                                                    context.startActivity(browserIntent);
                                                } catch (ActivityNotFoundException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        }

                    }
                } else {
                    viewHolder.imageViewMedia.setVisibility(View.GONE);
                    viewHolder.imageViewButtonPlay.setVisibility(View.GONE);
                }
            }


            // The text is built from the model's current counts, so after a like the refresh shows
            // the new number: 3 comments and 13 likes give "3 Comment | 13 Likes".
            String counter = post.getCountComment() + " Comment | " + post.getCountLike() + " Likes";
            viewHolder.textViewCounter.setText(counter);
            viewHolder.textViewCounter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener captures the position at bind time; the refresh after any
                    // change rebinds the row, which brings the captured position up to date.
                    showPostDetail(position);
                }
            });
            viewHolder.buttonComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPostDetail(position);
                }
            });
            viewHolder.layoutButtonComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPostDetail(position);
                }
            });
            // A liked post shows "Unlike" in a lighter gray, and any other post shows "Like" in
            // white.
            if (post.getIsLikeClicked() == Boolean.TRUE) {
                viewHolder.buttonLike.setText("Unlike");
                viewHolder.buttonLike.setTextColor(Color.parseColor("#DDDDDD"));
            } else {
                viewHolder.buttonLike.setText("Like");
                viewHolder.buttonLike.setTextColor(Color.parseColor("#FFFFFF"));
            }
            // Both the layout and the text view inside it get the same handler, so a tap on either
            // one toggles the like.
            viewHolder.layoutButtonLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    likePost(post, position);
                }
            });

            viewHolder.buttonLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    likePost(post, position);
                }
            });

            // Only the owner sees the delete control, and the like layout's background drawable
            // changes depending on whether delete is shown beside it.
            if (post.getIsOwner()) {
                viewHolder.buttonDelete.setVisibility(View.VISIBLE);
                viewHolder.layoutButtonLike.setBackgroundResource(R.drawable.button_center_gray_selector);
                viewHolder.layoutButtonDelete.setVisibility(View.VISIBLE);
            } else {
                viewHolder.buttonDelete.setVisibility(View.GONE);
                viewHolder.layoutButtonLike.setBackgroundResource(R.drawable.button_right_gray_selector);
                viewHolder.layoutButtonDelete.setVisibility(View.GONE);
            }

            // Deletion always goes through the confirmation dialog first.
            viewHolder.layoutButtonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogDelete(post.getId(), position);
                }
            });
            viewHolder.buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogDelete(post.getId(), position);
                }
            });

        }


        return v;
    }

    /**
     * "Delete" starts the request and closes the dialog, and "Cancel" only closes it. The row
     * stays in place until the server confirms the delete.
     */
    private void showDialogDelete(final int posId, final int posPosition) {
        final MaterialDialog materialDialog = new MaterialDialog(context);
        materialDialog.setMessage("Delete data?");
        materialDialog.setPositiveButton("Delete", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action(posId, posPosition, PostListAdapter.TASK_TYPE_DELETE);
                materialDialog.dismiss();
            }
        });
        materialDialog.setNegativeButton("Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
            }
        });
        materialDialog.show();
    }

    /**
     * A guest is sent to the login screen instead; that activity is started from the Activity, so
     * its result comes back there under REQUEST_CODE_LOGIN.
     */
    private void likePost(Post post, int postPosition) {
        if (ServiceUser.isUserLoggedIn(context) == true) {
            int taskType = PostListAdapter.TASK_TYPE_LIKE;
            // The current liked flag decides the direction: a liked post sends unlike, and any
            // other post sends like.
            if (post.getIsLikeClicked() == Boolean.TRUE)
                taskType = PostListAdapter.TASK_TYPE_UNLIKE;
            action(post.getId(), postPosition, taskType);
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("tv_id_key", tvId);
            context.startActivityForResult(intent, PostListFragment.REQUEST_CODE_LOGIN);
        }
    }

    /**
     * Opening details also requires a logged-in user, and a guest is routed to login as in
     * likePost.
     */
    private void showPostDetail(final int positionPost) {
        if (ServiceUser.isUserLoggedIn(context) == true) {
            Intent intent = new Intent(context, PostDetailActivity.class);
            intent.putExtra("position_post_list_key", positionPost);
            intent.putExtra("tv_id_key", tvId);
            // Only post rows open the detail screen. If the item at this position is a header, a
            // logged-in tap does nothing.
            if (getListItem().get(positionPost).getViewType() == IItem.RowType.LIST_ITEM.ordinal()) {
                intent.putExtra("post_id_key", ((Post) getListItem().get(positionPost)).getId());
                // Starting from the fragment sends the result to the fragment's onActivityResult
                // rather than the activity's. Both paths use REQUEST_CODE_UPDATE_COMMENT.
                if (fragment != null) {
                    fragment.startActivityForResult(intent, PostListFragment.REQUEST_CODE_UPDATE_COMMENT);
                } else {
                    context.startActivityForResult(intent, PostListFragment.REQUEST_CODE_UPDATE_COMMENT);
                }
            }
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("tv_id_key", tvId);
            context.startActivityForResult(intent, PostListFragment.REQUEST_CODE_LOGIN);
        }
    }

    /**
     * Like and unlike change the counter before the request is sent, so the row updates at once.
     * The change is undone if the server reports an error or the request fails. A delete changes
     * nothing locally until the server confirms it.
     */
    private void action(final Integer posId, final int posPosition, final int taskType) {
        // Cookies are persisted through the application context and attached to the shared client,
        // so the request carries the stored session cookies.
        PersistentCookieStore cookieStore = new PersistentCookieStore(context.getApplicationContext());
        RequestParams params = new RequestParams();
        // The API takes the post id as a string together with the current user's id.
        params.put("postId", posId.toString());
        params.put("userId", ServiceUser.getUserId(context));

        String url = "";
        if (taskType == PostListAdapter.TASK_TYPE_DELETE) {
            url = "https://www.mediaportal.example/mobileapi/api/delete_content";
        } else if (taskType == PostListAdapter.TASK_TYPE_LIKE) {
            url = "https://www.mediaportal.example/mobileapi/api/like_post";
            // The optimistic update happens here, before the request is sent, so the row redraws
            // at once.
            incrementLikeCounter(posPosition);
        } else if (taskType == PostListAdapter.TASK_TYPE_UNLIKE) {
            url = "https://www.mediaportal.example/mobileapi/api/unlike_post";
            decrementLikeCounter(posPosition);
        }

        Log.d("Final Url", url);

        asyncHttpClient.setCookieStore(cookieStore);
        // Both callbacks use posPosition as it was when the request started, so they assume the
        // list has not moved items before the reply arrives.
        asyncHttpClient.post(url, params, new JsonHttpResponseHandler() {
            @Override
            protected void sendFailureMessage(Throwable e, String responseBody) {
                super.sendFailureMessage(e, responseBody);
                Log.d("Response server", String.valueOf(responseBody));
                // roll back the optimistic like/unlike
                if (taskType == PostListAdapter.TASK_TYPE_LIKE) {
                    // Undoes the like: 13 likes go back to 12 and the flag is cleared.
                    decrementLikeCounter(posPosition);
                } else if (taskType == PostListAdapter.TASK_TYPE_UNLIKE) {
                    incrementLikeCounter(posPosition);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("Response server", response.toString());
                try {
                    // Success requires an "error" key whose value is 0. A reply without that key
                    // counts as a failure and rolls the like or unlike back.
                    if (response.has("error") && response.getInt("error") == 0) {
                        if (taskType == PostListAdapter.TASK_TYPE_DELETE) {
                            // Delete is the only task that changes the list on success; like and
                            // unlike were already applied before the request.
                            deletePost(posPosition);
                        }
                    } else {
                        // roll back the optimistic like/unlike
                        if (taskType == PostListAdapter.TASK_TYPE_LIKE) {
                            decrementLikeCounter(posPosition);
                        } else if (taskType == PostListAdapter.TASK_TYPE_UNLIKE) {
                            incrementLikeCounter(posPosition);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
