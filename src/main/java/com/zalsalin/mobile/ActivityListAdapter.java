/*
 * Renders a mixed list of advertisement header rows and activity rows for a ListView, choosing the
 * layout for each item from its getViewType value. getView stores a ViewHolder and the row's type
 * on each inflated view as keyed tags. A recycled view is therefore reused only for a row of the
 * same type and is re-inflated otherwise. Activity rows wire a join area to a dialog built by
 * showJoinDialog, and a view area that opens ListPostByIdActivity. The backing list is shared with
 * the caller, which appends to it and then calls notifyDataSetChanged.
 */
package com.zalsalin.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsalin.model.Ads;
import com.zalsalin.model.IItem;
import com.zalsalin.service.ServiceUser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ActivityListAdapter<T> extends ArrayAdapter<IItem> {

	/**
	 * Kept as an Activity rather than a plain Context because it supplies the layout inflater and
	 * startActivityForResult.
	 */
	private Activity context;
	private ArrayList<IItem> listItem;
	/**
	 * Forwarded unchanged as the "tv_id_key" extra in every intent this adapter starts.
	 */
	private	int tvId = 0;
	
	/**
	 * A null list leaves the field holding a fresh empty list. Otherwise the caller's list is held
	 * by reference, so items added through getListItem appear after notifyDataSetChanged.
	 */
	public ActivityListAdapter(Activity context, ArrayList<IItem> listItem, int tvId) {
		super(context, R.layout.inflated_row_activity, listItem);
		this.context = context;
		this.listItem = new ArrayList<IItem>();
		this.tvId = tvId;
		if (listItem != null) {
			this.listItem = listItem;
		}
	}

	/**
	 * Returns the live backing list, which the fragments clear and append to directly.
	 */
	public ArrayList<IItem> getListItem() {
		return this.listItem;
	}
	
	/**
	 * Swaps the list without notifying, so the caller must call notifyDataSetChanged afterwards.
	 */
	public void setListItem(ArrayList<IItem> listItem) {
		this.listItem = listItem;
	}

	@Override
	public int getCount() {
		// Counts the field's list, so the count follows whatever setListItem installed.
		return listItem.size();
	}

	@Override
	public IItem getItem(int iPosition) {
		return listItem.get(iPosition);
	}

	@Override
	public long getItemId(int position) {
		// ArrayAdapter uses the position itself as the id.
		return super.getItemId(position);
	}

	@Override
	public void remove(IItem object) {
		listItem.remove(object);
		// Refresh right away so the list never shows a row for an item that is no longer counted.
		notifyDataSetChanged();
	}
	
	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// The view type is compared against IItem.RowType ordinals below.
		int rowType = getListItem().get(position).getViewType();
		// The -1 value stands for a view with no type tag; it never equals an ordinal, so such a
		// view is always inflated again.
		int tagType = -1;
		if(view!=null && (view.getTag(R.string.activity_key_view_holder_type))!=null){
			tagType = (Integer) view.getTag(R.string.activity_key_view_holder_type);
		}
		
		// Re-inflate when there is no recycled view or it holds a different row type
		if (view == null || rowType != tagType || tagType == -1) {			
			
			final LayoutInflater inflater = context.getLayoutInflater();
			final ViewHolder viewHolder = new ViewHolder();
			
			if (rowType == IItem.RowType.HEADER_ITEM.ordinal()) {
				view = inflater.inflate(R.layout.inflated_list_view_header, parent, false);
	            viewHolder.imageViewAds = (ImageView) view.findViewById(R.id.inflated_imageView_ads);
	           
	            // Tag keys passed to setTag(int, Object) must be resource ids, which is why string
	            // resources are used as keys.
	            view.setTag(R.string.activity_key_view_holder_type, IItem.RowType.HEADER_ITEM.ordinal());
	        } else {
				view = inflater.inflate(R.layout.inflated_row_activity, parent, false);
				viewHolder.textViewTitle = (TextView) view.findViewById(R.id.inflated_textView_title);
				viewHolder.textViewDescription = (TextView) view.findViewById(R.id.inflated_textView_description);
				viewHolder.imageViewActivityPicture = (ImageView) view.findViewById(R.id.inlfated_imageView_activityPicture);
				
				viewHolder.linearLayoutJoin = (LinearLayout) view.findViewById(R.id.inflated_linearLayout_join);
				viewHolder.linearLayoutView = (LinearLayout) view.findViewById(R.id.inflated_linearLayout_view);
				
				view.setTag(R.string.activity_key_view_holder_type, IItem.RowType.LIST_ITEM.ordinal());
			}
			// The holder sits under a separate key from the type, so both can be read back from a
			// recycled view.
			view.setTag(R.string.activity_key_view_holder, viewHolder);
		}
		
		final ViewHolder viewHolder = (ViewHolder) view.getTag(R.string.activity_key_view_holder);
		if (rowType == IItem.RowType.HEADER_ITEM.ordinal()) {
			// Header rows are always Ads items, so the cast follows from the view type.
			Ads ads = (Ads) listItem.get(position);
			if (viewHolder != null && !TextUtils.isEmpty(ads.getContentImage())) {
				Picasso.with(context).load(ads.getContentImage()).into(viewHolder.imageViewAds);
			}
		} else if (rowType == IItem.RowType.LIST_ITEM.ordinal()) {
			
			// List rows are model activities, named in full to avoid a clash with
			// android.app.Activity.
			final com.zalsalin.model.Activity activity = (com.zalsalin.model.Activity) listItem.get(position);

			viewHolder.textViewTitle.setText(activity.getName());
			viewHolder.textViewDescription.setText(activity.getShortDescription());
			if (!TextUtils.isEmpty(activity.getImagePath())) {
				Picasso.with(context).load(activity.getImagePath()).into(viewHolder.imageViewActivityPicture);
			}
			
			// The listener is set again on every bind so that it captures the activity of the row
			// currently shown.
			viewHolder.linearLayoutJoin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showJoinDialog(activity);
				}
				
			});
			
			viewHolder.linearLayoutView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ListPostByIdActivity.class);
					// The item is read again by position when the tap happens, not taken from the
					// captured activity.
					com.zalsalin.model.Activity activity = (com.zalsalin.model.Activity) getListItem().get(position);
					intent.putExtra("tv_id_key", tvId);
					// The activity id extra carries the category id.
					intent.putExtra("activity_id_key", activity.getCategoryId());
					intent.putExtra("activity_title_key", activity.getName());
					intent.putExtra("source_activity_key", 1);
		    		context.startActivity(intent);
				}
			});
			
		}

		return view;
	}
	
	/**
	 * A new dialog is built for each tap and shows the long description and image of the given
	 * activity.
	 */
	private void showJoinDialog(final com.zalsalin.model.Activity activity) {
		final Dialog dialog = new Dialog(context);
		// The no-title feature has to be requested before setContentView, which is why this call
		// comes first.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_join);
		// The full-width layout and transparent background are applied after the content is set,
		// so the dialog layout's own background shows.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		ImageView imageViewActivityImage = (ImageView) dialog.findViewById(R.id.dialogJoin_imageView_activityImage);
		if (!TextUtils.isEmpty(activity.getImagePath())) {
			Picasso.with(context).load(activity.getImagePath()).into(imageViewActivityImage);
		}
		
		TextView textViewDescription = (TextView) dialog.findViewById(R.id.dialogJoin_textView_description);
		textViewDescription.setText(activity.getLongDescription());
		
		Button buttonJoin = (Button) dialog.findViewById(R.id.dialogJoin_button_join);
		buttonJoin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Login state is checked when the button is tapped, not when the dialog opens.
				if(ServiceUser.isUserLoggedIn(context) == true) {
					Intent intent = new Intent(context, CreatePostActivity.class);
					intent.putExtra("tv_id_key", tvId);
		    		intent.putExtra("source_activity_key", CreatePostActivity.SOURCE_FROM_ACTIVITY);
		    		intent.putExtra("activity_key", activity);
		    		// Started for a result, so the host Activity receives
		    		// PostListFragment.REQUEST_CODE_POST in its result callback.
		    		context.startActivityForResult(intent, PostListFragment.REQUEST_CODE_POST);
				}else{
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Header rows fill only imageViewAds; list rows fill the other five fields. The fields for the
	 * other row type stay null.
	 */
	private class ViewHolder {
		public ImageView imageViewAds;
		public TextView textViewTitle;
        public TextView textViewDescription;
        public ImageView imageViewActivityPicture;
        public LinearLayout linearLayoutJoin;
        public LinearLayout linearLayoutView;
	}
	
}
