/*
 * Shows a plain string list in a dialog pinned to the top end corner, with a width and height
 * given by the caller, and reports the tapped row position to GetDataListener.startingGetData.
 */
package com.zs.yytMobile.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.adapter.CommonListDialogAdapter;

// 普通列表Dialog //
public class CommonListDialog extends Dialog implements AdapterView.OnItemClickListener {

    private ListView listView;

    private GetDataListener getDataListener;

    private int dialog_height;
    private int dialog_width;

    private Context context;

    private String []data;

    // 普通列表Dialog //
    public CommonListDialog(GetDataListener getDataListener, String []data,int dialog_width, int dialog_height) {
        super(getDataListener.getContext(), R.style.DialogNoBorder);
        this.context = getDataListener.getContext();
        this.data = data;
        this.getDataListener = getDataListener;
        // Width and height are stored before initDialog, which copies them into the window
        // attributes. Read any earlier, they would still be 0.
        this.dialog_height = dialog_height;
        this.dialog_width=dialog_width;
        setContentView(R.layout.dialog_list_bg);
        initDialog();
        getWidget();
        initWidget();
    }

    /**
     * 获取控件
     */
    private void getWidget() {
        listView = (ListView) findViewById(R.id.listview_dialog_common_bg);
    }

    /**
     * 初始化控件
     */
    private void initWidget() {
        // The adapter is only a local, and the dialog never changes data after construction.
        CommonListDialogAdapter listDialogListViewAdapter = new CommonListDialogAdapter(context, data);
        listView.setAdapter(listDialogListViewAdapter);
        listView.setOnItemClickListener(this);
    }

    private void initDialog() {
        // 设置触摸对话框意外的地方取消对话框
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = dialog_width;//设置宽度
        lp.height = dialog_height;
        // END means the right edge in left-to-right layouts and the left edge in right-to-left
        // ones, so the list sits under the top corner on the reading end.
        lp.gravity = Gravity.TOP | Gravity.END;//设置重力
        dialogWindow.setAttributes(lp);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Forwards the raw position into data. The dialog stays open unless the listener dismisses
        // it.
        getDataListener.startingGetData(position);
    }


    /**
     * 监听接口
     */
    public interface GetDataListener {
        Context getContext();

        // 准备获取数据
        void startingGetData(int position);
    }

}
