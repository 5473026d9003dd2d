/*
 * Passes the remote binder, descriptor and kind unchanged to BaseBinderProxy.
 */
package app.ui.support;

import android.os.IBinder;

import binder.BaseBinderProxy;

public final class RemoteBinderProxy extends BaseBinderProxy {
    public RemoteBinderProxy(IBinder remote, String descriptor, int kind) {
        super(remote, descriptor, kind);
    }
}
