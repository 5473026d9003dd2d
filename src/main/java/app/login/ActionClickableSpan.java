/*
 * Clickable text span that saves its login fragment's state on tap, then runs the supplied action.
 */
package app.login;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public final class ActionClickableSpan extends ClickableSpan {
    public final LoginFragment2 owner;
    public final Runnable action;
    public final int color;

    public ActionClickableSpan(LoginFragment2 owner, Runnable action, int color) {
        this.owner = owner;
        this.action = action;
        this.color = color;
    }

    @Override
    public void onClick(View widget) {
        owner.saveState();
        action.run();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Overrides the default link styling: the given color replaces the link color, and no
        // underline is drawn.
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
