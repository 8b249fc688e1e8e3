/*
 * Adds two optional parts to the Toolbar, each built at most once: a right ImageButton made on the
 * first setRightIcon, and a search EditText made by enableSearch. Both can be made in either
 * order, because the right button checks for the search input only when it is tapped. submitSearch
 * is the one path to the callback. It is reached from the keyboard action or the right button, and
 * it passes on only text that is non-empty after trimming. showSearchHint and resetSearch do
 * nothing until enableSearch has run.
 */
package com.nordelor.changreader.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nordelor.changreader.R;
import com.nordelor.changreader.listener.ContentCallback;

/**
 * Toolbar with a left icon (the navigation button), a right icon button and, once enableSearch
 * has run, a search input in place of the title. Submitting the input, by the keyboard's search
 * action or the right icon, hands its text to the search callback.
 */
public class CustomToolbar extends Toolbar {
    /**
     * Null until setRightIcon is first called, so a toolbar that never gets a right icon has no
     * extra view.
     */
    private ImageButton rightButton;
    private View.OnClickListener rightButtonListener;
    private EditText searchInput;
    private ContentCallback searchCallback;

    public CustomToolbar(Context context) {
        super(context);
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLeftIcon(Drawable icon) {
        setNavigationIcon(icon);
    }

    public void setLeftButtonOnClickListener(View.OnClickListener listener) {
        setNavigationOnClickListener(listener);
    }

    public void setRightIcon(Drawable icon) {
        // Later calls only swap the icon, so the button and its click handling are never added
        // twice.
        if (rightButton == null) {
            rightButton = new ImageButton(getContext(), null, android.R.attr.borderlessButtonStyle);
            rightButton.setId(R.id.toolbar_right_button);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An explicit listener wins. Without one, the button submits the search when
                    // the search input exists, and otherwise the tap does nothing.
                    if (rightButtonListener != null) {
                        rightButtonListener.onClick(v);
                    } else if (searchInput != null) {
                        submitSearch();
                    }
                }
            });
            // END gravity keeps the button at the trailing edge after the title or search input.
            addView(rightButton, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        }
        rightButton.setImageDrawable(icon);
    }

    public void setRightButtonOnClickListener(View.OnClickListener listener) {
        this.rightButtonListener = listener;
    }

    public void setSearchCallback(ContentCallback callback) {
        this.searchCallback = callback;
    }

    /**
     * While the search input shows, it takes the title's place, so titles (such as the window
     * title the action bar sets after onCreate) are not shown.
     */
    @Override
    public void setTitle(CharSequence title) {
        // The Toolbar constructor can call setTitle before searchInput is set, and the null check
        // lets such a title show through.
        super.setTitle(searchInput != null ? null : title);
    }

    /**
     * Puts the search input in the bar in place of the title.
     */
    public void enableSearch() {
        // A second call returns early, so the bar never holds two inputs.
        if (searchInput != null) {
            return;
        }
        searchInput = new EditText(getContext());
        searchInput.setId(R.id.toolbar_search_input);
        searchInput.setSingleLine(true);
        // Makes the soft keyboard offer a search action, which arrives as IME_ACTION_SEARCH in the
        // editor listener.
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Enter branch covers hardware keys, which send a key event instead of the
                // search action. Only key-down submits, so one press does not search twice.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    submitSearch();
                    // Returning true consumes the action, so the keyboard does not also handle
                    // Enter.
                    return true;
                }
                return false;
            }
        });
        addView(searchInput, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        // Clears any title already shown, because the override blocks titles only from now on.
        setTitle(null);
    }

    public void showSearchHint() {
        if (searchInput != null) {
            searchInput.setHint(R.string.toolbar_search_hint);
        }
    }

    /**
     * Clears the search input.
     */
    public void resetSearch() {
        if (searchInput != null) {
            // Setting empty text does not trigger a search, since only the editor action and the
            // right button submit.
            searchInput.setText("");
        }
    }

    /**
     * Hands the trimmed input to the callback; an empty input is not searched.
     */
    private void submitSearch() {
        // Leading and trailing spaces are dropped, so "  abc " searches "abc" and input made only
        // of spaces searches nothing.
        String text = searchInput.getText().toString().trim();
        if (searchCallback != null && !TextUtils.isEmpty(text)) {
            searchCallback.onContent(text);
        }
    }
}
