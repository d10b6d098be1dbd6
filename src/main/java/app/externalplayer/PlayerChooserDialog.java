/*
 * Lets the user pick an external video player, or starts a saved default player after a countdown.
 * onCreateDialog, which the fragment runs before onCreateView, builds candidates from two sources:
 * installed known players, and other apps that open video. It then drops a saved default that is
 * not among them, removes duplicates and sorts the list. onCreateView shows either the full list
 * or only the saved player with a checked "as default" box, and onViewCreated starts AutoPlayTimer
 * only in that second case. PlayerItemClickListener, AutoPlayTimer and ResetChooserCheckListener
 * all read and write this dialog's public fields.
 */
package app.externalplayer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import app.listeners.LazyInitializer;

import app.bridge.PlayIntentBuilder;

import cc.seltefen.smart.R;

import databinding.CustomDialogBinding;

import prefs.AppPrefs;

import support.SortComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class PlayerChooserDialog extends DialogFragment {
  /**
   * Set only when a saved default exists and stays null in chooser mode, so onCancel and the
   * listeners check it for null.
   */
  public AutoPlayTimer autoPlayTimer;
  public final int countdownSeconds;
  /**
   * Apps left out of the generic video resolver results, even though they accept a video URI.
   */
  public final List<String> excludedPackages;
  /**
   * Looked up by package name, so each is offered whenever it is installed, whatever intents it
   * declares.
   */
  public final List<String> knownVideoPlayers;
  public final Function1 resultCallback;
  public final Lazy viewBinding;
  /**
   * Adapters and the full-list click listener index into this list.
   */
  public List<AppEntry> candidates = EmptyList.INSTANCE;
  /**
   * Blank means chooser mode, and non-blank means a countdown to this package;
   * ResetChooserCheckListener clears it.
   */
  public String selectedPackage = "";

  public PlayerChooserDialog(PlayIntentBuilder playIntentBuilder) {
    this.resultCallback = playIntentBuilder;
    this.viewBinding = LazyKt.lazy(new LazyInitializer(2, this));
    this.knownVideoPlayers = CollectionsKt.listOf(new String[]{"org.videolan.vlc", "net.gtvbox.videoplayer", "net.gtvbox.vimuhd", "com.brouken.player", "com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.beta"});
    this.excludedPackages = CollectionsKt.listOf(new String[]{"com.lonelycatgames.Xplore", "com.android.tv.frameworkpackagestubs", "com.google.android.tv.frameworkpackagestubs", "com.instantbits.cast.webvideo", "com.ghisler.android.TotalCommander", "com.google.android.apps.photos", "com.estrongs.android.pop", "pl.solidexplorer2"});
    this.countdownSeconds = 5;
  }

  @Override // androidx.fragment.app.DialogFragment
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    String savedPlayer = AppPrefs.getPrefs().getString("default_player", "");
    // A null preference is stored as "", so the blank checks below never see null.
    this.selectedPackage = savedPlayer == null ? "" : savedPlayer;
    List entries = new ArrayList();
    for (String pkgName : this.knownVideoPlayers) {
      Context context = requireContext();
      PackageManager packageManager = context.getPackageManager();
      PackageInfo packageInfo = null;
      try {
        // An uninstalled package throws, packageInfo stays null and the
        // package is skipped.
        packageInfo = packageManager.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
      } catch (PackageManager.NameNotFoundException ignored) {
      }
      if (packageInfo != null) {
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        entries.add(new AppEntry(this, applicationInfo));
      }
    }
    // Any other app that can open a video stream, apart from the known players and the excluded apps.
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // The URI only probes which apps handle http video streams; the query fetches nothing.
    intent.setDataAndType(Uri.parse("http://localhost/stream/file.mp4"), "video/*");
    PackageManager viewPackageManager = requireContext().getPackageManager();
    // MATCH_DEFAULT_ONLY: only activities accepting CATEGORY_DEFAULT are returned.
    List<ResolveInfo> resolveInfos = viewPackageManager != null ? viewPackageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY) : null;
    if (resolveInfos != null) {
      for (ResolveInfo resolveInfo : resolveInfos) {
        // Known players were already added above, so skipping them here keeps them from being
        // added twice.
        if (!this.knownVideoPlayers.contains(resolveInfo.activityInfo.packageName)
            && !this.excludedPackages.contains(resolveInfo.activityInfo.packageName)) {
          ApplicationInfo activityAppInfo = resolveInfo.activityInfo.applicationInfo;
          entries.add(new AppEntry(this, activityAppInfo));
        }
      }
    }
    // Linear search for the saved package, which leaves index at its position or -1. For example,
    // a saved package that is no longer installed matches nothing, so index becomes -1 and
    // selectedPackage is cleared, and the full chooser is shown instead of a countdown.
    Iterator iterator = entries.iterator();
    int index = 0;
    while (true) {
      if (!iterator.hasNext()) {
        index = -1;
        break;
      }
      if (Intrinsics.areEqual(((AppEntry) iterator.next()).packageName, this.selectedPackage)) {
        break;
      }
      index++;
    }
    if (index == -1) {
      this.selectedPackage = "";
    }
    // One app can have several activities matching the query, which repeats its package; the
    // HashSet keeps the first entry for each package name in list order.
    if (!entries.isEmpty()) {
      HashSet seenPackages = new HashSet();
      ArrayList uniqueEntries = new ArrayList();
      Iterator entryIterator = entries.iterator();
      while (entryIterator.hasNext()) {
        Object next = entryIterator.next();
        if (seenPackages.add(((AppEntry) next).packageName)) {
          uniqueEntries.add(next);
        }
      }
      SortComparator comparator = new SortComparator(1);
      // With one unique entry there is nothing to sort, so a plain copy is used; otherwise the
      // array is sorted with SortComparator(1).
      if (uniqueEntries.size() <= 1) {
        entries = CollectionsKt.toList(uniqueEntries);
      } else {
        Object[] array = uniqueEntries.toArray(new Object[0]);
        if (array.length > 1) {
          Arrays.sort(array, comparator);
        }
        entries = Arrays.asList(array);
      }
    }
    this.candidates = entries;
    return super.onCreateDialog(savedInstanceState);
  }

  @Override // androidx.fragment.app.DialogFragment
  public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
    Dialog dialog = getDialog();
    if (dialog != null) {
      Window window = dialog.getWindow();
      if (window != null) {
        window.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0));
      }
    }
    // In chooser mode, gravity 81 (Gravity.BOTTOM | CENTER_HORIZONTAL) places the window at the
    // bottom centre, and every candidate is listed.
    if (StringsKt.isBlank(this.selectedPackage)) {
      Dialog bottomDialog = getDialog();
      Window bottomWindow = bottomDialog != null ? bottomDialog.getWindow() : null;
      if (bottomWindow != null) {
        bottomWindow.setGravity(81);
      }
      getViewBinding().title.setText(R.string.choose_external_player_title);
      ListView listView = getViewBinding().listView;
      listView.setVisibility(0);
      listView.setItemsCanFocus(true);
      listView.setAdapter(new PlayerListAdapter(this, this.candidates));
      // Variant 1 reads the picked package from candidates by position, which matches because the
      // adapter is given that same list.
      listView.setOnItemClickListener(new PlayerItemClickListener(this, 1));
    } else {
      // A default player is saved: show only that one and count down to its start.
      Dialog centeredDialog = getDialog();
      if (centeredDialog != null) {
        Window centeredWindow = centeredDialog.getWindow();
        if (centeredWindow != null) {
          // Gravity 1 is CENTER_HORIZONTAL.
          centeredWindow.setGravity(1);
        }
      }
      getViewBinding().title.setText("Запуск через " + this.countdownSeconds + " сек");
      getViewBinding().asDefault.setChecked(true);
      ListView defaultListView = getViewBinding().listView;
      defaultListView.setVisibility(0);
      defaultListView.setItemsCanFocus(true);
      // Keeps only the entries whose package equals the saved one; after the dedup in
      // onCreateDialog, that is a single row.
      Iterable iterable = this.candidates;
      ArrayList savedEntries = new ArrayList();
      for (Object entry : iterable) {
        if (Intrinsics.areEqual(((AppEntry) entry).packageName, this.selectedPackage)) {
          savedEntries.add(entry);
        }
      }
      defaultListView.setAdapter(new PlayerListAdapter(this, savedEntries));
      // Variant 0 reads the package through the adapter, which keeps working after
      // ResetChooserCheckListener swaps in the full list.
      defaultListView.setOnItemClickListener(new PlayerItemClickListener(this, 0));
      CheckBox checkBox = getViewBinding().asDefault;
      checkBox.requestFocus();
      // Unchecking the box is the way out of the countdown and into the full chooser.
      checkBox.setOnCheckedChangeListener(new ResetChooserCheckListener(this));
    }
    LinearLayout linearLayout = getViewBinding().root;
    return linearLayout;
  }

  @Override // androidx.fragment.app.DialogFragment
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    if (!StringsKt.isBlank(this.selectedPackage)) {
      // Uses the same blank test as onCreateView, so the timer runs only when the single saved
      // player is shown; 5 seconds gives 5000 ms.
      AutoPlayTimer autoPlayTimer = new AutoPlayTimer(this, this.countdownSeconds * 1000);
      this.autoPlayTimer = autoPlayTimer;
      autoPlayTimer.start();
    }
  }

  @Override // androidx.fragment.app.DialogFragment
  public final void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    // Backing out stops the countdown, so the default player is not started.
    if (this.autoPlayTimer != null) {
      this.autoPlayTimer.cancel();
    }
  }

  public final CustomDialogBinding getViewBinding() {
    // Kotlin Lazy computes the binding once, so onCreateView and the listeners all share one
    // binding instance.
    return (CustomDialogBinding) this.viewBinding.getValue();
  }
}
