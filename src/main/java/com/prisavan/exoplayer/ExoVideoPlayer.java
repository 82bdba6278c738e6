/*
 * Wraps an ExoPlayer PlayerView so that one SimpleExoPlayer, built in the constructor, plays a
 * single media item chosen by URI or URL. Two inflated overlays sit on top of the video: one shows
 * a title, type label and like and share counters, the other holds a pause panel. The constructor
 * builds the player, inflates and binds the overlays, and then wires the click and player
 * listeners. Player state callbacks are mapped into playState, which toggles the pause panel and
 * is forwarded, with like and share taps, to the optional PlayerListener.
 */
package com.prisavan.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import cn.talnono.R;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import com.google.android.exoplayer2.util.Util;

import app.util.AppUtils;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.MediaItem;

public class ExoVideoPlayer extends PlayerView implements View.OnClickListener {

    public DataSource.Factory factory;
    public SimpleExoPlayer player;
    public View pauseLayout;
    public View moreLayout;
    public TextView likeText;
    public TextView shareText;
    public TextView titleText;
    public ImageView pauseImage;
    /**
     * Starts as BUFFERING until the first player callback. getPlayState and togglePlayback read
     * this cached value instead of asking the player.
     */
    public PlayState playState = PlayState.BUFFERING;
    /**
     * Starts as DEFAULT, so calling setScaleMode(DEFAULT) on a new view changes nothing and leaves
     * the view's own resize mode in place.
     */
    public ScaleMode scaleMode = ScaleMode.DEFAULT;
    public PlayerListener listener;

    public ExoVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExoVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        player = new SimpleExoPlayer.Builder(context).build();
        // factory is still null at this point, so this always creates a new
        // DefaultDataSourceFactory.
        factory = createDataSourceFactory(context);
        setPlayer(player);
        moreLayout = FrameLayout.inflate(context, R.layout.exo_layout_simplification_more, null);
        pauseLayout = FrameLayout.inflate(context, R.layout.exo_layout_simplification_pause, null);
        // Adding at getChildCount() stacks each overlay above the existing PlayerView children.
        // The pause layout is added last, so it ends up on top.
        addView(moreLayout, getChildCount());
        addView(pauseLayout, getChildCount());
        // bindViews must run before setupPlayerListener and setSuspendVisible, because both
        // dereference likeText, shareText or suspendLayout.
        bindViews();
        setupPlayerListener();
        setSuspendVisible(false);
    }

    private void setTextTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public TextView typeTitleText;

    public ExoVideoPlayer setScaleMode(ScaleMode mode) {
        // Setting the mode that is already current does nothing, so the resize mode is not
        // reapplied.
        if (this.scaleMode != mode) {
            this.scaleMode = mode;
            // values are AspectRatioFrameLayout resize modes
            switch (scaleMode) {
                case FILL:
                    setResizeMode(3);
                    break;
                case FIXED_WIDTH:
                    setResizeMode(1);
                    break;
                // CENTER maps to resize mode 2, the fixed-height mode. Any other value, DEFAULT
                // included, falls through to mode 0, fit.
                case CENTER:
                    setResizeMode(2);
                    break;
                case ZOOM:
                    setResizeMode(4);
                    break;
                default:
                    setResizeMode(0);
                    break;
            }
        }
        return this;
    }

    public View suspendLayout;

    /**
     * Called with true only when the player is ready but not set to play. It hides the panel in
     * every other reported state.
     */
    public final void setSuspendVisible(boolean suspend) {
        if (suspend) {
            suspendLayout.setVisibility(VISIBLE);
        } else {
            suspendLayout.setVisibility(GONE);
        }
    }

    public void stopPlayer(){
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void onClick(View v) {
        // Only likeText and shareText register this handler, so other ids are ignored. Taps do
        // nothing while no listener is set.
        int id = v.getId();
        if (id == R.id.exo_like_txt) {
            if (listener != null) {
                listener.onLikeClick();
            }
        } else if (id == R.id.exo_share_txt) {
            if (listener != null) {
                listener.onShareClick();
            }
        }
    }

    /**
     * Returns the stored factory when there is one. Otherwise it returns a new, unstored factory
     * whose user agent is built from the context and the fixed app name.
     */
    public final DataSource.Factory createDataSourceFactory(Context context) {
        return factory == null
                ? new DefaultDataSourceFactory(context, Util.getUserAgent(context, "cn.talnono"))
                : factory;
    }

    public final void setupPlayerListener() {
        likeText.setOnClickListener(this);
        shareText.setOnClickListener(this);
        player.addListener(new Player.EventListener() {

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // playbackState follows ExoPlayer's constants: 1 idle, 2 buffering, 3 ready, 4
                // ended. Other values are ignored and leave playState unchanged.
                switch (playbackState) {
                    case 1:
                        playState = PlayState.IDLE;
                        if (listener != null) {
                            listener.onPlayStateChanged(playState);
                        }
                        break;

                    case 2:
                        playState = PlayState.BUFFERING;
                        if (listener != null) {
                            listener.onPlayStateChanged(playState);
                        }
                        break;

                    case 4:
                        playState = PlayState.ENDED;
                        if (listener != null) {
                            listener.onPlayStateChanged(playState);
                        }
                        break;

                    case 3:
                        // The ready state splits on playWhenReady. True means playing and hides
                        // the pause panel; false, for example after pausePlayback, means paused
                        // and shows it.
                        if (playWhenReady) {
                            playState = PlayState.PLAYING;
                            setSuspendVisible(false);
                            if (listener != null) {
                                listener.onPlayStateChanged(playState);
                            }

                        } else {
                            playState = PlayState.PAUSE;
                            setSuspendVisible(true);
                            if (listener != null) {
                                listener.onPlayStateChanged(playState);
                            }
                        }
                        break;

                    default:
                        break;

                }

            }
        });
    }

    public void setLikeState(int state) {
        // Only 0 and 1 change the icon, which is drawn above the text. Any other value keeps the
        // current drawable.
        if (state == 0) {
            likeText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.exo_zan_no, 0, 0);
        } else if (state == 1) {
            likeText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.exo_zan, 0, 0);
        }
    }

    public void setLikenum(int num) {
        if (likeText != null) {
            // Counts up to 9999 are printed as plain digits, so 9999 shows as "9999". From 10000
            // up, the AppUtils helpers scale the value by 10000 and the text ends with 万 and a
            // trailing space.
            if (num > 9999) {
                String s = AppUtils.formatNumber(AppUtils.toPercent(num, 10000)) + "万 ";
                likeText.setText(s);
            } else {
                likeText.setText(num + "");
            }
        }
    }

    public void setSharenum(int num) {
        if (shareText != null) {
            // Uses the same threshold and formatting as setLikenum, applied to the share counter.
            if (num > 9999) {
                String s = AppUtils.formatNumber(AppUtils.toPercent(num, 10000)) + "万 ";
                shareText.setText(s);
            } else {
                shareText.setText(num + "");
            }
        }
    }

    public void settypetitle(String title) {
        // A null or empty title hides the label so it takes no space in the layout.
        if (TextUtils.isEmpty(title)) {
            typeTitleText.setVisibility(View.GONE);
        } else {
            typeTitleText.setVisibility(View.VISIBLE);
            typeTitleText.setText(title);
        }
    }

    public final void bindViews() {
        titleText = (TextView) moreLayout.findViewById(R.id.videotitletxt);
        likeText = (TextView) moreLayout.findViewById(R.id.exo_like_txt);
        shareText = (TextView) moreLayout.findViewById(R.id.exo_share_txt);
        typeTitleText = (TextView) moreLayout.findViewById(R.id.text_typetitle);
        pauseImage = (ImageView) pauseLayout.findViewById(R.id.exo_pause_img);
        suspendLayout = pauseLayout.findViewById(R.id.suspendlayout);
    }

    public void setVideo(Uri uri, String title) {
        if (player != null) {
            MediaItem source =
                    MediaItem.fromUri(uri);
            player.setMediaItem(source);
            // Playback starts by itself once prepare has loaded enough media.
            player.setPlayWhenReady(true);
            player.prepare();
        }
        // The title is set even when there is no player.
        setTextTitle(title);
    }

    public void setVideoUrl(String url, String title) {
        try {
            // Percent escapes are decoded first, so an encoded URL still plays, and '+' becomes a
            // space. On the checked exception the raw string is parsed instead.
            url = URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        setVideo(Uri.parse(url), title);
    }


    /**
     * Only clears playWhenReady. The ready-state callback that follows sets playState to PAUSE and
     * shows the pause panel.
     */
    public void pausePlayback() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }

    }


    /**
     * Only sets playWhenReady. Once the player is ready, the callback reports PLAYING and hides
     * the pause panel.
     */
    public void startPlayback() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Meant to be called from the host's pause step, so the video stops advancing while the host
     * is paused.
     */
    public void onHostPause() {
        pausePlayback();
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
        }
    }


    public void togglePlayback() {
        if (player != null) {
            // An ended video is reset to the default position rather than toggled. playWhenReady
            // is left unchanged, so playback restarts only if it was already set to play.
            if (getPlayState() == PlayState.ENDED) {
                player.seekToDefaultPosition();
            } else if (player.getPlayWhenReady()) {
                player.pause();
            } else {
                player.play();
            }
        }
    }

    public PlayState getPlayState() {
        return playState;
    }

    public DataSource.Factory getDataSourceFactory() {
        // After construction factory is set, so this returns the same stored instance unless the
        // public field has been cleared.
        return createDataSourceFactory(getContext());
    }

    public ExoVideoPlayer setListener(PlayerListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Every method has an empty default, so an implementer overrides only the events it needs.
     */
    public interface PlayerListener {

        default void onPlayStateChanged(ExoVideoPlayer.PlayState playState) {
        }

        default void onLikeClick() {

        }

        default void onShareClick() {

        }
    }

    /**
     * PLAYING and PAUSE both come from the player's ready state and are told apart by
     * playWhenReady.
     */
    public enum PlayState {
        IDLE,
        BUFFERING,
        PLAYING,
        PAUSE,
        ENDED
    }

    public enum ScaleMode {
        DEFAULT,
        FILL,
        CENTER,
        ZOOM,
        FIXED_WIDTH
    }


}
