/*
 * Shows notifications as rows whose look follows each notification's read flag. markAsRead changes
 * only the models, and a row shows the change the next time the list draws it, because getView
 * reads the flag on each call.
 */
package com.norratia.android.ui.components;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norratia.android.server.model.sdk.NotificationModel;

import sdk.ui.base.resources.StringResources;

import java.util.List;

/**
 * Rows of notifications (layout z_norratia_feed_notif_item): the message, unread ones in bold on
 * a highlighted background.
 */
public class NotificationListAdapter extends ArrayAdapter<NotificationModel> {
    public NotificationListAdapter(Context context, int resource, List<NotificationModel> notifications) {
        super(context, resource, notifications);
    }

    /** Marks every notification with that id read. */
    public void markAsRead(String id) {
        // Walks every item instead of stopping at the first match, so each duplicate of one id is
        // marked.
        for (int i = 0; i < getCount(); i++) {
            if (id.equals(getItem(i).id)) {
                getItem(i).read = true;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so the typeface and background are set on each call for both read and
        // unread rows.
        final View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(StringResources.getIdentifier("layout", "z_norratia_feed_notif_item"), parent, false);
        final NotificationModel notification = getItem(position);
        final TextView text = (TextView) row.findViewById(StringResources.getIdentifier("id", "notifText"));
        text.setText(notification.message);
        // A null family with a style asks for the default font in that style.
        text.setTypeface(null, notification.read ? Typeface.NORMAL : Typeface.BOLD);
        // The colour resource is found by name at run time, and the null theme makes getColor read
        // the plain colour value.
        row.setBackgroundColor(getContext().getResources().getColor(StringResources.getIdentifier("color",
                notification.read ? "norratiaWatchFeedItemBackground" : "norratiaWatchFeedItemBackgroundSelected"), null));
        return row;
    }
}
