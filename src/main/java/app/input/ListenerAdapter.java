/*
 * Packs several unrelated callbacks into one class: kind picks the behaviour, and target holds the
 * object it acts on, cast to whatever type each method expects. onActivityResult handles a
 * finished player activity for a JsBridge when kind is 15, and a permission answer for a
 * MainActivity otherwise. accept sends one media3 listener event chosen by kind, and fail hands
 * the held exception to a dispatcher. clampPosition maps a time to a FLAC sample, commitContent
 * turns input-method content into a View insert, and updateRefreshRate sets vsync timings.
 */
package app.input;

import android.content.ClipData;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputContentInfo;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import app.bridge.IgnoredResult;

import app.analytics.AnalyticsReporter;

import app.bridge.JsBridge;

import cc.seltefen.smart.models.play.PlayInfo;
import cc.seltefen.smart.ui.MainActivity;

import events.EventDispatcher;

import extractor.TimestampConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import net.ApiService;

import org.json.JSONObject;

import playback.PlayerComponentListener;
import playback.PlayerImpl;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.Util;
import androidx.media3.extractor.FlacStreamMetadata;

import support.ContentInfoHolder;

import util.FailureCallback;
import util.ListenerAction;

import video.VideoFrameReleaseHelper;

public final class ListenerAdapter implements ListenerAction, FailureCallback, TimestampConverter, ActivityResultCallback {
    /**
     * Selects the branch a multi-purpose method runs. The constructor checks nothing, so each kind
     * must be paired with a target of the matching type or the cast throws.
     */
    public final int kind;
    public final Object target;

    public ListenerAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onActivityResult(Object output) {
        switch (this.kind) {
            case 15:
                JsBridge jsBridge = (JsBridge) this.target;
                ActivityResult result = (ActivityResult) output;
                Intrinsics.checkNotNullParameter(jsBridge, "this$0");
                // Result codes up to 2 are accepted, which includes RESULT_OK (-1) and
                // RESULT_CANCELED (0). A higher code skips straight to the channel update.
                if (result.getResultCode() <= 2) {
                    Intent intent = result.getData();
                    if ((intent != null ? intent.getExtras() : null) != null) {
                        if (intent == null) {
                            return;
                        }
                        try {
                            Bundle extras = intent.getExtras();
                            if (extras == null) {
                                return;
                            }
                            // Duration and position are read as Integer extras first, falling back
                            // to long "extra_" extras cut to int, with 0 when both are absent. A
                            // non-Integer value under the short name throws and lands in the catch
                            // below.
                            Object durationValue = extras.get("duration");
                            String event = "timeout";
                            if (durationValue == null) {
                                durationValue = Integer.valueOf((int) extras.getLong("extra_duration", 0));
                            }
                            int durationMs = (Integer) durationValue;
                            Object positionValue = extras.get("position");
                            if (positionValue == null) {
                                positionValue = Integer.valueOf((int) extras.getLong("extra_position", 0));
                            }
                            int positionMs = (Integer) positionValue;
                            TimeUnit timeUnit = TimeUnit.MILLISECONDS;
                            // The conversion truncates, so 90,500 ms becomes 90 s.
                            long durationSec = timeUnit.toSeconds((long) durationMs);
                            long positionSec = timeUnit.toSeconds((long) positionMs);
                            String endBy = extras.getString("end_by", "");
                            Intrinsics.checkNotNullExpressionValue(endBy, "extra.getString(\"end_by\", \"\")");
                            // Only an end_by of "playback_completion" turns the event into "end"
                            // and zeroes both times. Any other or empty reason keeps "timeout"
                            // with the real position.
                            if (endBy.length() > 0) {
                                String endReason = extras.getString("end_by");
                                if ("playback_completion".equals(endReason)) {
                                    event = "end";
                                    durationSec = 0;
                                    positionSec = 0;
                                }
                            }
                            // The defaults -1 and "" mark a season or episode the player did not
                            // send.
                            int season = extras.getInt("season", -1);
                            String episode = extras.getString("episode", "");
                            PlayInfo playInfo = jsBridge.playInfo;
                            // Reporting is skipped when there is no playInfo or the options mark a
                            // torrent. The progress callback below still runs in that case.
                            if (playInfo != null && !playInfo.getOptions().isTorrent()) {
                                Long stopTime = Long.valueOf(positionSec);
                                Long duration = Long.valueOf(durationSec);
                                Pair[] pairs = new Pair[5];
                                pairs[0] = new Pair("event", event);
                                pairs[1] = new Pair("stop_time", stopTime);
                                pairs[2] = new Pair("duration", duration);
                                PlayInfo playInfo2 = jsBridge.playInfo;
                                String propertyName = "playInfo";
                                if (playInfo2 != null) {
                                    pairs[3] = new Pair("cdn", playInfo2.getOptions().getCdn());
                                    PlayInfo playInfo3 = jsBridge.playInfo;
                                    if (playInfo3 != null) {
                                        pairs[4] = new Pair("voice", playInfo3.getOptions().getVoice());
                                        // The base parameters are event, stop_time, duration, cdn
                                        // and voice; series also get season and episode.
                                        ArrayList params = CollectionsKt.arrayListOf(pairs);
                                        PlayInfo playInfo4 = jsBridge.playInfo;
                                        if (playInfo4 == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException(propertyName);
                                            throw null;
                                        } else if (playInfo4.getOptions().is_series()) {
                                            // A missing season or episode falls back to the
                                            // options' values. The fallback episode text also
                                            // feeds the progress string below.
                                            if (season == -1) {
                                                season = jsBridge.playInfo.getOptions().getSeason();
                                            }
                                            Integer seasonNum = Integer.valueOf(season);
                                            params.add(new Pair("season_num", seasonNum));
                                            Intrinsics.checkNotNullExpressionValue(episode, "episode");
                                            if (!StringsKt.isBlank(episode)) {
                                                params.add(new Pair("episode_num", episode));
                                            } else if (jsBridge.playInfo != null) {
                                                episode = String.valueOf(jsBridge.playInfo.getOptions().getEpisode());
                                                Integer episodeNum = jsBridge.playInfo.getOptions().getEpisode();
                                                params.add(new Pair("episode_num", episodeNum));
                                            } else {
                                                Intrinsics.throwUninitializedPropertyAccessException(propertyName);
                                                throw null;
                                            }
                                        }
                                        ApiService api = AnalyticsReporter.api;
                                        AnalyticsReporter.report(jsBridge.playInfo.getOptions().getVideoId(), params);
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
                                        throw null;
                                    }
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException(propertyName);
                                    throw null;
                                }
                            }
                            String progress;
                            // Season and episode go into the call only when the season is positive
                            // and the episode is non-blank. For example, 90 s of 2700 s in season
                            // 2, episode "5" gives 90, 2700, 2, 5, "timeout". Season -1 gives 90,
                            // 2700, null, null, "timeout".
                            if (season > 0 && !StringsKt.isBlank(episode)) {
                                // A numeric episode goes as a number, any other text as a string literal.
                                Integer episodeNum = StringsKt.toIntOrNull(episode);
                                String episodeValue = episodeNum != null ? episodeNum.toString() : JSONObject.quote(episode);
                                progress = positionSec + ", " + durationSec + ", " + season + ", " + episodeValue + ", \"" + event + "\"";
                            } else {
                                progress = positionSec + ", " + durationSec + ", null, null, \"" + event + "\"";
                            }
                            // The string becomes the argument list of the page's
                            // androidSaveProgress callback, whose result is ignored.
                            jsBridge.sendCallbackResult("androidSaveProgress", progress, IgnoredResult.INSTANCE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(jsBridge.activity, "Ошибка при сохранении времени просмотра. Сообщите разработчику", 1).show();
                        }
                    }
                }
                // Runs after every kind-15 result, whatever its code or extras, once reporting and
                // saving are done or skipped.
                jsBridge.updateChannel(true);
                return;
            // Any kind other than 15 treats output as the answer to a permission request for a
            // MainActivity.
            default:
                MainActivity mainActivity = (MainActivity) this.target;
                Boolean isGranted = (Boolean) output;
                int marker = MainActivity.INIT_MARKER;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                Intrinsics.checkNotNullExpressionValue(isGranted, "isGranted");
                // A grant passes every requested resource of the pending WebView request. It then
                // starts speech recognition for one final free-form result, with Russian preferred
                // and offline mode not preferred.
                if (isGranted.booleanValue()) {
                    PermissionRequest permissionRequest = mainActivity.permissionRequest;
                    if (permissionRequest != null) {
                        permissionRequest.grant(permissionRequest.getResources());
                    }
                    Intent speechIntent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                    speechIntent.putExtra("android.speech.extra.LANGUAGE_PREFERENCE", "ru-RU");
                    speechIntent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
                    speechIntent.putExtra("android.speech.extra.PARTIAL_RESULTS", false);
                    speechIntent.putExtra("calling_package", mainActivity.getPackageName());
                    speechIntent.putExtra("android.speech.extra.MAX_RESULTS", 1);
                    // The offline preference extra is added only on API 23 and later.
                    if (Build.VERSION.SDK_INT >= 23) {
                        speechIntent.putExtra("android.speech.extra.PREFER_OFFLINE", false);
                    }
                    Object value = mainActivity.speech.getValue();
                    Intrinsics.checkNotNullExpressionValue(value, "<get-speech>(...)");
                    ((SpeechRecognizer) value).startListening(speechIntent);
                    return;
                }
                // On denial the pending request, if any, is refused; with none, nothing happens.
                PermissionRequest deniedRequest = mainActivity.permissionRequest;
                if (deniedRequest != null) {
                    deniedRequest.deny();
                    return;
                }
                return;
        }
    }

    @Override
    public final void fail(Object dispatcher) {
        ((EventDispatcher) dispatcher).onError((Exception) this.target);
    }

    @Override
    public final void accept(Object listener) {
        // Each kind forwards target to one listener method: 1 metadata, 2 audio attributes, 3
        // tracks, 4 a cue list, 6 playback parameters, 7 a cue group and 8 device info. Any kind
        // outside 1 to 8 is treated as a video size.
        switch (this.kind) {
            case 1:
                MediaMetadata mediaMetadata = (MediaMetadata) this.target;
                int marker = PlayerImpl.LOAD_MARKER;
                ((Player.Listener) listener).onMediaMetadataChanged(mediaMetadata);
                return;
            case 2:
                AudioAttributes audioAttributes = (AudioAttributes) this.target;
                int marker2 = PlayerImpl.LOAD_MARKER;
                ((Player.Listener) listener).onAudioAttributesChanged(audioAttributes);
                return;
            case 3:
                Tracks tracks = (Tracks) this.target;
                int marker3 = PlayerImpl.LOAD_MARKER;
                ((Player.Listener) listener).onTracksChanged(tracks);
                return;
            case 4:
                ((Player.Listener) listener).onCues((List) this.target);
                return;
            case 5:
                ((Player.Listener) listener).onMediaMetadataChanged(((PlayerComponentListener) this.target).player.mediaMetadata);
                return;
            case 6:
                ((Player.Listener) listener).onPlaybackParametersChanged((PlaybackParameters) this.target);
                return;
            case 7:
                ((Player.Listener) listener).onCues((CueGroup) this.target);
                return;
            case 8:
                ((Player.Listener) listener).onDeviceInfoChanged((DeviceInfo) this.target);
                return;
            default:
                ((Player.Listener) listener).onVideoSizeChanged((VideoSize) this.target);
                return;
        }
    }

    @Override
    public final long clampPosition(long timeUs) {
        FlacStreamMetadata metadata = (FlacStreamMetadata) this.target;
        // The sample index is sampleRate × timeUs / 1,000,000, clamped to 0..totalSamples-1. For
        // example, 44,100 Hz at 2,000,000 µs gives 88,200, which is cut to 49,999 when the stream
        // has 50,000 samples. Multiplying before dividing keeps precision.
        return Util.constrainValue((metadata.sampleRate * timeUs) / 1000000, 0, metadata.totalSamples - 1);
    }

    /**
     * Returns true when the target View consumed all the content. The target must be a View, and
     * the holder must be non-null with an InputContentInfoSource.
     */
    public final boolean commitContent(ContentInfoHolder contentInfoHolder, int flags, Bundle bundle) {
        // Flag bit 1 asks for read permission on the content URI. It is requested only on API 25
        // and later, and a failed request rejects the content.
        if (Build.VERSION.SDK_INT >= 25 && (flags & 1) != 0) {
            try {
                ((InputContentInfoSource) contentInfoHolder.source).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            InputContentInfo inputContentInfo = (InputContentInfo) ((InputContentInfoSource) contentInfoHolder.source).getInfo();
            // The caller's bundle is copied, not changed, before the platform info is added under
            // the androidx key.
            bundle = bundle == null ? new Bundle() : new Bundle(bundle);
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo);
        }
        ClipData clipData = new ClipData(((InputContentInfoSource) contentInfoHolder.source).getDescription(), new ClipData.Item(((InputContentInfoSource) contentInfoHolder.source).getContentUri()));
        ContentInfoCompat.Builder builder = new ContentInfoCompat.Builder(clipData, ContentInfoCompat.SOURCE_INPUT_METHOD);
        builder.setLinkUri(((InputContentInfoSource) contentInfoHolder.source).getLinkUri());
        builder.setExtras(bundle);
        // performReceiveContent returns the part it did not handle, so null means everything was
        // accepted.
        return ViewCompat.performReceiveContent((View) this.target, builder.build()) == null;
    }

    public final void updateRefreshRate(Display display) {
        VideoFrameReleaseHelper helper = (VideoFrameReleaseHelper) this.target;
        // getClass() throws NullPointerException when target is null, before any field is touched.
        helper.getClass();
        if (display != null) {
            // The vsync period is one second divided by the refresh rate, and the offset is 80% of
            // it. At 60 Hz that gives 16,666,666 ns and 13,333,332 ns.
            helper.vsyncDurationNs = (long) (1.0E9d / ((double) display.getRefreshRate()));
            helper.vsyncOffsetNs = (helper.vsyncDurationNs * 80) / 100;
        } else {
            Log.w("VideoFrameReleaseHelper", "Unable to query display refresh rate");
            // Without a display, both fields get Long.MIN_VALUE + 1 instead of measured timings.
            helper.vsyncDurationNs = -9223372036854775807L;
            helper.vsyncOffsetNs = -9223372036854775807L;
        }
    }
}
