/*
 * Routes a click to one of several text-field actions chosen by the kind field, with target
 * holding the object that action works on. Kind and target must be set together, since each case
 * casts target to its own holder type. Kind 11 empties the field's text, kind 12 hands off to the
 * holder's action, and kind 13 flips password masking. Kinds 11 and 13 do nothing when the holder
 * has no field; otherwise they call updateState last, so the holder sees the new text or masking.
 */
package app.pelbenor;

import app.textinput.ClearTextHolder;
import app.textinput.PasswordToggleHolder;
import app.textinput.TextInputHolder;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

// Library kinds of the merged ViewClickDispatcher, moved out unchanged: 11-13 Material TextInputLayout
// end-icon delegates (clear text, custom, password toggle), default Material datepicker.
public final class ViewClickDispatcher {
    public int kind;
    public Object target;

    public final void onClick(View view) {
        int currentKind = kind;
        Object currentTarget = target;
        switch (currentKind) {
            case 11: {
                ClearTextHolder holder = (ClearTextHolder) currentTarget;
                EditText editText = holder.editText;
                if (editText != null) {
                    Editable editable = editText.getText();
                    if (editable != null) {
                        editable.clear();
                    }
                    holder.updateState();
                    return;
                }
                return;
            }
            case 12:
                ((TextInputHolder) currentTarget).performAction();
                return;
            case 13: {
                PasswordToggleHolder holder = (PasswordToggleHolder) currentTarget;
                TextView textView = holder.textField;
                if (textView != null) {
                    // Saved before the masking changes so the cursor can be put back at the same
                    // offset afterwards; a negative value means there is no cursor, and it is not
                    // restored.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView currentView = holder.textField;
                    // Masks when the field shows plain text and unmasks when it already uses a
                    // password transformation, so each click flips the state.
                    if (currentView == null
                            || !(currentView.getTransformationMethod()
                            instanceof PasswordTransformationMethod)) {
                        holder.textField.setTransformationMethod(
                                PasswordTransformationMethod.getInstance());
                    } else {
                        holder.textField.setTransformationMethod(null);
                    }

                    if (selectionEnd >= 0) {
                        holder.textField.setSelection(selectionEnd);
                    }

                    holder.updateState();
                    return;
                }
                return;
            }
            default:
                ((com.google.android.material.datepicker.l_2) currentTarget).X();
                throw null;
        }
    }
}
