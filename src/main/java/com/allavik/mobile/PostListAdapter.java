/*
 * Binds a mixed list of advertisement headers and user posts to list rows, and sends like, unlike
 * and delete requests for posts. getView picks a header or post layout from each item's view type
 * and caches the row's views in a ViewHolder. It then wires the row's buttons to likePost,
 * showDialogDelete and showPostDetail. Like and delete requests run in WebServicePostAsynTask off
 * the main thread. Only when the server call returns true does onPostExecute update the adapter's
 * list through incrementLikeCounter, decrementLikeCounter or deletePost, which redraw the list.
 */
package com.allavik.mobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allavik.model.Ads;
import com.allavik.model.IItem;
import com.allavik.model.Post;
import com.allavik.service.ServiceUser;
import com.allavik.util.DateHelper;
import com.allavik.util.HttpHelper;
import com.allavik.util.ServerErrorException;
import com.allavik.webservice.WebServicePost;
import com.squareup.picasso.Picasso;
import com.zalsalin.mobile.VideoPlayerActivity;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONException;

/**
 * Handles data binding to the views of a content list
 */
public class PostListAdapter<T> extends ArrayAdapter<IItem> {
	/**
	 * The list that getCount, getItem and getView read, rather than the superclass's own storage;
	 * a null list from a constructor is replaced by an empty one.
	 */
	private ArrayList<IItem> listItem;
	private Activity context;

	/**
	 * Passed unchanged to the detail screen under "tv_id_key".
	 */
	int tvId = 0;

	/**
	 * Extra key under which the YouTube video id is passed to VideoPlayerActivity.
	 */
	public static final String YOUTUBE_VIDEO_ID_KEY = "youtube_video_id_key";

	private WebServicePost webServicePost;
	/**
	 * Holds the most recently started request and is overwritten by each new like, unlike or
	 * delete.
	 */
	private WebServicePostAsynTask webServicePostAsynTask;
	/**
	 * Stays null when the three-argument constructor is used, so detail screens are then started
	 * from the activity instead.
	 */
	private Fragment fragment;

	public PostListAdapter(Activity context, Fragment fragment, ArrayList<IItem> listItem, int tvId) {
		super(context, R.layout.inflated_row_post, listItem);
		this.tvId = tvId;
		this.context = context;

		this.listItem = new ArrayList<IItem>();
		if (listItem != null) {
			this.listItem = listItem;
		}

		this.fragment = fragment;
	}

	public PostListAdapter(Activity context, ArrayList<IItem> listItem, int tvId) {
		super(context, R.layout.inflated_row_post, listItem);
		this.tvId = tvId;
		this.context = context;

		this.listItem = new ArrayList<IItem>();
		if (listItem != null) {
			this.listItem = listItem;

		}

	}

	public ArrayList<IItem> getListItem() {
		return listItem;
	}

	/**
	 * Replaces only the local list and does not call notifyDataSetChanged, so the caller must
	 * refresh the view.
	 */
	public void setListPost(ArrayList<IItem> listItem) {
		this.listItem = listItem;
	}

	@Override
	public int getCount() {
		return this.listItem.size();
	}

	@Override
	public IItem getItem(int index) {
		return this.listItem.get(index);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public void remove(IItem item) {
		// Removes from the local list only, with no redraw, unlike deletePost.
		this.listItem.remove(item);
	}

	public void incrementLikeCounter(int position) {
		// The cast means position must point at a Post row; a header row there throws
		// ClassCastException.
		Post post = (Post) this.getListItem().get(position);
		post.setCountLike(post.getCountLike() + 1);
		// Marking the post as liked makes the next getView show "Unlike" and the next tap send an
		// unlike request.
		post.setIsLikeClicked(true);
		notifyDataSetChanged();
	}

	public void decrementLikeCounter(int position) {
		Post post = (Post) this.getListItem().get(position);
		post.setCountLike(post.getCountLike() - 1);
		post.setIsLikeClicked(false);
		notifyDataSetChanged();
	}

	public void deletePost(int position) {
		this.getListItem().remove(position);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		View rowView = v;
		// The row type is the ordinal of IItem.RowType, so it can be compared directly with the
		// ordinals stored as view tags.
		int rowType = this.getListItem().get(position).getViewType();
		// -1 means no type was recorded on the offered view, which forces a fresh inflate below.
		int tag = -1;

		if (rowView != null && rowView.getTag(R.string.channel_key_view_holder_type) != null) {
			tag = (Integer) rowView.getTag(R.string.channel_key_view_holder_type);
		}

		ViewHolder holder;
		// A new row is inflated when there is no view to reuse, when its recorded type differs
		// from this item's, or when no type was found.
		if (rowView == null || rowType != tag || tag == -1) {
			LayoutInflater inflater = context.getLayoutInflater();
			holder = new ViewHolder();

			if (rowType == IItem.RowType.HEADER_ITEM.ordinal()) {
				rowView = inflater.inflate(R.layout.inflated_list_view_header, parent, false);
				holder.imageViewAds = (ImageView) rowView.findViewById(R.id.inflated_imageView_header);
				rowView.setTag(R.string.post_key_view_holder_type, IItem.RowType.HEADER_ITEM.ordinal());

			} else {
				rowView = inflater.inflate(R.layout.inflated_row_post, parent, false);
				holder.textViewUserName = (TextView) rowView.findViewById(R.id.inflated_textView_userName);
				holder.textViewDate = (TextView) rowView.findViewById(R.id.inflated_textView_date);
				holder.textViewActivityName = (TextView) rowView.findViewById(R.id.inflated_textView_activityName);
				holder.textViewPost = (TextView) rowView.findViewById(R.id.inflated_textView_post);
				holder.imageViewUserProfile = (ImageView) rowView.findViewById(R.id.inlfated_imageView_userProfilePicture);
				holder.buttonComment = (TextView) rowView.findViewById(R.id.inflated_textView_comment);
				holder.layoutButtonComment = (LinearLayout) rowView.findViewById(R.id.inflated_linearLayout_comment);
				
				holder.layoutButtonLike = (LinearLayout) rowView.findViewById(R.id.inflated_linearLayout_like);
				holder.layoutButtonDelete = (LinearLayout) rowView.findViewById(R.id.inflated_linearLayout_delete);
				holder.buttonLike = (TextView) rowView.findViewById(R.id.inflated_textView_like);
				holder.buttonDelete = (TextView) rowView.findViewById(R.id.inflated_textView_delete);
				holder.imageViewMedia = (ImageView) rowView.findViewById(R.id.inflated_imageView_media);
				holder.textViewCounter = (TextView) rowView.findViewById(R.id.inflated_textView_counter);
				holder.imageViewButtonPlay = (ImageView) rowView.findViewById(R.id.inflated_imageView_buttonPlay);

				rowView.setTag(R.string.post_key_view_holder_type, IItem.RowType.LIST_ITEM.ordinal());
			}
			// The holder is stored on the row so the lookup just below works both for new and
			// reused rows.
			rowView.setTag(R.string.post_key_view_holder, holder);
		}
		holder = (ViewHolder) rowView.getTag(R.string.post_key_view_holder);

		if (rowType == IItem.RowType.HEADER_ITEM.ordinal()) {
			final Ads ads = (Ads) this.listItem.get(position);
			// If a reused view carries no holder, this guard skips binding instead of failing.
			if (holder != null) {
				Picasso.with(context).load(ads.getImageUrl()).into(holder.imageViewAds);
				holder.imageViewAds.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// An ad with no redirect target ignores taps.
						if (!TextUtils.isEmpty(ads.getRedirectTo())) {
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ads.getRedirectTo()));
							context.startActivity(browserIntent);
						}
					}
				});
			}

		} else if (rowType == IItem.RowType.LIST_ITEM.ordinal()) {
			// A post row's click handlers capture this post and this position; they keep that
			// position even if the list later shifts.
			final Post post = (Post) listItem.get(position);
			holder.textViewUserName.setText(post.getTitle());
			holder.textViewDate.setText(DateHelper.dateTimeToString((post.getCreatedDate())));
			holder.textViewActivityName.setText("");
			holder.textViewPost.setText(post.getTextContent());

			if (!TextUtils.isEmpty(post.getImagePath())) {
				Picasso.with(context).load(post.getImagePath()).into(holder.imageViewUserProfile);
			} else {
				// a recycled row must not keep the picture of the post it showed before
				Picasso.with(context).cancelRequest(holder.imageViewUserProfile);
				holder.imageViewUserProfile.setImageDrawable(null);
			}

			// For example, 3 comments and 5 likes give "3 Comment | 5 Likes".
			String counter = post.getCountComment() + " Comment | " + post.getCountLike() + " Likes";
			holder.textViewCounter.setText(counter);

			holder.textViewCounter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showPostDetail(position);
				}
			});

			holder.buttonComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPostDetail(position);
				}
			});

			holder.layoutButtonComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showPostDetail(position);
				}
			});

			// The label and colour follow the post's liked flag, which likePost also reads to
			// choose between a like and an unlike request.
			if (post.getIsLikeClicked() == Boolean.TRUE) {
				holder.buttonLike.setText("Unlike");
				holder.buttonLike.setTextColor(Color.parseColor("#DDDDDD"));
			} else{ 
				holder.buttonLike.setText("Like");
				holder.buttonLike.setTextColor(Color.parseColor("#FFFFFF"));
			}

			holder.layoutButtonLike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					likePost(post, position);
				}
			});

			holder.buttonLike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					likePost(post, position);
				}
			});

			// The delete button is shown only when the logged-in user's id equals the post's
			// author id. The like button then takes the center selector, or the right selector
			// when delete is hidden.
			if (ServiceUser.getUserId(context).equals(post.getUserId())) {
				holder.buttonDelete.setVisibility(View.VISIBLE);
				holder.layoutButtonLike.setBackgroundResource(R.drawable.button_center_gray_selector);
				holder.layoutButtonDelete.setVisibility(View.VISIBLE);
			} else {
				holder.buttonDelete.setVisibility(View.GONE);
				holder.layoutButtonLike.setBackgroundResource(R.drawable.button_right_gray_selector);
				holder.layoutButtonDelete.setVisibility(View.GONE);
			}

			holder.layoutButtonDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showDialogDelete(post.getId(), position);
				}
			});

			holder.buttonDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showDialogDelete(post.getId(), position);
				}
			});

			// Only a YouTube video opens the player: a recycled row must not keep another post's video,
			// and a picture without it passes its tap to the row.
			holder.imageViewMedia.setOnClickListener(null);
			holder.imageViewMedia.setClickable(false);
			// A video whose media value starts with "http" is shown as a plain image; any other
			// value is treated as a YouTube id. Its thumbnail URL is built as the YouTube image
			// path plus the id plus "/0.jpg".
			if (post.getIsHasVideo() == Boolean.TRUE) {
				holder.imageViewMedia.setVisibility(View.VISIBLE);
				holder.imageViewButtonPlay.setVisibility(View.VISIBLE);
				if (post.getMediaContent().startsWith("http")) {
					Picasso.with(context).load(post.getMediaContent()).into(holder.imageViewMedia);
				}else{
					Picasso.with(context).load("http://img.youtube.com/vi/" + post.getMediaContent() + "/0.jpg").into(holder.imageViewMedia);
					holder.imageViewMedia.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, VideoPlayerActivity.class);
							// The player receives the raw id, not the thumbnail URL.
							intent.putExtra(YOUTUBE_VIDEO_ID_KEY, post.getMediaContent());
							context.startActivity(intent);
						}
					});
				}
			} else if (!TextUtils.isEmpty(post.getMediaContent())) {
				holder.imageViewMedia.setVisibility(View.VISIBLE);
				if (post.getMediaContent().startsWith("http")) {
					Picasso.with(context).load(post.getMediaContent()).into(holder.imageViewMedia);
				}else{
					Picasso.with(context).load("http://" + post.getMediaContent()).into(holder.imageViewMedia);
				}
			} else {
				holder.imageViewMedia.setVisibility(View.GONE);
				holder.imageViewButtonPlay.setVisibility(View.GONE);
			}
		}

		return rowView;
	}

	private void showDialogDelete(final int posId, final int position) {
		final MaterialDialog materialDialog = new MaterialDialog(context);
		// The confirmation text is shown as written; Delete starts the request and Cancel only
		// closes the dialog.
		materialDialog.setMessage("Hapus postingan?");
		materialDialog.setPositiveButton("Delete", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				webServicePostAsynTask = new WebServicePostAsynTask();
				// Parameters are passed positionally in the order doInBackground reads them: post
				// id, user id, list position, task type.
				webServicePostAsynTask.execute(new Integer[] { posId, ServiceUser.getUserId(context), position, WebServicePostAsynTask.TASK_TYPE_DELETE });
				materialDialog.dismiss();
			}
		});
		materialDialog.setNegativeButton("Cancel", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				materialDialog.dismiss();
			}
		});
		materialDialog.show();
	}

	private void likePost(Post post, int position) {
		// A guest is sent to login instead; the result comes back to the activity under
		// REQUEST_CODE_LOGIN.
		if (ServiceUser.isUserLoggedIn(context) == Boolean.TRUE) {
			webServicePostAsynTask = new WebServicePostAsynTask();
			int taskType = WebServicePostAsynTask.TASK_TYPE_LIKE;
			// The current liked flag decides the request: a liked post sends an unlike and any
			// other post sends a like.
			if (post.getIsLikeClicked() == Boolean.TRUE) {
				taskType = WebServicePostAsynTask.TASK_TYPE_UNLIKE;
			}
			webServicePostAsynTask.execute(new Integer[] { post.getId(), ServiceUser.getUserId(context), position, taskType });
		} else {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivityForResult(intent, PostListFragment.REQUEST_CODE_LOGIN);
		}
	}

	void showPostDetail(final int position) {
		if (ServiceUser.isUserLoggedIn(context) == Boolean.TRUE) {
			Intent intent = new Intent(context, PostDetailActivity.class);
			intent.putExtra("position_post_list_key", position);
			intent.putExtra("tv_id_key", tvId);
			// Only post rows open the detail screen; a header position does nothing, even for a
			// logged-in user.
			if (this.getListItem().get(position).getViewType() == IItem.RowType.LIST_ITEM.ordinal()) {
				intent.putExtra("post_id_key", ((Post) this.getListItem().get(position)).getId());
				// Starting from the fragment makes REQUEST_CODE_UPDATE_COMMENT return to the
				// fragment's own result handler rather than the activity's.
				if (fragment != null) {
					fragment.startActivityForResult(intent, PostListFragment.REQUEST_CODE_UPDATE_COMMENT);
				}else{
					context.startActivityForResult(intent, PostListFragment.REQUEST_CODE_UPDATE_COMMENT);
				}
			}
		} else {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivityForResult(intent, PostListFragment.REQUEST_CODE_LOGIN);
		}
	}

	/**
	 * Runs one like, unlike or delete request per instance, since an AsyncTask can execute only
	 * once, so callers create a new one each time.
	 */
	private class WebServicePostAsynTask extends AsyncTask<Integer, Integer, Boolean> {
		public static final int TASK_TYPE_LIKE = 0;
		public static final int TASK_TYPE_UNLIKE = 1;
		public static final int TASK_TYPE_DELETE = 2;

		private int errorCode = 0;
		/**
		 * Saved in doInBackground so onPostExecute, on the main thread, knows which row to update.
		 */
		private int posPosition = -1;
		private int taskType = -1;

		@Override
		protected Boolean doInBackground(Integer... params) {
			int posId = params[0];
			int userId = params[1];
			posPosition = params[2];

			taskType = params[3];

			// Starts false, so any caught exception or an unknown task type leaves the list
			// unchanged.
			Boolean result = false;
			try {
				// The request needs only the post id and user id, so a bare Post carrying those
				// two values is built.
				Post post = new Post();
				post.setId(posId);
				post.setUserId(userId);

				webServicePost = new WebServicePost();
				if (taskType == TASK_TYPE_LIKE) {
					result = webServicePost.likePostById(post);
				} else if (taskType == TASK_TYPE_UNLIKE) {
					result = webServicePost.unlikePostById(post);
				} else if (taskType == TASK_TYPE_DELETE) {
					result = webServicePost.deletePostById(post);
				}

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
			} catch (android.net.ParseException e) {
				errorCode = HttpHelper.ERROR_CODE_PARSE_EXCP;
				e.printStackTrace();
			} catch (SocketException e) {
				errorCode = HttpHelper.ERROR_CODE_SOCKET_EXCP;
				e.printStackTrace();
			} catch (IOException e) {
				errorCode = HttpHelper.ERROR_CODE_IO_EXCP;
				e.printStackTrace();
			} catch (java.text.ParseException e) {
				// A date-parsing failure sets no error code but still leaves the result false.
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The local counter and list change only after the server confirms, so a failed
			// request leaves the row as it was.
			if (result == Boolean.TRUE) {
				if (taskType == TASK_TYPE_LIKE) {
					incrementLikeCounter(posPosition);
				} else if (taskType == TASK_TYPE_UNLIKE) {
					decrementLikeCounter(posPosition);
				} else if (taskType == TASK_TYPE_DELETE) {
					deletePost(posPosition);
				}

			}
		}
	}

	/**
	 * Caches the row's child views so each bind avoids repeated findViewById calls. A header row
	 * fills only imageViewAds, and a post row fills the other fields.
	 */
	private class ViewHolder {
		public TextView textViewUserName;
		public TextView textViewDate;
		public TextView textViewActivityName;
		public TextView textViewPost;
		public ImageView imageViewUserProfile;

		public TextView buttonComment;
		public LinearLayout layoutButtonComment;
		public LinearLayout layoutButtonLike;
		public LinearLayout layoutButtonDelete;
		public TextView buttonLike;
		public TextView buttonDelete;

		public ImageView imageViewMedia;
		public TextView textViewCounter;
		public ImageView imageViewButtonPlay;
		public ImageView imageViewAds;
	}
}
