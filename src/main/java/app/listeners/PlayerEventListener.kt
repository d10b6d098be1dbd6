/*
 * Reacts to Media3 player callbacks for a PlayerActivity, reading and changing the activity's
 * views, player and playback info. Item transitions update the episode subtitle label and start a
 * background subtitle fetch. State changes and position jumps build key-value analytics lists and
 * send them through AnalyticsReporter once the duration is known. Track changes decide which of
 * the subtitle, settings and audio buttons are shown, and wire each one to the activity's settings
 * dialog and shared focus listener. Errors either re-sync a live stream or show a message that a
 * delayed task later resets.
 */
package app.listeners

import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.DeviceInfo
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.text.CueGroup
import app.analytics.AnalyticsReporter
import cc.seltefen.smart.R
import cc.seltefen.smart.ui.PlayerActivity
import java.util.concurrent.TimeUnit

/**
 * Keeps no state of its own. Every value is read from the activity when a callback fires, so
 * fields such as playInfo must be set before the player raises events.
 */
class PlayerEventListener(private val activity: PlayerActivity) : Player.Listener {

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        // Nothing happens unless isNotTorrent is true. Automatic advances and seeks into another
        // item update the title and subtitles, while playlist replacements are only logged.
        if (activity.isNotTorrent) {
            if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO || reason == Player.MEDIA_ITEM_TRANSITION_REASON_SEEK) {
                // The item's tag carries the episode title
                mediaItem?.localConfiguration?.let {
                    // The tag is cast to String, so items reaching this branch are expected to
                    // carry a String tag.
                    val episodeTitle = it.tag as String
                    activity.findViewById<TextView>(R.id.videoSubTitle)?.text = episodeTitle
                }
                // The request metadata's search query goes to SubtitleFetchTask on a new thread,
                // one thread per transition. Items without a query skip the fetch.
                mediaItem?.requestMetadata?.searchQuery?.let { query ->
                    Thread(SubtitleFetchTask(activity, query)).start()
                }
            } else if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED) {
                Log.e("onMediaTrans", "Change Playlist")
            }
        }
    }

    /**
     * Empty overrides like this one mean the callback is ignored.
     */
    override fun onAudioAttributesChanged(audioAttributes: AudioAttributes) {}

    override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {}

    override fun onCues(cueGroup: CueGroup) {}

    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {}

    override fun onIsLoadingChanged(isLoading: Boolean) {}

    /**
     * onLoadingChanged is the deprecated form of onIsLoadingChanged, and both are left empty.
     */
    override fun onLoadingChanged(isLoading: Boolean) {
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // Keeps the display awake only while media is actually playing. Pausing, buffering or
        // ending clears the flag.
        activity.binding.root.keepScreenOn = isPlaying
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // Reporting uses the same isNotTorrent gate as item transitions.
        if (!activity.isNotTorrent) return
        // Maps the new state to an event name. STATE_BUFFERING is the only other Media3 state, so
        // it falls to timeout.
        val event = when (playbackState) {
            Player.STATE_IDLE -> "pause"
            Player.STATE_ENDED -> "end"
            Player.STATE_READY -> "start"
            else -> "timeout"
        }
        activity.player?.let {
            // Positions and duration arrive in milliseconds and are truncated to whole seconds,
            // e.g. 90500 ms becomes 90.
            val analyticItems = mutableListOf<Pair<String, Any?>>(
                "event" to event,
                "stop_time" to TimeUnit.MILLISECONDS.toSeconds(it.currentPosition),
                "duration" to TimeUnit.MILLISECONDS.toSeconds(it.duration),
                "cdn" to activity.playInfo!!.options.cdn,
                "voice" to activity.playInfo!!.options.voice
            )
            // For series, adds the season and the mediaId of the item at the current index as the
            // episode number. An empty timeline yields null.
            if (activity.playInfo!!.options.is_series) {
                analyticItems.add("season_num" to activity.playInfo!!.options.season)
                analyticItems.add(
                    "episode_num" to if (it.currentTimeline.isEmpty) {
                        null
                    } else {
                        // A fresh Window is filled for the current item index so that its
                        // MediaItem can be read.
                        val window = Timeline.Window()
                        it.currentTimeline.getWindow(it.currentMediaItemIndex, window)
                        window.mediaItem
                    }?.mediaId
                )
            }
            // Nothing is sent while the duration is zero or unknown. Media3 reports an unknown
            // duration as the negative C.TIME_UNSET, so a player that has no duration yet is
            // skipped.
            if (it.duration > 0) AnalyticsReporter.report(
                activity.playInfo!!.options.videoId, analyticItems
            )
        }
    }

    override fun onAudioSessionIdChanged(audioSessionId: Int) {
    }

    override fun onTracksChanged(tracks: Tracks) {
        val groups = tracks.groups
        // With no track groups the buttons keep whatever visibility they had.
        if (groups.isEmpty()) return
        // A subtitle button is shown when any text group exists, and clicking it opens the tracks
        // page of the settings dialog.
        val hasTextGroups = groups.any { it.type == C.TRACK_TYPE_TEXT }
        val clickListener = activity.focusListener
        if (hasTextGroups) {
            activity.binding.playerView.setShowSubtitleButton(true)
            val subtitleButton = activity.subtitleButton
            // Listeners are set again on every track change. Each call replaces the earlier
            // listener, so they do not pile up.
            if (subtitleButton != null) {
                subtitleButton.setOnClickListener {
                    activity.settingsDialog.show(
                        SettingsType.TRACKS
                    )
                }
                subtitleButton.setOnFocusChangeListener(clickListener)
            }
        } else {
            activity.binding.playerView.setShowSubtitleButton(false)
        }
        // Each video and audio group is examined in turn, and other track types are ignored.
        groups.forEach { group ->
            when (group.type) {
                C.TRACK_TYPE_VIDEO -> {
                    val settingsButton = activity.settingsButton
                    // The video choice is made in this order. In simple mode, more than one
                    // simpleInfo link opens quality settings. Otherwise, more than one playInfo
                    // link opens link settings. Otherwise, a group with several formats opens
                    // quality settings. If none applies, the button is hidden.
                    if (activity.isSimple) {
                        // In simple mode with one link or fewer, the button is neither shown nor
                        // hidden here, so it keeps its earlier visibility.
                        if (activity.simpleInfo!!.links.size > 1) {
                            if (settingsButton != null) {
                                settingsButton.visibility = View.VISIBLE
                                settingsButton.setOnFocusChangeListener(clickListener)
                                settingsButton.setOnClickListener {
                                    activity.settingsDialog.show(
                                        SettingsType.VIDEO_QUALITY
                                    )
                                }
                            }
                        }
                    } else if (!activity.playInfo!!.links.isNullOrEmpty() && activity.playInfo!!.links!!.size > 1) {
                        if (settingsButton != null) {
                            settingsButton.visibility = View.VISIBLE
                            settingsButton.setOnFocusChangeListener(clickListener)
                            settingsButton.setOnClickListener {
                                activity.settingsDialog.show(
                                    SettingsType.VIDEO_LINK
                                )
                            }
                        }
                    } else if (group.length > 1) {
                        if (settingsButton != null) {
                            settingsButton.visibility = View.VISIBLE
                            settingsButton.setOnClickListener {
                                activity.settingsDialog.show(
                                    SettingsType.VIDEO_QUALITY
                                )
                            }
                            settingsButton.setOnFocusChangeListener(clickListener)
                        }
                    } else {
                        // The button is hidden only when none of the non-simple cases applies.
                        settingsButton?.visibility = View.GONE
                    }
                }

                C.TRACK_TYPE_AUDIO -> {
                    // The audio button appears when this group holds several formats or when there
                    // is more than one audio group, e.g. two single-language groups. The filter is
                    // recomputed for each audio group.
                    if (group.length > 1 || groups.filter { it.type == C.TRACK_TYPE_AUDIO }.size > 1) {
                        val audioButton = activity.audioTrackButton
                        if (audioButton != null) {
                            audioButton.visibility = View.VISIBLE
                            audioButton.setOnClickListener {
                                activity.settingsDialog.show(
                                    SettingsType.AUDIO_TRACK
                                )
                            }
                            audioButton.setOnFocusChangeListener(clickListener)
                        }
                    } else activity.audioTrackButton?.visibility = View.GONE
                }
            }
        }

    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
    }

    override fun onPlayerError(error: PlaybackException) {
        // A live stream that fell behind its window is moved to the default position and prepared
        // again instead of showing an error.
        if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            activity.player?.seekToDefaultPosition()
            activity.player?.prepare()
        } else {
            // The message joins the error code name, the error text and the cause text. A missing
            // cause is printed as null.
            activity.binding.playerView.setCustomErrorMessage(
                error.errorCodeName + "\n" + (error.localizedMessage ?: error.message) + " : " + (error.cause?.localizedMessage
                    ?: error.cause?.message)
            )
            // After 5000 ms, ErrorMessageResetTask runs with the player view and the value 2.
            activity.binding.playerView.postDelayed(
                ErrorMessageResetTask(activity.binding.playerView, 2), 5000
            )
        }
    }

    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
    }

    override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {
    }

    override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) {
    }

    /**
     * onEvents is left empty, so events are handled only through the individual callbacks.
     */
    override fun onEvents(player: Player, events: Player.Events) {
    }

    override fun onPlayerErrorChanged(error: PlaybackException?) {
    }

    override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {
    }

    override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) {
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int
    ) {
        // Only automatic advances and seeks are reported. An automatic advance counts as end, and
        // either seek reason counts as timeout.
        if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION || reason == Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT || reason == Player.DISCONTINUITY_REASON_SEEK) {
            if (!activity.isNotTorrent) return
            activity.player?.let {
                val isEnd = reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION

                val event = if (isEnd) "end" else "timeout"
                // Unlike onPlaybackStateChanged, stop_time and the episode number come from
                // oldPosition and so describe the item being left. Duration is read from the
                // player when the callback fires.
                val analyticItems = mutableListOf<Pair<String, Any?>>(
                    "event" to event,
                    "stop_time" to TimeUnit.MILLISECONDS.toSeconds(oldPosition.positionMs),
                    "duration" to TimeUnit.MILLISECONDS.toSeconds(it.duration),
                    "cdn" to activity.playInfo!!.options.cdn,
                    "voice" to activity.playInfo!!.options.voice
                )
                if (activity.playInfo!!.options.is_series) {
                    analyticItems.add("season_num" to activity.playInfo!!.options.season)
                    analyticItems.add("episode_num" to oldPosition.mediaItem?.mediaId)
                }
                // The same duration check keeps reports of unknown length from being sent.
                if (it.duration > 0) AnalyticsReporter.report(
                    activity.playInfo!!.options.videoId, analyticItems
                )
            }
        }
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
    }

    override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) {
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
    }
}
