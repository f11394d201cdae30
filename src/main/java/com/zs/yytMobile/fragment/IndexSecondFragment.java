/*
 * Shows the second launch page, built the same way as the first. onActivityCreated finds the top,
 * middle and bottom ImageViews through the IndexActivity, sets two static images and loads a GIF
 * into the bottom one. The GIF is paused at once, so it plays only when the host calls
 * startAnimation. When it finishes, it is stopped and replaced by a still final image. After that
 * swap, startAnimation and pauseAnimation no longer find a GifDrawable and do nothing.
 */
package com.zs.yytMobile.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.activity.IndexActivity;

import java.io.IOException;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

public class IndexSecondFragment extends Fragment {

    private IndexActivity activity;

    // 启动页第二页控件
    private ImageView index_top_img_second;
    private ImageView index_middle_img_second;
    private ImageView index_bottom_img_second;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_index_viewpager_item_second, container, false);
        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getWidget();
        initWidget();
    }


    public static IndexSecondFragment newInstance(String title) {
        IndexSecondFragment fragment = new IndexSecondFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an IndexActivity, or the cast throws; getWidget relies on its findView.
        this.activity = (IndexActivity) activity;
    }


    private void getWidget() {
        // The lookups go through the activity, not this fragment's inflated root, so these IDs
        // must be reachable from the activity at this point.
        index_top_img_second = (ImageView) activity.findView(R.id.index_top_img_second);
        index_middle_img_second = (ImageView) activity.findView(R.id.index_middle_img_second);
        index_bottom_img_second = (ImageView) activity.findView(R.id.index_bottom_img_second);
    }


    private void initWidget() {
        index_top_img_second.setImageResource(R.drawable.index_top_1);
        index_middle_img_second.setImageResource(R.drawable.index_middle_1);

        try {
            final GifDrawable gifDrawable;
            gifDrawable = new GifDrawable(getResources(), R.drawable.index_second);
            index_bottom_img_second.setImageDrawable(gifDrawable);
            // The GIF is paused right after being attached, so the animation holds until
            // startAnimation is called.
            gifDrawable.pause();
            gifDrawable.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted() {
                    gifDrawable.stop();
                    index_bottom_img_second.setImageResource(R.drawable.index_second_last);
                }
            });
        } catch (IOException e) {
            // If decoding fails, the bottom view keeps no drawable and the completion listener is
            // never registered.
            e.printStackTrace();
        }
    }

    public void startAnimation() {

        // The exact class check matches only while the GifDrawable set in initWidget is still
        // shown.
        if (index_bottom_img_second.getDrawable().getClass().equals(GifDrawable.class)) {
            GifDrawable gifDrawable = (GifDrawable) index_bottom_img_second.getDrawable();
            gifDrawable.start();
        }
    }

    public void pauseAnimation() {
        if (index_bottom_img_second.getDrawable().getClass().equals(GifDrawable.class)) {
            GifDrawable gifDrawable = (GifDrawable) index_bottom_img_second.getDrawable();
            gifDrawable.pause();
        }
    }


}
