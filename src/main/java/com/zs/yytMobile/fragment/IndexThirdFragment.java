/*
 * Shows the third and last launch page, with the same top, middle and bottom image setup as the
 * other pages plus a confirm layout that leaves the launch flow. onAttach stores the
 * IndexActivity. onActivityCreated finds the views through it, sets the images, registers this
 * fragment as the confirm click handler and loads a paused GIF. The host starts and pauses the GIF
 * through startAnimation and pauseAnimation, and when it completes, a still image replaces it.
 * Tapping confirm opens MainActivity and finishes the launch activity.
 */
package com.zs.yytMobile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zs.yytMobile.R;
import com.zs.yytMobile.activity.IndexActivity;
import com.zs.yytMobile.activity.MainActivity;

import java.io.IOException;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

public class IndexThirdFragment extends Fragment implements View.OnClickListener {

    private IndexActivity activity;

    // 启动页第三页控件
    private ImageView index_top_img_third;
    private ImageView index_middle_img_third;
    private ImageView index_bottom_img_third;
    // 确认按钮，进入主界面
    private LinearLayout index_bottom_linear_third_confirm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_index_viewpager_item_third, container, false);
        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getWidget();
        initWidget();
    }


    public static IndexThirdFragment newInstance(String title) {
        IndexThirdFragment fragment = new IndexThirdFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host is an IndexActivity, whose findView
        // and app field are used later.
        this.activity = (IndexActivity) activity;
    }


    private void getWidget() {
        index_top_img_third = (ImageView) activity.findView(R.id.index_top_img_third);
        index_middle_img_third = (ImageView) activity.findView(R.id.index_middle_img_third);
        index_bottom_img_third = (ImageView) activity.findView(R.id.index_bottom_img_third);
        // The cast throws if the view with this ID is not a LinearLayout.
        index_bottom_linear_third_confirm = (LinearLayout) activity.findView(R.id.index_bottom_linear_third_confirm);
    }


    private void initWidget() {
        index_top_img_third.setImageResource(R.drawable.index_top_2);
        index_middle_img_third.setImageResource(R.drawable.index_middle_2);
        // The listener is registered before the GIF is decoded, so confirm still works if decoding
        // throws.
        index_bottom_linear_third_confirm.setOnClickListener(this);

        try {
            final GifDrawable gifDrawable;
            gifDrawable = new GifDrawable(getResources(), R.drawable.index_third);
            index_bottom_img_third.setImageDrawable(gifDrawable);
            // The GIF is paused at once so it plays only after the host calls startAnimation.
            gifDrawable.pause();
            gifDrawable.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted() {
                    gifDrawable.stop();
                    index_bottom_img_third.setImageResource(R.drawable.index_third_last);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void startAnimation() {
        // This is an exact class check, so after the completion listener swaps in the still image,
        // this method does nothing.
        if (index_bottom_img_third.getDrawable().getClass().equals(GifDrawable.class)) {
            GifDrawable gifDrawable = (GifDrawable) index_bottom_img_third.getDrawable();
            gifDrawable.start();
        }
    }

    public void pauseAnimation() {
        if (index_bottom_img_third.getDrawable().getClass().equals(GifDrawable.class)) {
            GifDrawable gifDrawable = (GifDrawable) index_bottom_img_third.getDrawable();
            gifDrawable.pause();
        }
    }

    @Override
    public void onClick(View v) {
        // The check is by identity: clicks from any view other than the confirm layout are
        // ignored.
        if(v==index_bottom_linear_third_confirm){
            Intent intent=new Intent(activity,MainActivity.class);
            startActivity(intent);
            // The launch activity finishes right after MainActivity is started, so going back from
            // the main screen does not return here; the activity is also passed to
            // app.removeActivity.
            activity.finish();
            activity.app.removeActivity(activity);
            // This is called after finish so that the two fast fade animations replace the default
            // transition.
            activity.overridePendingTransition(R.anim.launch_fade_in_fast,R.anim.launch_fade_out_fast);
        }
    }


}
