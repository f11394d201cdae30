/*
 * Lets the user pick photos in two steps, a folder list and then the photos of one folder, and
 * returns the chosen PhotoBeans as the "selectedPhoto" result. The folder fragment reports a
 * folder's photos through onPageLodingClickListener, which stores them in photo_list and shows the
 * photo fragment. The photo fragment reports ticks through onPhotoSelectClickListener, which
 * rebuilds selectedPhoto. Completion returns RESULT_OK only when at least one photo is chosen.
 * Back and the title-bar button leave the photo view first, clearing the selection, and finish
 * only from the folder view.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.PhotoBean;
import com.zs.yytMobile.fragment.PhotoFolderFragment;
import com.zs.yytMobile.fragment.PhotoFragment;

import java.util.ArrayList;
import java.util.List;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

public class SelectPhotoActivity extends BaseFragmentActivity implements PhotoFolderFragment.OnPageLodingClickListener,
        PhotoFragment.OnPhotoSelectClickListener {

    private FragmentManager fm;
    private PhotoFolderFragment photoFolderFragment;
    public PhotoFragment photoFragment;
    private ArrayList<PhotoBean> photo_list;
    private Button photo_select_btn_ok;
    private Context context;
    private ArrayList<PhotoBean> selectedPhoto;
    /**
     * Count of photos the caller already holds, from the "size" extra with default 0; it is added
     * to the count shown on the done button.
     */
    public int size;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_photo);
        size = getIntent().getIntExtra("size", 0);
        context = this;
        findView(R.id.title_bar).setVisibility(View.VISIBLE);
        setTitle("选择相册");
        setLeftBtnImg(R.drawable.ic_back);

        selectedPhoto = new ArrayList<PhotoBean>();
        getWidget();
        initWidget();
        fm = getSupportFragmentManager();
        photoFolderFragment = new PhotoFolderFragment();
        photoFragment = new PhotoFragment();
        // Completion listener is attached before any fragment is shown; with nothing selected it
        // shows a snackbar and keeps the screen open.
        photoFragment.onSelectCompleteListener = new PhotoFragment.OnSelectCompleteListener() {

            @Override
            public void onComplete() {
                if (selectedPhoto.size() > 0) {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("selectedPhoto", selectedPhoto);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    SnackbarManager.show(Snackbar.with(context).text("请先选择照片")
                            .textColor(Color.parseColor("#ffffffff"))
                            .color(Color.parseColor("#82d997"))
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                            .position(Snackbar.SnackbarPosition.BOTTOM)
                            .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                }
            }
        };
        // The folder fragment is added without a back-stack entry, so back from the folder view
        // finishes the activity.
        fm.beginTransaction().add(R.id.select_photo_content, photoFolderFragment, "PhotoFolderFragment")
                .commit();
        showWait(true, "正在加载相册");
    }

    @Override
    protected void leftBtnAction() {
        // Leaving the photo view discards the current selection and pops the back-stack entry
        // added with the photo fragment.
        if (photoFragment.isVisible()){
            setTitle("选择相册");
            selectedPhoto.clear();
            fm.popBackStack();
        } else if (photoFolderFragment.isVisible()) {
            finish();
        }
    }

    @Override
    protected void rightBtnAction() {
    }

    private void getWidget() {
        photo_select_btn_ok = (Button) findView(R.id.photo_select_btn_ok);
    }

    private void initWidget() {
        photo_list = new ArrayList<PhotoBean>();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageLodingClickListener(ArrayList<PhotoBean> data) {
        if (data != null) {
            // Clears every choose flag so ticks from an earlier visit do not carry over.
            for (PhotoBean photoInfoBean : data) {
                photoInfoBean.setChoose(false);
            }
            photo_list.clear();
            photo_list.addAll(data);
        }
        setTitle("选择照片");
        FragmentTransaction ft = fm.beginTransaction();
        ft.hide(photoFolderFragment);
        ft.hide(photoFragment);
        // The photo fragment is added once, with a back-stack entry; later folders only hide and
        // re-show it.
        if (fm.findFragmentByTag("PhotoFragment") == null) {
            ft.add(R.id.select_photo_content, photoFragment, "PhotoFragment").addToBackStack(
                    "PhotoFragment");
        }
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.show(photoFragment).commit();
        // Runs the transaction immediately so the photo fragment is showing when this method
        // returns.
        fm.executePendingTransactions();
    }

    public ArrayList<PhotoBean> getPhotoList() {
        // Hands out the live list, so its contents change when another folder is opened.
        return photo_list;
    }

    public int getSelectedSize() {
        return size;
    }

    @Override
    public void onPhotoSelectClickListener(List<PhotoBean> selectedPhoto_list) {
        // Rebuilds the selection from the choose flags of the reported list.
        selectedPhoto.clear();
        for (PhotoBean photoInfoBean : selectedPhoto_list) {
            if (photoInfoBean.isChoose()) {
                selectedPhoto.add(photoInfoBean);
            }
        }
        photo_select_btn_ok = (Button) findView(R.id.photo_select_btn_ok);
        // Shows prior plus new picks out of 9: with size 2 and 3 ticked it reads "完成(5/9)".
        photo_select_btn_ok.setText("完成(" + (selectedPhoto.size() + size) + "/9)");
    }

    @Override
    public void onBackPressed() {
        if (photoFragment.isVisible()){
            setTitle("选择相册");
            selectedPhoto.clear();
            fm.popBackStack();
        } else if (photoFolderFragment.isVisible()) {
            finish();
        }
    }
}
