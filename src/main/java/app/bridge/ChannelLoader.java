/*
 * Runs as a no-argument Kotlin lambda that fetches content from the API and publishes it to
 * channels through ChannelUtils for the bridge's activity. With watched set, it loads the watched
 * list and publishes it under the "last_watched" tag. Otherwise it loads the start screen and
 * publishes each line tagged "top_watched" or "last_watched". Requests run synchronously through
 * execute, so invoke blocks until the reply arrives. When the start screen yields no lines, it
 * calls back into the bridge with updateChannel(true).
 */
package app.bridge;

import app.analytics.AnalyticsReporter;
import api.ResponseCollector;

import cc.seltefen.smart.models.channel.StartScreenResp;
import cc.seltefen.smart.models.watched.WatchedItem;
import cc.seltefen.smart.models.watched.WatchedList;
import cc.seltefen.smart.ui.MainActivity;

import channels.ChannelUtils;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;

import net.ApiError;
import net.ApiService;

import response.NetworkFailure;
import response.NetworkResult;
import response.NetworkSuccess;

public final class ChannelLoader extends Lambda implements Function0 {
    /**
     * Picks the branch invoke runs: the watched list when true, the start screen when false.
     */
    public final boolean watched;
    public final JsBridge bridge;

    @Override
    public final Object invoke() {
        if (watched) {
            AnalyticsReporter.ensureInitialized();
            NetworkResult response = (NetworkResult) AnalyticsReporter.api.request("watched/list/1", null).execute(new ResponseCollector(new ObjectRef(), 3)).result;
            List<WatchedItem> watchedItems = null;
            // Items stay null unless the reply is a success whose body also reports success. A
            // failure reply or an unsuccessful body publishes nothing.
            if (response instanceof NetworkSuccess) {
                if (((WatchedList) ((NetworkSuccess) response).body).getSuccess()) {
                    watchedItems = ((WatchedList) ((NetworkSuccess) response).body).getWatchedData();
                }
            } else if (response instanceof NetworkFailure) {
                ApiError error = (ApiError) ((NetworkFailure) response).error;
            } else {
                // A reply that is neither a success nor a failure throws here.
                throw new NoWhenBranchMatchedException();
            }
            if (watchedItems != null) {
                // Publishing errors are printed and swallowed, so they never leave invoke.
                try {
                    ChannelUtils.publish(bridge.activity, watchedItems, "last_watched");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            ApiService api = AnalyticsReporter.api;
            Intrinsics.checkNotNullParameter(bridge.activity, "ctx");
            AnalyticsReporter.ensureInitialized();
            NetworkResult response2 = (NetworkResult) AnalyticsReporter.api.request("start_screen", null).execute(new ResponseCollector(new ObjectRef(), 0)).result;
            // Starts as the empty list, so a failed request or an unsuccessful body falls through
            // to the empty check below.
            List screenLines = EmptyList.INSTANCE;
            if (response2 instanceof NetworkSuccess) {
                if (((StartScreenResp) ((NetworkSuccess) response2).body).getSuccess()) {
                    screenLines = ((StartScreenResp) ((NetworkSuccess) response2).body).getData().getLines();
                }
            } else if (response2 instanceof NetworkFailure) {
                String errorText = ((ApiError) ((NetworkFailure) response2).error).toString();
                int marker = MainActivity.INIT_MARKER;
                Intrinsics.checkNotNullParameter(errorText, "log");
            } else {
                throw new NoWhenBranchMatchedException();
            }
            for (StartScreenResp.Lines lines : (List<StartScreenResp.Lines>) screenLines) {
                // Lines with any other tag are skipped. Each matching line is published under its
                // own tag, so one reply can fill both channels.
                if (Intrinsics.areEqual(lines.getTag(), "top_watched") || Intrinsics.areEqual(lines.getTag(), "last_watched")) {
                    ChannelUtils.publish(bridge.activity, lines.getItems(), lines.getTag());
                }
            }
            // An empty result asks the bridge for a channel update with true. This covers both an
            // empty reply and a failed request.
            if (screenLines.isEmpty()) {
                bridge.updateChannel(true);
            }
        }
        // Unit is returned because the class stands in for a Kotlin () -> Unit function.
        return Unit.INSTANCE;
    }

    public ChannelLoader(boolean watched, JsBridge bridge) {
        // The Lambda constructor takes the arity, which is 0 to match Function0.
        super(0);
        this.watched = watched;
        this.bridge = bridge;
    }
}
