/*
 * Stand-in for com.miguelcatalan:materialsearchview, which no registry here serves: only the
 * members this app calls. A text field that opens from its menu item, hands typed text and
 * submitted queries to the listener, and closes on a submit the listener leaves unhandled.
 */
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MaterialSearchView extends FrameLayout
{
    public interface OnQueryTextListener
    {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    private final EditText input;
    private OnQueryTextListener listener;

    public MaterialSearchView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Styled colours and other custom attributes in attrs reach only the FrameLayout and are
        // never read here, so the background is always white, while the library styles the view
        // from its XML attributes.
        setBackgroundColor(0xFFFFFFFF);
        setVisibility(GONE);
        input = new EditText(context);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(input);
        input.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (listener != null)
                {
                    listener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (listener == null || !listener.onQueryTextSubmit(input.getText().toString()))
                {
                    closeSearch();
                }
                return true;
            }
        });
    }

    public void setOnQueryTextListener(OnQueryTextListener listener)
    {
        this.listener = listener;
    }

    public void setMenuItem(MenuItem item)
    {
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                // The view appears at once with no animation, unlike the library's showSearch,
                // which animates it in by default.
                setVisibility(VISIBLE);
                input.requestFocus();
                return true;
            }
        });
    }

    public boolean isSearchOpen()
    {
        return getVisibility() == VISIBLE;
    }

    public void closeSearch()
    {
        input.setText("");
        setVisibility(GONE);
    }
}
