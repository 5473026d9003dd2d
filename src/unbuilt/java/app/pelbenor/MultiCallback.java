/*
 * Serves three callback roles from one kind and target. commitContent passes content that an input
 * method commits to the target view. On API 25+ with the read-permission flag, it first requests
 * URI permission and adds the unwrapped info to a copy of the extras. It then builds a payload
 * from the clip, link URI and extras, and returns true only when the view's commit call returns
 * null. dispatch sends every value to the target's onRefresh whatever the kind, and invoke renders
 * one element for a collection's text.
 */
package app.pelbenor;

import compat.ContentInfoBuilder;
import compat.LegacyContentInfoBuilder;
import compat.ViewTags;
import ime.content.ContentInfo2;
import widget.HistoryEntry;
import collections.CollectionView;
import androidx.credentials.playservices.HiddenActivity;
import app.util2.RefreshCallback;
import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.inputmethod.InputConnection;

// Library members of the merged MultiCallback, moved out unchanged: commitContent (androidx.core
// InputConnectionCompat), dispatch (credentials-play-services callbacks) and the default kind of
// invoke (kotlin AbstractCollection.toString); the real libraries supply them.
public final class MultiCallback {
  public int kind;
  public Object target;

  public boolean commitContent(MultiTypeAdapter adapter, int flags, Bundle bundle) {
    HistoryEntry view = (HistoryEntry) target;
    if (Build.VERSION.SDK_INT >= 25
        && (flags & InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
      try {
        ((ContentInfo2) adapter.target).requestPermission();
      } catch (Exception e) {
        Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
        // A failed permission request returns false before anything reaches the view.
        return false;
      }
      Parcelable contentInfo = (Parcelable) ((ContentInfo2) adapter.target).unwrap();
      if (bundle == null) {
        bundle = new Bundle();
      } else {
        // The caller's bundle is copied rather than changed before the key is added.
        bundle = new Bundle(bundle);
      }
      bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", contentInfo);
    }
    ContentInfo2 info = (ContentInfo2) adapter.target;
    ClipData clip = new ClipData(info.getDescription(), new ClipData.Item(info.getContentUri()));
    ContentInfoBuilder builder;
    // source 2 marks content coming from the input method
    if (Build.VERSION.SDK_INT >= 31) {
      builder = new MultiHandler(clip, 2);
    } else {
      LegacyContentInfoBuilder legacy = new LegacyContentInfoBuilder();
      builder = legacy;
      legacy.clip = clip;
      legacy.source = 2;
    }
    builder.setLinkUri(info.getLinkUri());
    builder.setExtras(bundle);
    return ViewTags.commit(view, builder.build()) == null;
  }

  public void dispatch(Object value) {
    switch (kind) {
      case 7: {
        int ignored = HiddenActivity.i;
        ((RefreshCallback) target).onRefresh(value);
        return;
      }
      case 8: {
        int ignored = HiddenActivity.i;
        ((RefreshCallback) target).onRefresh(value);
        return;
      }
      case 9: {
        int ignored = HiddenActivity.i;
        ((RefreshCallback) target).onRefresh(value);
        return;
      }
      default: {
        int ignored = HiddenActivity.i;
        ((RefreshCallback) target).onRefresh(value);
      }
    }
  }

  public Object invoke(Object next) {
    switch (kind) {
      default:
        // The reference check prints a collection that contains itself as "(this Collection)"
        // instead of recursing; other elements, null included, go through String.valueOf.
        return next == (CollectionView) target ? "(this Collection)" : String.valueOf(next);
    }
  }
}
