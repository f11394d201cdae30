/*
 * Shows the photos that SelectPhotoActivity supplies in a grid and wires the screen's finish
 * button. onAttach stores the host and, unless a listener was assigned earlier, also uses it as
 * the OnPhotoSelectClickListener. onActivityCreated labels the button with the current count out
 * of 9, schedules closing the host's wait screen, copies the host's photo list into the adapter's
 * list and opens a detail screen on item taps. hasSelect, selectedsize and both listener fields
 * are public and can be read or set from outside.
 */
package com.zs.yytMobile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.activity.SelectPhotoActivity;
import com.zs.yytMobile.activity.SelectPhotoDetailActivity;
import com.zs.yytMobile.adapter.SelectPhotoAdapter;
import com.zs.yytMobile.bean.PhotoBean;

import java.util.ArrayList;
import java.util.List;

public class PhotoFragment extends Fragment {
    public static final String TAG = "PhotoFragment";
    private SelectPhotoActivity activity;
    private GridView gridView;
    public SelectPhotoAdapter selectPhotoAdapter;
    private ArrayList<PhotoBean> list;
    // 定义选择事件监听
    public OnPhotoSelectClickListener onPhotoSelectClickListener;
    // 即完成按钮
    private Button photo_select_btn_ok;

    /**
     * It is reset to 1 in onActivityCreated, and the detail screen receives hasSelect - 1, so
     * right after setup it receives 0.
     */
    public int hasSelect = 1;

    //初始化套餐选择的传递过来之前选中的个数
    public int selectedsize = 0;
    // 选择完成后监听实现
    public OnSelectCompleteListener onSelectCompleteListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // It falls back to the host only when nothing was set earlier, so a listener assigned
        // before attach is kept; the host must implement the interface or the cast throws.
        if (onPhotoSelectClickListener == null)
            onPhotoSelectClickListener = (OnPhotoSelectClickListener) activity;
        // The cast throws unless the host is a SelectPhotoActivity, whose size, findView,
        // closeWait and photo getters are used below.
        this.activity = (SelectPhotoActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_photo_select, container, false);
        return v;
    }


    /*
     * 在activity创建完成时调用
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hasSelect = 1;
        gridView = (GridView) getView().findViewById(R.id.gridview);
        activity.findView(R.id.photo_select_btn_ok);
        photo_select_btn_ok = (Button) activity.findView(R.id.photo_select_btn_ok);
        // For example, an activity.size of 3 gives the label "完成(3/9)".
        photo_select_btn_ok.setText("完成(" + activity.size + "/9)");
        photo_select_btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The completion listener is a public field set from outside; if it was never set,
                // tapping the button does nothing.
                if (onSelectCompleteListener != null) {
                    onSelectCompleteListener.onComplete();
                }
            }
        });
        // 因为要显示等待界面，则加载完成后需要关闭等待界面
        gridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.closeWait();
            }
        }, 300);
        // 赋值从相册读取的图片集合，对adapter显示
        if (list == null) {
            list = new ArrayList<PhotoBean>();
        } else {
            list.clear();
        }
        // addAll copies the elements into this fragment's own list, so a later clear() here leaves
        // the host's collection untouched.
        list.addAll(activity.getPhotoList());
        // 	选中的个数
        selectedsize = activity.getSelectedSize();
        selectPhotoAdapter = new SelectPhotoAdapter(getActivity(), list, gridView, this);
        gridView.setAdapter(selectPhotoAdapter);
        // 条目被点击时，启动大图显示
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //启动大图显示的activity
                Intent in = new Intent();
                in.setClass(activity, SelectPhotoDetailActivity.class);
                // PhotoBean is cast to Parcelable for putExtra, so PhotoBean must implement it or
                // the cast throws.
                in.putExtra("photo", (Parcelable) list.get(position));
                in.putExtra("position", position);
                // hasSelect is one more than the count sent, so a hasSelect of 1 is passed as 0.
                in.putExtra("selectedsize", hasSelect - 1);
                activity.startActivity(in);
            }
        });
    }

    // 照片选择的监听接口
    public interface OnPhotoSelectClickListener {
        void onPhotoSelectClickListener(List<PhotoBean> list);
    }

    // 选择完成后的监听接口 选择完成则调用
    public interface OnSelectCompleteListener {
        void onComplete();
    }

}
