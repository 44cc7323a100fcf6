/*
 * Binds a list that mixes ad banners and activities to two row layouts, chosen per position by
 * comparing the item's getViewType() with IItem.RowType ordinals. getView reuses a recycled row
 * only when the type tag stored on that row matches, and it keeps the row's child views in a
 * ViewHolder tag so rebinding skips findViewById. Ad rows load their image with Picasso and open
 * their redirect link when tapped. Activity rows open either a join dialog or
 * ListChannelByIdActivity. The join dialog sends logged-in users to CreatePostActivity and
 * everyone else to LoginActivity, and tvId is passed along as the "tv_id_key" extra.
 */
package com.allavik.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allavik.model.Ads;
import com.allavik.model.IItem;
import com.allavik.service.ServiceUser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ActivityListAdapter<T> extends ArrayAdapter<IItem> {

    /**
     * Passed unchanged as the "tv_id_key" extra to each screen that a row or the join dialog
     * opens.
     */
    private int tvId  = 0;

    /**
     * Kept as an Activity rather than a plain Context because getView needs getLayoutInflater and
     * the join dialog needs startActivityForResult.
     */
    private Activity context;
    private ArrayList<IItem> listItem;



    /**
     * The overrides below read listItem, not ArrayAdapter's own storage. A non-null listItem is
     * kept by reference, so changes the caller makes to it change the rows.
     */
    public ActivityListAdapter(Activity context, ArrayList<IItem> listItem, int tvId) {
        super(context, R.layout.inflated_row_activity, listItem);

        this.context = context;
        // If the argument is null, this empty list stays in place, so getCount returns 0 instead
        // of throwing.
        this.listItem = new ArrayList<IItem>();
        this.tvId = tvId;

        if (listItem != null) {
            this.listItem = listItem;
        }
    }

    public ArrayList<IItem> getListItem() {
        return listItem;
    }

    /**
     * Swaps the list by reference and does not notify; the caller has to call notifyDataSetChanged
     * afterwards for the ListView to redraw.
     */
    public void setListItem(ArrayList<IItem> listItem) {
        this.listItem = listItem;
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
        // ArrayAdapter's getItemId returns the position itself, so an id follows the position, not
        // the item, when the list changes.
        return super.getItemId(position);
    }

    @Override
    public void remove(IItem object) {
        // Removes the item from listItem only and does not notify the ListView; the caller has to
        // call notifyDataSetChanged.
        listItem.remove(object);
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // The row type decides both the layout and the cast further down: a HEADER_ITEM row must
        // hold an Ads and a LIST_ITEM row a com.allavik.model.Activity, or the cast throws
        // ClassCastException.
        int rowType = getListItem().get(position).getViewType();


        // -1 marks a view that carries no type tag, which forces a fresh inflate.
        int tagType = -1;

        if(view != null && view.getTag(R.string.activity_key_view_holder_type) != null){
            tagType = (int) view.getTag(R.string.activity_key_view_holder_type);
        }


        // getViewTypeCount is not overridden, and ArrayAdapter reports one type, so ListView may
        // hand back a row inflated for the other type. For example, a recycled header row offered
        // for a LIST_ITEM position carries HEADER_ITEM's ordinal and lacks the title and button
        // views, so it is inflated anew.
        if (view == null || rowType != tagType || tagType == -1) {
            LayoutInflater inflater = context.getLayoutInflater();
            final ViewHolder viewHolder = new ViewHolder();

            if(rowType == IItem.RowType.HEADER_ITEM.ordinal()){
                view = inflater.inflate(R.layout.inflated_list_view_header, parent, false);

                viewHolder.imageViewAds = (ImageView) view.findViewById(R.id.inflated_imageView_header);

                view.setTag(R.string.activity_key_view_holder_type, IItem.RowType.HEADER_ITEM.ordinal());
            }
            else{
                view = inflater.inflate(R.layout.inflated_row_activity, parent, false);

                viewHolder.textViewTitle = (TextView) view.findViewById(R.id.inflated_textView_title);
                viewHolder.textViewDescription = (TextView) view.findViewById(R.id.inflated_textView_description);
                viewHolder.imageViewActivityPicture = (ImageView) view.findViewById(R.id.inlfated_imageView_activityPicture);
                viewHolder.linearLayoutJoin = (LinearLayout) view.findViewById(R.id.inflated_linearLayout_join);
                viewHolder.linearLayoutView = (LinearLayout) view.findViewById(R.id.inflated_linearLayout_view);

                view.setTag(R.string.activity_key_view_holder_type, IItem.RowType.LIST_ITEM.ordinal());
            }
            // The holder and the type tag sit under separate resource-id keys, and both must be
            // set on every inflate for the reuse check above to work.
            view.setTag(R.string.activity_key_view_holder, viewHolder);
        }

        // On a reused row this is the holder built when the row was first inflated, already
        // pointing at that layout's child views.
        ViewHolder viewHolder = (ViewHolder) view.getTag(R.string.activity_key_view_holder);

        if(rowType == IItem.RowType.HEADER_ITEM.ordinal()){
            final Ads ads = (Ads) listItem.get(position);

            if (viewHolder != null) {
                // Picasso cancels any earlier pending load for the same ImageView, so a recycled
                // header does not end up showing a previous banner.
                Picasso.with(context)
                        .load(ads.getImageUrl())
                        .into(viewHolder.imageViewAds);

                // The listener is replaced on every bind, so it holds the Ads for the current
                // position; when the redirect is empty, a tap does nothing.
                viewHolder.imageViewAds.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!TextUtils.isEmpty(ads.getRedirectTo())) {
                            // ACTION_VIEW lets the system choose an app for the URI; if no app can
                            // handle it, startActivity throws ActivityNotFoundException.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ads.getRedirectTo())));
                        }
                    }
                });
            }
        }
        else if(rowType == IItem.RowType.LIST_ITEM.ordinal()){
            final com.allavik.model.Activity activity = (com.allavik.model.Activity) listItem.get(position);

            viewHolder.textViewTitle.setText(activity.getName());
            viewHolder.textViewDescription.setText(activity.getShortDescription());

            // With an empty path no load starts, and a recycled ImageView drops the picture it
            // showed last.
            if (!TextUtils.isEmpty(activity.getImagePath())) {
                Picasso.with(context)
                        .load(activity.getImagePath())
                        .into(viewHolder.imageViewActivityPicture);
            } else {
                Picasso.with(context).cancelRequest(viewHolder.imageViewActivityPicture);
                viewHolder.imageViewActivityPicture.setImageDrawable(null);
            }

            // Each bind sets a new listener that captures this position's activity, so a recycled
            // row does not keep the previous item's click target.
            viewHolder.linearLayoutJoin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showJoinDialog(activity);
                }
            });

            viewHolder.linearLayoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ListChannelByIdActivity.class);
                    intent.putExtra("tv_id_key", tvId);

                    // This reads the item again at tap time instead of using the captured one, so
                    // it follows whatever listItem holds at this position when the tap happens.
                    com.allavik.model.Activity activity = (com.allavik.model.Activity) getListItem().get(position);
                    intent.putExtra("tv_id_key", tvId);
                    intent.putExtra("activity_id_key", activity.getId());
                    intent.putExtra("source_activity_key", 1);
                    context.startActivity(intent);
                }
            });
        }

        return view;
    }

    private class ViewHolder {
        public TextView textViewTitle;
        public TextView textViewDescription;
        public ImageView imageViewAds;
        public ImageView imageViewActivityPicture;
        public LinearLayout linearLayoutJoin;
        public LinearLayout linearLayoutView;
    }

    /**
     * Logged-in users go to CreatePostActivity for REQUEST_CODE_POST, which is delivered to the
     * hosting Activity. Everyone else goes to LoginActivity.
     */
    private void showJoinDialog(final com.allavik.model.Activity activity){
        Dialog dialog = new Dialog(context);
        // FEATURE_NO_TITLE has to be requested before setContentView; Android throws if the
        // feature is requested after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_join);

        // Full width, height wrapped to the content; the transparent window background drops the
        // default dialog frame so that only dialog_join's own drawing shows.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        ImageView imageViewActivityImage =  (ImageView) dialog.findViewById(R.id.dialogJoin_imageView_activityImage);
        // Without an image path, the dialog's ImageView keeps whatever dialog_join sets for it.
        if(!TextUtils.isEmpty(activity.getImagePath())){
            Picasso.with(context)
            .load(activity.getImagePath())
            .into(imageViewActivityImage);
        }

        TextView textViewDescription = (TextView) dialog.findViewById(R.id.dialogJoin_textView_description);
        textViewDescription.setText(activity.getLongDescription());

        Button buttonJoin = (Button) dialog.findViewById(R.id.dialogJoin_button_join);
        buttonJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Login is checked when the button is tapped, not when the dialog opens, so a
                // login finished while the dialog was open counts.
                if(ServiceUser.isUserLoggedIn(context) == true){
                    Intent intent = new Intent(context, CreatePostActivity.class);
                    intent.putExtra("tv_id_key", tvId);
                    intent.putExtra("source_activity_key", CreatePostActivity.SOURCE_FROM_ACTIVITY);
                    // The whole activity model travels as an extra, which compiles only because
                    // com.allavik.model.Activity is Serializable or Parcelable.
                    intent.putExtra("activity_key", activity);
                    context.startActivityForResult(intent, PostListFragment.REQUEST_CODE_POST);
                }
                else{
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }

            }
        });

        dialog.show();
    }
}
