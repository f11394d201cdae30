/*
 * Lists the signed-in user's valid cards of one type and lets them spend an unlocked card to send
 * a friend application to one doctor. onCreate reads card_type and doctorid from the launching
 * Intent, binds the RecyclerView to the shared data list, and posts a card-list request whose
 * parsed results replace data and refresh the adapter. Tapping a row checks its cardstatus; status
 * 0 stores that card's id in cardid and calls addFriend, which posts the application and closes
 * the screen when resultCode is 0. Every other outcome shows a green bottom snackbar, and the
 * activity stays open.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zs.yytMobile.R;
import com.zs.yytMobile.adapter.CardsInfoRecycleAdapter;
import com.zs.yytMobile.bean.CardInfoBean;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Util;
import com.zs.yytMobile.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

public class CardsInfoActivity extends BaseActivity implements CardsInfoRecycleAdapter.OnItemClickLitener,View.OnClickListener {

    private RecyclerView recyclerView;
    private Context context;
    private CardsInfoRecycleAdapter adapter;
    private ImageButton img_btn_back;
    /**
     * The one list handed to the adapter in initWidget; getCardsInfo refills it in place, so the
     * adapter keeps seeing the same object, and onItemClick indexes into it by adapter position.
     */
    private ArrayList<CardInfoBean> data;
    /**
     * Written from the tapped row just before addFriend, which reads this field rather than taking
     * a parameter.
     */
    private int cardid;
    /**
     * Read once from the Intent in onCreate and sent by addFriend as applylist.aimuserid.
     */
    private int doctorid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cards_info);
        context = this;
        // getWidget has to run first, because initWidget dereferences img_btn_back and
        // recyclerView, which stay null until findView fills them.
        getWidget();
        initWidget();

        // -6 is the fallback when an extra is absent, so a launch missing card_type or doctorid
        // shows a toast and finishes without sending any request.
        int card_type = getIntent().getIntExtra("card_type", -6);
        doctorid = getIntent().getIntExtra("doctorid", -6);
        if (card_type == -6 || doctorid == -6) {
            Toast.makeText(this, "数据有误", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The request is only sent after isLogin passes, since its params read the token and
            // ids from app.userBean; otherwise showWarn runs and the list stays empty.
            if (isLogin()) {
                showWait(true, "正在获取问医卡信息");
                getCardsInfo(card_type);
            } else {
                showWarn();
            }
        }
    }

    /**
     * Empty overrides that BaseActivity requires; the back button is handled in onClick instead.
     */
    @Override
    protected void leftBtnAction() {

    }

    @Override
    protected void rightBtnAction() {

    }

    private void getWidget() {
        recyclerView = (RecyclerView) findView(R.id.cards_info_recyclerview);
        img_btn_back = (ImageButton) findView(R.id.cards_info_img_btn_back);
    }
    private void initWidget() {
        img_btn_back.setOnClickListener(this);
        // data is created before the adapter, so the adapter is bound to this exact list instance.
        data = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new CardsInfoRecycleAdapter(data);
        adapter.setOnItemClickLitener(this);
        DividerItemDecoration divider = new DividerItemDecoration(
                this,1);
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, so requests started with this context are cancelled while
        // the activity still exists.
        HttpUtil.cancelHttpRequests(context, true);
        super.onDestroy();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Status 0 is usable, 1 shows a locked message, 2 shows an already-used message, and any
        // other value shows the data-error message.
        int state = data.get(position).getCardstatus();
        if (state==0){
            // Login is checked again at tap time because addFriend reads userid, phonenumber and
            // token from app.userBean.
            if (isLogin()){
                // For example, tapping position 2 with cardstatus 0 copies that row's card id
                // here, and addFriend then sends it as applylist.applycardid.
                cardid=data.get(position).getCardid();
                addFriend();
            }else {
                showWarn();
            }
        }else if (state==1){
            SnackbarManager.show(Snackbar.with(context)
                    .text("锁定状态,不能使用.")
                    .textColor(Color.parseColor("#ffffffff"))
                    .color(Color.parseColor("#82d997"))
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    .position(Snackbar.SnackbarPosition.BOTTOM)
                    .backgroundDrawable(R.drawable.shape_green_none_corners_border));
        }else if (state==2){
            SnackbarManager.show(Snackbar.with(context)
                    .text("已使用")
                    .textColor(Color.parseColor("#ffffffff"))
                    .color(Color.parseColor("#82d997"))
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    .position(Snackbar.SnackbarPosition.BOTTOM)
                    .backgroundDrawable(R.drawable.shape_green_none_corners_border));
        }else {
            SnackbarManager.show(Snackbar.with(context)
                    .text("数据有误")
                    .textColor(Color.parseColor("#ffffffff"))
                    .color(Color.parseColor("#82d997"))
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    .position(Snackbar.SnackbarPosition.BOTTOM)
                    .backgroundDrawable(R.drawable.shape_green_none_corners_border));
        }
    }

    private void addFriend() {
        // The wait dialog opened here is closed in both onSuccess and onFailure.
        showWait(true, "正在发送请求");
        RequestParams params = new RequestParams();
        params.put("userid", app.userBean.getUserid());
        params.put("phonenumber", app.userBean.getPhonenumber());
        params.put("token", app.userBean.getToken());

        // The applicant is the current user, the target is doctorid, and the card being spent is
        // cardid.
        params.put("applylist.applyuserid",app.userBean.getUserid());
        params.put("applylist.aimuserid",doctorid);
        params.put("applylist.applycardid",cardid);
        params.put("applylist.applydesc", "你不加我试试!!");
        HttpUtil.post(context, "interf/askdoctor/askdoctor!applyFriend.a", params, new BaseJsonHttpResponseHandler() {
            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return null;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
                closeWait();
                // Only a non-empty body with resultCode 0 counts as sent, which shows a toast and
                // finishes. A non-zero code or an empty body shows the network-error snackbar and
                // leaves the list open, so another card can be tried.
                if (!Util.isEmpty(rawJsonResponse)) {
                    int resultCode = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                    if (resultCode==0){
                        Toast.makeText(CardsInfoActivity.this,"发送请求成功,请等待医师回复.",Toast.LENGTH_SHORT).show();
                        CardsInfoActivity.this.finish();
                    }else {
                        SnackbarManager.show(Snackbar.with(context)
                                .text(constants.netWorkError)
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    }
                } else {
                    SnackbarManager.show(Snackbar.with(context)
                            .text(constants.netWorkError)
                            .textColor(Color.parseColor("#ffffffff"))
                            .color(Color.parseColor("#82d997"))
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                            .position(Snackbar.SnackbarPosition.BOTTOM)
                            .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
                // The dialog is closed before the snackbar, so a transport failure never leaves
                // the wait dialog up.
                closeWait();
                SnackbarManager.show(Snackbar.with(context)
                        .text(constants.netWorkError)
                        .textColor(Color.parseColor("#ffffffff"))
                        .color(Color.parseColor("#82d997"))
                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                        .position(Snackbar.SnackbarPosition.BOTTOM)
                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Compared by identity, because the back button is the only view given this listener in
        // initWidget.
        if (v==img_btn_back){
            finish();
        }
    }

    /**
     * Sends the same three auth fields as addFriend, plus the user id and card_type as filters for
     * the card list.
     */
    private void getCardsInfo(int card_type) {
        RequestParams params = new RequestParams();
        params.put("userid", app.userBean.getUserid());
        params.put("phonenumber", app.userBean.getPhonenumber());
        params.put("token", app.userBean.getToken());
        params.put("askdoctorcard.userid", app.userBean.getUserid());
        params.put("askdoctorcard.cardtype", card_type);
        HttpUtil.post(context, "interf/askdoctor/askdoctor!getValidCardListByUseridAndType.a", params, new BaseJsonHttpResponseHandler<List<CardInfoBean>>() {
            @Override
            protected List<CardInfoBean> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                List<CardInfoBean> result=null;
                if (!isFailure && !Util.isEmpty(rawJsonData)) {
                    int resultCode = JsonUtil.getNoteInt(rawJsonData, "resultCode");
                    if (resultCode==0){
                        result=JsonUtil.parserArray(rawJsonData,"resultObj",CardInfoBean.class);
                    }
                }
                return result;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<CardInfoBean> response) {
                closeWait();
                if (!Util.isEmpty(rawJsonResponse)) {
                    int resultCode = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                    // For example, resultCode 0 with three cards replaces the list and refreshes
                    // it. resultCode 0 with a null or empty list shows the zero-cards snackbar and
                    // keeps the old rows. Any other code shows the network-error snackbar.
                    if (resultCode==0 && response!=null && response.size()>0){
                        // Clearing before addAll makes a repeated load replace the rows instead of
                        // appending duplicates.
                        data.clear();
                        data.addAll(response);
                        adapter.notifyDataSetChanged();
                    }else if (resultCode==0){
                        SnackbarManager.show(Snackbar.with(context)
                                .text("您的问医卡数量为0,尝试去获取吧...")
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    }else {
                        SnackbarManager.show(Snackbar.with(context)
                                .text(constants.netWorkError)
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    }
                } else {
                    SnackbarManager.show(Snackbar.with(context)
                            .text(constants.netWorkError)
                            .textColor(Color.parseColor("#ffffffff"))
                            .color(Color.parseColor("#82d997"))
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                            .position(Snackbar.SnackbarPosition.BOTTOM)
                            .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, List<CardInfoBean> errorResponse) {
                // Closes the wait dialog opened in onCreate, so a failed load does not leave it
                // showing over an empty list.
                closeWait();
                SnackbarManager.show(Snackbar.with(context)
                        .text(constants.netWorkError)
                        .textColor(Color.parseColor("#ffffffff"))
                        .color(Color.parseColor("#82d997"))
                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                        .position(Snackbar.SnackbarPosition.BOTTOM)
                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
            }
        });
    }
}
