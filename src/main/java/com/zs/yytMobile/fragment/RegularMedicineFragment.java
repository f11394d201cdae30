/*
 * Shows a grid of RegularMedicineBean entries passed in through the fragment arguments and opens a
 * detail screen for the tapped one. newInstance stores the list under "data". onAttach keeps the
 * MainActivity host, then onActivityCreated finds the grid through it, reads the list back with an
 * empty fallback and binds the adapter. Item taps start DrugsDetailsCategoryActivity with the
 * entry's aggregationid.
 */
package com.zs.yytMobile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.activity.DrugsDetailsCategoryActivity;
import com.zs.yytMobile.activity.MainActivity;
import com.zs.yytMobile.adapter.RegularMedicineGridViewAdapter;
import com.zs.yytMobile.bean.RegularMedicineBean;

import java.util.ArrayList;

public class RegularMedicineFragment extends Fragment implements AdapterView.OnItemClickListener {

    private MainActivity activity;
    /**
     * This field is filled in initWidget, and onItemClick indexes it by the tapped position.
     */
    private ArrayList<RegularMedicineBean> data;

    private GridView regular_medicine_gridview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_regular_medicine, container, false);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getWidget();
        initWidget();
    }


    public static RegularMedicineFragment newInstance(ArrayList<RegularMedicineBean> data) {
        RegularMedicineFragment fragment = new RegularMedicineFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("data", data);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host is a MainActivity, whose findView is
        // used to find the grid.
        this.activity = (MainActivity) activity;
    }


    private void getWidget() {
        regular_medicine_gridview = (GridView) activity.findView(R.id.regular_medicine_gridview);
    }


    private void initWidget() {
        data = getArguments().getParcelableArrayList("data");
        // A missing argument gives null, so an empty list is used instead and the grid shows
        // nothing.
        if (data == null) {
            data = new ArrayList<>();
        }
        RegularMedicineGridViewAdapter adapter = new RegularMedicineGridViewAdapter(activity, data);
        regular_medicine_gridview.setAdapter(adapter);
        regular_medicine_gridview.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, DrugsDetailsCategoryActivity.class);
        // The extra keeps whatever type getAggregationid returns; unlike the disease grid, it is
        // not turned into a String.
        intent.putExtra("aggregationid", data.get(position).getAggregationid());
        startActivity(intent);
    }

}
