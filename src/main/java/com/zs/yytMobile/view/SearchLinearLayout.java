/*
 * Compound search view whose field is activated by tapping an overlay view, which hides a tip,
 * enables and focuses the field and opens the keyboard. Typing is debounced into keyword requests
 * to an optional listener one second after the last edit, and a clear button is shown for
 * non-empty text. When the text becomes empty, the clear button is hidden, an empty keyword is
 * reported, the tip returns and the field is disabled and unfocused, so the overlay must be tapped
 * again.
 */
package com.zs.yytMobile.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zs.yytMobile.R;
import com.zs.yytMobile.util.Util;

public class SearchLinearLayout extends LinearLayout {
    private Context context;
    private LayoutInflater inflater;
    private EditText edittext_search;
    private ImageButton img_btn_cancel_edit_linearlayout;
    private Runnable searchRunnable;
    private GetSearchDataListener getSearchDataListener;
    private View view_fore;
    private TextView tv_search_tip;

    public SearchLinearLayout(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        init();
    }

    public SearchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        init();
    }

    public void setGetSearchDataListener(GetSearchDataListener getSearchDataListener) {
        this.getSearchDataListener = getSearchDataListener;
    }

    private void init() {
        View convertView = inflater.inflate(R.layout.search_linearlayout, this, true);
        view_fore = convertView.findViewById(R.id.view_fore);
        edittext_search = (EditText) convertView.findViewById(R.id.edittext_search);
        edittext_search.addTextChangedListener(tw);
        img_btn_cancel_edit_linearlayout = (ImageButton) convertView.findViewById(R.id.img_btn_cancel_edittext);
        img_btn_cancel_edit_linearlayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text afterwards runs the empty branch, which also disables the
                // field.
                hideBtn();
                edittext_search.setText("");
            }
        });
        tv_search_tip = (TextView) convertView.findViewById(R.id.tv_search_tip);
        // The overlay tap is the only way back from the idle state that the empty-text branch
        // sets, because that branch disables the field.
        view_fore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_search_tip.setVisibility(View.GONE);
                edittext_search.setEnabled(true);
                edittext_search.requestFocus();
                Util.openIME(context, edittext_search);
            }
        });
    }

    /**
     * A field initializer, so it is set before the constructor calls init.
     */
    TextWatcher tw = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Cancelling the pending search keeps one request per burst of typing, sent one second
            // after the last change.
            if (searchRunnable != null) {
                edittext_search.removeCallbacks(searchRunnable);
                searchRunnable = null;
            }
            // This returns the view to idle. The listener gets the empty keyword twice here, once
            // from hideBtn and once directly, then the tip shows and the field is disabled and
            // loses focus.
            if (s.length() <= 0) {
                hideBtn();
                if (getSearchDataListener != null) getSearchDataListener.startingGetData("");
                tv_search_tip.setVisibility(View.VISIBLE);
                edittext_search.setEnabled(false);
                edittext_search.clearFocus();
            } else {
                // Longer text triggers only a warning: nothing is truncated and the search still
                // runs.
                if (s.length() > 40) {
                    Toast.makeText(context, "最多输入40个中文或者字符", Toast.LENGTH_LONG).show();
                }
                showBtn();
                searchRunnable = new Runnable() {
                    @Override
                    public void run() {
                        requestSearch(s.toString());
                    }
                };
                // search only after typing has paused for a second
                edittext_search.postDelayed(searchRunnable, 1000L);
            }
        }
    };

    private void requestSearch(String keyword) {
        if (getSearchDataListener != null) getSearchDataListener.startingGetData(keyword);
    }

    public void hideBtn() {
        // The button's own visibility is checked, so it is hidden even while an ancestor is
        // hidden or the view is detached.
        if (img_btn_cancel_edit_linearlayout.getVisibility() != View.GONE) {
            img_btn_cancel_edit_linearlayout.setVisibility(View.GONE);
        }
        if (getSearchDataListener != null) getSearchDataListener.startingGetData("");
    }

    public void showBtn() {
        // isShown is also false while an ancestor is hidden or the view is detached, so VISIBLE
        // may be set again when it already is, which changes nothing.
        if (!img_btn_cancel_edit_linearlayout.isShown()) {
            img_btn_cancel_edit_linearlayout.setVisibility(View.VISIBLE);
        }
    }

    public interface GetSearchDataListener {
        void startingGetData(String keywords);
    }
}
