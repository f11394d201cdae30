/*
 * Shows the first page of the launch pager: a fixed top and middle image, plus a bottom GIF that
 * is swapped for a still final image once it finishes. onAttach keeps the host as an
 * IndexActivity. onActivityCreated then finds the three ImageViews through that activity and fills
 * them. The host drives the GIF with startAnimation and pauseAnimation, and both do nothing once
 * the swap has happened.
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

public class IndexFirstFragment extends Fragment {

    private IndexActivity activity;

    // 启动页第一页控件
    private ImageView index_top_img_first;
    private ImageView index_middle_img_first;
    private ImageView index_bottom_img_first;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_index_viewpager_item_first, container, false);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getWidget();
        initWidget();
    }


    public static IndexFirstFragment newInstance(String title) {
        IndexFirstFragment fragment = new IndexFirstFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if any other activity hosts this fragment, and
        // getWidget needs this field set before onActivityCreated runs.
        this.activity = (IndexActivity) activity;
    }


    /**
     * Views are found through the host's findView rather than this fragment's root, so the IDs
     * must resolve from the activity when onActivityCreated runs.
     */
    private void getWidget() {
        index_top_img_first = (ImageView) activity.findView(R.id.index_top_img_first);
        index_middle_img_first = (ImageView) activity.findView(R.id.index_middle_img_first);
        index_bottom_img_first = (ImageView) activity.findView(R.id.index_bottom_img_first);
    }


    private void initWidget() {
        index_top_img_first.setImageResource(R.drawable.index_top_0);
        index_middle_img_first.setImageResource(R.drawable.index_middle_0);
        try {
            final GifDrawable gifDrawable;
            // Decoding can throw IOException; the catch only logs it and leaves the bottom view
            // without an image.
            gifDrawable = new GifDrawable(getResources(), R.drawable.index_first);
            index_bottom_img_first.setImageDrawable(gifDrawable);
            // Unlike the second and third pages, no pause() comes first, so this page does not
            // wait for startAnimation.
            gifDrawable.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted() {
                    gifDrawable.stop();
                    index_bottom_img_first.setImageResource(R.drawable.index_first_last);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void startAnimation() {
        // This compares the exact class, so once the completion listener has put a plain resource
        // image in place, the check fails and the call does nothing.
        if (index_bottom_img_first.getDrawable().getClass().equals(GifDrawable.class)) {
            GifDrawable gifDrawable = (GifDrawable) index_bottom_img_first.getDrawable();
            gifDrawable.start();
        }
    }

    public void pauseAnimation() {
        if (index_bottom_img_first.getDrawable().getClass().equals(GifDrawable.class)) {
            GifDrawable gifDrawable = (GifDrawable) index_bottom_img_first.getDrawable();
            gifDrawable.pause();
        }
    }


}
