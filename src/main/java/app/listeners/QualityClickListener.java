/*
 * Handles clicks on the player activity's controls, and the kind fixed at construction chooses the
 * action. Kind 0 switches the video between fit and zoom resize modes. Kinds 1, 2 and any other
 * value open a track dialog built by the activity. Kinds 3 and 4 show a QualityDialog for the
 * alternative links or the quality list. Those two cases read simpleInfo or playInfo from the
 * activity, which must be set before the click. Each hands the dialog a selection handler that
 * wraps the activity, so the user's choice goes back to it.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.media3.ui.PlayerView;

import app.externalplayer.QualityDialog;
import cc.seltefen.smart.models.play.PlayInfo;
import cc.seltefen.smart.models.play.SimpleInfo;
import cc.seltefen.smart.ui.PlayerActivity;

import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import androidx.media3.common.Player;

public final class QualityClickListener implements View.OnClickListener {
    public final int kind;
    public final PlayerActivity activity;

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        PlayerActivity playerActivity = this.activity;
        switch (kind) {
            case 0: {
                int defaultIndex = PlayerActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                PlayerView playerView = playerActivity.getBinding().playerView;
                // Any manual scaling is reset to 1 first, so the switch starts from an unscaled
                // view.
                playerView.setScaleX(1.0f);
                playerView.setScaleY(1.0f);
                // kind is reused here as the new resize mode
                if (playerView.getResizeMode() == 0) {
                    playerView.setCustomErrorMessage("Заполнить");
                    kind = 4;
                } else {
                    playerView.setCustomErrorMessage("Вместить");
                    kind = 0;
                }
                playerView.setResizeMode(kind);
                // The mode label is shown through the error-message slot and cleared one second
                // later by ErrorMessageResetTask; the kind passed to that task does not change
                // what it does.
                playerView.postDelayed(new ErrorMessageResetTask(playerView, 1), 1000);
                Player player = playerActivity.player;
                // The controller timeout changes only while isPlaying() is true; otherwise the current
                // timeout is kept.
                if (player != null && player.isPlaying()) {
                    playerActivity.getBinding().playerView.setControllerShowTimeoutMs(3500);
                    return;
                }
                return;
            }
            case 1: {
                int defaultIndex = PlayerActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                // createTrackDialog may return null, and then the click does nothing.
                Dialog dialog = playerActivity.createTrackDialog(3);
                if (dialog != null) {
                    dialog.show();
                    return;
                }
                return;
            }
            case 2: {
                int defaultIndex = PlayerActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                // Same show-if-not-null pattern as case 1, with a different dialog type.
                Dialog dialog = playerActivity.createTrackDialog(1);
                if (dialog != null) {
                    dialog.show();
                    return;
                }
                return;
            }
            case 3: {
                int defaultIndex = PlayerActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                SimpleInfo simpleInfo = playerActivity.simpleInfo;
                if (simpleInfo == null) {
                    // Kotlin's throwUninitializedPropertyAccessException always throws, so the
                    // throw null after it is never reached and only satisfies the compiler.
                    Intrinsics.throwUninitializedPropertyAccessException("simpleInfo");
                    throw null;
                }
                // The dialog's choices are the keys of the links map in its iteration order. They
                // are copied to a list so that LinkSelectionHandler and QualityDialog receive the
                // same list object and ordering.
                Set<String> linkKeys = simpleInfo.getLinks().keySet();
                Intrinsics.checkNotNullExpressionValue(linkKeys, "simpleInfo.links.keys");
                List<String> links = CollectionsKt.toList(linkKeys);
                SimpleInfo currentInfo = playerActivity.simpleInfo;
                if (currentInfo == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("simpleInfo");
                    throw null;
                }
                String current = currentInfo.getCurrent();
                LinkSelectionHandler linkHandler = new LinkSelectionHandler(playerActivity, links);
                DialogFragment qualityDialog = new QualityDialog(links, current, linkHandler);
                // The "Quality" tag is also used by the dialog in case 4.
                FragmentManager supportFragmentManager = playerActivity.getSupportFragmentManager();
                Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
                qualityDialog.show(supportFragmentManager, "Quality");
                return;
            }
            case 4: {
                int defaultIndex = PlayerActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                PlayInfo playInfo = playerActivity.playInfo;
                if (playInfo == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("playInfo");
                    throw null;
                }
                // Preselects the activity's qualityIndex among the play info's qualities.
                DialogFragment qualityDialog2 = new QualityDialog(playInfo.getQualities(), playerActivity.qualityIndex, new QualitySelectionHandler(playerActivity));
                FragmentManager supportFragmentManager2 = playerActivity.getSupportFragmentManager();
                Intrinsics.checkNotNullExpressionValue(supportFragmentManager2, "supportFragmentManager");
                qualityDialog2.show(supportFragmentManager2, "Quality");
                return;
            }
            default: {
                int defaultIndex = PlayerActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                // Any kind other than 0 to 4 lands here and requests track dialog type 2.
                Dialog dialog = playerActivity.createTrackDialog(2);
                if (dialog != null) {
                    dialog.show();
                    return;
                }
                return;
            }
        }
    }

    public QualityClickListener(PlayerActivity playerActivity, int kind) {
        this.kind = kind;
        this.activity = playerActivity;
    }
}
