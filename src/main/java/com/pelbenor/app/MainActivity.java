package com.pelbenor.app;

import com.pelbenor.app.nativeapp.app.NativeMainActivity;

/**
 * Main screen; all behaviour is inherited from {@link NativeMainActivity}.
 */
public final class MainActivity extends NativeMainActivity {
}
