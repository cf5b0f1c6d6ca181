/*
 * Plays a list of videos through a MediaPlayer wrapped by MediaPlayerWrapper, and shows a header
 * and a paged comment list for the current video below the player. Playback waits for two
 * independent events: the player being prepared and the drawing surface being created. Both the
 * MediaPlayer and SurfaceHolder callbacks post numbered messages to PlaybackHandler, which starts
 * the controller once both have arrived. onResume builds and prepares a new player, and onPause
 * saves the position and releases it. The header, comment loading, counts and background tasks all
 * read videos.get(currentIndex), so playNext and playPrevious change that index and then rebuild
 * the source and the comments.
 */
package com.norratia.android.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norratia.android.EventLogger;
import com.norratia.android.Norratia;
import com.norratia.android.auth.Session;
import com.norratia.android.auth.SessionManager;
import com.norratia.android.fonts.TypefaceLoader;
import com.norratia.android.server.model.sdk.CommentModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.UserModel;
import com.norratia.android.server.model.sdk.VideoModel;
import com.norratia.android.ui.NorratiaActivity;
import com.norratia.android.ui.adapters.CommentAdapter;
import com.norratia.android.ui.adapters.HighlightTouchListener;
import com.norratia.android.ui.adapters.MediaPlayerWrapper;
import com.norratia.android.ui.dialogs.ErrorDialog;
import com.norratia.android.ui.dialogs.SignInDialog;
import com.norratia.android.ui.tasks.CommentDeleteTask;
import com.norratia.android.ui.tasks.FollowUnfollowTask;
import com.norratia.android.ui.tasks.LikeUnlikeTask;
import com.norratia.android.ui.tasks.LoadCommentsTask;
import com.norratia.android.ui.tasks.PostCommentTask;
import com.norratia.android.ui.tasks.ViewCountTask;
import com.norratia.android.ui.util.NumberFormatter;
import com.norratia.android.ui.util.ViewUtils;
import com.norratia.android.ui.views.AspectRatioSurfaceView;
import com.norratia.android.ui.views.FollowUnfollowButton;
import com.norratia.android.ui.views.LikeUnlikeButton;
import com.norratia.android.ui.views.PullToRefreshGridView;

import sdk.ui.base.fragments.BaseActivity;
import sdk.ui.base.resources.StringResources;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements the player, surface, task and pull-to-refresh listener interfaces so that the
 * fragment is the one callback target for all of them. It registers itself in onResume,
 * onCreateView and setupHeader.
 */
@SuppressLint("SetJavaScriptEnabled")
public final class VideoWatchFragment extends BaseVideoFragment implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, PostCommentTask.Listener, ViewCountTask.Listener, LoadCommentsTask.Listener, CommentDeleteTask.Listener, FollowUnfollowTask.Listener, LikeUnlikeTask.Listener, PullToRefreshGridView.PullToRefreshListener {
   /**
    * Starts playback only once both "media prepared" and "surface created" have arrived, in either
    * order. Message codes: 0 clears both flags, 1 media prepared, 2 surface created, 3 surface
    * destroyed, 4 player released. The fragment is held through a WeakReference, so queued
    * messages do not keep it from being garbage collected.
    */
   static final class PlaybackHandler extends Handler {
      /**
       * Set by message 1. Cleared by messages 0 and 4, so after a release the next prepare must
       * arrive again before playback can start.
       */
      private boolean mediaReady;
      private final WeakReference<VideoWatchFragment> owner;
      /**
       * Set by message 2. Cleared by messages 0 and 3, so a destroyed surface must be created
       * again before playback can restart.
       */
      private boolean surfaceReady;

      /**
       * The no-argument Handler constructor binds to the looper of the thread that constructs the
       * fragment, so messages are handled on that thread.
       */
      PlaybackHandler(final VideoWatchFragment f) {
         super();
         this.mediaReady = false;
         this.surfaceReady = false;
         this.owner = new WeakReference<VideoWatchFragment>(f);
      }

      /**
       * Acts only when both flags are set, the controller exists (it is non-null between onResume
       * and onPause) and the holder has a surface. The seek comes before start, so playback
       * resumes where it stopped. For example, onPause at 42000 ms stores savedPosition 42000, and
       * here seekTo(42000) runs first. While paused is true (onPause sets it), the video is
       * positioned but not started. paused is then cleared, so the next cycle through here does
       * start it.
       */
      private void startPlaybackIfReady() {
         final VideoWatchFragment f = this.owner.get();

         if (this.mediaReady && this.surfaceReady && (f.controller != null) && (f.videoSurface.getHolder().getSurface() != null)) {
            try {
               f.mediaPlayer.setSurface(f.videoSurface.getHolder().getSurface());
            } catch (final Throwable e) {
               Norratia.Logger.warn("Couldn't set the MediaPlayer surface, audio playback only, for now.");
            }

            if (f.savedPosition > 0) {
               f.controller.seekTo(f.savedPosition);
            }

            if (!f.paused) {
               f.controller.start();
            }

            // attachSurface is the only place the hidden surface view is shown again. onPause
            // hides it.
            f.attachSurface();
            f.paused = false;
            f.mediaControls.show();

            // Count a view for the current video.
            new ViewCountTask(f).execute(f.videos.get(f.currentIndex).video_id);
            EventLogger.log(4);
         }
      }

      @Override
      public final void handleMessage(final Message msg) {
         // Codes outside 0 to 4 fall through to default and change nothing.
         Norratia.Logger.log("handleMessage with msg.what: " + msg.what);
         switch (msg.what) {
            // Reset both readiness flags
            case 0:
               this.mediaReady = false;
               this.surfaceReady = false;
               break;

            // Media prepared
            case 1:
               // Whichever of messages 1 and 2 arrives second triggers the start attempt.
               this.mediaReady = true;
               this.startPlaybackIfReady();
               break;

            // Surface created
            case 2:
               this.surfaceReady = true;
               this.startPlaybackIfReady();
               break;

            // Surface destroyed
            case 3:
               this.surfaceReady = false;
               break;

            // Media player released
            case 4:
               this.mediaReady = false;
               break;

            default:
               break;
         }
      }
   }

   /**
    * Recreated by every setupHeader over the same comments list. Its commentIds set is kept in
    * step with the list when comments are posted or deleted.
    */
   private CommentAdapter commentAdapter;
   /**
    * Kept so that setupHeader can detach the previous watcher before attaching a new one.
    * Otherwise each rebuild would stack another watcher on the same EditText.
    */
   private TextWatcher commentWatcher;
   /**
    * Error footer added by onCommentsLoadFailed. It is removed on the next successful load or
    * reset.
    */
   private TextView commentErrorView;
   /**
    * Becomes true once the loaded count reaches the reported total or no cursor is returned. It
    * stops scroll-triggered paging until resetComments clears it.
    */
   private boolean commentsExhausted;
   /**
    * At most one comment load is tracked. Any earlier task is cancelled before a new one starts,
    * so two pages never append to the shared list at once.
    */
   private LoadCommentsTask commentsTask;
   /**
    * When true, the controls get previous and next handlers, and a finished video moves straight
    * to the next one.
    */
   private boolean continuous;
   /**
    * Must stay a valid index into videos. Every view update and task reads
    * videos.get(currentIndex) directly.
    */
   protected int currentIndex;
   public MediaPlayerWrapper controller;
   /**
    * Text of the comment box saved in onDestroyView and put back by setupHeader when the view is
    * rebuilt.
    */
   private String draftComment;
   /**
    * Ensures playNext only leaves the screen once after running past the last video.
    */
   private boolean finished;
   /**
    * Spinner footer. A new one is built each time loadComments shows it, after the old one is
    * removed.
    */
   private FrameLayout footerLayout;
   private LinearLayout headerLayout;
   /**
    * Set while a page request is in flight. The scroll listener does nothing while it is set.
    */
   private boolean loadingComments;
   private MediaPlayer mediaPlayer;
   /**
    * Cursor returned with the last page. null means either start from the first page or nothing
    * more to load, depending on whether comments is empty.
    */
   private String nextCursor;
   private Handler playbackHandler;
   /**
    * Set by onPause. startPlaybackIfReady then positions the video without starting it, and clears
    * the flag.
    */
   private boolean paused;
   /**
    * Most recent post-comment task. onDestroyView cancels it.
    */
   PostCommentTask pendingTask;
   /**
    * Size of the main view before entering fullscreen. Zero in both fields means nothing is saved.
    */
   private int savedHeight;
   private int savedWidth;

   List<VideoModel> videos;
   private AspectRatioSurfaceView videoSurface;

   /**
    * Shared list: LoadCommentsTask fills it, the adapter displays it, and the post and delete
    * callbacks edit it.
    */
   private List<CommentModel> comments;

   /**
    * Leaves the playlist empty. onCreateView then shows a "no video" error, and onResume returns
    * early.
    */
   public VideoWatchFragment() {
      super();
      this.continuous = false;
      this.currentIndex = 0;
      this.comments = new ArrayList<CommentModel>();
      this.loadingComments = false;
      this.commentsExhausted = false;
      this.nextCursor = null;
      this.draftComment = null;
      this.playbackHandler = new VideoWatchFragment.PlaybackHandler(this);
      this.paused = false;
      this.savedWidth = 0;
      this.savedHeight = 0;
      this.finished = false;
      this.videos = new ArrayList<VideoModel>();
      this.continuous = false;
      this.currentIndex = 0;
   }

   /** @param videos
    *           a list of videos to play consecutively
    * @param continuous
    *           whether this fragment should attempt to play through the
    *           entire list of videos */
   public VideoWatchFragment(final List<VideoModel> videos, final boolean continuous, final int startIndex) {
      super();
      this.continuous = false;
      this.currentIndex = 0;
      this.comments = new ArrayList<CommentModel>();
      this.loadingComments = false;
      this.commentsExhausted = false;
      this.nextCursor = null;
      this.draftComment = null;
      this.playbackHandler = new VideoWatchFragment.PlaybackHandler(this);
      this.paused = false;
      this.savedWidth = 0;
      this.savedHeight = 0;
      this.finished = false;
      this.videos = videos;
      this.continuous = continuous;
      // startIndex matters only when continuous is true, because onCreateView resets currentIndex
      // to 0 otherwise. It must index into videos, since setupHeader and onResume read that entry
      // directly.
      this.currentIndex = startIndex;
   }

   /**
    * Binds the header to the current video and installs the comment box, the adapter and the
    * paging scroll listener. It is called from onCreateView and from resetComments. resetComments
    * removes the old header first, so the header is not added to the list twice.
    */
   private void setupHeader() {
      this.commentList = (PullToRefreshGridView)this.rootView.findViewById(StringResources.getResourceId("id", "intermediateBottom"));
      this.commentList.setVisibility(View.VISIBLE);
      this.commentList.setPullToRefreshListener(this);
      this.commentList.initKeyboardTranslator();
      // The pull distance is capped at half of the configured overscroll dimension.
      this.commentList.setMaxPullDistance(StringResources.getDimension("norratiaRefreshMaxOverscroll") / 2);

      // Counts - views, comments, followers
      this.updateCounts();

      // Regular
      final Typeface regularTypeface = TypefaceLoader.get(TypefaceLoader.Weight.REGULAR);
      // The fonts are applied only when the regular typeface loaded. Otherwise the layout defaults
      // stay.
      if (regularTypeface != null) {
         final TextView title =(TextView) this.headerLayout.findViewById(StringResources.getResourceId("id", "title"));
         title.setTypeface(regularTypeface);
         final TextView authorv = (TextView) this.headerLayout.findViewById(StringResources.getResourceId("id", "author"));
         authorv.setTypeface(regularTypeface);
         final TextView comments = (TextView) this.headerLayout.findViewById(StringResources.getResourceId("id", "comments"));
         comments.setTypeface(regularTypeface);
      }

      // "Templated" header
      final VideoModel video = this.videos.get(this.currentIndex);
      final TextView titlev = (TextView) this.headerLayout.findViewById(StringResources.getResourceId("id", "title"));
      // Newlines in the title become spaces, so the title stays on one line.
      titlev.setText(video.title.replace('\n', ' '));
      final LikeUnlikeButton likeUnlike = (LikeUnlikeButton) this.headerLayout.findViewById(StringResources.getResourceId("id", "likeUnlike"));
      likeUnlike.setVideo(video);
      likeUnlike.setLikeUnlikeTaskListener(this);

      final TextView authorView = (TextView) this.headerLayout.findViewById(StringResources.getResourceId("id", "author"));
      final FollowUnfollowButton followUnfollow = (FollowUnfollowButton) this.headerLayout.findViewById(StringResources.getResourceId("id", "followUnfollow"));
      followUnfollow.setFollowUnfollowTaskListener(this);

      // The author row appears only when a non-empty username exists. Otherwise the divider and
      // the author container are hidden.
      if ((video.user != null) && (video.user.username != null) && !video.user.username.isEmpty()) {
         authorView.setText(video.user.username);
         // The header is reused across videos, so a row hidden for a video without an author is
         // shown again.
         this.headerLayout.findViewById(StringResources.getResourceId("id", "divider1")).setVisibility(View.VISIBLE);

         final TextView profileLetter = (TextView) this.headerLayout.findViewById(StringResources.getResourceId("id", "profileLetter"));
         // Locale.ENGLISH avoids locale-specific case rules, so a username like "zed" shows "Z" on
         // every device.
         profileLetter.setText(video.user.username.substring(0, 1).toUpperCase(Locale.ENGLISH));
         // Color.parseColor throws on strings it cannot read. That exception is caught, so an
         // unreadable profile_color keeps this grey.
         int profileFallbackColor = Color.parseColor("#bbbbbb");
         if (video.user.profile_color != null) {
            try {
               profileFallbackColor = Color.parseColor(video.user.profile_color);
            } catch (Exception e) {
               // Just pass, keep this color
            }
         }
         // mutate() gives this view its own drawable state, so the tint does not spread to other
         // views that share the same background resource.
         profileLetter.getBackground().mutate().setColorFilter(profileFallbackColor, PorterDuff.Mode.MULTIPLY);
         profileLetter.setTypeface(TypefaceLoader.get(TypefaceLoader.Weight.SEMIBOLD));

         final View author_info_container = this.headerLayout.findViewById(StringResources.getResourceId("id", "author_info_container"));
         author_info_container.setVisibility(View.VISIBLE);
         author_info_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
               final NorratiaActivity activity = (NorratiaActivity) getHostActivity();
               if (activity != null) {
                  // The listener captures the video of this setup, so it opens the profile shown
                  // when the header was last built.
                  activity.load(new ProfileSummaryFragment(video.user.username));
               }
            }
         });
         author_info_container.setOnTouchListener(new HighlightTouchListener(Color.parseColor("#ffffff"), Color.parseColor("#eeeeee")));
         final Session session = SessionManager.getSession(SessionManager.Provider.NORRATIA);

         // The follow button appears only for signed-in users looking at someone else's video. Its
         // checked state is set to the opposite of is_user_following.
         if (session.isSignedIn() && !session.getUsername().equals(video.user.username)) {
            followUnfollow.setVisibility(View.VISIBLE);
            if (video.user.is_user_following) {
               followUnfollow.setChecked(false);
            } else {
               followUnfollow.setChecked(true);
            }
            followUnfollow.setUser(video.user);
         } else {
            followUnfollow.setVisibility(View.GONE);
         }
      } else {
         this.headerLayout.findViewById(StringResources.getResourceId("id", "divider1")).setVisibility(View.GONE);
         this.headerLayout.findViewById(StringResources.getResourceId("id", "author_info_container")).setVisibility(View.GONE);
      }

      // Comment posting input
      final EditText commentView = (EditText) this.headerLayout.findViewById(StringResources.getResourceId("id", "addComment"));
      final Button commentButton = (Button) this.headerLayout.findViewById(StringResources.getResourceId("id", "postComment"));
      // The header is reused across videos and refreshes, so the watcher added last time goes
      // first.
      commentView.removeTextChangedListener(this.commentWatcher);
      this.commentWatcher = new TextWatcher() {
         @Override
         public void afterTextChanged(final Editable s) {
         }

         @Override
         public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
         }

         @Override
         public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            // The post button is visible only while the box holds at least one character.
            if (s.toString().length() > 0) {
               commentButton.setVisibility(View.VISIBLE);
            } else {
               commentButton.setVisibility(View.GONE);
            }
         }
      };
      commentView.addTextChangedListener(this.commentWatcher);

      // A saved draft is restored, and the button is shown directly because setText here may run
      // before the watcher's visibility logic applies.
      if ((this.draftComment != null) && !this.draftComment.isEmpty()) {
         commentView.setText(this.draftComment);
         commentButton.setVisibility(View.VISIBLE);
      }
      commentButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(final View v) {
            final String comment = commentView.getText().toString();
            // The button stays disabled until onCommentPosted or onCommentPostFailed enables it
            // again, so a second tap cannot post the same text while a request is in flight.
            if (comment.length() > 0) {
               commentButton.setEnabled(false);
               // The video is read at click time, so the comment goes to whichever video is
               // current when the button is tapped.
               VideoModel video = videos.get(currentIndex);
               pendingTask = new PostCommentTask(VideoWatchFragment.this, VideoWatchFragment.this, video.video_id, comment, null);
               pendingTask.execute();
            }
         }
      });

      this.commentList.addHeaderView(this.headerLayout);
      // A fresh adapter wraps the same comments list, so items added by the tasks show after
      // notifyDataSetChanged.
      this.commentAdapter = new CommentAdapter(this.getHostActivity(), 0, this.comments, this);
      this.commentList.setAdapter(this.commentAdapter);

      this.commentList.setOnScrollListener(new AbsListView.OnScrollListener() {
         @Override
         public final void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            // A page is requested only when the last item is visible, no load is running, and more
            // comments remain. For example, first 5 plus 10 visible equals a total of 15, so a
            // load starts.
            if (loadingComments || ((firstVisibleItem + visibleItemCount) != totalItemCount) || commentsExhausted) {
               return;
            }
            loadingComments = true;
            if (commentsTask != null) {
               commentsTask.cancel(true);
            }
            // Passes the current cursor, so the task fetches the page after the ones already in
            // the list.
            commentsTask = new LoadCommentsTask(comments, VideoWatchFragment.this,
                  videos.get(currentIndex).video_id, nextCursor);
            commentsTask.execute();
         }

         @Override
         public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
         }
      });
   }

   /**
    * Rebuilds the counts from the current model. The like, follow, comment and view callbacks
    * change the model locally and call this, so the header updates without a reload.
    */
   private void updateCounts() {
      final VideoModel videoModel = this.videos.get(this.currentIndex);
      final TextView views = (TextView) this.headerLayout.findViewById(StringResources.getResourceId("id", "views"));
      views.setText("  "+NumberFormatter.format(videoModel.view_count)); // Add spaces for padding against icon
      String commentCount = NumberFormatter.format(videoModel.comment_count);
      final TextView commentsCount = (TextView) this.headerLayout.findViewById(StringResources.getResourceId("id", "commentsCount"));
      commentsCount.setText(" \u00b7 "+commentCount); // Add spaces for padding
      final TextView comments = (TextView) this.headerLayout.findViewById(StringResources.getResourceId("id", "comments"));
      comments.setText("  " + commentCount);
      final TextView followers = (TextView) this.headerLayout.findViewById(StringResources.getResourceId("id", "followersCount"));
      // Without a user the followers text is left as it was.
      if (videoModel.user != null) {
         followers.setText(StringResources.getString("norratiaFollowers", videoModel.user.followers_count, videoModel.user.followers_count));
      }
   }

   /**
    * Has two cases. With an empty list it shows a spinner footer, resets the cursor and starts the
    * first page. With comments already loaded it shows a spinner only if a cursor says more exist,
    * then refreshes the adapter.
    */
   private void loadComments() {
      // Removing any earlier footer first keeps at most one spinner in the list.
      this.commentList.removeFooterView(this.footerLayout);
      if (this.comments.size() == 0) {
         // No comments yet: show a loading footer and fetch the first page
         // Add loading footer
         this.footerLayout = new FrameLayout(this.getHostActivity());
         this.footerLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
         this.footerLayout.setPadding(0, StringResources.getDimension("norratiaWatchPadding"), 0, StringResources.getDimension("norratiaWatchPadding"));
         ViewUtils.showLoading(this.footerLayout);

         this.commentList.addFooterView(this.footerLayout);

         this.comments.clear();
         this.loadingComments = true;
         final VideoModel video = this.videos.get(this.currentIndex);
         // Cancels any earlier load so its results cannot mix into the freshly cleared list.
         if (this.commentsTask != null) {
            this.commentsTask.cancel(true);
         }
         this.nextCursor = null;
         this.commentsTask = new LoadCommentsTask(this.comments, this, video.video_id, nextCursor);
         this.commentsTask.execute();
      } else {
         if (this.nextCursor != null) {
            // If we have more items coming, then show footer
            // Add loading footer
            this.footerLayout = new FrameLayout(this.getHostActivity());
            this.footerLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            this.footerLayout.setPadding(0, StringResources.getDimension("norratiaWatchPadding"), 0, StringResources.getDimension("norratiaWatchPadding"));
            ViewUtils.showLoading(this.footerLayout);

            this.commentList.addFooterView(this.footerLayout);
         }
         this.commentList.setRefreshable(true);
         this.commentAdapter.notifyDataSetChanged();
      }
   }

   /**
    * Full rebuild for a new video or a pull-to-refresh. Clearing the list before loadComments
    * makes it take the first-page branch. Removing the header and footers before setupHeader
    * avoids duplicates.
    */
   private void resetComments() {
      this.comments.clear();
      this.commentAdapter.notifyDataSetChanged();
      this.commentsExhausted = false;
      this.commentList.removeHeaderView(this.headerLayout);
      this.commentList.removeFooterView(this.footerLayout);
      this.commentList.removeFooterView(this.commentErrorView);
      this.setupHeader();
      this.loadComments();
   }

   /** Begins playing the currently selected video. */
   private void playCurrentVideo() {
      try {
         mediaControls.removeHandlerMessages();
         controller.reset();
         ViewUtils.showLoading(videoContainer);
         if (this.videos.get(this.currentIndex).mp4_video_url == null) {
            throw new IOException();
         }
         controller.setSource(this.videos.get(this.currentIndex).mp4_video_url);
         controller.prepare();
         // For the third of five videos this gives "Title - 3/5".
         mediaControls.setVideoTitle(this.videos.get(this.currentIndex).title + " - " + (this.currentIndex + 1) + "/" + this.videos.size());
      } catch (final IOException e) {
         e.printStackTrace();
         new ErrorDialog().setMessage(StringResources.getString("norratiaNoVideoAvailable")).show(this.getHostActivity().getSupportFragmentManager(), null);
      } catch (final IllegalStateException ise) {
         this.getHostActivity().onBackPressed();
      }
      this.resetComments();
   }

   /**
    * For example, with 3 videos at index 2, the test 2 < 2 fails. The first such call sets
    * finished and goes back, and later calls do nothing.
    */
   public final synchronized void playNext() {
      if (this.currentIndex < (this.videos.size() - 1)) {
         this.currentIndex++;
         this.playCurrentVideo();
      } else if (!this.finished) {
         this.finished = true;
         this.getHostActivity().onBackPressed();
      }
   }

   public final synchronized void playPrevious() {
      // There is no wrap-around: at index 0 this does nothing.
      if (this.currentIndex > 0) {
         this.currentIndex--;
         this.playCurrentVideo();
      }
   }

   // SurfaceHolder.Callback interface

   @Override
   public final void surfaceCreated(final SurfaceHolder holder) {
      // The handler combines this with the media-prepared signal instead of starting playback
      // here.
      this.playbackHandler.sendEmptyMessage(2);
   }

   // SurfaceHolder.Callback interface

   @Override
   public final void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
   }

   // SurfaceHolder.Callback interface

   @Override
   public final void surfaceDestroyed(final SurfaceHolder holder) {
      // Clears surfaceReady so that playback is not started on a surface that is gone.
      this.playbackHandler.sendEmptyMessage(3);
   }

   /**
    * Failures from setSurface are ignored here because startPlaybackIfReady sets the surface
    * again.
    */
   public final void attachSurface() {
      this.videoSurface.show();
      try {
         this.mediaPlayer.setSurface(this.videoSurface.getHolder().getSurface());
      } catch (final Throwable t) {
         // Ignored; the surface is set again once playback starts
      }
   }

   public final void reload() {
   }

   /**
    * Called when a page of comments has been loaded.
    */
   @Override
   public final void onCommentsLoaded(final String nextCursor, final int total) {
      this.commentAdapter.notifyDataSetChanged();
      this.commentList.setRefreshable(true);
      this.loadingComments = false;

      this.nextCursor = nextCursor;
      if (comments.size() >= total || nextCursor == null) {
         this.commentsExhausted = true;
         this.commentList.removeFooterView(footerLayout);
         // Clearing the cursor stops loadComments from showing a spinner for a page that will
         // never come.
         this.nextCursor = null;
      }
      this.commentList.removeFooterView(this.commentErrorView);
   }

   @Override
   public final void onCommentsLoadFailed() {
      this.commentList.setRefreshable(true);
      this.loadingComments = false;

      this.commentList.removeFooterView(this.footerLayout);
      this.commentList.removeFooterView(this.commentErrorView);
      this.commentErrorView = new TextView(this.getHostActivity());
      this.commentErrorView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
      this.commentErrorView.setPadding(StringResources.getDimension("norratiaWatchPadding"), StringResources.getDimension("norratiaWatchPadding"),
            StringResources.getDimension("norratiaWatchPadding"), StringResources.getDimension("norratiaWatchPadding"));
      this.commentErrorView.setGravity(Gravity.CENTER);
      this.commentErrorView.setText(StringResources.getString("norratiaErrorRetrievingComments"));
      this.commentErrorView.setTextColor(Color.BLACK);
      this.commentList.addFooterView(this.commentErrorView);
   }

   @Override
   public final void onCommentDeleted(final CommentModel deletedComment) {
      this.comments.remove(deletedComment);
      this.commentAdapter.commentIds.remove(deletedComment.id);
      this.commentAdapter.notifyDataSetChanged();

      this.videos.get(this.currentIndex).comment_count--;

      this.updateCounts();
   }

   @Override
   public final void onCommentDeleteFailed() {
      final BaseActivity activity = this.getHostActivity();
      if (activity != null) {
         new ErrorDialog().setMessage(StringResources.getString("norratiaCouldntDeleteComment"))
                    .setDetail(StringResources.getString("norratiaCheckInternetConnection"))
                    .show(activity.getSupportFragmentManager(), "");
      }
   }

   @Override
   public final void onCommentPosted(final CommentModel commentModel) {
      this.comments.add(0, commentModel);
      this.commentAdapter.commentIds.add(commentModel.id);
      this.commentAdapter.notifyDataSetChanged();
      this.videos.get(this.currentIndex).comment_count++;
      this.updateCounts();

      final EditText commentView = (EditText) this.headerLayout.findViewById(StringResources.getResourceId("id", "addComment"));
      commentView.clearFocus();
      commentView.setText(null);
      final InputMethodManager imm = (InputMethodManager) this.getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(this.getContentView().getWindowToken(), 0);

      final Button commentButton = (Button) this.headerLayout.findViewById(StringResources.getResourceId("id", "postComment"));
      commentButton.setEnabled(true);
   }

   @Override
   public final void onCommentPostFailed(StatusModel extra) {
      final BaseActivity activity = this.getHostActivity();
      if (activity != null) {
         if ((extra != null) && StatusModel.ERROR_CODE_USER_NOT_AUTHORIZED.equals(extra)) {
            new SignInDialog((NorratiaActivity) activity, StringResources.getString("norratiaMustSignInToComment")).show(activity.getSupportFragmentManager(), null);
         } else {
            new ErrorDialog().setMessage(StringResources.getString("norratiaErrorComment")).setDetail(StringResources.getString("norratiaCheckInternetConnection"))
            .show(activity.getSupportFragmentManager(), null);
         }
         final Button commentButton = (Button) this.headerLayout.findViewById(StringResources.getResourceId("id", "postComment"));
         commentButton.setEnabled(true);
      }
   }

   @Override
   public final void onFollowUnfollowFailure(final FollowUnfollowTask followUnfollowTask, StatusModel message) {
      final BaseActivity activity = this.getHostActivity();
      if (activity != null) {
         final String errorMessage;
         if (followUnfollowTask.getAction() == FollowUnfollowTask.Action.FOLLOW) {
            errorMessage = StringResources.getString("norratiaErrorFollow");
         } else {
            errorMessage = StringResources.getString("norratiaErrorUnfollow");
         }
         new ErrorDialog().setMessage(errorMessage).setDetail(StringResources.getString("norratiaCheckInternetConnection"))
                   .show(activity.getSupportFragmentManager(), null);
      }
   }

   @Override
   public final void onFollowUnfollowSuccess(FollowUnfollowTask task) {
      UserModel user = task.getUser();
      if (user != null) {
         switch (task.getAction()) {
            case FOLLOW:
               if (!user.is_user_following) {
                  user.followers_count++;
                  user.is_user_following = true;
               }
               break;
            case UNFOLLOW:
               if (user.is_user_following) {
                  user.followers_count--;
                  user.is_user_following = false;
               }
               break;
         }
         updateCounts();
      }
   }

   @Override
   protected final void setFullscreen(final boolean fullscreen) {
      final LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
      final View mainView = this.getHostActivity().findViewById(StringResources.getResourceId("id", "norratia_main"));
      final ViewGroup.LayoutParams mainParams = mainView.getLayoutParams();

      if (fullscreen) {
         this.commentList.setVisibility(View.GONE);
         mediaControls.setIncludeTitle(true);
         videoParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
         videoParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
         this.savedWidth = mainParams.width;
         this.savedHeight = mainParams.height;
         mainParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
         mainParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
      } else {
         this.commentList.setVisibility(View.VISIBLE);
         mediaControls.setIncludeTitle(false);
         videoParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
         videoParams.height = 0;
         videoParams.weight = 3;
         if ((this.savedWidth != 0) && (this.savedHeight != 0)) {
            mainParams.width = this.savedWidth;
            mainParams.height = this.savedHeight;
            this.savedWidth = 0;
            this.savedHeight = 0;
         }
      }

      mainView.setLayoutParams(mainParams);
      this.videoContainer.setLayoutParams(videoParams);
   }

   @Override
   public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
      final View v = super.onCreateView(inflater, container, savedInstanceState);

      this.videoSurface = new AspectRatioSurfaceView(this.getHostActivity());
      this.videoSurface.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
      this.videoContainer.addView(this.videoSurface);
      this.videoSurface.getHolder().addCallback(this);
      this.videoSurface.hide();

      if (this.videos.size() == 0) {
         new ErrorDialog().setMessage(StringResources.getString("norratiaNoVideoAvailable")).show(this.getHostActivity().getSupportFragmentManager(), "");
      } else {
         // Inflate the header view
         this.headerLayout = (LinearLayout)inflater.inflate(StringResources.getResourceId("layout", "z_norratia_header_intermediate"), null, false);

         if (this.continuous) {
            mediaControls.setListeners(new View.OnClickListener() {
               @Override
               public final void onClick(final View v) {
                  playPrevious();
               }
            }, new View.OnClickListener() {
               @Override
               public final void onClick(final View v) {
                  playNext();
               }
            }, new View.OnClickListener() {
               @Override
               public final void onClick(final View v) {
                  mediaControls.doToggleFullscreen();
               }
            });
         } else {
            // Non-continuous mode always plays the first video and has no previous or next
            // handlers.
            this.currentIndex = 0;
            mediaControls.setListeners(null, null, new View.OnClickListener() {
               @Override
               public final void onClick(final View v) {
                  mediaControls.doToggleFullscreen();
               }
            });
         }

         String curVideoTitle;
         if (this.continuous) {
            curVideoTitle = this.videos.get(this.currentIndex).title + " - " + (this.currentIndex + 1) + "/" + this.videos.size();
         } else {
            curVideoTitle = this.videos.get(0).title;
         }
         mediaControls.setVideoTitle(curVideoTitle);
         mediaControls.setIncludeTitle(false);
         this.setupHeader();
         this.loadComments();// This in particular is asynchronous
      }
      return v;
   }

   @Override
   public final void onDestroyView() {
      super.onDestroyView();

      if (this.mediaControls.isFullscreen()) {
         this.setFullscreen(false);
      }
      if (this.commentsTask != null) {
         this.commentsTask.cancel(true);
      }
      if (pendingTask != null) {
         pendingTask.cancel(true);
      }
      if ((this.videoSurface != null) && (this.videoSurface.getHolder() != null)) {
         this.videoSurface.getHolder().removeCallback(this);
      }
      // The text is saved so setupHeader can restore it when the view is built again. Without a
      // video there is no header, and no text to save.
      if (this.headerLayout != null) {
         this.draftComment = ((EditText) this.headerLayout.findViewById(StringResources.getResourceId("id", "addComment"))).getEditableText().toString();
      }
   }

   // MediaPlayer.OnBufferingUpdateListener interface

   @Override
   public final void onBufferingUpdate(final MediaPlayer player, final int percent) {
      this.controller.setBufferProgress(percent);
      this.mediaControls.setProgress();
      if (!this.controller.isPlaying() && (percent < 100)) {
         this.mediaControls.show();
      }
   }

   // MediaPlayer.OnCompletionListener interface

   @Override
   public final void onCompletion(final MediaPlayer player) {
      this.controller.onCompleted();
      if (continuous) {
         this.playNext();
      } else {
         this.mediaControls.updatePausePlay();
         this.mediaControls.show();
         if (this.mediaControls.isFullscreen()) {
            this.mediaControls.doToggleFullscreen();
            this.setFullscreen(false);
         }
      }
   }

   // MediaPlayer.OnErrorListener interface

   @Override
   public final boolean onError(final MediaPlayer player, final int what, final int extra) {
      return this.controller.handleError(what);
   }

   // MediaPlayer.OnInfoListener interface

   @Override
   public final boolean onInfo(final MediaPlayer player, final int what, final int extra) {
      // Mirrors the player's buffering state with the loading indicator. Other info codes are
      // ignored.
      switch (what) {
         case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            ViewUtils.showLoading(this.videoContainer);
            break;

         case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            ViewUtils.hideLoading(this.videoContainer);
            break;
      }

      return false;
   }

   @Override
   public final void onResume() {
      super.onResume();
      // With no videos there is nothing to play; onCreateView has shown the error.
      if (this.videos.size() == 0) {
         return;
      }
      this.mediaPlayer = new MediaPlayer();
      this.mediaPlayer.setOnBufferingUpdateListener(this);
      this.mediaPlayer.setOnCompletionListener(this);
      this.mediaPlayer.setOnErrorListener(this);
      this.mediaPlayer.setOnInfoListener(this);
      this.mediaPlayer.setOnPreparedListener(this);
      this.mediaPlayer.setOnSeekCompleteListener(this);
      this.mediaPlayer.setOnVideoSizeChangedListener(this);
      this.controller = new MediaPlayerWrapper(this.mediaPlayer);

      // Associate media controls with MediaPlayerControl wrapper.
      this.mediaControls.setMediaPlayer(this.controller);
      this.mediaControls.setEnabled(true);

      try {
         ViewUtils.showLoading(this.videoContainer);
         // The source comes from currentIndex, so after a pause the same video is prepared again.
         // The handler seeks it to savedPosition.
         final String mp4_url = this.videos.get(this.currentIndex).mp4_video_url;
         if (mp4_url == null) {
            throw new IOException();
         }
         this.controller.setSource(mp4_url);
         this.controller.prepare();
      } catch (final IllegalStateException ise) {
         Norratia.Logger.warn("Media player source could not be set.");
         ise.printStackTrace();
      } catch (final IOException e) {
         Norratia.Logger.warn("Video data could not be read.");
         e.printStackTrace();
         new ErrorDialog().setMessage(StringResources.getString("norratiaNoVideoAvailable")).show(this.getHostActivity().getSupportFragmentManager(), null);
      }
   }

   // MediaPlayer.OnPreparedListener interface

   /** Hides the loading indicator and signals that the media is ready. */
   @Override
   public final void onPrepared(final MediaPlayer player) {
      ViewUtils.hideLoading(this.videoContainer);
      this.controller.onPrepared();
      this.playbackHandler.sendEmptyMessage(1);
   }

   @Override
   public final void onPause() {
      // Order matters: the position is read before reset and release, which discard it. The
      // listeners are detached so the released player cannot call back. Message 4 then forces a
      // new prepare before playback can restart.
      super.onPause();

      if (this.mediaControls != null) {
         this.mediaControls.removeHandlerMessages();
      }

      if (this.controller != null) {
         this.savedPosition = this.controller.getCurrentPosition();
         this.controller.reset();
         this.controller.release();
         this.controller = null;
         if (this.mediaPlayer != null) {
            this.mediaPlayer.setOnBufferingUpdateListener(null);
            this.mediaPlayer.setOnCompletionListener(null);
            this.mediaPlayer.setOnErrorListener(null);
            this.mediaPlayer.setOnInfoListener(null);
            this.mediaPlayer.setOnPreparedListener(null);
            this.mediaPlayer.setOnSeekCompleteListener(null);
            this.mediaPlayer.setOnVideoSizeChangedListener(null);
         }
         this.mediaPlayer = null;
         this.playbackHandler.sendEmptyMessage(4);
      }
      this.videoSurface.hide();
      this.paused = true;
   }

   // MediaPlayer.OnSeekCompleteListener interface

   @Override
   public final void onSeekComplete(final MediaPlayer player) {
      this.controller.onSeekDone();
      this.mediaControls.setProgress();
   }

   // MediaPlayer.OnVideoSizeChangedListener interface

   @Override
   public final void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
      this.videoSurface.setAspectRatio(width, height);
   }

   @Override
   public final void onLikeUnlikeFailure(LikeUnlikeTask task) {
      final BaseActivity activity = this.getHostActivity();
      if (activity != null) {
         final String errorMessage;
         if (task.getAction() == LikeUnlikeTask.Action.LIKE) {
            errorMessage = StringResources.getString("norratiaErrorLike");
         } else {
            errorMessage = StringResources.getString("norratiaErrorUnlike");
         }
         new ErrorDialog().setMessage(errorMessage).setDetail(StringResources.getString("norratiaCheckInternetConnection"))
                   .show(activity.getSupportFragmentManager(), "");
      }
   }

   @Override
   public final void onRefresh(PullToRefreshGridView view) {
      commentList.setRefreshable(false);
      resetComments();
   }

   @Override
   public final void onCountsChanged() {
      updateCounts();
   }

   @Override
   public final void onViewCounted() {
      VideoModel video = videos.get(currentIndex);
      video.view_count++;
      updateCounts();
   }
}
