/*
 * Shows comments and offers Delete on the rows the viewer owns, deciding ownership per row from
 * commentIds and from the signed-in user name. A delete tap starts a CommentDeleteTask that
 * reports to the listener given at construction.
 */
package com.norratia.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norratia.android.auth.Session;
import com.norratia.android.auth.SessionManager;
import com.norratia.android.server.model.sdk.CommentModel;
import com.norratia.android.ui.tasks.CommentDeleteTask;

import sdk.ui.base.resources.StringResources;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of comments (layout z_norratia_feed_comment_item): author, text, and Delete on the
 * signed-in viewer's own comments.
 */
public class CommentAdapter extends ArrayAdapter<CommentModel> {
    /** The ids of the comments posted from this screen, which are the viewer's own. */
    public final Set<String> commentIds = new HashSet<String>();
    /**
     * Handed to each delete task, which reports its result to it.
     */
    private final CommentDeleteTask.Listener deleteListener;

    public CommentAdapter(Context context, int resource, List<CommentModel> comments, CommentDeleteTask.Listener deleteListener) {
        super(context, resource, comments);
        this.deleteListener = deleteListener;
    }

    private boolean isOwn(CommentModel comment) {
        final Session session = SessionManager.getSession(SessionManager.Provider.NORRATIA);
        // An id in commentIds counts without a session check, and otherwise the author must match
        // the signed-in user name. The session is read again for each row, so signing in or out
        // shows on the next redraw.
        return commentIds.contains(comment.id)
                || (session.isSignedIn() && comment.user != null && session.getUsername().equals(comment.user.username));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view state below is set on each call for both cases.
        final View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(StringResources.getIdentifier("layout", "z_norratia_feed_comment_item"), parent, false);
        final CommentModel comment = getItem(position);
        ((TextView) row.findViewById(StringResources.getIdentifier("id", "author"))).setText(comment.user != null ? comment.user.username : "");
        ((TextView) row.findViewById(StringResources.getIdentifier("id", "commentText"))).setText(comment.text);
        final View delete = row.findViewById(StringResources.getIdentifier("id", "deleteComment"));
        if (isOwn(comment)) {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabling the button keeps a second tap from starting a second delete of the
                    // same comment.
                    view.setEnabled(false);
                    new CommentDeleteTask(deleteListener, comment).execute();
                }
            });
        } else {
            // A non-own row keeps any old click listener, but a view that is gone can't be
            // clicked.
            delete.setVisibility(View.GONE);
        }
        // A recycled row may carry a button that an earlier tap disabled, and this enables it
        // again.
        delete.setEnabled(true);
        return row;
    }
}
