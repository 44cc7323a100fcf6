/*
 * Binds a list of Comment objects to rows of a list view, showing each commenter's name, formatted
 * creation date, comment text and profile picture. The constructor keeps its own list reference,
 * and count, item lookup, removal and row binding all read that list. Rows are recycled, so each
 * row's widget lookups happen once and are cached in a ViewHolder stored as a view tag.
 */
package com.zalsalin.mobile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsalin.model.Comment;
import com.zalsalin.util.DateHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CommentListAdapter<T> extends ArrayAdapter<Comment>
{
    private Activity context;
    /**
     * Backing list for getCount, getItem, remove and getView; it starts as an empty list when the
     * constructor gets null.
     */
    private ArrayList<Comment> listComment;

    public CommentListAdapter(Activity context,
                              ArrayList<Comment> listComment) {
        super(context, R.layout.inflated_row_comment, listComment);
        this.context = context;
        this.listComment = new ArrayList<>();

        if (null != listComment) {
            this.listComment = listComment;
        }
    }

    public ArrayList<Comment> getListComment() {
        return listComment;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so callers must trigger a redraw
     * themselves.
     */
    public void setListComment(ArrayList<Comment> listComment) {
        this.listComment = listComment;
    }

    @Override
    public int getCount() {
        return listComment.size();
    }

    @Override
    public Comment getItem(int position) {
        return listComment.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Delegates to ArrayAdapter, which uses the row position as the id.
        return super.getItemId(position);
    }

    @Override
    public void remove(Comment object) {
        listComment.remove(object);
        // Redraws the list so the removed comment's row disappears.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View rowView = convertView;
        // A null convertView means no row can be recycled, so a new row is inflated and its views
        // are looked up once.
        if (null == rowView) {
            rowView = context.getLayoutInflater().inflate(R.layout.inflated_row_comment, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.textViewUserName = (TextView) rowView.findViewById(R.id.inflated_textView_userName);
            viewHolder.textViewDate = (TextView) rowView.findViewById(R.id.inflated_textView_date);
            viewHolder.textViewActivityName = (TextView) rowView.findViewById(R.id.inflated_textView_activityName);
            viewHolder.textViewComment = (TextView) rowView.findViewById(R.id.inflated_textView_comment);
            viewHolder.imageViewUserProfile = (ImageView) rowView.findViewById(R.id.inlfated_imageView_userProfilePicture);

            // The keyed setTag needs a resource id as its key, so a string resource id is used.
            rowView.setTag(R.string.comment_key_view_holder, viewHolder);
        }

        Comment comment = listComment.get(position);
        // Read back from the tag on every call, so recycled rows reuse the holder built when they
        // were first inflated.
        viewHolder = (ViewHolder) rowView.getTag(R.string.comment_key_view_holder);
        viewHolder.textViewUserName.setText(comment.getUserName());
        viewHolder.textViewDate.setText(DateHelper.dateTimeToString(comment.getCreatedDate()));
        viewHolder.textViewComment.setText(comment.getComment());

        Picasso.with(context).load(comment.getImageUrl()).into(viewHolder.imageViewUserProfile);

        return rowView;
    }

    private class ViewHolder {
        public TextView textViewUserName;
        public TextView textViewDate;
        public TextView textViewActivityName;
        public TextView textViewComment;
        public ImageView imageViewUserProfile;
    }
}
