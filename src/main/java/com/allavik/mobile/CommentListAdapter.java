/*
 * Renders each Comment of a list as one row showing the user name, formatted creation date,
 * comment text and profile picture. getCount, getItem and getView read the listComment field,
 * which setListComment replaces. getView inflates the row layout only when no recycled view is
 * given and stores the found child views in a ViewHolder under a tag. On every call it reads that
 * holder back to bind the comment at the position.
 */
package com.allavik.mobile;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allavik.model.Comment;
import com.allavik.util.DateHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CommentListAdapter<T> extends ArrayAdapter<Comment> {

    private Activity context;
    private ArrayList<Comment> listComment;

    public CommentListAdapter(Activity context, ArrayList<Comment> listComment) {
        super(context, R.layout.inflated_row_comment, listComment);
        this.context = context;
        // A null list leaves an empty one, so getCount returns 0.
        this.listComment = new ArrayList<>();
        if (listComment != null)
            this.listComment = listComment;
    }

    public ArrayList<Comment> getListComment() {
        return listComment;
    }

    public void setListComment(ArrayList<Comment> listComment) {
        this.listComment = listComment;
    }

    @Override
    public int getCount() {
        return this.listComment.size();
    }

    @Override
    public Comment getItem(int position) {
        return this.listComment.get(position);
    }

    @Override
    public long getItemId(int position) {
        // ArrayAdapter returns the position as the id.
        return super.getItemId(position);
    }

    @Override
    public void remove(Comment object) {
        // Changes only this adapter's list, with no change notification here.
        this.listComment.remove(object);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // Any recycled view is reused as is, since every row uses the same layout and already
        // carries its holder.
        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.inflated_row_comment, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textViewUserName = (TextView) view.findViewById(R.id.inflated_textView_userName);
            viewHolder.textViewDate = (TextView) view.findViewById(R.id.inflated_textView_date);
            viewHolder.textViewActivityName = (TextView) view.findViewById(R.id.inflated_textView_activityName);
            viewHolder.textViewComment = (TextView) view.findViewById(R.id.inflated_textView_comment);
            viewHolder.imageViewUserProfile = (ImageView) view.findViewById(R.id.inlfated_imageView_userProfilePicture);

            view.setTag(R.string.comment_key_view_holder, viewHolder);
        }

        Comment comment = this.listComment.get(position);

        viewHolder = (ViewHolder) view.getTag(R.string.comment_key_view_holder);

        viewHolder.textViewUserName.setText(comment.getUserName());
        // The creation date goes through DateHelper.dateTimeToString before display.
        viewHolder.textViewDate.setText(DateHelper.dateTimeToString(comment.getCreatedDate()));
        viewHolder.textViewComment.setText(comment.getComment());

        // Picasso loads the profile image asynchronously into the row's image view.
        Picasso.with(context).load(comment.getImageUrl()).into(viewHolder.imageViewUserProfile);


        return view;
    }

    private class ViewHolder {
        public TextView textViewUserName;
        public TextView textViewDate;
        public TextView textViewActivityName;
        public TextView textViewComment;
        public ImageView imageViewUserProfile;
    }
}
