/*
 * A dialog with a title and a list of choice buttons. addItem inflates one button per string into
 * the parent layout, in call order. Tapping any button passes its text and this dialog to the
 * listener, then dismisses. show(int) stores an int before showing, and the listener can read it
 * back with getSelectId from the dialog it is given.
 */
package com.zs.yytMobile.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zs.yytMobile.R;

public class PopOptDialog extends Dialog implements View.OnClickListener{
    private PopOptOnItemOnClickListener mlistener;
    private LayoutInflater mInflater;

    private LinearLayout dialog_popopt_layout_parent;
    private TextView dialog_popopt_txt_title;

    /**
     * Stays -1 until show(int) is called; plain show() keeps the last value.
     */
    private int selectid = -1;
    public PopOptDialog(Context context) {
        super(context, R.style.dialog_transparent);

        setContentView(R.layout.dialog_popoptdialog);
        mInflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        dialog_popopt_txt_title = (TextView)findViewById(R.id.dialog_popopt_txt_title);
        dialog_popopt_layout_parent = (LinearLayout)findViewById(R.id.dialog_popopt_layout_parent);

        setCancelable(true);
    }

    public void setPopOptOnItemOnClickListener(PopOptOnItemOnClickListener listener){
        mlistener = listener;
    }

    public void setTitle(String title){
        dialog_popopt_txt_title.setText(title);
    }

    /**
     * Items only accumulate; calling addItem again on a reused dialog appends duplicates below the
     * existing buttons.
     */
    public void addItem(String item){
        // With a null parent, the item root's layout_ attributes are ignored, and addView falls
        // back to LinearLayout defaults.
        View itemview = mInflater.inflate(R.layout.dialog_popoptdialog_item, null);

            dialog_popopt_layout_parent.addView(itemview);

            Button b = (Button)itemview.findViewById(R.id.dialog_popopt_btn);
            b.setText(item);
            b.setOnClickListener(this);
        }


    public void show(int selectid){
        this.selectid = selectid;
        super.show();
    }

    public int getSelectId(){
        return selectid;
    }

    @Override
    public void onClick(View v) {
        // Only the item buttons register this listener, so v is always a Button. With no listener
        // set, the click only dismisses.
        Button b = (Button)v;
        if(mlistener != null)
            mlistener.onClick(this, b.getText().toString());
        dismiss();
    }


    public interface PopOptOnItemOnClickListener{
        void onClick(PopOptDialog dialog, String item);
    }
}
