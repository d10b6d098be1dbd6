package cc.seltefen.smart.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioTrack;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.u_2;
import androidx.lifecycle.f0_2;
import androidx.media3.ui.PlayerView;

import subtitles.SubtitleCallback;

import cc.seltefen.smart.R;
import cc.seltefen.smart.models.play.PlayInfo;
import cc.seltefen.smart.models.play.PlayListItem;
import cc.seltefen.smart.models.play.SimpleInfo;

import callbacks.ResumeCallback;

import databinding.ActivityPlayerBinding;

import dialogs.ContinueDialog;

import e.d_2;
import e.p;

import errors.PlayerErrorMessageProvider;

import g4.b_2;

import h1.m_2;

import playerui.AspectLongClickListener;
import app.listeners.FocusEffectListener;
import app.listeners.ErrorMessageResetTask;
import app.listeners.TrackNameFormatter;
import app.listeners.PlayerEventListener;
import app.listeners.QualityClickListener;

import h4.g_2;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.stream.IntStream;
import java.util.zip.GZIPInputStream;

import r0.b0_2;
import r0.f1_2;
import r0.h_2;
import r0.k0_2;
import r0.m0_2;
import r0.n0_2;
import r0.n1_2;
import r0.o0_2;
import r0.p1_2;
import r0.s1_2;

import settings.AppPreferences;

import t2.p0_2;
import t2.w_2;

import u0.v_2;

import u3.d1_2;

import w4.a_2;

import x3.n_2;
import x3.x_2;
import x3.y_2;

import x4.e_2;

import y0.d0_2;
import y0.j0_2;
import y0.o_2;
import y0.r_2;
import y0.y0_2;

/**
 * Hosts playback for one of two payloads chosen by the "simple" extra: a full PlayInfo (single
 * item or a season's episodes) or a SimpleInfo map of labelled links. Both arrive gzip-compressed
 * in the "playInfo" extra.
 */
public final class PlayerActivity extends p {
    public final b_2 binding = e_2.q0(new f0_2(1, this));
    public d0_2 player;
    public w0.l_2 dataSourceFactory;
    public k1.p trackSelector;
    public PlayInfo playInfo;
    public SimpleInfo simpleInfo;
    public boolean playWhenReady;
    /**
     * Milliseconds. It comes from the payload's time (seconds × 1000) and is overwritten by
     * releasePlayer, so a re-created player resumes where the last one stopped.
     */
    public long resumePositionMs;
    public final PlayerEventListener playerListener = new PlayerEventListener(this);
    public float zoomScale = 1.0f;
    public int pendingIndex;
    /**
     * -1 means no quality matched. buildPlaylistItems turns -1 or an out-of-range value into the
     * last index of getQualities().
     */
    public int qualityIndex = -1;
    public boolean isNotTorrent;
    public boolean isSimple;
    /**
     * While true, dispatchKeyEvent runs zoom mode: up/down change zoomScale and every key is
     * consumed before the player view sees it.
     */
    public boolean controlsVisible;
    /**
     * Lets exactly one key release pass in zoom mode without leaving it; the flag is cleared on
     * that release.
     */
    public boolean suppressHide;
    public ImageButton subtitleButton;
    public ImageButton audioTrackButton;
    public ImageButton settingsButton;
    public static final int DEFAULT_INDEX;
    public final androidx.fragment.app.f0_2 lifecycleCallback = new androidx.fragment.app.f0_2(this);
    public final FocusEffectListener focusListener = new FocusEffectListener(0);

    static {
        DEFAULT_INDEX = 0;
    }

    public final ActivityPlayerBinding getBinding() {
        return (ActivityPlayerBinding) binding.getValue();
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Zoom mode: up/down scale the video, any other key released leaves it
        if (controlsVisible) {
            int code = event.getKeyCode();
            // Action 0 is ACTION_DOWN. A held key keeps sending ACTION_DOWN repeats, so holding up
            // or down zooms in 0.01 steps.
            if (event.getAction() == 0) {
                if (code == KeyEvent.KEYCODE_DPAD_UP) {
                    adjustZoom(true);
                } else if (code == KeyEvent.KEYCODE_DPAD_DOWN) {
                    adjustZoom(false);
                }
            } else if (event.getAction() == 1 &&
                    code != KeyEvent.KEYCODE_DPAD_UP &&
                    code != KeyEvent.KEYCODE_DPAD_DOWN) {
                // A release of any key other than up/down leaves zoom mode, unless suppressHide
                // absorbs this one release.
                if (suppressHide) {
                    suppressHide = false;
                } else {
                    controlsVisible = false;
                    PlayerView view = getBinding().playerView;
                    // The 200 ms delay runs ErrorMessageResetTask after the current key handling
                    // has finished.
                    view.postDelayed(new ErrorMessageResetTask(view, 0), 200L);
                    f1_2 current = view.getPlayer();
                    if (current != null && ((h_2) current).h()) {
                        view.f(view.e());
                    }
                }
            }
            // In zoom mode every key, including unmatched ones and ACTION_UP of up/down, stops
            // here.
            return true;
        }
        w_2 controller = getBinding().playerView.p;
        // When there is no controller, or its h() check fails, left/right are handled here and
        // always consumed, even with no player.
        if (controller == null || !controller.h()) {
            var k = event.getKeyCode();
            if (k == KeyEvent.KEYCODE_DPAD_LEFT) {
                var p = player;
                if (p != null) {
                    p.a0();
                    p.m(11, -p.u);
                }
                return true;
            } else if (k == KeyEvent.KEYCODE_DPAD_RIGHT) {
                var p = player;
                if (p != null) {
                    p.a0();
                    p.m(12, p.v);
                }
                return true;
            }
        }

        PlayerView view = getBinding().playerView;
        return (view.m() && view.p.d(event))
                || getBinding().playerView.dispatchKeyEvent(event)
                || super.dispatchKeyEvent(event);
    }


    @Override
    public final void finish() {
        // A result is built only for non-torrent playback with a positive position. isNotTorrent
        // is set only on the PlayInfo path, so playInfo is non-null here.
        if (player != null && player.y() > 0 && isNotTorrent) {
            Intent resultIntent = new Intent();
            // Positions and durations are cast to int. Past Integer.MAX_VALUE ms (about 596 hours)
            // the values wrap.
            resultIntent.putExtra("position", (int) player.y());
            resultIntent.putExtra("duration", (int) player.D());
            if (playInfo.getOptions().is_series()) {
                resultIntent.putExtra("season", playInfo.getOptions().getSeason());
                n1_2 timeline = player.A();
                // An empty timeline or an item without a g value reports episode -1.
                o0_2 current = timeline.q() ? null
                        : timeline.n(player.w(), player.a).i;
                Serializable episode = current == null ? null : current.g;
                resultIntent.putExtra(
                        "episode", episode == null ? Integer.valueOf(-1) : episode
                );
            }
            // At or past the duration no result is set, so the caller gets the default
            // RESULT_CANCELED.
            if (player.y() < player.D()) {
                setResult(RESULT_OK, resultIntent);
            }
        }
        super.finish();
    }


    /**
     * Builds the single-item source. A quality of -1 keeps the current link. Any other value must
     * be a valid index into getQualities(); its link URL is written into playInfo.getLink(), so
     * later calls with -1 reuse that choice.
     */
    public final o0_2 buildMediaItem(int quality) {
        var sub = new ArrayList<n0_2>();
        var subtitles = playInfo.getSubtitles();
        if (subtitles != null && !subtitles.isEmpty()) {
            for (var item : Objects.requireNonNull(playInfo.getSubtitles())) {
                if (item.getLink() != null) {
                    var url = item.getLink();
                    var secured = playInfo.getOptions().getSecured();
                    if (!url.startsWith("http")) {
                        url = secured ? "https:" + url : "http:" + url;
                    }

                    m0_2 builder = new m0_2(Uri.parse(url));
                    builder.f = item.getLabel();
                    builder.b = "text/vtt";
                    builder.c = item.getLabel();
                    builder.e = 128;
                    if (item.isForce()) {
                        builder.d = 1;
                    }
                    sub.add(new n0_2(builder));
                }
            }
        }

        // Mutates the shared playInfo link rather than only this item.
        if (quality > -1) {
            PlayInfo.Link selected = null;
            for (PlayInfo.Link candidate : Objects.requireNonNull(playInfo.getLinks())) {
                if (candidate.getQuality() == playInfo.getQualities().get(quality).getId()) {
                    selected = candidate;
                    break;
                }
            }
            // Throws when no link carries the chosen quality's id.
            if (selected == null) {
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
            playInfo.getLink().setUrl(selected.getUrl());
        }


        var url = playInfo.getLink().getUrl();
        var secured = playInfo.getOptions().getSecured();
        if (!url.startsWith("http")) {
            url = secured ? "https:" + url : "http:" + url;
        }

        b0_2 media = new b0_2();
        media.b = url == null ? null : Uri.parse(url);
        media.a = String.valueOf(playInfo.getOptions().getVideoId());
        if (isNotTorrent) {
            media.j = playInfo.getLink().getQuality();
        }


        // The m3u8 test uses the stored link URL, which after a quality override is the selected
        // link.
        if (w4.h_2.X0(playInfo.getLink().getUrl(), ".m3u8")) {
            media.c = "application/x-mpegURL";
        }

        if (!sub.isEmpty()) {
            media.h = u3.m0_2.h(sub);
        }


        return media.a();
    }

    /**
     * Returns the episodes of the playlist entry whose id equals the payload's season. Each URL
     * gets the chosen quality id. Throws NoSuchElementException when no entry matches.
     */
    public final List buildPlaylistItems() {
        List<o0_2> episodes = new ArrayList<>();

        for (PlayListItem item : playInfo.getPlaylist()) {
            if (item.getId() == playInfo.getOptions().getSeason()) {
                // Example: with 3 qualities, -1 or 5 becomes 2.
                if (qualityIndex == -1 || qualityIndex >= playInfo.getQualities().size()) {
                    qualityIndex = playInfo.getQualities().size() - 1;
                }

                for (PlayListItem.PlayItem ep : item.getItems()) {
                    var url = ep.getLink();
                    var secured = playInfo.getOptions().getSecured();
                    if (!url.startsWith("http")) {
                        url = secured ? "https:" + url : "http:" + url;
                    }


                    b0_2 builder = new b0_2();
                    var secured1 = playInfo.getOptions().getSecured();
                    // The URL already begins with "http" after the step above, so this second pass
                    // leaves it unchanged.
                    String resolved = !url.startsWith("http") ? secured1 ? "https:" + url : "http:" + url : url;
                    // "{quality}" is replaced by the quality id, e.g. id 2 turns
                    // ".../{quality}/e1.m3u8" into ".../2/e1.m3u8".
                    builder.b =
                            Uri.parse(w4.h_2.h1(
                                    resolved,
                                    "{quality}",
                                    String.valueOf(playInfo.getQualities().get(qualityIndex).getId())
                            ));
                    builder.j = ep.getFull_name();
                    builder.a = ep.getId();
                    d_2 metadataBuilder = new d_2(8);
                    metadataBuilder.i = url;
                    k0_2 headers = new k0_2(metadataBuilder);
                    builder.m = headers;

                    if (w4.h_2.X0(playInfo.getLink().getUrl(), ".m3u8")) {
                        builder.c = "application/x-mpegURL";
                    }
                    episodes.add(builder.a());
                    // Side effect: the episode whose id matches the payload's episode number,
                    // compared as strings, sets the subtitle text.
                    if (Objects.equals(String.valueOf(playInfo.getOptions().getEpisode()), ep.getId())) {
                        ((TextView) findViewById(R.id.videoSubTitle)).setText(ep.getFull_name());
                    }
                }
                return episodes.isEmpty() ? h4.i_2.g : g_2.d1(episodes);
            }
        }
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getBinding().root);
        ImageButton audioButton = findViewById(R.id.exo_audio_track);
        audioButton.setVisibility(View.GONE);
        ImageButton settingsButton = findViewById(R.id.exo_settings);
        settingsButton.setVisibility(View.GONE);
        m.a(this, lifecycleCallback);
        var intent = getIntent();
        // isSimple must be known before the payload is read, since it selects which type the text
        // is parsed into.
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
                        new InputStreamReader(new GZIPInputStream(bais), a_2.a), 8192)) {
                    StringWriter buffer = new StringWriter();
                    char[] chunk = new char[8192];
                    for (int read = reader.read(chunk); read >= 0; read = reader.read(chunk)) {
                        buffer.write(chunk, 0, read);
                    }
                    ungzipped = buffer.toString();
                } catch (IOException e) {
                    // A corrupt or non-gzip payload crashes the activity as an unchecked
                    // IOException.
                    throw sneakyThrow(e);
                }
                if (!isSimple) {
                    n_2 gson = new n_2();
                    playInfo = (PlayInfo) gson.b(PlayInfo.class, ungzipped);
                    isNotTorrent = !playInfo.getOptions().isTorrent();
                    var time = playInfo.getOptions().getTime();
                    if (time != null) {
                        long seconds = time.longValue();
                        // Seconds to ms, e.g. 90 becomes 90000.
                        resumePositionMs = seconds * 1000;
                        // playWhenReady is set to true only when time is zero or negative. With a
                        // positive time the continue dialog is shown instead. With a null time it
                        // stays false.
                        if (resumePositionMs > 0) {
                            ResumeCallback callback = new ResumeCallback(1, this);

                            new ContinueDialog(
                                    seconds,
                                    callback
                            ).x(((u_2) u.h).A, "continue");
                        } else {
                            playWhenReady = true;
                        }
                    }
                } else {
                    playWhenReady = true;
                    Log.d("Simple", ungzipped);
                    // Gson instance with two extra options enabled for the simple payload
                    z3.g_2 baseConfig = z3.g_2.i;
                    x3.u_2 longPolicy = x3.w_2.DEFAULT;
                    x3.a_2 namingPolicy = x3.h_2.IDENTITY;
                    HashMap creators = new HashMap<>();
                    ArrayList factories = new ArrayList<>();
                    ArrayList hierarchyFactories = new ArrayList<>();
                    x_2 objectNumberPolicy = x3.b0_2.DOUBLE;
                    y_2 numberPolicy = x3.b0_2.LAZILY_PARSED_NUMBER;
                    LinkedList filters = new LinkedList<>();
                    // Only the initial capacity; the list holds no factories.
                    int factoryCount = factories.size() + hierarchyFactories.size() + 3;
                    ArrayList allFactories = new ArrayList<>(factoryCount);
                    allFactories.addAll(factories);
                    Collections.reverse(allFactories);
                    ArrayList reversedHierarchy = new ArrayList<>(hierarchyFactories);
                    Collections.reverse(reversedHierarchy);
                    allFactories.addAll(reversedHierarchy);
                    boolean staticFlag = d4.e_2.a;
                    HashMap creatorsCopy = new HashMap<>(creators);
                    new ArrayList<>(factories);
                    new ArrayList<>(hierarchyFactories);
                    ArrayList filtersCopy = new ArrayList<>(filters);
                    var b = new n_2(baseConfig, namingPolicy, creatorsCopy, true, true, longPolicy,
                            allFactories, objectNumberPolicy, numberPolicy, filtersCopy);
                    simpleInfo = (SimpleInfo) b.b(SimpleInfo.class, ungzipped);
                }
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // When u0.y_2.a is above 23, the player lives from onStart to onStop. Otherwise onResume
        // and onPause handle it.
        if (u0.y_2.a > 23) {
            initializePlayer();
            if (getBinding().playerView.j instanceof android.opengl.GLSurfaceView) {
                ((GLSurfaceView) getBinding().playerView.j).onResume();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        (getBinding()).playerView.setSystemUiVisibility(4871);
        // Also re-creates the player if it is null at resume, whatever the u0.y_2.a value.
        if (u0.y_2.a <= 23 || player == null) {
            initializePlayer();
            if (getBinding().playerView.j instanceof android.opengl.GLSurfaceView) {
                ((GLSurfaceView) getBinding().playerView.j).onResume();
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Mirrors onStop: on the ≤23 path the player is released here, so onStop must not release
        // it again.
        if (u0.y_2.a <= 23) {
            if (getBinding().playerView.j instanceof android.opengl.GLSurfaceView) {
                ((GLSurfaceView) getBinding().playerView.j).onPause();
            }
            releasePlayer();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (u0.y_2.a > 23) {
            if (getBinding().playerView.j instanceof android.opengl.GLSurfaceView) {
                ((GLSurfaceView) getBinding().playerView.j).onPause();
            }
            releasePlayer();
        }
    }

    public final void initializePlayer() {
        var source = new w0.n_2();
        String userAgent = AppPreferences.getPreferences().getString("user_agent", "Linux; Android");
        source.b = userAgent != null ? userAgent : "Linux; Android";
        source.e = true;
        source.f = true;
        source.c = 15000;
        source.d = 10000;
        dataSourceFactory = new w0.l_2(this, source);
        Object defaultParameters = k1.p.j;
        k1.h_2 parametersBuilder = new k1.h_2(this);
        parametersBuilder.J = false;
        parametersBuilder.x = true;
        String language = Locale.getDefault().getLanguage();
        if (language == null) {
            parametersBuilder.j(new String[0]);
        } else {
            parametersBuilder.j(new String[]{language});
        }
        String textLanguage = Locale.getDefault().getLanguage();
        if (textLanguage == null) {
            parametersBuilder.h(new String[0]);
        } else {
            parametersBuilder.h(new String[]{textLanguage});
        }
        trackSelector = new k1.p(this, new k1.i_2(parametersBuilder), new androidx.lifecycle.d0_2());
        // This is a byte count despite the name, e.g. a 536,870,912-byte heap limit gives
        // 107,374,182.
        int maxBufferMb = (int) (Runtime.getRuntime().maxMemory() / 5);
        // These checks pair the values given to the y0.j_2 constructor below by their parameter
        // names; change both together.
        y0.j_2.a(30000, 0, "backBufferDurationMs", "0");
        y0.j_2.a(2500, 0, "bufferForPlaybackMs", "0");
        y0.j_2.a(5000, 0, "bufferForPlaybackAfterRebufferMs", "0");
        y0.j_2.a(30000, 2500, "minBufferMs", "bufferForPlaybackMs");
        y0.j_2.a(30000, 5000, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
        y0.j_2.a(120000, 30000, "maxBufferMs", "minBufferMs");
        // 60 * 2 * 1000 = 120000 and 2500 * 2 = 5000 match the maxBufferMs and
        // bufferForPlaybackAfterRebufferMs values checked above.
        y0.j_2 loadControl = new y0.j_2(
                new l1.e_2(),
                30000,
                60 * 2 * 1000,
                2500,
                2500 * 2,
                maxBufferMb,
                30000,
                true
        );


        // Finds the index of the quality whose id equals the current link's quality, or -1 if none
        // does.
        if (isNotTorrent) {
            qualityIndex =
                    IntStream.range(0, playInfo.getQualities().size()).filter(i -> playInfo.getQualities().get(i).getId() == (playInfo.getLink().getQuality())).findFirst().orElse(-1);
        }
        // In the else branch no player is created and this.player stays null. The button setup
        // below still runs.
        if (isSimple || !w4.h_2.e1(playInfo.getLink().getUrl())) {
            r_2 builder = new r_2(this);
            // Each assignment is preceded by the same check on builder.u, and u is set to true
            // last; keep that order.
            u0.a_2.n(!builder.u);
            builder.f = new o_2(0, loadControl);
            u0.a_2.n(!builder.u);
            builder.e = new o_2(1, trackSelector);
            u0.a_2.n(!builder.u);
            builder.d = new o_2(
                    2,
                    new m_2(
                            dataSourceFactory,
                            new p1.l_2()
                    )
            );
            u0.a_2.n(!builder.u);
            builder.n = 30000L;
            u0.a_2.n(!builder.u);
            builder.o = 30000L;
            u0.a_2.n(!builder.u);
            builder.l = true;
            u0.a_2.n(!builder.u);
            builder.s = false;
            u0.a_2.n(!builder.u);
            builder.u = true;
            d0_2 player = new d0_2(builder);

            if (isSimple) {
                d1_2 source1 = u3.m0_2.l(buildSimpleMediaItem(simpleInfo.getCurrent()));
                player.a0();
                ArrayList items = player.r(source1);
                player.a0();
                player.Q(items, -1, -9223372036854775807L, true);
                player.j(5, resumePositionMs);
            } else {
                if (playInfo.getOptions().is_series() && isNotTorrent) {
                    List episodes = buildPlaylistItems();
                    // Episodes in the payload count from 1, e.g. episode 3 starts at index 2, at
                    // resumePositionMs.
                    int startIndex = playInfo.getOptions().getEpisode() - 1;
                    long startPosition = resumePositionMs;
                    player.a0();
                    ArrayList items = player.r(episodes);
                    player.a0();
                    player.Q(items, startIndex, startPosition, false);
                    player.T(0);
                } else {
                    d1_2 source0 = u3.m0_2.l(buildMediaItem(-1));
                    player.a0();
                    ArrayList items = player.r(source0);
                    player.a0();
                    player.Q(items, -1, -9223372036854775807L, true);
                    player.j(5, resumePositionMs);
                }
            }

            player.a0();
            if (!player.K) {
                player.K = true;
                j0_2 internalPlayer = player.k;
                synchronized (internalPlayer) {
                    if (!internalPlayer.F && internalPlayer.p.getThread().isAlive()) {
                        internalPlayer.n.a(13, 1, 0).a();
                    }
                }
            }
            player.S(playWhenReady);
            player.l.a(playerListener);
            m1.a_2 analyticsListener = new m1.a_2();
            z0.w_2 analyticsCollector = (z0.w_2) player.r;
            analyticsCollector.getClass();
            analyticsCollector.l.a(analyticsListener);

            player.a0();
            r0.f_2 playbackParameters = r0.f_2.m;
            if (!player.g0) {
                boolean unchanged = u0.y_2.a(player.a0, playbackParameters);
                r.e_2 listeners = player.l;
                if (!unchanged) {
                    player.a0 = playbackParameters;
                    player.P(1, 3, playbackParameters);
                    listeners.j(20, new h0.b_2(2, playbackParameters));
                }

                y0.e_2 audioFocusManager = player.A;
                audioFocusManager.c(playbackParameters);

                player.h.b(playbackParameters);
                boolean enabled = player.E();
                int focusResult = audioFocusManager.e(player.F(), enabled);
                player.X(focusResult, (enabled && focusResult != 1) ? 2 : 1, enabled);
                listeners.g();
            }

            player.M();
            // The local player shadows the field. The field is assigned only once the player is
            // fully configured and listened to.
            this.player = player;
            getBinding().playerView.setErrorMessageProvider(new PlayerErrorMessageProvider(this));
            getBinding().playerView.setPlayer(this.player);
        } else {
            finishActivity(0);
        }

        // Buttons

        subtitleButton = findViewById(R.id.exo_subtitle);
        audioTrackButton = findViewById(R.id.exo_audio_track);
        settingsButton = findViewById(R.id.exo_settings);

        if (isSimple) {
            ((TextView) findViewById(R.id.videoTitle)).setText(simpleInfo.getTitle());
        } else {
            ((TextView) findViewById(R.id.videoTitle)).setText(playInfo.getVideo().getName());
        }


        // Next/previous stay visible only for non-torrent series, the case that builds a playlist.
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

        ((t2.e_2) findViewById(R.id.exo_progress)).setKeyTimeIncrement(30 * 1000);


        ImageButton aspectRatio = findViewById(R.id.exo_aspect);
        aspectRatio.setOnClickListener(new QualityClickListener(this, 0));
        if (AppPreferences.isLongPressEnabled()) {
            aspectRatio.setOnLongClickListener(new AspectLongClickListener(this));
        }
        aspectRatio.setOnFocusChangeListener(focusListener);
    }

    /**
     * Throws only when the label is absent. A label mapped to null gives an item with no URI.
     */
    public final o0_2 buildSimpleMediaItem(String label) {
        var links = simpleInfo.getLinks();
        Object value = links.get(label);
        if (value == null && !links.containsKey(label)) {
            throw new NoSuchElementException("Key " + label + " is missing in the map.");
        }
        String uri = (String) value;

        var builder = new b0_2();
        builder.b = uri == null ? null : Uri.parse(uri);
        builder.a = label;

        if (w4.h_2.X0(uri, ".m3u8")) {
            builder.c = "application/x-mpegURL";
        } else {
            // Anything that is not m3u8 is declared as MP4.
            builder.c = "video/mp4";
        }


        return builder.a();

    }

    public final void releasePlayer() {
        if (player != null) {
            // The position is read before any teardown, so the next initializePlayer resumes from
            // it.
            resumePositionMs = player.y();
            player.w();
            player.S(player.E());
            player.N(playerListener);
            StringBuilder message = new StringBuilder("Release ")
                    .append(Integer.toHexString(System.identityHashCode(player))).append(" [AndroidXMedia3/1.1.1] [")
                    .append(u0.y_2.e).append("] [");
            HashSet registeredModules = r0.p0_2.a;
            String modules;
            synchronized (r0.p0_2.class) {
                modules = r0.p0_2.b;
            }
            u0.o_2.f("ExoPlayerImpl", message.append(modules).append("]").toString());
            player.a0();
            if (u0.y_2.a < 21) {
                AudioTrack track = player.Q;
                if (track != null) {
                    track.release();
                    player.Q = null;
                }
            }
            player.z.d(false);
            player.B.f(false);
            player.C.f(false);
            y0.e_2 audioFocusManager = player.A;
            audioFocusManager.c = null;
            audioFocusManager.a();
            if (!player.k.y()) {
                player.l.l(10, new p1_2(8));
            }
            player.l.k();
            player.i.a.removeCallbacksAndMessages(null);
            l1.c_2 bandwidthMeter = player.t;
            z0.a_2 analytics = player.r;
            ((l1.h_2) bandwidthMeter).b.L(analytics);
            y0_2 playbackInfo = player.j0;
            if (playbackInfo.o) {
                player.j0 = playbackInfo.a();
            }
            y0_2 idleInfo = player.j0.g(1);
            player.j0 = idleInfo;
            y0_2 resetInfo = idleInfo.b(idleInfo.b);
            player.j0 = resetInfo;
            resetInfo.p = resetInfo.r;
            player.j0.q = 0L;
            z0.w_2 analyticsCollector = (z0.w_2) player.r;
            v_2 handler = analyticsCollector.n;
            u0.a_2.o(handler);
            handler.d(new androidx.activity.b_2(5, analyticsCollector));
            player.h.a();
            player.O();
            Surface surface = player.S;
            if (surface != null) {
                surface.release();
                player.S = null;
            }
            player.d0 = t0.c_2.i;
            player.g0 = true;
        }
        // Cleared even when it was already null, so onResume's null check re-creates the player.
        player = null;
    }

    public final void adjustZoom(boolean zoomIn) {
        // Each step is 0.01. Float error accumulates (1.0 + 3 × 0.01 may be 1.0299999), so the
        // label is rounded: 103%.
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
     * Returns null when the view has no player. Types 1, 2 and 3 are audio, video and subtitles;
     * any other type gets the playlist title.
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

        // Throws when the view has a player but this.player is null.
        p0_2 trackDialog = new p0_2(this, title,
                Objects.requireNonNull(player),
                type);
        if (type == 2) {
            trackDialog.d = new TrackNameFormatter(this, 0);
        }
        if (type == 3) {
            trackDialog.d = new SubtitleCallback();
        }
        if (type == 1) {
            trackDialog.d = new TrackNameFormatter(this, 1);
        }


        k1.p selector = trackSelector;
        s1_2 t;
        synchronized (selector.c) {
            t = selector.g;
        }
        trackDialog.e = u3.o0_2.a(t.E);
        if (player != null) {
            trackDialog.e = u3.o0_2.a(player.H().E);
        }


        trackDialog.c = R.style.Theme_Seltefen_Player_Dialog;
        Dialog dialog = null;
        // Any failure of the reflective construction becomes an IllegalStateException. The
        // AlertDialog path below runs only when create() returns null.
        try {
            Class<e.l_2> dialogBuilderClass = e.l_2.class;
            e.l_2 dialogBuilder =
                    dialogBuilderClass.getConstructor(Context.class, int.class).newInstance(this, trackDialog.c);
            View v = LayoutInflater.from((Context) dialogBuilderClass.getMethod("getContext").invoke(dialogBuilder))
                                   .inflate(R.layout.exo_track_selection_dialog, null);
            DialogInterface.OnClickListener listener = trackDialog.a(v);

            dialogBuilderClass
                    .getMethod("setTitle", CharSequence.class)
                    .invoke(dialogBuilder, title);

            dialogBuilderClass
                    .getMethod("setView", View.class)
                    .invoke(dialogBuilder, v);

            dialogBuilderClass
                    .getMethod("setPositiveButton", int.class, DialogInterface.OnClickListener.class)
                    .invoke(dialogBuilder, android.R.string.ok, listener);

            dialogBuilderClass
                    .getMethod("setNegativeButton", int.class, DialogInterface.OnClickListener.class)
                    .invoke(dialogBuilder, android.R.string.cancel, null);

            dialog = (Dialog) dialogBuilderClass
                    .getMethod("create")
                    .invoke(dialogBuilder);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (dialog == null) {
            var dialogBuilder = new android.app.AlertDialog.Builder(this, trackDialog.c);
            View dialogView = LayoutInflater.from(dialogBuilder.getContext())
                                            .inflate(R.layout.exo_track_selection_dialog, null);
            DialogInterface.OnClickListener trackSelectionDialogBuilder = trackDialog.a(dialogView);

            dialog = dialogBuilder
                    .setTitle(title)
                    .setView(dialogView)
                    .setPositiveButton(android.R.string.ok, trackSelectionDialogBuilder)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }

        return dialog;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Declared to return RuntimeException so callers can write "throw sneakyThrow(e)"; it
        // never returns normally.
        throw (T) thrown;
    }
}
