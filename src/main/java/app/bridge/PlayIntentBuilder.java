/*
 * Given a player package name, builds a VIEW intent for the host's current video and posts it to
 * the UI thread. The host's playInfo supplies the link, title, resume time, subtitles and
 * playlist, and each goes into extras under several key names. VLC gets an explicit activity and a
 * long position. MX Player gets the current season's episode list. Packages containing net.gtvbox
 * get a file list from the current episode onwards. Returns Unit after posting, unless a season
 * lookup throws first.
 */
package app.bridge;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import cc.seltefen.smart.models.play.PlayInfo;
import cc.seltefen.smart.models.play.PlayListItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

// Builds a playback intent with subtitles, playlist, and position.
public final class PlayIntentBuilder extends Lambda implements Function1 {
    public final JsBridge host;

    public PlayIntentBuilder(JsBridge host) {
        super(1);
        this.host = host;
        return;
    }

    public final Object invoke(Object playerId) {
        String packageName = (String) playerId;
        Intrinsics.checkNotNullParameter(packageName, "playerId");
        PlayListItem.PlayItem item;
        Object candidate;
        Intent intent = new Intent("android.intent.action.VIEW");
        JsBridge host = this.host;
        boolean alloha = Intrinsics.areEqual(host.playInfo.getOptions().getCdn(), "alloha");
        String link = host.playInfo.getLink().getUrl();
        Intrinsics.checkNotNullParameter(link, "link");
        if(!link.startsWith("http")) link = alloha? "https:".concat(link): "http:".concat(link);
        Uri uri = Uri.parse(link);
        boolean isVlc = packageName.startsWith("org.videolan");
        // For VLC the intent names a fixed player activity inside the given package. For any other
        // package only the package is set, and the system resolves the activity.
        if(isVlc)
            intent.setComponent(new ComponentName(packageName, "org.videolan.vlc.gui.video.VideoPlayerActivity"));

        else intent.setPackage(packageName);
        intent.setDataAndTypeAndNormalize(uri, "video/*");
        PlayInfo.Video video = host.playInfo.getVideo();
        intent.putExtra("title", video.getName());
        intent.putExtra("name", video.getName());
        intent.putExtra("forcename", video.getName());
        // Only a positive time adds resume extras. The time is converted to milliseconds by
        // multiplying by 1000, so 90 becomes 90000.
        long time = video.getTime();
        if(time > 0L) {
            int position = (int) time * 1000;
            intent.putExtra("startfrom", position);
            // VLC reads the position as a long, the other players as an int.
            if(isVlc) intent.putExtra("position", (long) position);
            else intent.putExtra("position", position);
            intent.putExtra("current_position", position);
            intent.putExtra("from_start", false);
            intent.putExtra("forceresume", true);
        }
        intent.putExtra("return_result", true);
        boolean matched = false;
        if(host.playInfo.getSubtitles() != null && !host.playInfo.getSubtitles().isEmpty()) {
            Iterable<PlayInfo.Subtitle> subtitles = host.playInfo.getSubtitles();
            Intrinsics.checkNotNull(subtitles);
            Iterator<PlayInfo.Subtitle> it = subtitles.iterator();
            // Pick the first subtitle that has a link and is not forced.
            do {
                // candidate is reset on each pass, so if the iterator runs out without a match it
                // ends as null and no subtitle extras are added.
                candidate = null;
                if(it.hasNext()) {
                    candidate = it.next();
                    PlayInfo.Subtitle subtitle = (PlayInfo.Subtitle) candidate;
                    if(subtitle.getLink() != null && !subtitle.isForce()) matched = true;

                    if(matched) break;
                    else matched = false;
                }
                else break;
            } while(true);
            PlayInfo.Subtitle picked = (PlayInfo.Subtitle) candidate;
            if(picked != null) {
                intent.putExtra("forcedsrt", picked.getLink());
                intent.putExtra("subtitles_location", picked.getLink());
                Uri[] uriArr = {Uri.parse(picked.getLink())};
                // The chosen subtitle's URI and label go in as one-element arrays under subs and
                // subs.name.
                intent.putExtra("subs", (Parcelable[]) CollectionsKt.arrayListOf(uriArr).toArray(new Uri[0]));
                String[] strArr = {picked.getLabel()};
                intent.putExtra("subs.name", (String[]) CollectionsKt.arrayListOf(strArr).toArray(new String[0]));
            }
        }
        boolean playlistEmpty = host.playInfo.getPlaylist() == null || host.playInfo.getPlaylist().isEmpty();
        if(!playlistEmpty) {
            ArrayList<String> list = new ArrayList<String>();
            // Playlist extras are added only for series or non-torrent content, and never for
            // packages starting with org.videolan.
            if((host.playInfo.getOptions().is_series() || !host.playInfo.getOptions().isTorrent()) && !packageName.startsWith("org.videolan.")) {
                boolean isMxPlayer = StringsKt.contains(packageName, "com.mxtech.videoplayer.", false);
                if(isMxPlayer) {
                    ArrayList<Uri> videoUris = new ArrayList<Uri>();
                    boolean found = false;
                    // Finds the playlist entry whose id equals the selected season and adds every
                    // one of its episodes, each titled with the video name and the episode's full
                    // name.
                    for(PlayListItem it : host.playInfo.getPlaylist()) {
                        if(it.getId() == host.playInfo.getOptions().getSeason()) {
                            found = true;
                            Iterator<PlayListItem.PlayItem> items = it.getItems().iterator();
                            while(items.hasNext()) {
                                item = items.next();
                                list.add(host.playInfo.getVideo().getName() + "  / " + item.getFull_name());
                                // {quality} in each episode link becomes the default quality id;
                                // with id 720, ".../{quality}/e1" turns into ".../720/e1". Links
                                // without a scheme get the same prefix as the main link.
                                String episodeUrl = StringsKt.replace(item.getLink(), "{quality}", String.valueOf(host.playInfo.getDefaultQuality().getId()), false);
                                if(!episodeUrl.startsWith("http")) episodeUrl = alloha? "https:".concat(episodeUrl): "http:".concat(episodeUrl);
                                videoUris.add(Uri.parse(episodeUrl));
                            }
                            intent.removeExtra("title");
                            intent.putExtra("video_list", videoUris.toArray(new Uri[0]));
                            intent.putExtra("video_list.name", list.toArray(new String[0]));
                            intent.putExtra("video_list.filename", list.toArray(new String[0]));
                            break;
                        }
                    }
                    // A season that matches no playlist entry throws NoSuchElementException, and
                    // no intent is posted.
                    if(!found) throw new NoSuchElementException("Collection contains no element matching the predicate.");
                }
                else if(StringsKt.contains(packageName, "net.gtvbox.", false)) {
                    ArrayList<String> fileUrls = new ArrayList<String>();
                    Iterator<PlayListItem> seasons = host.playInfo.getPlaylist().iterator();
                    boolean found = false;
                    while(seasons.hasNext()) {
                        PlayListItem season = seasons.next();
                        if(season.getId() == host.playInfo.getOptions().getSeason()) {
                            found = true;
                            // Only episodes from the current one onwards are added.
                            boolean episodeReached = false;
                            Iterator<PlayListItem.PlayItem> items2 = season.getItems().iterator();
                            while(items2.hasNext()) {
                                item = items2.next();
                                // Episode ids are strings, so the selected episode number is
                                // compared as text. From the first match on, every later episode
                                // is included too: with ids 1 to 5 and episode 3, the list holds
                                // 3, 4 and 5.
                                if(Intrinsics.areEqual(String.valueOf(host.playInfo.getOptions().getEpisode()), item.getId())) episodeReached = true;

                                String title = host.playInfo.getVideo().getName() + " / " + item.getFull_name();
                                String episodeUrl = StringsKt.replace(item.getLink(), "{quality}", String.valueOf(host.playInfo.getDefaultQuality().getId()), false);
                                if(episodeReached) {
                                    list.add(title);
                                    if(!episodeUrl.startsWith("http")) episodeUrl = alloha? "https:".concat(episodeUrl): "http:".concat(episodeUrl);
                                    fileUrls.add(episodeUrl);
                                }
                            }
                            // If the episode is never found, the data stays the video link and no
                            // file list is set. Otherwise the data becomes a placeholder URI with
                            // the gtvbox file-list type, and the URLs and titles go in as string
                            // lists.
                            if(episodeReached) {
                                intent.setDataAndType(Uri.parse("http://fakeurl"), "application/vnd.gtvbox.filelist");
                                intent.putStringArrayListExtra("asusfilelist", fileUrls);
                                intent.putStringArrayListExtra("asusnamelist", list);
                            }
                            break;
                        }
                    }
                    // As with MX Player, a season with no match throws before anything is posted.
                    if(!found) throw new NoSuchElementException("Collection contains no element matching the predicate.");
                }
            }
        }
        // With kind 2, IntentLauncher starts the intent through the host's runWithResult on the UI
        // thread.
        host.activity.runOnUiThread(new IntentLauncher(host, intent, 2));
        return Unit.INSTANCE;
    }
}
