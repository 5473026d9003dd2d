/*
 * Static helpers resolve themed colors and drawables, measure focus-search geometry between
 * rectangles, pull edge effects, adjust font weight, pick fonts, find an emoji font provider and
 * format arrays. The focus helpers take the Android direction codes 17 (left), 33 (up), 66 (right)
 * and 130 (down), and any other code throws. isBetterCandidate builds on isInDirectionBeam and
 * getGapBetween. Fonts from a resource or stream are copied to a temporary cache file, loaded from
 * its path, then the file is deleted. Subclasses supply the abstract layout, scroll and
 * font-creation members.
 */
package sdk.helper;

import app.auth.AppContainer;
import app.view.ViewZUtils;
import app.view.ViewTags;
import app.view.FontLoaderListener;
import app.ui.theme.ThemeValues;
import app.credentials.CredentialTypeException;
import app.shape.AlternateShapeVariant;
import app.shape.DefaultShapeVariant;
import app.shape.EmojiConfigHelper;
import app.shape.ShadowedShapeDrawable;
import sdk.compat.EdgeEffectApi31;
import sdk.compat.EdgeEffectLegacy;
import sdk.font.FontProviderQuery;
import sdk.font.FontVariant;
import sdk.error.ErrorKind;
import sdk.collect.ObjectCollection;
import app.tasks.FontFileInfo;
import androidx.emoji2.text.c_2;
import androidx.emoji2.text.k_2;
import androidx.emoji2.text.p_2;
import androidx.emoji2.text.q_2;
import androidx.emoji2.text.r_2;

// Library members cut unchanged from src/main/java/sdk/helper/SdkUtils.java (not built).
abstract class SdkUtils implements FontLoaderListener {
  /**
   * A resource reference resolved through k_2.z wins. The method falls back to appContainer when
   * the attribute is absent, its resource id is 0 (for example a literal color) or k_2.z returns
   * null.
   */
  public static ColorStateList getAttrColorStateList(Context context, AppContainer appContainer, int i) {
    TypedArray typedArray = (TypedArray) appContainer.attributes;
    if (typedArray.hasValue(i)) {
      int resourceId = typedArray.getResourceId(i, 0);
      if (resourceId != 0) {
        ColorStateList colorStateList = k_2.z(context, resourceId);
        if (colorStateList != null) {
          return colorStateList;
        }
      }
    }

    return appContainer.getColorStateList(i);
  }
  /**
   * Uses the same lookup order as getAttrColorStateList, but reads from a bare TypedArray.
   */
  public static ColorStateList getColorStateListAttr(Context context, TypedArray typedArray, int i) {
    if (typedArray.hasValue(i)) {
      int resourceId = typedArray.getResourceId(i, 0);
      if (resourceId != 0) {
        ColorStateList colorStateList = k_2.z(context, resourceId);
        if (colorStateList != null) {
          return colorStateList;
        }
      }
    }

    return typedArray.getColorStateList(i);
  }
  /**
   * A ColorDrawable becomes a single-color list. A ColorStateListDrawable gives its list only on
   * API 29 and above, where that class exists. Any other drawable, including null, gives null.
   */
  public static ColorStateList toColorStateList(Drawable drawable) {
    if (drawable instanceof ColorDrawable) {
      return ColorStateList.valueOf(((ColorDrawable) drawable).getColor());
    }
    return (Build.VERSION.SDK_INT < 29 || !(drawable instanceof ColorStateListDrawable))
            ? null : ((ColorStateListDrawable) drawable).getColorStateList();
  }
  /**
   * EdgeEffect exposes its distance only from API 31, so older levels report 0.
   */
  public static float getEdgeEffectDistance(EdgeEffect edgeEffect) {
    if (Build.VERSION.SDK_INT >= 31) {
      return EdgeEffectApi31.getDistance(edgeEffect);
    }
    return 0.0f;
  }
  /**
   * Same order as the color lookups: a resource resolved by r_2.k first, then the TypedArray's own
   * drawable.
   */
  public static Drawable getAttrDrawable(Context context, TypedArray typedArray, int i) {
    if (typedArray.hasValue(i)) {
      int resourceId = typedArray.getResourceId(i, 0);
      if (resourceId != 0) {
        Drawable drawable = r_2.k(context, resourceId);
        if (drawable != null) {
          return drawable;
        }
      }
    }

    return typedArray.getDrawable(i);
  }
  /**
   * Maps a single-bit flag to its bit position: 1 gives 0, 8 gives 3, 256 gives 8. Combined flags
   * such as 3 and any value outside these nine throw.
   */
  public static int typeToIndex(int i) {
    switch (i) {
      case 1 -> {
        return 0;
      }
      case 2 -> {
        return 1;
      }
      case 4 -> {
        return 2;
      }
      case 8 -> {
        return 3;
      }
      case 16 -> {
        return 4;
      }
      case 32 -> {
        return 5;
      }
      case 64 -> {
        return 6;
      }
      case 128 -> {
        return 7;
      }
      case 256 -> {
        return 8;
      }
      default -> {
        throw new IllegalArgumentException(
                StringUtils.concatWithInt(i, "type needs to be >= FIRST and <= LAST, type="));
      }
    }
  }
  /**
   * True when rect2 lies in direction i from rect. For example, with 17, rect spanning x 100 to
   * 200 and rect2 spanning 0 to 50: 200 > 50 and 100 > 0, so the result is true.
   */
  public static boolean isInDirection(int i, Rect rect, Rect rect2) {
    switch (i) {
      case 17 -> {
        return (rect.right > rect2.right || rect.left >= rect2.right) && rect.left > rect2.left;
      }
      case 33 -> {
        return (rect.bottom > rect2.bottom || rect.top >= rect2.bottom) && rect.top > rect2.top;
      }
      case 66 -> {
        return (rect.left < rect2.left || rect.right <= rect2.left) && rect.right < rect2.right;
      }
      case 130 -> {
        return (rect.top < rect2.top || rect.bottom <= rect2.top) && rect.bottom < rect2.bottom;
      }
      default -> throw new IllegalArgumentException(
              "direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
    }
  }
  /**
   * A font scale of 1.3 or more counts as large, so 1.3 gives true and 1.15 gives false.
   */
  public static boolean isLargeFontScale(Context context) {
    return context.getResources().getConfiguration().fontScale >= 1.3f;
  }
  public static final Exception createException(ErrorKind kind, String s, CredentialTypeException CredentialTypeException) {
    return new CredentialTypeException(kind, s);
  }
  /**
   * Measures the distance from rect's edge facing the direction to rect2's near edge, floored at 0
   * when they overlap. For example, with 17, rect.left 100 and rect2.right 60, the gap is 40; with
   * rect2.right 120 it would be 0.
   */
  public static int getGapBetween(int i, Rect rect, Rect rect2) {
    switch (i) {
      case 17 -> {
        return Math.max(0, rect.left - rect2.right);
      }
      case 33 -> {
        return Math.max(0, rect.top - rect2.bottom);
      }
      case 66 -> {
        return Math.max(0, rect2.left - rect.right);
      }
      case 130 -> {
        return Math.max(0, rect2.top - rect.bottom);
      }
      default -> throw new IllegalArgumentException(
              "direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
    }
  }
  /**
   * Returns null when no adjustment applies: below API 31, adjustment undefined
   * (Integer.MAX_VALUE) or 0, or no typeface. Otherwise the weight plus the adjustment is clamped
   * to 1 to 1000; for example, 400 plus 300 gives 700, and 900 plus 300 gives 1000.
   */
  public static Typeface adjustTypefaceWeight(Configuration configuration, Typeface typeface) {
    return Build.VERSION.SDK_INT < 31 || configuration.fontWeightAdjustment == Integer.MAX_VALUE
            || configuration.fontWeightAdjustment == 0 || typeface == null
            ? null : Typeface.create(typeface, clamp(configuration.fontWeightAdjustment + typeface.getWeight(), 1, 1000), typeface.isItalic());
  }
  /**
   * Measures the distance between centers on the axis across the direction: vertical centers for
   * 17 and 66, horizontal for 33 and 130. For example, with 17, a center of 0+100/2=50 against
   * 80+40/2=100 gives 50; halves are rounded down by integer division.
   */
  public static int getCenterOffset(int i, Rect rect, Rect rect2) {
    switch (i) {
      case 17 -> {
        return Math.abs((rect.top + (rect.height() / 2)) - (rect2.top + (rect2.height() / 2)));
      }
      case 33 -> {
        return Math.abs((rect.left + (rect.width() / 2)) - (rect2.left + (rect2.width() / 2)));
      }
      case 66 -> {
        return Math.abs((rect.top + (rect.height() / 2)) - (rect2.top + (rect2.height() / 2)));
      }
      case 130 -> {
        return Math.abs((rect.left + (rect.width() / 2)) - (rect2.left + (rect2.width() / 2)));
      }
      default -> throw new IllegalArgumentException(
              "direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
    }
  }
  /**
   * Formats i2 elements starting at objArr[i] as "[a, b]". An element that is the collection
   * itself prints as a marker rather than being formatted again, and i2 of 0 gives "[]". The
   * initial capacity is only a size hint.
   */
  public static final String toArrayString(Object[] objArr, int i, int i2, ObjectCollection listBuilderCustom) {
    StringBuilder sb = new StringBuilder((i2 * 3) + 2);
    sb.append("[");
    for (int i3 = 0; i3 < i2; i3++) {
      if (i3 > 0) {
        sb.append(", ");
      }
      Object obj = objArr[i + i3];
      if (obj == listBuilderCustom) {
        sb.append("(this Collection)");
      } else {
        sb.append(obj);
      }
    }
    sb.append("]");
    return sb.toString();
  }
  /**
   * On API 31 and above, the value returned by EdgeEffectApi31.onPull is passed back. Older levels
   * apply the legacy pull and return f unchanged.
   */
  public static float pullEdge(EdgeEffect edgeEffect, float f, float f2) {
    if (Build.VERSION.SDK_INT >= 31) {
      return EdgeEffectApi31.onPull(edgeEffect, f, f2);
    }

    EdgeEffectLegacy.onPullLegacy(edgeEffect, f, f2);
    return f;
  }
  public static boolean isBetterCandidate(int i, Rect rect, Rect rect2, Rect rect3) {
    // Fails unless rect2 is in rect's beam while rect3 is not.
    if (!isInDirectionBeam(i, rect, rect2) || isInDirectionBeam(i, rect, rect3)) {
      return false;
    }
    // Arrow cases do not fall through. A true test means rect3 does not lie wholly beyond rect's
    // edge in that direction (for example, with 17, rect.left < rect3.right). A false test falls
    // to the checks below.
    switch (i) {
      case 17 -> {
        if (rect.left < rect3.right) {
          return true;
        }
      }
      case 33 -> {
        if (rect.top < rect3.bottom) {
          return true;
        }
      }
      case 66 -> {
        if (rect.right > rect3.left) {
          return true;
        }
      }
      case 130 -> {
        if (rect.bottom > rect3.top) {
          return true;
        }
      }
      default -> throw new IllegalArgumentException(
              "direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
    }

    // Once the beam test has passed, horizontal directions always count rect2 as better.
    if (i == 17 || i == 66) {
      return true;
    }
    // Vertical directions: compare against the distance to the far edge of the other candidate.
    int farEdgeDistance = i == 33 ? rect.top - rect3.top : rect3.bottom - rect.bottom;
    // Example with 33: a gap of 10 to rect2 and rect.top minus rect3.top equal to 5 compare as 10
    // < 5, which is false. The floor of 1 keeps a zero or negative distance from making every gap
    // lose.
    return getGapBetween(i, rect, rect2) < Math.max(1, farEdgeDistance);
  }
  /**
   * Load start and finish events are ignored at this level.
   */
  @Override
  public void onLoadStarted() {
  }

  @Override
  public void onLoadFinished() {
  }
  /**
   * Tests overlap on the axis across the direction, and touching edges count. For example, with
   * 17, rect spanning y 0 to 100 and rect2 spanning 100 to 150 gives true, since 150 >= 0 and 100
   * <= 100.
   */
  public static boolean isInDirectionBeam(int i, Rect rect, Rect rect2) {
    return switch (i) {
      case 17, 66 ->
              rect2.bottom >= rect.top && rect2.top <= rect.bottom;
      case 33, 130 ->
              rect2.right >= rect.left && rect2.left <= rect.right;
      default -> throw new IllegalArgumentException(
              "direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
    };
  }
  // Appends the object's simple class name and identity hash for diagnostic output.
  public static void appendObjectTag(Object object, StringBuilder builder) {
    if (object == null) {
      builder.append("null");
      return;
    }
    String simpleName = object.getClass().getSimpleName();
    if (simpleName.length() <= 0) {
      // Anonymous/inner classes: fall back to the suffix after the last '.'
      String fullName = object.getClass().getName();
      int dot = fullName.lastIndexOf('.');
      // A dot at index 0 or no dot at all keeps the full name.
      simpleName = dot > 0 ? fullName.substring(dot + 1) : fullName;
    }
    builder.append(simpleName);
    builder.append('{');
    builder.append(Integer.toHexString(System.identityHashCode(object)));
  }
  /**
   * Nulls slots from i inclusive to i2 exclusive; i >= i2 leaves the array untouched.
   */
  public static final void clearRange(Object[] objArr, int i, int i2) {
    while (i < i2) {
      objArr[i] = null;
      i++;
    }
  }
  public static void updateParentOffset(View view, ShadowedShapeDrawable shapeDrawable) {
    ViewParent parent;
    ThemeValues shapeAppearance = shapeDrawable.state.shapeAppearance;
    // Nothing happens without a shape appearance or when isCompact is off.
    if (shapeAppearance == null || !shapeAppearance.isCompact) {
      return;
    }

    float totalElevation = 0.0f;
    // Sums elevation over each ancestor that is a View, and stops at the first parent that is not
    // one.
    for (parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
      WeakHashMap tags = ViewTags.tagMap;
      totalElevation += ViewZUtils.getElevation((View) parent);
    }

    // Invalidates only when the summed elevation changed, so an unchanged hierarchy triggers no
    // redraw.
    if (shapeDrawable.state.shadowX != totalElevation) {
      shapeDrawable.state.shadowX = totalElevation;
      shapeDrawable.invalidate();
    }
  }
  public static void checkFromToRange(int fromIndex, int toIndex, int size) {
    // Bounds are checked before order, so from -1 to -2 gives IndexOutOfBoundsException. An empty
    // range (from equal to to) and to equal to size are both accepted.
    if (fromIndex < 0 || toIndex > size) {
      throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
    }
    if (fromIndex > toIndex) {
      throw new IllegalArgumentException(StringUtils.concatInts("fromIndex: ", fromIndex, " > toIndex: ", toIndex));
    }
  }
  /**
   * For example, clamp(1200, 1, 1000) gives 1000 and clamp(0, 1, 1000) gives 1. The min test runs
   * first.
   */
  public static int clamp(int value, int min, int max) {
    if (value < min) {
      return min;
    }
    if (value > max) {
      return max;
    }
    return value;
  }
  // Builds an emoji config backed by the first system font provider that handles emoji fonts.
  public static q_2 createEmojiConfig(Context context) {
    // From API 28, c_2 reads the provider's signing signatures; older levels use the base helper.
    EmojiConfigHelper helper = Build.VERSION.SDK_INT >= 28 ? new c_2() : new EmojiConfigHelper();
    PackageManager packageManager = context.getPackageManager();
    AppUtils.checkNotNull(packageManager, "Package manager required to locate emoji font provider");
    Intent intent = new Intent("androidx.content.action.LOAD_EMOJI_FONT");
    ProviderInfo providerInfo = null;
    for (ResolveInfo resolveInfo : packageManager.queryIntentContentProviders(intent, 0)) {
      ProviderInfo info = resolveInfo.providerInfo;
      if (info == null) {
        continue;
      }
      ApplicationInfo applicationInfo = info.applicationInfo;
      // Bit 1 is ApplicationInfo.FLAG_SYSTEM, so only a provider from a system app qualifies. The
      // first such provider in query order is used, and entries without providerInfo are skipped.
      if (applicationInfo != null && (applicationInfo.flags & 1) == 1) {
        providerInfo = info;
        break;
      }
    }
    FontProviderQuery query;
    if (providerInfo != null) {
      try {
        String authority = providerInfo.authority;
        String packageName = providerInfo.packageName;
        Signature[] signatures = helper.getSigningSignatures(packageManager, packageName);
        ArrayList<byte[]> certificates = new ArrayList<>();
        for (Signature signature : signatures) {
          certificates.add(signature.toByteArray());
        }
        // All signature bytes form one certificate set, wrapped as the single entry the query
        // expects.
        query = new FontProviderQuery(authority, packageName, "emojicompat-emoji-font", Collections.singletonList(certificates));
      } catch (PackageManager.NameNotFoundException e) {
        Log.wtf("emoji2.text.DefaultEmojiConfig", e);
        query = null;
      }
    } else {
      query = null;
    }
    // Null when no system provider was found or its signatures could not be read; otherwise q_2
    // wraps a p_2 built from the context and query.
    return query != null ? new q_2(new p_2(context, query)) : null;
  }
  /**
   * Only type 1 gives AlternateShapeVariant; 0 and every other value give DefaultShapeVariant.
   */
  public static AppUtils createShapeVariant(int type) {
    if (type != 0) {
      if (type != 1) {
        return new DefaultShapeVariant();
      }
      return new AlternateShapeVariant();
    }
    return new DefaultShapeVariant();
  }
  /**
   * Static helpers cannot call these abstract members; each subclass defines them.
   */
  public abstract boolean applyParallax(View view, float f);

  public abstract boolean canScrollFrom(View view);

  public abstract Typeface createFromFontFile(Context context, FontFileInfo fontInfo, Resources res, int flags);

  public abstract Typeface createFromFontInfo(Context context, FontVariant[] fonts, int flags);

  /**
   * Throws here in every case; its message limits use to API 29 and above, so a subclass must
   * override it first.
   */
  public Typeface createFromFontInfoWithFallback(Context context, List fonts, int flags) {
    throw new IllegalStateException("createFromFontInfoWithFallback must only be called on API 29+");
  }

  /**
   * Typeface.createFromFile needs a path, so the resource is first copied to a cache file. Null
   * results when no cache file is available, the copy fails or loading throws a RuntimeException.
   * The finally block deletes the file on each of these paths and on success.
   */
  public Typeface createFontFromResource(Context context, Resources resources, int id, String path, int cookie) {
    File tmpFile = AppUtils.getCacheFile(context);
    if (tmpFile == null) {
      return null;
    }

    try {
      return !AppUtils.writeResourceToFile(tmpFile, resources, id) ? null : Typeface.createFromFile(tmpFile.getPath());
    } catch (RuntimeException e) {
      return null;
    } finally {
      tmpFile.delete();
    }
  }

  /**
   * Same temporary-file flow as createFontFromResource, with the stream as the source.
   */
  public Typeface createFontFromStream(Context context, InputStream inputStream) {
    File tmpFile = AppUtils.getCacheFile(context);
    if (tmpFile == null) {
      return null;
    }

    try {
      return !AppUtils.writeStreamToFile(tmpFile, inputStream) ? null : Typeface.createFromFile(tmpFile.getPath());
    } catch (RuntimeException e) {
      return null;
    } finally {
      tmpFile.delete();
    }
  }

  public FontVariant matchFont(FontVariant[] fontFamilies, int mask) {
    int wantItalic;
    int wantWeight;
    // Mask bit 1 asks for bold (700, otherwise 400), and bit 2 asks for italic.
    if ((mask & 1) == 0) {
      wantWeight = 400;
    } else {
      wantWeight = 700;
    }
    if ((mask & 2) != 0) {
      wantItalic = 1;
    } else {
      wantItalic = 0;
    }
    FontVariant bestFont = null;
    int bestScore = Integer.MAX_VALUE;
    for (FontVariant font : fontFamilies) {
      // Weight difference counts double and an italic mismatch adds 1, so weight dominates. For
      // example, wanting 700 upright, a 600 upright font scores 200 while a 700 italic font scores
      // 1 and wins.
      int score = Math.abs(font.weight - wantWeight) * 2 + (font.italic == (wantItalic != 0) ? 0 : 1);
      // A strictly lower score is required, so ties keep the earliest font, and an empty array
      // returns null.
      if (bestFont == null || bestScore > score) {
        bestFont = font;
        bestScore = score;
      }
    }
    return bestFont;
  }

  public abstract int getCoordinatorOffset(CoordinatorLayout coordinatorLayout);

  public abstract int getMarginTotal(ViewGroup.MarginLayoutParams marginLayoutParams);

  public abstract int getMaxHeight();

  public abstract int getMaxWidth();

  public abstract int getMinHeight();

  public abstract int getMinWidth();

  public abstract float getScaleForIndex(int i);

  public abstract int getScrollRange();

  public abstract int getViewIndex(View view);

  public abstract boolean isFlingOver(float f);

  public abstract boolean isPointInside(float f, float f2);

  public abstract void setHorizontalMargins(ViewGroup.MarginLayoutParams marginLayoutParams, int i, int i2);

}
