/*
 * Compound view that inflates a search field with a clear button and turns typing into debounced
 * keyword requests to an optional listener. Each edit cancels any pending search. Non-empty text
 * shows the clear button and schedules a search one second later, while empty text hides the
 * button and reports an empty keyword.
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
import android.widget.Toast;

import com.zs.yytMobile.R;

public class SearchEditLinearLayout extends LinearLayout {
    private Context context;
    private LayoutInflater inflater;
    private EditText edittext_search;
    private ImageButton img_btn_cancel_edit_linearlayout;
    private Runnable searchRunnable;
    private GetSearchDataListener getSearchDataListener;

    public SearchEditLinearLayout(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        init();
    }

    public SearchEditLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        init();
    }

    public void setGetSearchDataListener(GetSearchDataListener getSearchDataListener) {
        this.getSearchDataListener = getSearchDataListener;
    }

    private void init() {
        View convertView = inflater.inflate(R.layout.search_edit_linearlayout, this, true);
        edittext_search = (EditText) convertView.findViewById(R.id.edittext_search);
        edittext_search.addTextChangedListener(tw);
        img_btn_cancel_edit_linearlayout = (ImageButton) convertView.findViewById(R.id.img_btn_cancel_edittext);
        img_btn_cancel_edit_linearlayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // hideBtn reports an empty keyword, and clearing the text then runs the watcher's
                // empty branch.
                hideBtn();
                edittext_search.setText("");
            }
        });
    }

    /**
     * Initialized as a field, so it already exists when init runs from the constructor and
     * registers it.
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
            // Dropping the pending runnable means only the last edit in a burst triggers a search:
            // typing a, ab, abc within a second sends only abc, one second after the last key.
            if (searchRunnable != null) {
                edittext_search.removeCallbacks(searchRunnable);
                searchRunnable = null;
            }
            // hideBtn already reports an empty keyword, so the listener receives it twice on this
            // path.
            if (s.length() <= 0) {
                hideBtn();
                if (getSearchDataListener != null) getSearchDataListener.startingGetData("");
            } else {
                // More than 40 characters only shows a warning: the text is kept and the search is
                // still scheduled.
                if (s.length() > 40) {
                    Toast.makeText(context, "最多输入40个中文或者字符", Toast.LENGTH_LONG).show();
                }
                showBtn();
                searchRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The text is read when the runnable runs, and because each change removes
                        // the previous runnable, this is the latest text.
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
        img_btn_cancel_edit_linearlayout.setVisibility(View.GONE);
        if (getSearchDataListener != null) getSearchDataListener.startingGetData("");
    }

    public void showBtn() {
        img_btn_cancel_edit_linearlayout.setVisibility(View.VISIBLE);
    }

    public interface GetSearchDataListener {
        void startingGetData(String keywords);
    }
}
