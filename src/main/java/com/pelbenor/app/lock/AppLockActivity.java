/*
 * Runs a PIN entry screen with four slots and keeps it in step with the lock status read from an
 * AppLockStore. onCreate finds the views, gives each digit button a PinDigitListener and adds two
 * PinActionListener instances and a back-press callback, then draws the screen. Each onResume
 * calls checkLockState, which closes the screen when locking is off and otherwise refreshes the
 * reset status. updateResetStatus schedules refreshRunnable on the main-thread handler, and
 * onDestroy cancels it. The pin field holds the entered digits, and updatePinIndicator reads it.
 */
package com.pelbenor.app.lock;

import com.pelbenor.app.R;

import app.applock.AppLockConfig;
import app.applock.AppLockLifecycleCallbacks;
import app.applock.AppLockProvider;
import app.applock.AppLockStore;
import app.applock.CallbackRegistry;
import app.applock.PinActionListener;
import app.applock.PinDigitListener;
import app.applock.ResetDelay;
import app.applock.TaskRunnable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import validation.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * App Lock PIN 输入界面。
 */
public final class AppLockActivity extends AppCompatActivity {

    public static final int DEFAULT_STATE;

    static {
        DEFAULT_STATE = 0;
    }

    /**
     * Each lazy builds its value from an AppLockProvider tied to this activity, and the second
     * argument tells them apart. The first value is used as the lifecycle callbacks and the second
     * as the store.
     */
    public final Lazy exitLauncher;
    public final Lazy viewModelLazy;

    public AppLockActivity() {
        this.exitLauncher = LazyKt.lazy(new AppLockProvider(this, 0));
        this.viewModelLazy = LazyKt.lazy(new AppLockProvider(this, 1));
        // The handler uses the main looper, so the refresh that updateResetStatus posts runs on
        // the UI thread, where it can touch views.
        this.handler = new Handler(Looper.getMainLooper());
        // An empty pin makes the first indicator draw show four empty circles.
        this.pin = "";
        this.refreshRunnable = new TaskRunnable(0, this);
    }

    public String pin;
    public TextView error;
    public TextView pinIndicator;
    public TextView resetStatus;
    public final Handler handler;
    public final TaskRunnable refreshRunnable;

    @Override
    public final void attachBaseContext(Context newBase) {
        Intrinsics.checkNotNullParameter(newBase, "newBase");
        // The locale wrapper is applied before super, so resources resolved through this context
        // use the wrapped configuration.
        super.attachBaseContext(locale.LocaleHelper.wrap(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.configureWindow(getWindow(), true);
        setContentView(R.layout.activity_app_lock);
        this.pinIndicator = (TextView) findViewById(R.id.lock_pin_dots);
        this.error = (TextView) findViewById(R.id.lock_error);
        this.resetStatus = (TextView) findViewById(R.id.lock_reset_status);

        // Each pair maps a button id to the digit it enters, so one loop wires all ten keys.
        List<Pair> digitButtons = CollectionsKt.listOf(new Pair[]{
            new Pair(R.id.lock_digit_0, '0'),
            new Pair(R.id.lock_digit_1, '1'),
            new Pair(R.id.lock_digit_2, '2'),
            new Pair(R.id.lock_digit_3, '3'),
            new Pair(R.id.lock_digit_4, '4'),
            new Pair(R.id.lock_digit_5, '5'),
            new Pair(R.id.lock_digit_6, '6'),
            new Pair(R.id.lock_digit_7, '7'),
            new Pair(R.id.lock_digit_8, '8'),
            new Pair(R.id.lock_digit_9, '9')
        });
        for (Pair binding : digitButtons) {
            int buttonId = ((Number) binding.getFirst()).intValue();
            char digit = ((Character) binding.getSecond()).charValue();
            Button button = (Button) findViewById(buttonId);
            button.setOnClickListener(new PinDigitListener(this, digit));
        }
        Button deleteButton = (Button) findViewById(R.id.lock_delete);
        deleteButton.setOnClickListener(new PinActionListener(this, 0));
        Button cancelButton = (Button) findViewById(R.id.lock_reset);
        cancelButton.setOnClickListener(new PinActionListener(this, 1));
        // Registering with the activity as lifecycle owner ties the back callback's lifetime to
        // this screen.
        getOnBackPressedDispatcher().addCallback(this, new CallbackRegistry(this, 0));
        // These calls must come after the findViewById calls, because both update methods throw
        // when their view fields are still null.
        updatePinIndicator();
        updateResetStatus();
    }

    @Override
    public final void onDestroy() {
        // The pending refresh is removed so it cannot fire after the activity is gone.
        handler.removeCallbacks(this.refreshRunnable);
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Checking on every resume, not only in onCreate, picks up status changes made while the
        // screen was hidden.
        checkLockState();
    }

    public final void checkLockState() {
        AppLockConfig config = getViewModel().getStatus();
        if (!config.enabled) {
            AppLockLifecycleCallbacks callbacks = (AppLockLifecycleCallbacks) exitLauncher.getValue();
            // When locking is disabled, the lifecycle callbacks are told to suppress the lock
            // before the screen closes itself.
            callbacks.suppressLock();
            finish();
        } else {
            updateResetStatus();
        }
    }

    public final AppLockStore getViewModel() {
        return (AppLockStore) viewModelLazy.getValue();
    }

    public final void updatePinIndicator() {
        TextView actualIndicator = pinIndicator;
        if (actualIndicator == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pinIndicator");
            throw null;
        }
        // There are always four slots, whatever the pin length. For example, "12" gives "● ● ○ ○",
        // and a pin longer than four shows four filled dots.
        List<String> symbols = new ArrayList<>(4);
        for (int i = 0; i < 4; i++) {
            symbols.add(i < pin.length() ? "●" : "○");
        }
        String display = String.join(" ", symbols);
        actualIndicator.setText(display);
        View view = pinIndicator;
        if (view != null) {
            // Only the length is passed to the description, so screen readers announce how many
            // digits were entered, not which ones.
            view.setContentDescription(getString(R.string.app_lock_pin_entered, new java.lang.Object[]{pin.length()}));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("pinIndicator");
            throw null;
        }
    }

    public final void updateResetStatus() {
        // The earlier refresh is cleared first, so repeated calls from onCreate, onResume or the
        // runnable leave at most one pending.
        handler.removeCallbacks(refreshRunnable);
        AppLockConfig config = getViewModel().getStatus();
        Long resetAtMs = config.resetAtMs;
        // A null reset time means no reset is pending, so the label is hidden and no refresh is
        // scheduled.
        if (resetAtMs == null) {
            View view = resetStatus;
            if (view != null) {
                view.setVisibility(View.GONE);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("resetStatus");
                throw null;
            }
            return;
        }
        TextView textView = resetStatus;
        if (textView != null) {
            textView.setText(getString(R.string.app_lock_reset_pending, getStatusText(config.resetDelay)));
            View view = resetStatus;
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                long resetAt = resetAtMs.longValue();
                long remaining = resetAt - System.currentTimeMillis();
                // A reset time already in the past counts as zero remaining.
                if (remaining < 0) {
                    remaining = 0;
                }
                // Refresh after the remaining time, at least 1 s and at most 1 h
                long delay;
                if (remaining < 1000) {
                    delay = 1000;
                } else {
                    delay = 3600000;
                    if (remaining <= delay) {
                        delay = remaining;
                    }
                }
                // Examples: 300 ms left or a passed time gives 1,000 ms, 90 s left gives 90,000
                // ms, and 2 h left gives 3,600,000 ms.
                handler.postDelayed(refreshRunnable, delay);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("resetStatus");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("resetStatus");
            throw null;
        }
    }

    public final String getStatusText(ResetDelay delay) {
        int resId;
        // The switch goes by ordinal, so the first three ResetDelay constants map to the three
        // delay strings in declaration order. Any further ordinal throws
        // NoWhenBranchMatchedException.
        switch (delay.ordinal()) {
            case 0: resId = R.string.app_lock_delay_30m; break;
            case 1: resId = R.string.app_lock_delay_2h; break;
            case 2: resId = R.string.app_lock_delay_1d; break;
            default: throw new NoWhenBranchMatchedException();
        }
        String text = getString(resId);
        // This throws if getString returns null, so callers always receive a non-null string.
        Intrinsics.checkNotNullExpressionValue(text, "getString(...)");
        return text;
    }
}
