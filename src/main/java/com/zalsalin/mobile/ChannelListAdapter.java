/*
 * Renders advertisement header rows and channel rows for a ListView, picking the layout from each
 * item's getViewType value. The row type and a ViewHolder are kept as keyed tags on each view. A
 * recycled view is therefore reused only for a row of the same type and re-inflated otherwise.
 * Channel rows show the name and load the channel image; taps are handled by the list's item click
 * listener, not in this class.
 */
package com.zalsalin.mobile;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsalin.model.Ads;
import com.zalsalin.model.Channel;
import com.zalsalin.model.IItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChannelListAdapter<T> extends ArrayAdapter<IItem> {

	private Activity context;
	private ArrayList<IItem> listItem;
	
	/**
	 * A null list leaves an empty list in the field; otherwise the caller's list is held by
	 * reference and mutated by the fragment.
	 */
	public ChannelListAdapter(Activity context, ArrayList<IItem> listItem) {
		super(context, R.layout.inflated_row_channel, listItem);
		this.context = context;
		this.listItem = new ArrayList<IItem>();
		if (listItem != null) {
			this.listItem = listItem;
		}
	}

	public ArrayList<IItem> getListItem() {
		return this.listItem;
	}
	
	public void setListItem(ArrayList<IItem> listItem) {
		this.listItem = listItem;
	}

	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public IItem getItem(int iPosition) {
		return listItem.get(iPosition);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public void remove(IItem object) {
		listItem.remove(object);
		notifyDataSetChanged();
	}
	
	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Row types are compared with IItem.RowType ordinals.
		int rowType = getListItem().get(position).getViewType();
		// The -1 value means no type tag is present, which forces inflation because it matches no
		// ordinal.
		int tagType = -1;
		if(view!=null && (view.getTag(R.string.channel_key_view_holder_type))!=null){
			tagType = (Integer) view.getTag(R.string.channel_key_view_holder_type);
		}
		
		// Re-inflate when there is no recycled view or it holds a different row type
		if (view == null || rowType != tagType || tagType == -1) {			
			
			final LayoutInflater inflater = context.getLayoutInflater();
			final ViewHolder viewHolder = new ViewHolder();
			
			if (rowType == IItem.RowType.HEADER_ITEM.ordinal()) {
				view = inflater.inflate(R.layout.inflated_list_view_header, parent, false);
	            viewHolder.imageViewAds = (ImageView) view.findViewById(R.id.inflated_imageView_ads);
	           
	            view.setTag(R.string.channel_key_view_holder_type, IItem.RowType.HEADER_ITEM.ordinal());
	        } else {
				view = inflater.inflate(R.layout.inflated_row_channel, parent, false);
				viewHolder.textViewTitle = (TextView) view.findViewById(R.id.inflated_textView_title);
				
				viewHolder.imageViewChannelPicture = (ImageView) view.findViewById(R.id.inlfated_imageView_channelPicture);
				
				view.setTag(R.string.channel_key_view_holder_type, IItem.RowType.LIST_ITEM.ordinal());
			}
			// The holder is stored under its own resource key, apart from the type tag.
			view.setTag(R.string.channel_key_view_holder, viewHolder);
		}
		
		final ViewHolder viewHolder = (ViewHolder) view.getTag(R.string.channel_key_view_holder);
		if (rowType == IItem.RowType.HEADER_ITEM.ordinal()) {
			Ads ads = (Ads) listItem.get(position);
			// Header images load only when a non-empty path exists; otherwise the view is left as
			// it is.
			if (viewHolder != null && !TextUtils.isEmpty(ads.getContentImage())) {
				Picasso.with(context).load(ads.getContentImage()).into(viewHolder.imageViewAds);
			}
		} else if (rowType == IItem.RowType.LIST_ITEM.ordinal()) {
			Channel channel = (Channel) listItem.get(position);
			if (viewHolder != null) {
				viewHolder.textViewTitle.setText(channel.getName());
				// Unlike the header branch, the channel image is loaded without checking for an
				// empty URL.
				Picasso.with(context).load(channel.getImageUrl()).into(viewHolder.imageViewChannelPicture);
			}
		}

		return view;
	}
	
	/**
	 * Header rows fill only imageViewAds; channel rows fill the other two fields.
	 */
	private class ViewHolder {
		public ImageView imageViewAds;
		public TextView textViewTitle;
        public ImageView imageViewChannelPicture;
	}
	
}
