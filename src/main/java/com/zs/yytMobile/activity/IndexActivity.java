/*
 * Shows three intro pages in a ViewPager with a circle indicator, each page a fragment created
 * here and kept in a field. Page changes drive the fragments' animations: the selected page's
 * fragment starts its animation and the other two pause theirs. The indicator is hidden on the
 * third page only.
 */
package com.zs.yytMobile.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zs.yytMobile.R;
import com.zs.yytMobile.adapter.FragmentViewPagerAdapter;
import com.zs.yytMobile.fragment.IndexFirstFragment;
import com.zs.yytMobile.fragment.IndexSecondFragment;
import com.zs.yytMobile.fragment.IndexThirdFragment;

import java.util.ArrayList;

import com.viewpagerindicator.CirclePageIndicator;

public class IndexActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener{
    private ViewPager index_viewpager;
    private CirclePageIndicator mIndicator;
    private IndexFirstFragment indexFirstFragment;
    private IndexSecondFragment indexSecondFragment;
    private IndexThirdFragment indexThirdFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_index);
        getWidget();
        // getWidget must run first, because initWidget uses the views it finds.
        initWidget();
    }
    @Override
    protected void leftBtnAction() {}
    @Override
    protected void rightBtnAction() {}

    private void getWidget(){
        index_viewpager = (ViewPager)findView(R.id.index_viewpager);
        mIndicator = (CirclePageIndicator) this.findView(R.id.index_viewpager_indicator);
    }
    private void initWidget() {
        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>(3);

        indexFirstFragment=IndexFirstFragment.newInstance("");
        indexFirstFragment.setRetainInstance(true);

        indexSecondFragment=IndexSecondFragment.newInstance("");
        indexSecondFragment.setRetainInstance(true);

        indexThirdFragment=IndexThirdFragment.newInstance("");
        indexThirdFragment.setRetainInstance(true);
        fragmentList.add(indexFirstFragment);
        fragmentList.add(indexSecondFragment);
        fragmentList.add(indexThirdFragment);
        index_viewpager.setAdapter(new FragmentViewPagerAdapter(getSupportFragmentManager(), fragmentList));
        // A limit of 3 keeps all three pages attached while swiping, so the start and pause calls
        // in onPageSelected reach fragments that still exist.
        index_viewpager.setOffscreenPageLimit(3);
        index_viewpager.setOnPageChangeListener(this);
        mIndicator.setOnPageChangeListener(this);
        // setViewPager makes the indicator the pager's page listener. The indicator forwards page
        // events to the listener set on it just above, so this activity still receives
        // onPageSelected.
        mIndicator.setViewPager(index_viewpager);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions 0 and 1 show the indicator and 2 hides it; any other position changes nothing.
        if(position==0){
            mIndicator.setVisibility(View.VISIBLE);
            indexFirstFragment.startAnimation();
            indexSecondFragment.pauseAnimation();
            indexThirdFragment.pauseAnimation();
        }
        if(position==1) {
            indexFirstFragment.pauseAnimation();
            indexSecondFragment.startAnimation();
            indexThirdFragment.pauseAnimation();
            mIndicator.setVisibility(View.VISIBLE);
        }
        if(position==2) {
            indexFirstFragment.pauseAnimation();
            indexSecondFragment.pauseAnimation();
            indexThirdFragment.startAnimation();
            mIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }


}
