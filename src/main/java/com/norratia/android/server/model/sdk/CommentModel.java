/*
 * A comment as the API returns it, with its id and text.
 */
package com.norratia.android.server.model.sdk;

public class CommentModel {
    public String id;
    public String text;
    /** The author. */
    public UserModel user;
}
