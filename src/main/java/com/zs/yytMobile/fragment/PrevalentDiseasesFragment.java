/*
 * Shows a grid of disease entries passed in through the fragment arguments and opens a web page
 * for the tapped one. newInstance stores the list under "data". After onAttach keeps the
 * MainActivity host, onActivityCreated finds the grid through it, reads the list back, falls back
 * to an empty list when it is absent and binds it to the adapter. Item taps start
 * WebCommonActivity with that entry's page address and id.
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
import com.zs.yytMobile.activity.MainActivity;
import com.zs.yytMobile.activity.WebCommonActivity;
import com.zs.yytMobile.adapter.PrevalentDiseasesGridViewAdapter;
import com.zs.yytMobile.bean.PrevalentDiseasesBean;

import java.util.ArrayList;

public class PrevalentDiseasesFragment extends Fragment implements AdapterView.OnItemClickListener {

    private MainActivity activity;
    private ArrayList<PrevalentDiseasesBean> data;

    private GridView prevalent_diseases_gridview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_prevalent_diseases, container, false);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getWidget();
        initWidget();
    }


    public static PrevalentDiseasesFragment newInstance(ArrayList<PrevalentDiseasesBean> data) {
        PrevalentDiseasesFragment fragment = new PrevalentDiseasesFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("data", data);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host is a MainActivity.
        this.activity = (MainActivity) activity;
    }


    private void getWidget() {
        // The grid is found through the host's findView, not this fragment's own root view.
        prevalent_diseases_gridview = (GridView) activity.findView(R.id.prevalent_diseases_gridview);
    }


    private void initWidget() {
        data = getArguments().getParcelableArrayList("data");
        // A missing "data" argument gives null; the empty list lets the adapter and onItemClick
        // run on zero items.
        if (data == null) {
            data = new ArrayList<>();
        }
        PrevalentDiseasesGridViewAdapter adapter = new PrevalentDiseasesGridViewAdapter(activity, data);
        prevalent_diseases_gridview.setAdapter(adapter);
        prevalent_diseases_gridview.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, WebCommonActivity.class);
        intent.putExtra("illhtmlfileurl", data.get(position).getIllhtmlfileurl());
        // Appending "" stores the id as a String, so for example 12 becomes "12".
        intent.putExtra("illid", data.get(position).getIllid() + "");
        // The action string is sent along with the explicit target class, which can read it with
        // getAction().
        intent.setAction("com.zs.yytMobile.activity.disease");
        startActivity(intent);
    }

}
