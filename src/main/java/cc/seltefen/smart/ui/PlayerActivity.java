/*
 * Plays video in a media3 ExoPlayer from a gzip-compressed JSON payload carried in the launching
 * intent. onCreate decodes that payload into either a PlayInfo or, when the "simple" extra is set,
 * a SimpleInfo. The lifecycle callbacks then create and release the player: onStart and onStop
 * when Util.SDK_INT is above 23, onResume and onPause otherwise. initializePlayer configures the
 * HTTP source, track selector and buffering, then loads the media items built by buildMediaItem,
 * buildPlaylistItems or buildSimpleMediaItem. releasePlayer stores the position and item index, so
 * the next initializePlayer resumes from them, and finish can return the reached position to the
 * caller.
 */
package cc.seltefen.smart.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import app.listeners.LazyInitializer;
import androidx.media3.common.C;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.util.EventLogger;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.ui.DefaultTimeBar;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.TrackSelectionDialogBuilder;

import subtitles.SubtitleCallback;

import cc.seltefen.smart.R;
import cc.seltefen.smart.models.play.PlayInfo;
import cc.seltefen.smart.models.play.PlayListItem;
import cc.seltefen.smart.models.play.SimpleInfo;

import app.bridge.ProgressCallback;

import databinding.ActivityPlayerBinding;

import app.externalplayer.CountdownDialog;

import errors.PlayerErrorMessageProvider;

import app.listeners.FocusEffectListener;
import app.listeners.ErrorMessageResetTask;
import app.listeners.SettingsDialog;
import app.listeners.TrackNameFormatter;
import app.listeners.PlayerEventListener;
import app.listeners.QualityClickListener;
import app.listeners.ZoomLongClickListener;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.stream.IntStream;
import java.util.zip.GZIPInputStream;

import prefs.AppPrefs;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class PlayerActivity extends AppCompatActivity {
    /**
     * kotlin Lazy computes its value once, on the first getValue call, and returns that same
     * instance afterwards, so getBinding always yields one binding object.
     */
    private final Lazy binding = LazyKt.lazy(new LazyInitializer(1, this));
    public ExoPlayer player;
    public DefaultDataSource.Factory dataSourceFactory;
    public DefaultTrackSelector trackSelector;
    public PlayInfo playInfo;
    public SimpleInfo simpleInfo;
    /**
     * Handed to the player in initializePlayer. onCreate sets it to true only when no resume
     * dialog is shown; otherwise it stays false.
     */
    public boolean playWhenReady;
    /**
     * Starts as the payload's time in seconds times 1000. releasePlayer later overwrites it with
     * the live position, and initializePlayer seeks to it.
     */
    public long resumePositionMs;
    public final PlayerEventListener playerListener = new PlayerEventListener(this);
    public float zoomScale = 1.0f;
    /** The item index releasePlayer saw, so a re-created player goes on with it; -1 before that. */
    public int pendingIndex = -1;
    /**
     * Index into playInfo.getQualities(), or -1 for none. initializePlayer derives it from the
     * link's quality for non-torrent content, and buildPlaylistItems clamps it before use.
     */
    public int qualityIndex = -1;
    /**
     * Set only on the non-simple path in onCreate, so it stays false in simple mode, which hides
     * the series controls and suppresses the finish result.
     */
    public boolean isNotTorrent;
    public boolean isSimple;
    /**
     * While true, dispatchKeyEvent consumes every key, so neither the controller nor seeking sees
     * input.
     */
    public boolean controllerHiddenForZoom;
    /**
     * Lets exactly one non-up/down key release pass in zoom mode without leaving it; that release
     * clears the flag.
     */
    public boolean longPressActive;
    public ImageButton subtitleButton;
    public ImageButton audioTrackButton;
    public ImageButton settingsButton;
    public static final int DEFAULT_INDEX;
    public final BackPressCallback backPressCallback = new BackPressCallback(this);
    public final FocusEffectListener focusListener = new FocusEffectListener(0);
    public final SettingsDialog settingsDialog = new SettingsDialog(this);

    static {
        DEFAULT_INDEX = 0;
    }

    /**
     * Casts the lazily built value to the binding type; every view lookup in this class through
     * getBinding shares that single instance.
     */
    public final ActivityPlayerBinding getBinding() {
        return (ActivityPlayerBinding) binding.getValue();
    }

    /**
     * Keys are handled in a fixed order: zoom mode first, then left/right seeking while the
     * controller is not fully visible, then media keys, the player view's own handling and finally
     * the activity default.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Zoom mode: up/down scale the video, any other key released leaves it
        if (controllerHiddenForZoom) {
            int code = event.getKeyCode();
            // A held key keeps sending ACTION_DOWN repeats, so holding up
            // or down zooms in 0.01 steps.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (code == KeyEvent.KEYCODE_DPAD_UP) {
                    adjustZoom(true);
                } else if (code == KeyEvent.KEYCODE_DPAD_DOWN) {
                    adjustZoom(false);
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP &&
                    code != KeyEvent.KEYCODE_DPAD_UP &&
                    code != KeyEvent.KEYCODE_DPAD_DOWN) {
                // A release of any key other than up/down leaves zoom mode, unless longPressActive
                // absorbs this one release.
                if (longPressActive) {
                    longPressActive = false;
                } else {
                    controllerHiddenForZoom = false;
                    PlayerView view = getBinding().playerView;
                    view.postDelayed(new ErrorMessageResetTask(view, 0), 200L);
                    Player current = view.getPlayer();
                    // Leaving zoom mode brings the controller back only during playback, so a
                    // paused video stays unobstructed.
                    if (current != null && current.isPlaying()) {
                        view.showController();
                    }
                }
            }
            // Zoom mode reports every key as handled, including up/down releases, so nothing
            // reaches the controller until it ends.
            return true;
        }
        // When the controller is not fully shown, left/right are handled here and always
        // consumed, even with no player.
        if (!getBinding().playerView.isControllerFullyVisible()) {
            var k = event.getKeyCode();
            if (k == KeyEvent.KEYCODE_DPAD_LEFT) {
                var p = player;
                if (p != null) {
                    p.seekBack();
                }
                return true;
            } else if (k == KeyEvent.KEYCODE_DPAD_RIGHT) {
                var p = player;
                if (p != null) {
                    p.seekForward();
                }
                return true;
            }
        }

        // Each handler in the chain runs only if the previous one returned false; the first one to
        // return true ends dispatch.
        PlayerView view = getBinding().playerView;
        return view.dispatchMediaKeyEvent(event)
                || getBinding().playerView.dispatchKeyEvent(event)
                || super.dispatchKeyEvent(event);
    }


    /**
     * A result is prepared only when a player exists, its position is past 0 and the content is
     * not a torrent. setResult runs only while the position is below the duration, so reaching the
     * end, or an unknown duration (C.TIME_UNSET is negative), leaves no result. Example: at 60000
     * of 3600000 ms the caller gets RESULT_OK with position 60000. Both values are cast to int.
     */
    @Override
    public final void finish() {
        if (player != null && player.getCurrentPosition() > 0 && isNotTorrent) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("position", (int) player.getCurrentPosition());
            resultIntent.putExtra("duration", (int) player.getDuration());
            if (playInfo.getOptions().is_series()) {
                resultIntent.putExtra("season", playInfo.getOptions().getSeason());
                // An empty timeline or an item without a media id reports episode -1.
                MediaItem current = player.getCurrentTimeline().isEmpty() ? null
                        : player.getCurrentMediaItem();
                // For playlist items the media id is the episode id set in buildPlaylistItems, so
                // the extra is that String; otherwise it is the Integer -1.
                Serializable episode = current == null ? null : current.mediaId;
                resultIntent.putExtra(
                        "episode", episode == null ? Integer.valueOf(-1) : episode
                );
            }
            if (player.getCurrentPosition() < player.getDuration()) {
                setResult(RESULT_OK, resultIntent);
            }
        }
        super.finish();
    }


    /**
     * Builds the single-item source: each subtitle with a link becomes a WebVTT configuration, and
     * a quality index above -1 replaces playInfo's main link URL with the matching link's URL.
     * That replacement changes shared state, so later calls with -1 use it too. An index past the
     * qualities list fails in get; a quality with no matching link throws NoSuchElementException.
     */
    public final MediaItem buildMediaItem(int quality) {
        var sub = new ArrayList<MediaItem.SubtitleConfiguration>();
        var subtitles = playInfo.getSubtitles();
        if (subtitles != null && !subtitles.isEmpty()) {
            for (var item : Objects.requireNonNull(playInfo.getSubtitles())) {
                if (item.getLink() != null) {
                    var url = item.getLink();
                    var secured = playInfo.getOptions().getSecured();
                    if (!url.startsWith("http")) {
                        url = secured ? "https:" + url : "http:" + url;
                    }

                    var builder = new MediaItem.SubtitleConfiguration.Builder(Uri.parse(url));
                    builder.setLabel(item.getLabel());
                    builder.setMimeType("text/vtt");
                    // The same label serves as both the display name and the language tag of the
                    // track.
                    builder.setLanguage(item.getLabel());
                    builder.setRoleFlags(C.ROLE_FLAG_SUBTITLE);
                    // Forced subtitles carry the default selection flag, so the track selector can
                    // pick them without a user choice.
                    if (item.isForce()) {
                        builder.setSelectionFlags(C.SELECTION_FLAG_DEFAULT);
                    }
                    sub.add(builder.build());
                }
            }
        }

        if (quality > -1) {
            PlayInfo.Link selected = null;
            for (PlayInfo.Link candidate : Objects.requireNonNull(playInfo.getLinks())) {
                if (candidate.getQuality() == playInfo.getQualities().get(quality).getId()) {
                    selected = candidate;
                    break;
                }
            }
            if (selected == null) {
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
            // Writes into playInfo.getLink(), which the lines below and later calls read.
            playInfo.getLink().setUrl(selected.getUrl());
        }


        var url = playInfo.getLink().getUrl();
        var secured = playInfo.getOptions().getSecured();
        if (!url.startsWith("http")) {
            url = secured ? "https:" + url : "http:" + url;
        }

        var media = new MediaItem.Builder();
        media.setUri(url == null ? null : Uri.parse(url));
        media.setMediaId(String.valueOf(playInfo.getOptions().getVideoId()));
        // The tag records the current quality only for non-torrent content; torrent items carry no
        // tag.
        if (isNotTorrent) {
            media.setTag(playInfo.getLink().getQuality());
        }


        // Tests the stored link URL rather than the prefixed one; adding a scheme does not change
        // whether ".m3u8" occurs.
        if (StringsKt.contains(playInfo.getLink().getUrl(), ".m3u8", false)) {
            media.setMimeType("application/x-mpegURL");
        }

        // Subtitle configurations are attached only when at least one subtitle had a link.
        if (!sub.isEmpty()) {
            media.setSubtitleConfigurations(sub);
        }


        return media.build();
    }

    /**
     * Picks the playlist entry whose id equals the season option and turns each of its episodes
     * into a MediaItem. The "{quality}" placeholder is filled with the id at qualityIndex, which
     * is first clamped to the last quality when it is -1 or too large. Returns after the first
     * matching season; if none matches, it throws NoSuchElementException.
     */
    public final List buildPlaylistItems() {
        List<MediaItem> episodes = new ArrayList<>();

        for (PlayListItem item : playInfo.getPlaylist()) {
            if (item.getId() == playInfo.getOptions().getSeason()) {
                if (qualityIndex == -1 || qualityIndex >= playInfo.getQualities().size()) {
                    // Example: with three qualities and qualityIndex -1, the field becomes 2 and
                    // stays 2 for later calls.
                    qualityIndex = playInfo.getQualities().size() - 1;
                }

                for (PlayListItem.PlayItem ep : item.getItems()) {
                    var url = ep.getLink();
                    var secured = playInfo.getOptions().getSecured();
                    if (!url.startsWith("http")) {
                        url = secured ? "https:" + url : "http:" + url;
                    }


                    var builder = new MediaItem.Builder();
                    var secured1 = playInfo.getOptions().getSecured();
                    String resolved = !url.startsWith("http") ? secured1 ? "https:" + url : "http:" + url : url;
                    // Example: a link ".../{quality}/e1.m3u8" with quality id 720 becomes
                    // ".../720/e1.m3u8".
                    builder.setUri(
                            Uri.parse(StringsKt.replace(
                                    resolved,
                                    "{quality}",
                                    String.valueOf(playInfo.getQualities().get(qualityIndex).getId()),
                                    false
                            )));
                    builder.setTag(ep.getFull_name());
                    builder.setMediaId(ep.getId());
                    var metadataBuilder = new MediaItem.RequestMetadata.Builder();
                    // The search query keeps the scheme-prefixed URL with the "{quality}"
                    // placeholder still unreplaced.
                    metadataBuilder.setSearchQuery(url);
                    var headers = metadataBuilder.build();
                    builder.setRequestMetadata(headers);

                    // The HLS check reads the main link, not the episode link, so either every
                    // episode gets the HLS type or none does.
                    if (StringsKt.contains(playInfo.getLink().getUrl(), ".m3u8", false)) {
                        builder.setMimeType("application/x-mpegURL");
                    }
                    episodes.add(builder.build());
                    // The episode option is an int and the episode id a String, so both are
                    // compared as text; the matching episode's name fills the subtitle view.
                    if (Objects.equals(String.valueOf(playInfo.getOptions().getEpisode()), ep.getId())) {
                        ((TextView) findViewById(R.id.videoSubTitle)).setText(ep.getFull_name());
                    }
                }
                return episodes.isEmpty() ? CollectionsKt.emptyList() : CollectionsKt.toList(episodes);
            }
        }
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }

    /**
     * Builds the layout, hides the audio and settings buttons, registers the back callback, then
     * reads the "simple" flag before decoding, because that flag selects the target type. The
     * player itself is created later, in onStart or onResume.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getBinding().root);
        ImageButton audioButton = findViewById(R.id.exo_audio_track);
        audioButton.setVisibility(View.GONE);
        ImageButton settingsButton = findViewById(R.id.exo_settings);
        settingsButton.setVisibility(View.GONE);
        getOnBackPressedDispatcher().addCallback(this, backPressCallback);
        var intent = getIntent();
        if (intent != null) {
            isSimple = intent.getBooleanExtra("simple", false);
        }
        intent = getIntent();
        if (intent != null) {
            var playInfoBytes = intent.getByteArrayExtra("playInfo");
            if (playInfoBytes != null) {
                var bais = new ByteArrayInputStream(playInfoBytes);
                String ungzipped;
                try (Reader reader = new BufferedReader(
                        new InputStreamReader(new GZIPInputStream(bais), Charsets.UTF_8), 8192)) {
                    StringWriter buffer = new StringWriter();
                    char[] chunk = new char[8192];
                    // Reads the decompressed UTF-8 text in 8192-char chunks until read returns -1;
                    // a corrupt or truncated payload raises IOException inside the loop.
                    for (int read = reader.read(chunk); read >= 0; read = reader.read(chunk)) {
                        buffer.write(chunk, 0, read);
                    }
                    ungzipped = buffer.toString();
                } catch (IOException e) {
                    // Turns the checked IOException into an unchecked throw, so onCreate fails
                    // without declaring it.
                    throw sneakyThrow(e);
                }
                if (!isSimple) {
                    Gson gson = new Gson();
                    playInfo = gson.fromJson(ungzipped, PlayInfo.class);
                    isNotTorrent = !playInfo.getOptions().isTorrent();
                    var time = playInfo.getOptions().getTime();
                    if (time != null) {
                        long seconds = time.longValue();
                        // Example: a time of 95 seconds gives 95000 ms, which initializePlayer
                        // later seeks to.
                        resumePositionMs = seconds * 1000;
                        if (resumePositionMs > 0) {
                            ProgressCallback callback = new ProgressCallback(1, this);

                            // A positive resume time shows the dialog under the tag "continue" and
                            // leaves playWhenReady false; a null time also leaves it false.
                            new CountdownDialog(
                                    seconds,
                                    callback
                            ).show(getSupportFragmentManager(), "continue");
                        } else {
                            playWhenReady = true;
                        }
                    }
                } else {
                    playWhenReady = true;
                    Log.d("Simple", ungzipped);
                    // Gson instance with two extra options enabled for the simple payload
                    var b = new GsonBuilder().serializeNulls().enableComplexMapKeySerialization().create();
                    // Both GsonBuilder options only affect serialization, so parsing here behaves
                    // like a plain Gson instance.
                    simpleInfo = b.fromJson(ungzipped, SimpleInfo.class);
                }
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // When Util.SDK_INT is above 23, the player lives from onStart to onStop. Otherwise onResume
        // and onPause handle it.
        if (Util.SDK_INT > 23) {
            initializePlayer();
            // A GLSurfaceView must be told about host pause and resume; these calls mirror the
            // onPause and onStop calls that come before each release.
            if (getBinding().playerView.getVideoSurfaceView() instanceof android.opengl.GLSurfaceView) {
                ((GLSurfaceView) getBinding().playerView.getVideoSurfaceView()).onResume();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        (getBinding()).playerView.setSystemUiVisibility(4871);
        // Also re-creates the player if it is null at resume, whatever the Util.SDK_INT value.
        if (Util.SDK_INT <= 23 || player == null) {
            initializePlayer();
            if (getBinding().playerView.getVideoSurfaceView() instanceof android.opengl.GLSurfaceView) {
                ((GLSurfaceView) getBinding().playerView.getVideoSurfaceView()).onResume();
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Counterpart of onResume for older SDKs; onStop covers newer ones, so each player is
        // released exactly once per visible period.
        if (Util.SDK_INT <= 23) {
            if (getBinding().playerView.getVideoSurfaceView() instanceof android.opengl.GLSurfaceView) {
                ((GLSurfaceView) getBinding().playerView.getVideoSurfaceView()).onPause();
            }
            releasePlayer();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            if (getBinding().playerView.getVideoSurfaceView() instanceof android.opengl.GLSurfaceView) {
                ((GLSurfaceView) getBinding().playerView.getVideoSurfaceView()).onPause();
            }
            releasePlayer();
        }
    }

    /**
     * Creates the player and wires the controller views. The HTTP source uses the user agent from
     * prefs, follows redirects across http and https, and times out after 15 s connecting and 10 s
     * reading. Audio and text tracks in the device language are preferred, with undetermined text
     * languages accepted. Then the media is loaded, and the title, navigation buttons and aspect
     * button are set up.
     */
    public final void initializePlayer() {
        var source = new DefaultHttpDataSource.Factory();
        String userAgent = AppPrefs.getPrefs().getString("user_agent", "Linux; Android");
        source.setUserAgent(userAgent != null ? userAgent : "Linux; Android");
        source.setAllowCrossProtocolRedirects(true);
        source.setKeepPostFor302Redirects(true);
        source.setConnectTimeoutMs(15000);
        source.setReadTimeoutMs(10000);
        dataSourceFactory = new DefaultDataSource.Factory(this, source);
        var parametersBuilder = new DefaultTrackSelector.Parameters.Builder(this);
        parametersBuilder.setTunnelingEnabled(false);
        parametersBuilder.setSelectUndeterminedTextLanguage(true);
        String language = Locale.getDefault().getLanguage();
        if (language == null) {
            parametersBuilder.setPreferredAudioLanguages(new String[0]);
        } else {
            parametersBuilder.setPreferredAudioLanguages(new String[]{language});
        }
        String textLanguage = Locale.getDefault().getLanguage();
        if (textLanguage == null) {
            parametersBuilder.setPreferredTextLanguages(new String[0]);
        } else {
            parametersBuilder.setPreferredTextLanguages(new String[]{textLanguage});
        }
        trackSelector = new DefaultTrackSelector(this, parametersBuilder.build(), new AdaptiveTrackSelection.Factory());
        // The value is a byte count for setTargetBufferBytes: one fifth of the heap limit, e.g. 51
        // MiB for a 256 MiB limit.
        int maxBufferMb = (int) (Runtime.getRuntime().maxMemory() / 5);
        // 60 * 2 * 1000 = 120000 is maxBufferMs and 2500 * 2 = 5000 is
        // bufferForPlaybackAfterRebufferMs.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(30000, 60 * 2 * 1000, 2500, 2500 * 2)
                .setTargetBufferBytes(maxBufferMb)
                .setBackBuffer(30000, true)
                .build();


        if (isNotTorrent) {
            // Example: quality ids [360, 480, 720] with link quality 480 give index 1; no match
            // gives -1.
            qualityIndex =
                    IntStream.range(0, playInfo.getQualities().size()).filter(i -> playInfo.getQualities().get(i).getId() == (playInfo.getLink().getQuality())).findFirst().orElse(-1);
        }
        // In the else branch no player is created, this.player stays null and the activity
        // finishes. The button setup below still runs.
        if (isSimple || !StringsKt.isBlank(playInfo.getLink().getUrl())) {
            // Both seek increments are 30 s, matching the time bar's key increment, so arrow seeks
            // and scrubbing move in the same steps.
            ExoPlayer player = new ExoPlayer.Builder(this)
                    .setLoadControl(loadControl)
                    .setTrackSelector(trackSelector)
                    .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory, new DefaultExtractorsFactory()))
                    .setSeekBackIncrementMs(30000L)
                    .setSeekForwardIncrementMs(30000L)
                    .setHandleAudioBecomingNoisy(true)
                    .setPauseAtEndOfMediaItems(false)
                    .build();

            if (isSimple) {
                player.setMediaItem(buildSimpleMediaItem(simpleInfo.getCurrent()));
                // Simple mode plays the single link stored under simpleInfo's current label.
                player.seekTo(resumePositionMs);
            } else {
                if (playInfo.getOptions().is_series() && isNotTorrent) {
                    List episodes = buildPlaylistItems();
                    // Episodes in the payload count from 1, e.g. episode 3 starts at index 2, at
                    // resumePositionMs. A re-created player starts at the released item instead.
                    int startIndex = pendingIndex > -1 ? pendingIndex : playInfo.getOptions().getEpisode() - 1;
                    long startPosition = resumePositionMs;
                    player.setMediaItems(episodes, startIndex, startPosition);
                    // buildPlaylistItems writes the subtitle only for the payload's episode, so
                    // after re-creation the title of the restored item is set here from its tag.
                    if (pendingIndex > -1) {
                        ((TextView) findViewById(R.id.videoSubTitle)).setText((String) ((MediaItem) episodes.get(startIndex)).localConfiguration.tag);
                    }
                    player.setRepeatMode(Player.REPEAT_MODE_OFF);
                } else {
                    player.setMediaItem(buildMediaItem(-1));
                    player.seekTo(resumePositionMs);
                }
            }

            // Foreground mode lets the player keep its resources while idle instead of releasing
            // them.
            player.setForegroundMode(true);
            player.setPlayWhenReady(playWhenReady);
            player.addListener(playerListener);
            player.addAnalyticsListener(new EventLogger());
            // Passing true makes the player manage audio focus with these attributes.
            player.setAudioAttributes(AudioAttributes.DEFAULT, true);

            player.prepare();
            this.player = player;
            getBinding().playerView.setErrorMessageProvider(new PlayerErrorMessageProvider(this));
            // The error message provider is set before the player is attached, so early errors
            // already use it.
            getBinding().playerView.setPlayer(this.player);
        } else {
            finish();
        }

        // Buttons

        subtitleButton = findViewById(R.id.exo_subtitle);
        // These lookups run on both branches, including after finish in the blank-URL case.
        audioTrackButton = findViewById(R.id.exo_audio_track);
        settingsButton = findViewById(R.id.exo_settings);

        if (isSimple) {
            ((TextView) findViewById(R.id.videoTitle)).setText(simpleInfo.getTitle());
        } else {
            ((TextView) findViewById(R.id.videoTitle)).setText(playInfo.getVideo().getName());
        }


        // Series that are not torrents show the subtitle and the previous/next buttons; everything
        // else hides those buttons.
        if (isNotTorrent && playInfo.getOptions().is_series()) {
            findViewById(R.id.videoTitleSeparator).setVisibility(View.VISIBLE);

            var subtitle = findViewById(R.id.videoSubTitle);
            subtitle.setVisibility(View.VISIBLE);

            var next = (ImageButton) findViewById(R.id.exo_next);
            next.setOnFocusChangeListener(focusListener);
            var prev = (ImageButton) findViewById(R.id.exo_prev);
            prev.setOnFocusChangeListener(focusListener);

        } else {
            getBinding().playerView.setShowNextButton(false);
            getBinding().playerView.setShowPreviousButton(false);
        }

        var playPause = findViewById(R.id.exo_play_pause);
        playPause.setOnFocusChangeListener(focusListener);

        ((DefaultTimeBar) findViewById(R.id.exo_progress)).setKeyTimeIncrement(30 * 1000);


        ImageButton aspectRatio = findViewById(R.id.exo_aspect);
        aspectRatio.setOnClickListener(new QualityClickListener(this, 0));
        // The long-press zoom entry is registered only while the prefs option is on; a plain click
        // always uses QualityClickListener.
        if (AppPrefs.isLongPressEnabled()) {
            aspectRatio.setOnLongClickListener(new ZoomLongClickListener(this));
        }
        aspectRatio.setOnFocusChangeListener(focusListener);
    }

    /**
     * Looks up the label in simpleInfo's link map. A missing key throws NoSuchElementException,
     * while a key mapped to null yields an item without a URI. URIs containing ".m3u8" get the HLS
     * type and everything else is declared MP4.
     */
    public final MediaItem buildSimpleMediaItem(String label) {
        var links = simpleInfo.getLinks();
        Object value = links.get(label);
        if (value == null && !links.containsKey(label)) {
            throw new NoSuchElementException("Key " + label + " is missing in the map.");
        }
        String uri = (String) value;

        var builder = new MediaItem.Builder();
        builder.setUri(uri == null ? null : Uri.parse(uri));
        builder.setMediaId(label);

        if (uri != null && StringsKt.contains(uri, ".m3u8", false)) {
            builder.setMimeType("application/x-mpegURL");
        } else {
            builder.setMimeType("video/mp4");
        }


        return builder.build();

    }

    /**
     * Saves the position and item index before release, so initializePlayer can restore both; the
     * field is cleared even when it was already null.
     */
    public final void releasePlayer() {
        if (player != null) {
            resumePositionMs = player.getCurrentPosition();
            pendingIndex = player.getCurrentMediaItemIndex();
            player.removeListener(playerListener);
            player.release();
        }
        player = null;
    }

    /**
     * Each call moves the scale by 0.01 on both axes and shows the rounded percentage in the error
     * message slot. Example: 1.0 becomes 1.01 and displays "101%"; from 1.0, one step down
     * displays "99%".
     */
    public final void adjustZoom(boolean zoomIn) {
        zoomScale = zoomIn ? (zoomScale + 0.01f) : (zoomScale - 0.01f);
        getBinding().playerView.setScaleY(zoomScale);
        getBinding().playerView.setScaleX(zoomScale);
        float percent = zoomScale * 100;
        if (Float.isNaN(percent)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        getBinding().playerView.setCustomErrorMessage(Math.round(percent) + "%");
    }

    /**
     * Returns null while the view has no player. The types 1, 2 and 3 match media3's audio, video
     * and text track type constants and each get their own title and name provider; any other
     * value uses the fallback title.
     */
    public final Dialog createTrackDialog(int type) {
        if (getBinding().playerView.getPlayer() == null) {
            return null;
        }
        String title;
        switch (type) {
            case 1:
                title = "Аудио";
                break;
            case 2:
                title = "Видео";
                break;
            case 3:
                title = "Субтитры";
                break;
            default:
                title = "Плейлист";
                break;
        }

        var trackDialog = new TrackSelectionDialogBuilder(this, title,
                Objects.requireNonNull(player),
                type);
        if (type == 2) {
            trackDialog.setTrackNameProvider(new TrackNameFormatter(this, 0));
        }
        if (type == 3) {
            trackDialog.setTrackNameProvider(new SubtitleCallback());
        }
        if (type == 1) {
            trackDialog.setTrackNameProvider(new TrackNameFormatter(this, 1));
        }


        // The player's own track selection overrides replace those read from the selector, so the
        // dialog opens with the selection currently in effect.
        trackDialog.setOverrides(trackSelector.getParameters().overrides);
        if (player != null) {
            trackDialog.setOverrides(player.getTrackSelectionParameters().overrides);
        }


        trackDialog.setTheme(R.style.Theme_Seltefen_Player_Dialog);
        return trackDialog.build();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception is thrown
        // unchanged. The RuntimeException return type only lets callers write "throw"; the method
        // never returns.
        throw (T) thrown;
    }
}
