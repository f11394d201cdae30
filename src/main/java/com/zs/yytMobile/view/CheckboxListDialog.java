/*
 * Shows a list of strings with one selectable marker per row at the top of the screen, at full
 * device width and a height given by the caller. Row taps and the adapter's button taps both
 * report the row position through GetDataListener.startingGetData. When defaultchecked is set, the
 * first row is preselected before the adapter is attached.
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

import com.zs.yytMobile.Constants;
import com.zs.yytMobile.R;
import com.zs.yytMobile.adapter.CheckboxListDialogAdapter;

// 带选择框的列表Dialog //
public class CheckboxListDialog extends Dialog implements AdapterView.OnItemClickListener,CheckboxListDialogAdapter
        .OnDialogButtonClickListener {

    private boolean defaultchecked=false;
    private ListView listView;

    private Constants constants;

    private GetDataListener getDataListener;

    /**
     * Window height passed by the caller. It must be stored before initDialog reads it.
     */
    private int dialog_height;

    private Context context;

    private String []data;

    private CheckboxListDialogAdapter listDialogListViewAdapter;

    // 带选择框的列表Dialog //
    public CheckboxListDialog(GetDataListener getDataListener, String []data, int dialog_height, boolean
            defaultchecked) {
        super(getDataListener.getContext(), R.style.DialogNoBorder);
        this.context = getDataListener.getContext();
        this.data = data;
        this.getDataListener = getDataListener;
        this.dialog_height = dialog_height;
        this.defaultchecked=defaultchecked;
        this.constants = Constants.instance(context);
        setContentView(R.layout.dialog_list);
        initDialog();
        getWidget();
        initWidget();
    }

    /**
     * 获取控件
     */
    private void getWidget() {
        listView = (ListView) findViewById(R.id.listview_dialog_common);
    }

    /**
     * 初始化控件
     */
    private void initWidget() {
        listDialogListViewAdapter = new CheckboxListDialogAdapter(context, data, this);
        // Preselects row 0 before the adapter is attached, so the first draw already shows it.
        if(defaultchecked)
            listDialogListViewAdapter.initButton(0);
        listView.setAdapter(listDialogListViewAdapter);
        listView.setOnItemClickListener(this);
    }

    private void initDialog() {
        // 设置触摸对话框意外的地方取消对话框
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = constants.device_w;//设置宽度
        lp.height = dialog_height;
        lp.gravity = Gravity.TOP;//设置重力
        dialogWindow.setAttributes(lp);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a row whose buttonFlag entry is false goes through initButton and a redraw. Tapping
        // the row that is already flagged skips that step, and the listener hears the position in
        // both cases.
        if (!listDialogListViewAdapter.buttonFlag.get(position)) {
            listDialogListViewAdapter.initButton(position);
            listDialogListViewAdapter.notifyDataSetChanged();
        }
        getDataListener.startingGetData(position);
    }

    @Override
    public void onDialogButtonClick(int position) {
        // Taps on the adapter's own button report the position just like a row tap, without
        // touching buttonFlag here.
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
