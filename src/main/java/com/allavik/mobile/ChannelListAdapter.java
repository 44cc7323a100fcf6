/*
 * Backs a list view with a mixed list of ad headers and channels, drawing each item in one of two
 * row layouts. The listItem field holds the list that is shown, whether it was passed in or
 * replaced through setListItem, and getCount, getItem and getView all read it. getView reads the
 * item's view type and reuses a recycled row only when that row's stored type tag matches.
 * Otherwise it inflates the matching layout and stores a ViewHolder in a second tag. It then binds
 * either the ad image and its click target or the channel's name, description and picture.
 */
package com.allavik.mobile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allavik.model.Ads;
import com.allavik.model.Channel;
import com.allavik.model.IItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChannelListAdapter<T> extends ArrayAdapter<IItem> {

    private Activity context;
    private ArrayList<IItem> listItem;

    public ChannelListAdapter(Activity context, ArrayList<IItem> listItem) {
        super(context, R.layout.inflated_row_channel, listItem);
        this.context = context;
        // A null list leaves an empty list here, so getCount returns 0 instead of failing.
        this.listItem = new ArrayList<>();
        if (listItem != null)
            this.listItem = listItem;
    }

    public ArrayList<IItem> getListItem() {
        return listItem;
    }

    public void setListItem(ArrayList<IItem> listItem) {
        // Replaces the list that getCount, getItem and getView read.
        this.listItem = listItem;
    }

    @Override
    public int getCount() {
        return this.listItem.size();
    }

    @Override
    public IItem getItem(int position) {
        return this.listItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // ArrayAdapter returns the position itself as the id.
        return super.getItemId(position);
    }

    @Override
    public void remove(IItem object) {
        // Removes from this adapter's own list; no change notification is sent here.
        this.listItem.remove(object);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int rowType = this.getListItem().get(position).getViewType();

        // -1 marks a row with no type tag, which forces inflation below.
        int currentViewHolderType = -1;
        if (view != null && view.getTag(R.string.channel_key_view_holder_type) != null)
            currentViewHolderType = (int) view.getTag(R.string.channel_key_view_holder_type);

        ViewHolder viewHolder;
        // A recycled header row offered for a channel position carries the header ordinal. That
        // differs from rowType, so the row is replaced by a fresh row layout instead of being
        // bound with views it lacks.
        if (view == null || (rowType != currentViewHolderType) || currentViewHolderType == -1) {
            LayoutInflater inflater = context.getLayoutInflater();
            viewHolder = new ViewHolder();
            if (rowType == IItem.RowType.HEADER_ITEM.ordinal()) {
                view = inflater.inflate(R.layout.inflated_list_view_header, parent, false);
                viewHolder.imageViewAds = (ImageView) view.findViewById(R.id.inflated_imageView_header);
                view.setTag(R.string.channel_key_view_holder_type, IItem.RowType.HEADER_ITEM.ordinal());
            } else {
                view = inflater.inflate(R.layout.inflated_row_channel, parent, false);
                viewHolder.textViewTitle = (TextView) view.findViewById(R.id.inflated_textView_title);
                viewHolder.textViewDescription = (TextView) view.findViewById(R.id.inflated_textView_description);
                viewHolder.imageViewChannelPicture = (ImageView) view.findViewById(R.id.inlfated_imageView_channelPicture);
                view.setTag(R.string.channel_key_view_holder_type, IItem.RowType.LIST_ITEM.ordinal());
            }
            view.setTag(R.string.channel_key_view_holder, viewHolder);
        }

        viewHolder = (ViewHolder) view.getTag(R.string.channel_key_view_holder);

        if (rowType == IItem.RowType.HEADER_ITEM.ordinal()) {
            // Header positions must hold Ads objects; the cast fails otherwise.
            final Ads ads = (Ads) this.listItem.get(position);
            if (viewHolder != null) {
                Picasso.with(context).load(ads.getImageUrl()).into(viewHolder.imageViewAds);
                viewHolder.imageViewAds.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null or empty redirect leaves the tap without effect.
                        if (!TextUtils.isEmpty(ads.getRedirectTo())) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ads.getRedirectTo())));
                        }
                    }
                });
            }
        } else if (rowType == IItem.RowType.LIST_ITEM.ordinal()) {
            Channel channel = (Channel) this.listItem.get(position);
            if (viewHolder != null) {
                viewHolder.textViewTitle.setText(channel.getName());
                viewHolder.textViewDescription.setText(channel.getDescription());
                Picasso.with(this.context).load(channel.getImagePath()).into(viewHolder.imageViewChannelPicture);
            }
        }

        return view;
    }

    /**
     * Header rows fill only imageViewAds; channel rows fill the other three fields.
     */
    private class ViewHolder {
        public ImageView imageViewAds;
        public TextView textViewTitle;
        public ImageView imageViewChannelPicture;
        public TextView textViewDescription;
    }
}
