/*
 * Wraps a platform AccessibilityNodeInfo.AccessibilityAction together with its id, an optional
 * ActionCommand and an optional class tag. A static initializer builds a table of the standard
 * actions once. Equality and hashing go only through the wrapped platform action. Eight of the
 * table entries are kept in public constants. On Android versions that lack a newer platform
 * constant, the constructor builds the platform action from its resource id instead.
 */
package compat.accessibility;

import compat.view.Api34Helper;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

public final class NodeAction {
    public static final NodeAction ACTION_CLICK;
    public static final NodeAction ACTION_SCROLL_FORWARD;
    public static final NodeAction ACTION_SCROLL_BACKWARD;
    public static final NodeAction ACTION_EXPAND;
    public static final NodeAction ACTION_COLLAPSE;
    public static final NodeAction ACTION_DISMISS;
    public static final NodeAction ACTION_SCROLL_UP;
    public static final NodeAction ACTION_SCROLL_DOWN;
    public final int actionId;
    /**
     * Typed as Object, but the constructor always sets it to an AccessibilityAction, and getId and
     * toString rely on that when casting.
     */
    public final Object platformAction;
    public final ActionCommand command;
    /**
     * Marker class recorded with the action; it is set only through the constructors.
     */
    public final Class viewClass;

    /**
     * Shorthand for a standard action with no label, command or class tag, so the platform action
     * is built from the id alone.
     */
    public NodeAction(int actionId) {
        this((Object) null, actionId, (String) null, (ActionCommand) null, (Class) null);
    }

    public NodeAction(int actionId, Class viewClass2) {
        this((Object) null, actionId, (String) null, (ActionCommand) null, viewClass2);
    }

    /**
     * Passing null for platformAction makes the constructor create a new
     * AccessibilityAction(actionId, label). The label is used only for that new object and is
     * ignored when a platform action is supplied.
     */
    public NodeAction(Object platformAction, int actionId, String label, ActionCommand command2, Class viewClass2) {
        this.actionId = actionId;
        this.command = command2;
        if (platformAction == null) {
            this.platformAction = new AccessibilityNodeInfo.AccessibilityAction(actionId, label);
        } else {
            this.platformAction = platformAction;
        }
        this.viewClass = viewClass2;
    }

    public final int getId() {
        return ((AccessibilityNodeInfo.AccessibilityAction) this.platformAction).getId();
    }

    /**
     * Only platformAction is compared, so two wrappers holding the same platform action but a
     * different command or class tag are equal.
     */
    @Override
    public final boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (!(other instanceof NodeAction)) {
            return false;
        }
        Object otherAction = ((NodeAction) other).platformAction;
        Object obj = this.platformAction;
        if (obj == null) {
            if (otherAction != null) {
                return false;
            }
        } else if (!obj.equals(otherAction)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Matches equals by hashing only the platform action, which keeps hash-based sets and maps
        // consistent.
        Object obj = this.platformAction;
        if (obj != null) {
            return obj.hashCode();
        }
        return 0;
    }

    @Override
    public final String toString() {
        // Example: an id that actionName reports as ACTION_UNKNOWN, with the label Archive, prints
        // AccessibilityActionCompat: Archive. With no label it prints ACTION_UNKNOWN.
        StringBuilder sb = new StringBuilder("AccessibilityActionCompat: ");
        String actionSymbolicName = NodeInfoCompat.actionName(this.actionId);
        if (actionSymbolicName.equals("ACTION_UNKNOWN")) {
            Object obj = this.platformAction;
            if (((AccessibilityNodeInfo.AccessibilityAction) obj).getLabel() != null) {
                actionSymbolicName = ((AccessibilityNodeInfo.AccessibilityAction) obj).getLabel().toString();
            }
        }
        sb.append(actionSymbolicName);
        return sb.toString();
    }

    static {
        // The standard action ids here are single bits from 1 up to 2097152, each double the one
        // before.
        new NodeAction(1);
        new NodeAction(2);
        new NodeAction(4);
        new NodeAction(8);
        ACTION_CLICK = new NodeAction(16);
        new NodeAction(32);
        new NodeAction(64);
        new NodeAction(128);
        // These entries also record a class tag through the two-argument constructor.
        new NodeAction(256, TextTraversalAction.class);
        new NodeAction(512, TextTraversalAction.class);
        new NodeAction(1024, TextSelectionAction.class);
        new NodeAction(2048, TextSelectionAction.class);
        ACTION_SCROLL_FORWARD = new NodeAction(4096);
        ACTION_SCROLL_BACKWARD = new NodeAction(8192);
        new NodeAction(16384);
        new NodeAction(32768);
        new NodeAction(65536);
        new NodeAction(131072, TextSetAction.class);
        ACTION_EXPAND = new NodeAction(262144);
        ACTION_COLLAPSE = new NodeAction(524288);
        ACTION_DISMISS = new NodeAction(1048576);
        new NodeAction(2097152, DragAction.class);
        // Read once and used below to decide which platform constants may be touched.
        int sdkVersion = Build.VERSION.SDK_INT;
        // These constants are read without a version check, unlike the guarded ones further down.
        new NodeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN, android.R.id.accessibilityActionShowOnScreen, (String) null, (ActionCommand) null, (Class) null);
        new NodeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION, android.R.id.accessibilityActionScrollToPosition, (String) null, (ActionCommand) null, ScrollToPositionAction.class);
        ACTION_SCROLL_UP = new NodeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP, android.R.id.accessibilityActionScrollUp, (String) null, (ActionCommand) null, (Class) null);
        new NodeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT, android.R.id.accessibilityActionScrollLeft, (String) null, (ActionCommand) null, (Class) null);
        ACTION_SCROLL_DOWN = new NodeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN, android.R.id.accessibilityActionScrollDown, (String) null, (ActionCommand) null, (Class) null);
        new NodeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT, android.R.id.accessibilityActionScrollRight, (String) null, (ActionCommand) null, (Class) null);
        AccessibilityNodeInfo.AccessibilityAction accessibilityAction = null;
        // On API 28 and below this passes null, so the constructor builds
        // AccessibilityAction(android.R.id.accessibilityActionPageUp, null) instead of reading the
        // API 29 constant. The other version-guarded lines follow the same pattern.
        new NodeAction(sdkVersion >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_UP : null, android.R.id.accessibilityActionPageUp, (String) null, (ActionCommand) null, (Class) null);
        new NodeAction(sdkVersion >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_DOWN : null, android.R.id.accessibilityActionPageDown, (String) null, (ActionCommand) null, (Class) null);
        new NodeAction(sdkVersion >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT : null, android.R.id.accessibilityActionPageLeft, (String) null, (ActionCommand) null, (Class) null);
        new NodeAction(sdkVersion >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_RIGHT : null, android.R.id.accessibilityActionPageRight, (String) null, (ActionCommand) null, (Class) null);
        new NodeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK, android.R.id.accessibilityActionContextClick, (String) null, (ActionCommand) null, (Class) null);
        new NodeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS, android.R.id.accessibilityActionSetProgress, (String) null, (ActionCommand) null, ProgressAction.class);
        new NodeAction(sdkVersion >= 26 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_MOVE_WINDOW : null, android.R.id.accessibilityActionMoveWindow, (String) null, (ActionCommand) null, WindowMoveAction.class);
        new NodeAction(sdkVersion >= 28 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TOOLTIP : null, android.R.id.accessibilityActionShowTooltip, (String) null, (ActionCommand) null, (Class) null);
        new NodeAction(sdkVersion >= 28 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_HIDE_TOOLTIP : null, android.R.id.accessibilityActionHideTooltip, (String) null, (ActionCommand) null, (Class) null);
        new NodeAction(sdkVersion >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PRESS_AND_HOLD : null, android.R.id.accessibilityActionPressAndHold, (String) null, (ActionCommand) null, (Class) null);
        new NodeAction(sdkVersion >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER : null, android.R.id.accessibilityActionImeEnter, (String) null, (ActionCommand) null, (Class) null);
        new NodeAction(sdkVersion >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_START : null, android.R.id.accessibilityActionDragStart, (String) null, (ActionCommand) null, (Class) null);
        new NodeAction(sdkVersion >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_DROP : null, android.R.id.accessibilityActionDragDrop, (String) null, (ActionCommand) null, (Class) null);
        new NodeAction(sdkVersion >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_CANCEL : null, android.R.id.accessibilityActionDragCancel, (String) null, (ActionCommand) null, (Class) null);
        new NodeAction(sdkVersion >= 33 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TEXT_SUGGESTIONS : null, android.R.id.accessibilityActionShowTextSuggestions, (String) null, (ActionCommand) null, (Class) null);
        // The API 34 action is read through Api34Helper, so that constant is referenced only
        // inside the helper. Below API 34, accessibilityAction stays null and the resource-id path
        // is used.
        if (sdkVersion >= 34) {
            accessibilityAction = Api34Helper.getAction();
        }
        new NodeAction(accessibilityAction, android.R.id.accessibilityActionScrollInDirection, (String) null, (ActionCommand) null, (Class) null);
    }
}
