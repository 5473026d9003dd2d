/*
 * Acts as one adapter for many unrelated callback interfaces, where kind picks the branch in
 * accept and in the Context constructor, and target holds the object each method casts and
 * forwards to. Each method works only when target has the type that method casts it to, so the
 * constructor and the interface being called must match. The Context constructors either keep the
 * application context or load a SignInStore and parse its saved sign-in options, and getInstance
 * shares one such object. The largest part, correctErrors, fixes a Reed-Solomon codeword in place
 * over the GaloisField kept in target.
 */
package app.ui.support;

import compat.accessibility.ViewCommand;
import viewcompat.ContentInfoBuilder;
import viewcompat.ContentPayload;
import viewcompat.MenuProvider;

import binder.BaseBinderProxy;
import binder.BinderApi;
import binder.BinderCallback;
import binder.BinderClient;
import binder.BinderCodec;
import binder.BinderService;

import remote.RemoteClient;
import remote.RemoteProxy;

import tasks.TaskSource;

import model.RequestData;

import params.RequestParams;

import contentinfo.ContentInfoHelper;

import text.TextViewHelper;

import signal.CancelListener;

import call.ClientCall;

import menu.LogoutCallback;
import menu.MenuBuilder;

import widget.Subscription;

import recycler.BoundsCallback;
import recycler.ItemLayoutParams;
import recycler.ListLayoutManager;

import decoder.DetectionResult;

import galois.CorrectionException;
import galois.GaloisField;
import android.content.ClipData;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.D_2;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Q_2;
import androidx.fragment.app.s_2;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.behavior.SwipeDismissBehavior;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.json.JSONException;

// Library members cut unchanged from src/main/java/app/ui/support/MultiHandler.java (not built).
class MultiHandler implements ViewCommand, ContentInfoBuilder, androidx.emoji2.text.j_2, ActivityResultCallback, CancelListener, ClientCall, LogoutCallback, Subscription, BoundsCallback {
    /**
     * Selects behaviour: the constructors set 1, 8, 20, 29 or the caller's value, and accept uses
     * branch 22 or its default for any other value.
     */
    public int kind;
    /**
     * The object every method casts and delegates to; its runtime type must match the method being
     * called.
     */
    public Object target;
    /**
     * Shared object created lazily by getInstance.
     */
    public static MultiHandler instance;
    /**
     * Sets kind 1 and leaves target null until the caller assigns it.
     */
    public MultiHandler() {
        kind = 1;
    }
    /**
     * Creates the shared object on first call with kind 0, which takes the SignInStore branch of
     * the Context constructor; later calls return the same object. The synchronized method and the
     * inner block both lock MultiHandler.class.
     */
    public static synchronized MultiHandler getInstance(Context context) {
        MultiHandler multiHandler;
        synchronized (MultiHandler.class) {
            // Keeps the shared object tied to the application context rather than to the caller's
            // context.
            context = context.getApplicationContext();
            multiHandler = instance;
            if (multiHandler == null) {
                multiHandler = new MultiHandler(context, 0);
                instance = multiHandler;
            }
        }
        return multiHandler;
    }
    /**
     * Slides a dismissable view off to one side by its own width and makes it fully transparent.
     * With field d 0 in RTL, or d 1 in LTR, the view moves left, otherwise right; for example,
     * width 300, LTR and d 0 give an offset of +300.
     */
    @Override
    public final boolean slideOut(View view) {
        SwipeDismissBehavior swipeDismissBehavior = (SwipeDismissBehavior) this.target;
        if (swipeDismissBehavior.canSwipeDismissView(view)) {
            // Layout direction 1 is View.LAYOUT_DIRECTION_RTL.
            boolean isRtl = view.getLayoutDirection() == 1;
            int swipeDirection = swipeDismissBehavior.d;
            view.offsetLeftAndRight((swipeDirection == 0 && isRtl) || (swipeDirection == 1 && !isRtl) ? -view.getWidth() : view.getWidth());
            view.setAlpha(0.0f);
            return true;
        }
        return false;
    }
    /**
     * Sends target to a remote service and completes taskSource; the kind 22 branch writes the
     * request itself, and every other kind takes the default branch.
     */
    @Override
    public final void accept(Object first, Object second) {
        try {
            switch (kind) {
                case 22: {
                    com.google.android.gms.common.internal.a_2 client = (RemoteClient) first;
                    TaskSource taskSource = (TaskSource) second;
                    BaseBinderProxy proxy = (RemoteProxy) client.q();
                    RequestData requestData = (RequestData) target;
                    Parcel parcel = Parcel.obtain();
                    // The descriptor token must come first so the receiving side can check the
                    // interface before reading the payload.
                    parcel.writeInterfaceToken(proxy.descriptor);
                    // A presence flag precedes the payload: 0 stands for a null request, and 1 is
                    // followed by the request's parcel form.
                    if (requestData == null) {
                        parcel.writeInt(0);
                    } else {
                        parcel.writeInt(1);
                        requestData.writeToParcel(parcel, 0);
                    }
                    try {
                        // Flag 1 is IBinder.FLAG_ONEWAY, so the call returns without waiting for a
                        // reply.
                        proxy.remote.transact(1, parcel, null, 1);
                    } finally {
                        // Recycling in finally returns the parcel to the pool even when transact
                        // throws.
                        parcel.recycle();
                    }
                    // Because the one-way call yields no reply, the task is completed with null
                    // right after sending.
                    taskSource.setResult(null);
                    return;
                }
                default: {
                    com.google.android.gms.common.internal.a_2 client = (BinderClient) first;
                    TaskSource taskSource = (TaskSource) second;
                    // The callback binder wraps taskSource and is written before the params.
                    BinderCallback callback = new BinderCallback(taskSource, 0);
                    BaseBinderProxy proxy = (BinderService) client.q();
                    RequestParams requestParams = (RequestParams) target;
                    Parcel parcel = proxy.obtainParcel();
                    parcel.writeStrongBinder(callback);
                    BinderCodec.writeParcelable(parcel, requestParams);
                    proxy.send(parcel, 2);
                    return;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so this throw only satisfies the compiler's flow check;
            // checked exceptions such as RemoteException leave unchanged.
            throw sneakyThrow(thrown);
        }
    }
    /**
     * Builds the platform ContentInfo from the builder made by the ClipData constructor and wraps
     * it.
     */
    @Override
    public final ContentPayload build() {
        return new ContentPayload(new MultiTypeAdapter(((ContentInfo.Builder) target).build()));
    }
    /**
     * Takes the oldest queued entry from fragmentManager.D, looks up the fragment by the entry's g
     * key, and passes it request code h with the result's g and h fields. A missing entry or an
     * unknown fragment only logs a warning, and the result is dropped.
     */
    @Override
    public final void onActivityResult(Object obj) {
        ActivityResult activityResult = (ActivityResult) obj;
        FragmentManager fragmentManager = (FragmentManager) target;
        // pollFirst returns null when the queue is empty, which leads to the first warning.
        D_2 launchedInfo = (D_2) fragmentManager.D.pollFirst();
        if (launchedInfo == null) {
            Log.w("FragmentManager", "No Activities were started for result for " + this);
            return;
        }
        String who = launchedInfo.g;
        int requestCode = launchedInfo.h;
        Fragment fragment = fragmentManager.c.e(who);
        if (fragment == null) {
            Log.w("FragmentManager", "Activity result delivered for unknown Fragment " + who);
            return;
        }
        fragment.onActivityResult(requestCode, activityResult.g, activityResult.h);
    }
    /**
     * Starts the loader callback on a background pool that it creates for this call and also
     * passes into the task.
     */
    @Override
    public final void d(androidx.emoji2.text.k_2 loaderCallback) {
        androidx.emoji2.text.a_2 threadFactory = new androidx.emoji2.text.a_2("EmojiCompatInitializer");
        // With core size 0 and an unbounded queue, the pool never has more than one thread; the
        // first task starts it, later tasks wait in the queue, and the thread ends after 15 idle
        // seconds.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque(), threadFactory);
        executor.allowCoreThreadTimeOut(true);
        executor.execute(new BackgroundTask2(this, loaderCallback, executor, 16));
    }
    @Override
    public final void setClipUri(Uri uri) {
        ContentInfoHelper.setLinkUri((ContentInfo.Builder) target, uri);
    }
    /**
     * Returns the layout manager's height minus its bottom padding; for example, height 800 and
     * padding 16 give 784.
     */
    @Override
    public final int getAvailableCount() {
        ListLayoutManager layoutManager = (ListLayoutManager) target;
        return layoutManager.height - layoutManager.getPaddingBottom();
    }
    @Override
    public final void setClipFlags(int flags) {
        ContentInfoHelper.setFlags((ContentInfo.Builder) target, flags);
    }
    /**
     * Needs field F to be a MultiHandler whose target is a Toolbar, or the cast fails. It offers
     * the item to each provider in order and stops at the first one that handles it.
     */
    @Override
    public final boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        Subscription toolbarItemClickListener = ((ActionMenuView) target).F;
        if (toolbarItemClickListener == null) {
            return false;
        }
        Toolbar toolbar = (Toolbar) ((MultiHandler) toolbarItemClickListener).target;
        // Iterating a CopyOnWriteArrayList walks a snapshot, so providers added or removed during
        // dispatch cause no ConcurrentModificationException.
        for (MenuProvider menuProvider : (CopyOnWriteArrayList<MenuProvider>) toolbar.M.providers) {
            if (menuProvider.onMenuItemSelected(menuItem)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Measures the view's top edge including its decoration and margin; for example, top 100,
     * decor inset 8 and margin 4 give 88.
     */
    @Override
    public final int getOffsetTop(View view) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ItemLayoutParams) view.getLayoutParams();
        return (view.getTop() - ((ItemLayoutParams) view.getLayoutParams()).decorInsets.top) - marginLayoutParams.topMargin;
    }
    /**
     * Forwards to field A only when it is set.
     */
    @Override
    public final void updateMenu(MenuBuilder menuBuilder) {
        MultiTypeAdapter multiTypeAdapter = ((ActionMenuView) target).A;
        if (multiTypeAdapter != null) {
            multiTypeAdapter.updateMenu(menuBuilder);
        }
    }
    // Reed-Solomon decoding: syndromes, Euclidean algorithm, root search and error magnitudes.
    public final void correctErrors(int[] received, int twoS) throws CorrectionException {
        int[] coefficients = received;
        GaloisField field = (GaloisField) target;
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        int length = coefficients.length;
        // Leading zeros are stripped from a copy so the degree is right, and an all-zero word
        // becomes [0]; received keeps its length, which later maps locations to indices.
        if (length > 1 && coefficients[0] == 0) {
            int firstNonZero = 1;
            while (firstNonZero < length && coefficients[firstNonZero] == 0) {
                firstNonZero++;
            }
            if (firstNonZero == length) {
                coefficients = new int[]{0};
            } else {
                int[] trimmed = new int[length - firstNonZero];
                System.arraycopy(coefficients, firstNonZero, trimmed, 0, trimmed.length);
                coefficients = trimmed;
            }
        }
        int[] syndromes = new int[twoS];
        boolean noError = true;
        for (int i = 0; i < twoS; i++) {
            // The syndromes are the word evaluated at field powers starting at generatorBase.
            int point = field.expTable[field.generatorBase + i];
            int evaluation;
            // At 0 the value is the constant term, stored last; at 1 it is the XOR of all
            // coefficients; any other point uses Horner's rule.
            if (point == 0) {
                evaluation = coefficients[coefficients.length - 1];
            } else if (point == 1) {
                evaluation = 0;
                for (int j = 0; j < coefficients.length; j++) {
                    evaluation ^= coefficients[j];
                }
            } else {
                evaluation = coefficients[0];
                for (int j = 1; j < coefficients.length; j++) {
                    evaluation = field.multiply(point, evaluation) ^ coefficients[j];
                }
            }
            // Storing the values in reverse keeps the highest-degree coefficient at index 0, the
            // same order as coefficients.
            syndromes[(twoS - 1) - i] = evaluation;
            if (evaluation != 0) {
                noError = false;
            }
        }
        if (noError) {
            return;
        }
        DetectionResult syndrome = new DetectionResult(field, syndromes);
        DetectionResult zero = field.zero;
        if (twoS < 0) {
            throw new IllegalArgumentException();
        }
        // Builds x^twoS as a 1 followed by twoS zeros, highest degree first.
        int[] monomialCoefficients = new int[twoS + 1];
        monomialCoefficients[0] = 1;
        DetectionResult monomial = new DetectionResult(field, monomialCoefficients);
        DetectionResult dividend = monomial;
        DetectionResult divisor = syndrome;
        // Makes sure the higher-degree polynomial is divided first.
        if (monomial.degree() < syndrome.degree()) {
            dividend = syndrome;
            divisor = monomial;
        }
        DetectionResult lastT = zero;
        DetectionResult t = field.one;
        // Stops once the remainder's degree falls below twoS/2; for example, twoS 4 stops at
        // degree 1.
        while (divisor.degree() >= twoS / 2) {
            if (divisor.isZero()) {
                throw new CorrectionException("r_{i-1} was zero");
            }
            // Multiplying by the inverse of the divisor's leading coefficient makes each step
            // cancel the dividend's leading term.
            int leadingInverse = field.inverse(divisor.getCoefficient(divisor.degree()));
            DetectionResult quotient = zero;
            while (dividend.degree() >= divisor.degree() && !dividend.isZero()) {
                int degreeDiff = dividend.degree() - divisor.degree();
                int scale = field.multiply(dividend.getCoefficient(dividend.degree()), leadingInverse);
                if (degreeDiff < 0) {
                    throw new IllegalArgumentException();
                }
                DetectionResult term;
                if (scale == 0) {
                    term = zero;
                } else {
                    // The term is scale·x^degreeDiff: only its first, highest coefficient is set.
                    int[] termCoefficients = new int[degreeDiff + 1];
                    termCoefficients[0] = scale;
                    term = new DetectionResult(field, termCoefficients);
                }
                quotient = quotient.addOrSubtract(term);
                int[] divisorCoefficients = (int[]) divisor.coefficients;
                GaloisField divisorField = (GaloisField) divisor.field;
                if (degreeDiff < 0) {
                    throw new IllegalArgumentException();
                }
                DetectionResult scaledDivisor;
                if (scale == 0) {
                    scaledDivisor = divisorField.zero;
                } else {
                    int divisorLength = divisorCoefficients.length;
                    // Multiplies the divisor by the same term: the coefficients are scaled, and
                    // degreeDiff trailing zeros shift it up.
                    int[] scaledCoefficients = new int[degreeDiff + divisorLength];
                    for (int i = 0; i < divisorLength; i++) {
                        scaledCoefficients[i] = divisorField.multiply(divisorCoefficients[i], scale);
                    }
                    scaledDivisor = new DetectionResult(divisorField, scaledCoefficients);
                }
                // In characteristic 2 subtraction is XOR, so adding removes the leading term.
                dividend = dividend.addOrSubtract(scaledDivisor);
            }
            GaloisField quotientField = (GaloisField) quotient.field;
            if (!quotientField.equals((GaloisField) t.field)) {
                throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
            }
            DetectionResult product;
            if (quotient.isZero() || t.isZero()) {
                product = quotientField.zero;
            } else {
                int[] quotientCoefficients = (int[]) quotient.coefficients;
                int quotientLength = quotientCoefficients.length;
                int[] tCoefficients = (int[]) t.coefficients;
                int tLength = tCoefficients.length;
                // The product is a convolution, with cross terms added by XOR.
                int[] productCoefficients = new int[(quotientLength + tLength) - 1];
                for (int i = 0; i < quotientLength; i++) {
                    int quotientCoefficient = quotientCoefficients[i];
                    for (int j = 0; j < tLength; j++) {
                        productCoefficients[i + j] ^= quotientField.multiply(quotientCoefficient, tCoefficients[j]);
                    }
                }
                product = new DetectionResult(quotientField, productCoefficients);
            }
            // The new t is quotient·t plus the previous t, the Euclidean recurrence that yields
            // the error locator.
            DetectionResult nextT = product.addOrSubtract(lastT);
            if (dividend.degree() >= divisor.degree()) {
                throw new IllegalStateException("Division algorithm failed to reduce polynomial?");
            }
            // The divisor becomes the next dividend and the remainder becomes the next divisor.
            DetectionResult previousDividend = dividend;
            dividend = divisor;
            divisor = previousDividend;
            lastT = t;
            t = nextT;
        }
        // Scaling both polynomials by the inverse of t(0) makes the locator's constant term 1; the
        // final remainder becomes omega.
        int sigmaTildeAtZero = t.getCoefficient(0);
        if (sigmaTildeAtZero == 0) {
            throw new CorrectionException("sigmaTilde(0) was zero");
        }
        int inverse = field.inverse(sigmaTildeAtZero);
        DetectionResult[] sigmaOmega = {t.multiplyScalar(inverse), divisor.multiplyScalar(inverse)};
        DetectionResult sigma = sigmaOmega[0];
        DetectionResult omega = sigmaOmega[1];
        int[] errorLocations = new int[sigma.degree()];
        int size = field.size;
        // A degree-1 locator 1 + X·x has root X⁻¹, so its x coefficient is the location itself.
        if (errorLocations.length == 1) {
            errorLocations[0] = sigma.getCoefficient(1);
        } else {
            int[] roots = new int[errorLocations.length];
            int found = 0;
            // Tests every nonzero field element and keeps the inverse of each root, stopping once
            // enough are found.
            for (int candidate = 1; candidate < size && found < errorLocations.length; candidate++) {
                if (sigma.evaluateAt(candidate) == 0) {
                    roots[found] = field.inverse(candidate);
                    found++;
                }
            }
            // Fewer roots than the locator's degree means the word cannot be corrected.
            if (found != errorLocations.length) {
                throw new CorrectionException("Error locator degree does not match number of roots");
            }
            errorLocations = roots;
        }
        int[] errorMagnitudes = new int[errorLocations.length];
        // Each magnitude is omega at X⁻¹ divided by the product of (1 − Xj·X⁻¹) over the other
        // locations.
        for (int i = 0; i < errorLocations.length; i++) {
            int locationInverse = field.inverse(errorLocations[i]);
            int denominator = 1;
            for (int j = 0; j < errorLocations.length; j++) {
                if (i != j) {
                    int term = field.multiply(errorLocations[j], locationInverse);
                    // This bit operation computes 1 XOR term, that is 1 − term in the field; for
                    // example, 6 becomes 7 and 5 becomes 4.
                    denominator = field.multiply(denominator, (term & 1) == 0 ? term | 1 : term & -2);
                }
            }
            errorMagnitudes[i] = field.multiply(omega.evaluateAt(locationInverse), field.inverse(denominator));
            // A nonzero generator base needs one more factor of X⁻¹.
            if (field.generatorBase != 0) {
                errorMagnitudes[i] = field.multiply(errorMagnitudes[i], locationInverse);
            }
        }
        for (int i = 0; i < errorLocations.length; i++) {
            int lastIndex = received.length - 1;
            int location = errorLocations[i];
            // Zero has no logarithm, so it cannot name a position.
            if (location == 0) {
                throw new IllegalArgumentException();
            }
            // The log counts from the end of the word; for example, length 10 and log 3 give index
            // 6.
            int position = lastIndex - field.logTable[location];
            if (position < 0) {
                throw new CorrectionException("Bad error location");
            }
            // XOR adds the magnitude, restoring the symbol.
            received[position] ^= errorMagnitudes[i];
        }
    }
    public final void flush() {
        ((s_2) target).w.P();
    }
    @Override
    public final void onCancel() {
        ((Q_2) target).a();
    }
    @Override
    public final View findViewAt(int index) {
        return ((ListLayoutManager) target).getChildAt(index);
    }
    /**
     * Measures the view's bottom edge including its decoration and margin; for example, bottom
     * 200, inset 8 and margin 4 give 212.
     */
    @Override
    public final int getOffsetBottom(View view) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ItemLayoutParams) view.getLayoutParams();
        return view.getBottom() + ((ItemLayoutParams) view.getLayoutParams()).decorInsets.bottom + marginLayoutParams.bottomMargin;
    }
    /**
     * Returns the layout manager's top padding, not a count of items.
     */
    @Override
    public final int getCount() {
        return ((ListLayoutManager) target).getPaddingTop();
    }
    /**
     * Removes every stored entry in one edit while holding both this object's monitor and the
     * store's lock.
     */
    public final synchronized void clearPreferences() {
        SignInStore signInStore = (SignInStore) target;
        signInStore.lock.lock();
        try {
            signInStore.prefs.edit().clear().apply();
        } finally {
            // Unlocking in finally frees the lock even if the edit throws.
            signInStore.lock.unlock();
        }
    }
    @Override
    public final void setExtras(Bundle bundle) {
        ContentInfoHelper.setExtras((ContentInfo.Builder) target, bundle);
    }
    /**
     * accept handles kind 29 in its default branch, which sends these params; binderApi is not
     * stored.
     */
    public MultiHandler(BinderApi binderApi, RequestParams requestParams) {
        kind = 29;
        this.target = requestParams;
    }
    /**
     * Kind 15 keeps only the application context; every other kind targets the SignInStore and
     * reads the saved default account.
     */
    public MultiHandler(Context context, int kind) {
        this.kind = kind;
        switch (kind) {
            case 15:
                target = context.getApplicationContext();
                return;
            default:
                SignInStore signInStore = SignInStore.getInstance(context);
                this.target = signInStore;
                signInStore.getSavedAccount();
                String account = signInStore.getValue("defaultGoogleSignInAccount");
                // TextUtils.isEmpty treats null and empty the same, so either one ends
                // construction with only target set.
                if (!TextUtils.isEmpty(account)) {
                    // The options are stored under a key derived from the account name.
                    String options = signInStore.getValue(SignInStore.keyFor("googleSignInOptions", account));
                    if (options != null) {
                        // Parses the stored sign-in options; the result is not kept.
                        try {
                            GoogleSignInOptions.b(options);
                            return;
                        } catch (JSONException unused) {
                            return;
                        }
                    }
                    return;
                }
                return;
        }
    }
    public MultiHandler(TextView textView) {
        this.kind = 20;
        this.target = new TextViewHelper(textView);
    }
    /**
     * Kind 8 prepares the ContentInfo builder that build, setClipUri, setClipFlags and setExtras
     * work on.
     */
    public MultiHandler(ClipData clipData, int source) {
        this.kind = 8;
        this.target = ContentInfoHelper.createBuilder(clipData, source);
    }
    // Rethrows checked exceptions from binder calls without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so no throws clause is needed, and
        // the unchecked cast does nothing at runtime.
        throw (T) thrown;
    }
}
