/*
 * Builds the search screen entirely in code and keeps its chips, clear button and suggestion list
 * in step with the typed text. onCreateView assembles the views, restores the text, attaches a
 * MultiTextWatcher and then calls updateSuggestions once with fetching off. Each updateSuggestions
 * call drops the queued SuggestTask, cancels activeRequest, bumps requestSeq and, when every gate
 * passes, posts a new SuggestTask 300 ms later on mainHandler; that task stores its request back
 * in activeRequest. showSuggestions renders at most five results, and onDestroyView tears down the
 * same pending work.
 */
package app.search;

import app.data.LinkResolver;

import app.login.LoginActionClickListener;

import app.login.MultiTextWatcher;

import app.pelbenor.ActionChip;

import app.api.CancellableRequest;

import app.applock.TaskRunnable;

import validation.AppUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import java.net.URI;
import java.util.List;

/**
 * Search screen: text input, shortcut chips and a list of suggestions.
 */
public final class SearchFragment extends Fragment {
    /**
     * Bundle key shared by the fragment arguments and the saved state, so a freshly opened screen
     * and a restored one read the text from the same place.
     */
    private static final String ARG_INPUT = "input";

    public EditText searchInput;
    public ImageButton clearButton;
    public LinearLayout chipRow;
    public LinearLayout suggestionList;
    public ActionChip pasteChip;
    public ActionChip voiceChip;

    /**
     * Bound to the main looper, so a posted SuggestTask runs on the UI thread, where it may touch
     * the fragment and its views.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Last debounced SuggestTask posted; kept so it can be removed before it fires.
     */
    public SuggestTask pendingSuggest;

    /**
     * Request started by the last SuggestTask; cancelled whenever the input changes or the view is
     * destroyed.
     */
    public CancellableRequest activeRequest;
    /**
     * Generation counter; each change bumps it, and a SuggestTask carries the value it saw, so a
     * snapshot taken before a bump no longer equals the current value.
     */
    public int requestSeq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();

        // fillViewport stretches the single child to the viewport height when the content is
        // shorter, so the layout spans the whole screen even with no suggestions.
        ScrollView scrollView = new ScrollView(context);
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(context.getColor(R.color.surface));

        // Root holds, top to bottom, the header row, the chip row and the suggestion list.
        LinearLayout root = AppUtils.verticalLayout(context);
        int topPadding = dp(8);
        int horizontalPadding = dp(12);
        int bottomPadding = dp(20);
        root.setPadding(horizontalPadding, topPadding, horizontalPadding, bottomPadding);
        scrollView.addView(root);

        // Search Header Row
        LinearLayout headerRow = new LinearLayout(context);
        headerRow.setGravity(Gravity.CENTER_VERTICAL);
        int headerHeight = dp(44);
        root.addView(headerRow, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 
            headerHeight
        ));

        // Leading header button
        ImageButton aiModeButton = new ImageButton(context);
        aiModeButton.setImageResource(R.drawable.ic_arrow_back_24dp);
        aiModeButton.setBackgroundColor(Color.TRANSPARENT);
        aiModeButton.setContentDescription(this.getString(R.string.search_ai_mode_desc));
        int aiBtnWidth = dp(44);
        headerRow.addView(aiModeButton, new LinearLayout.LayoutParams(aiBtnWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        // Each header and chip button gets its own ClickHandler with a distinct int: 0 here, 1 for
        // clear, 2 for paste.
        aiModeButton.setOnClickListener(new ClickHandler(this, 0));

        // Input and Clear button
        LinearLayout searchBox = new LinearLayout(context);
        searchBox.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable inputStyle = roundedBackground(14, R.color.surface_higher);
        searchBox.setBackground(inputStyle);
        int boxHeight = dp(44);
        // Width 0 with weight 1 lets the search box take whatever width the 44dp leading button
        // leaves; the input inside it does the same against the 44dp clear button.
        headerRow.addView(searchBox, new LinearLayout.LayoutParams(
            0, 
            boxHeight, 
            1f
        ));

        searchInput = new EditText(context);
        searchInput.setId(R.id.search_input);
        searchInput.setSingleLine(true);
        searchInput.setTextSize(16);
        searchInput.setTextColor(context.getColor(R.color.text_primary));
        searchInput.setHintTextColor(context.getColor(R.color.text_tertiary));
        searchInput.setHint(R.string.new_tab_input_hint);
        searchInput.setBackgroundColor(Color.TRANSPARENT);
        searchInput.setPadding(dp(16), 0, 0, 0);
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
        // A single line with IME_ACTION_DONE gives the keyboard a done action, which is delivered
        // to the EditorActionHandler set further down.
        searchInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchBox.addView(searchInput, new LinearLayout.LayoutParams(
            0, 
            LinearLayout.LayoutParams.MATCH_PARENT, 
            1f
        ));

        clearButton = new ImageButton(context);
        clearButton.setImageResource(R.drawable.ic_clear_24dp);
        clearButton.setBackgroundColor(Color.TRANSPARENT);
        clearButton.setContentDescription(this.getString(R.string.new_tab_clear_desc));
        int clearBtnWidth = dp(44);
        searchBox.addView(clearButton, new LinearLayout.LayoutParams(
            clearBtnWidth, 
            LinearLayout.LayoutParams.MATCH_PARENT
        ));
        clearButton.setOnClickListener(new ClickHandler(this, 1));

        // Embedded Action Chips (Paste, etc.)
        chipRow = new LinearLayout(context);
        chipRow.setId(R.id.search_shortcut_row);

        String pasteHint = this.getResources().getString(R.string.new_tab_paste_help, this.getString(R.string.search_long_press_fill));
        pasteChip = new ActionChip(this, context, R.drawable.ic_content_paste_24dp, this.getString(R.string.new_tab_paste), pasteHint);
        ((LinearLayout) pasteChip.root).setId(R.id.shortcut_paste);
        // Despite its name, this 60dp value is the height of the whole chip row, applied through
        // chipRowParams below.
        int pasteHeight = dp(60);
        // Zero-width flex so each chip grows to fill the row equally.
        chipRow.addView((LinearLayout) pasteChip.root, new LinearLayout.LayoutParams(0,
            LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        ((LinearLayout) pasteChip.root).setOnClickListener(new ClickHandler(this, 2));

        // Voice shortcut action chip
        voiceChip = new ActionChip(this, context, R.drawable.ic_mic_24dp, "", "");
        ((LinearLayout) voiceChip.root).setId(R.id.shortcut_voice);
        LinearLayout.LayoutParams voiceChipParams = new LinearLayout.LayoutParams(0,
            LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        // 8dp gap between the two equal-width chips.
        voiceChipParams.leftMargin = dp(8);
        chipRow.addView((LinearLayout) voiceChip.root, voiceChipParams);

        LinearLayout.LayoutParams chipRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pasteHeight);
        chipRowParams.topMargin = dp(10);
        root.addView(chipRow, chipRowParams);

        // Search suggestion list area
        suggestionList = AppUtils.verticalLayout(context);
        suggestionList.setId(R.id.suggestion_list);
        suggestionList.setBackground(roundedBackground(14, R.color.outline_variant));
        suggestionList.setClipToOutline(true);
        LinearLayout.LayoutParams suggestionListParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        suggestionListParams.topMargin = dp(10);
        root.addView(suggestionList, suggestionListParams);
        // Starts hidden; only showSuggestions with a non-empty list makes it visible.
        int suggestionListVis = View.GONE;
        suggestionList.setVisibility(suggestionListVis);

        // Restore state
        String savedText = savedInstanceState != null
                ? savedInstanceState.getString(ARG_INPUT, "")
                : this.requireArguments().getString(ARG_INPUT, "");
        // savedText prefers saved state over arguments, so text typed before a configuration
        // change survives; requireArguments throws IllegalStateException if the fragment was
        // created without arguments.
        searchInput.setText(savedText);
        int textLen = searchInput.length();
        // Places the cursor after the last character.
        searchInput.setSelection(textLen);
        // The watcher is attached only after setText, so restoring the text does not trigger it.
        searchInput.addTextChangedListener(new MultiTextWatcher(2, this));
        searchInput.setOnEditorActionListener(new EditorActionHandler(this, context));
        // Passing false syncs the chips and the clear button with the restored text without
        // scheduling a suggestion request.
        updateSuggestions(savedText, false);

        return scrollView;
    }

    @Override
    public void onDestroyView() {
        // Removing the queued task keeps it from firing after the view is gone and starting a
        // request for a screen that no longer exists.
        if (pendingSuggest != null) mainHandler.removeCallbacks(pendingSuggest);
        if (activeRequest != null) activeRequest.cancel();
        requestSeq++; // invalidate any request in flight
        // onResume and onSaveInstanceState check this field for null.
        searchInput = null; // no reference to a detached view
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null once the view has been destroyed.
        if (searchInput != null) {
            searchInput.requestFocus();
            // Posted on the input view 120 ms after the focus request.
            searchInput.postDelayed(new TaskRunnable(8, this), 120);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Falls back to "" when the view is gone, so the key is always written.
        String val = searchInput == null ? "" : searchInput.getText().toString();
        outState.putString(ARG_INPUT, val);
    }

    /**
     * Converts density-independent pixels through AppUtils; requireContext throws if the fragment
     * is not attached.
     */
    public int dp(float value) {
        return AppUtils.dpToPx(this.requireContext(), value);
    }

    /**
     * isSearch only decides whether a network request may be scheduled; chip and button state is
     * refreshed on every call.
     */
    public void updateSuggestions(String input, boolean isSearch) {
        LinkResolver resolver = LinkResolver.parse(input);
        String target = input.trim();
        // Example: "  hi " trims to "hi", enabling the chips; input of only spaces trims to empty
        // and hides the chip row, while the clear button still shows because it tests the
        // untrimmed input.
        boolean isActionable = !target.isEmpty() && target.length() <= 8192;
        
        // Handle visibility
        chipRow.setVisibility(target.isEmpty() ? View.GONE : View.VISIBLE);
        
        // Paste button feedback
        ((LinearLayout) pasteChip.root).setEnabled(isActionable);
        ((LinearLayout) pasteChip.root).setAlpha(isActionable ? 1.0f : 0.5f);
        clearButton.setVisibility(input.isEmpty() ? View.GONE : View.VISIBLE);

        // Voice/Copy button icon and text
        boolean isCopyMode = resolver.mode == 2;
        ((ImageView) voiceChip.icon).setImageResource(isCopyMode ? R.drawable.ic_content_copy_24dp : R.drawable.ic_mic_24dp);
        ((TextView) voiceChip.title).setText(isCopyMode ? R.string.new_tab_copy : R.string.new_tab_voice_search);
        ((TextView) voiceChip.subtitle).setText(isCopyMode ? (String)resolver.target : this.getResources().getString(R.string.new_tab_voice_help, this.getString(R.string.search_voice_input)));
        ((LinearLayout) voiceChip.root).setContentDescription(((TextView) voiceChip.title).getText() + ", " + ((TextView) voiceChip.subtitle).getText());
        ((LinearLayout) voiceChip.root).setEnabled(isActionable);
        ((LinearLayout) voiceChip.root).setAlpha(isActionable ? 1.0f : 0.5f);
        ((LinearLayout) voiceChip.root).setOnClickListener(new PinDialogClickListener(this, isCopyMode, 1));

        // From here the suggestion state is reset: queued task dropped, request cancelled,
        // requestSeq bumped and list cleared, so rapid typing leaves at most one task waiting, 300
        // ms after the last change.
        if (pendingSuggest != null) {
            mainHandler.removeCallbacks(pendingSuggest);
        }
        if (activeRequest != null) {
            activeRequest.cancel();
        }
        activeRequest = null;
        requestSeq++;
        suggestionList.removeAllViews();
        suggestionList.setVisibility(View.GONE);

        // For the request, mode 2 targets are parsed as a URI and only their host is sent, mode 3
        // targets are sent as they are, and any other mode leaves query empty so nothing is
        // requested.
        LinkResolver suggestionResolver = LinkResolver.parse(input);
        String host = (String) suggestionResolver.target;
        int mode = suggestionResolver.mode;
        
        String query = "";
        if (mode == 2) {
            try {
                String urlStr = host;
                URI uri = URI.create(urlStr);
                query = uri.getHost();
            } catch (IllegalArgumentException e) {
                query = "";
            }
        } else if (mode == 3) {
            query = host;
        }
        
        // All four gates must pass: isSearch, a non-empty query, at most 120 code points (a
        // surrogate pair such as an emoji counts once) and an interactive activity.
        if (isSearch && !query.isEmpty() && query.codePointCount(0, query.length()) <= 120 && ((NativeMainActivity) this.requireActivity()).isInteractive()) {
            // Captures requestSeq as it stands after this call's bump; any later call bumps it
            // again and removes this task.
            int seq = requestSeq;
            pendingSuggest = new SuggestTask(this, query, seq);
            mainHandler.postDelayed(pendingSuggest, 300);
        }
    }

    /**
     * Static and given the fragment explicitly; rebuilds the list from scratch on each call.
     */
    public static void showSuggestions(SearchFragment fragment, List suggestions) {
        fragment.suggestionList.removeAllViews();
        // Only the first five entries are drawn; an empty list leaves the container hidden at the
        // end.
        int count = Math.min(5, suggestions.size());
        
        for (int i = 0; i < count; i++) {
            // Each entry must be a String, or the cast throws ClassCastException.
            String suggestion = (String) suggestions.get(i);
            
            // Suggestion row
            LinearLayout suggestionRow = new LinearLayout(fragment.requireContext());
            suggestionRow.setGravity(Gravity.CENTER_VERTICAL);
            suggestionRow.setPadding(fragment.dp(16), 0, fragment.dp(12), 0);
            
            // History icon
            ImageView historyIcon = new ImageView(fragment.requireContext());
            historyIcon.setImageResource(R.drawable.ic_history_24dp);
            suggestionRow.addView(historyIcon, new LinearLayout.LayoutParams(
                fragment.dp(20), 
                fragment.dp(20)
            ));
            
            // Title text view
            String cleanText = suggestion;
            TextView label = AppUtils.createLabel(fragment.requireContext(), cleanText, 15, R.color.text_primary, false);
            label.setSingleLine(true);
            label.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            labelParams.leftMargin = fragment.dp(14);
            suggestionRow.addView(label, labelParams);
            
            // Row content description for accessibility
            suggestionRow.setContentDescription(suggestion);
            // Tapping a row hands its text to a LoginActionClickListener created with code 10.
            suggestionRow.setOnClickListener(new LoginActionClickListener(fragment, 10, suggestion));
            
            int rowHeight = fragment.dp(52);
            fragment.suggestionList.addView(suggestionRow, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 
                rowHeight
            ));
            
            // Dividers between rows
            boolean isLast = i == suggestions.size() - 1 || i == 4;
            // A divider follows each drawn row but the last: 3 suggestions give rows 0 to 2 with
            // dividers after 0 and 1; 8 give five rows and four dividers, since i == 4 ends the
            // list.
            if (!isLast) {
                View divider = new View(fragment.requireContext());
                divider.setBackgroundColor(fragment.requireContext().getColor(R.color.outline_variant));
                // Half a dp thick: a hairline separator inset 16dp on each side.
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 
                    fragment.dp(0.5f)
                );
                dividerParams.leftMargin = fragment.dp(16);
                dividerParams.rightMargin = fragment.dp(16);
                fragment.suggestionList.addView(divider, dividerParams);
            }
        }
        
        // Hide widget if no suggestion found
        fragment.suggestionList.setVisibility(suggestions.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * radius goes to AppUtils.roundedRect unchanged; the fill is always ripple_color, and only the
     * 1dp stroke takes the given color resource id.
     */
    public GradientDrawable roundedBackground(int radius, int color) {
        GradientDrawable bg = AppUtils.roundedRect(requireContext(), R.color.ripple_color, radius);
        int strokeWidth = dp(1);
        int strokeColor = this.requireContext().getColor(color);
        bg.setStroke(strokeWidth, strokeColor);
        return bg;
    }

    }
