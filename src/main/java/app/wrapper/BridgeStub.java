/*
 * An empty class that implements Module and declares no members of its own.
 */
package app.wrapper;

import app.module.Module;

public final class BridgeStub implements Module {}
