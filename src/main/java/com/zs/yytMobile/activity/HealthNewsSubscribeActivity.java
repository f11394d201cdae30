/*
 * Lets the user manage health-news subscriptions as buttons in two grids. Preset keywords, which
 * have a positive keyid, are toggled on and off; custom keywords are typed in a dialog and removed
 * after a confirm dialog. loadSubscribeList fetches the user's subscriptions, and addButton builds
 * one button per entry with its SubscribeInfo as the tag, so clicks and request callbacks can
 * reach both the model and the view. Every change is shown in the UI first. saveInfo and
 * deleteInfo then send the request and undo the UI change if it fails. saveInfo stores the
 * returned subscribeid, which deleteInfo needs before it sends anything.
 */
package com.zs.yytMobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.Toast;

import com.zs.yytMobile.App;
import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.SubscribeInfo;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;

import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HealthNewsSubscribeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Grid for preset keywords, those with a positive keyid.
     */
    private GridLayout health_news_subscribe_itemList;
    /**
     * Grid for keywords the user typed; addButton inserts new buttons before its last child.
     */
    private GridLayout health_news_subscribe_CustomitemList;
    /**
     * The custom button picked in onClick, which the delete dialog's positive button then removes.
     */
    private Button currentRemoveItem;
    private EditText inputKeyEditText;
    private AlertDialog inputSubscribeDialog;
    private AlertDialog delSubscribeDialog;
    private Button health_news_subscribe_custom_add;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_healthnewssubscribe);
        initWidght();
    }

    private void initWidght() {
        setTitle("订阅");
        findView(R.id.title_bar).setVisibility(View.VISIBLE);
        health_news_subscribe_custom_add = (Button) findView(R.id.health_news_subscribe_custom_add);
        // Fits three buttons per row: each is a third of the device width less 15 (for example,
        // 1080 gives 345), with a left margin of 10.
        final GridLayout.LayoutParams paramsCustomButton = new GridLayout.LayoutParams();
        paramsCustomButton.width = App.device_w / 3-15;
        paramsCustomButton.height = GridLayout.LayoutParams.WRAP_CONTENT;
        paramsCustomButton.leftMargin = 10;
        paramsCustomButton.topMargin = 13;
        health_news_subscribe_custom_add.setLayoutParams(paramsCustomButton);
        health_news_subscribe_custom_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// inputSubscribeDialog is assigned further down in this method. A click can only
				// arrive after initWidght has returned, so the field is set by then.
				inputSubscribeDialog.show();
			}
		});

        inputKeyEditText = new EditText(HealthNewsSubscribeActivity.this);
        inputSubscribeDialog = new AlertDialog.Builder(HealthNewsSubscribeActivity.this)
                .setTitle("请输入订阅的关键字")
                .setView(inputKeyEditText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new keyword has no keyid, so addButton puts it in the custom grid and
                        // saveInfo sends its keyname. Empty input is ignored.
                        if (TextUtils.isEmpty(inputKeyEditText.getText().toString().trim())) {
                            return;
                        }
                        SubscribeInfo info = new SubscribeInfo();
                        info.setSelected(1);
                        info.setKeyname(inputKeyEditText.getText().toString());
                        // The button appears at once, but subscribeid arrives only with the save
                        // response. A delete before that response is sent when the response arrives.
                        addButton(info);
                        saveInfo(info);
                    }
                })
                .setNegativeButton("取消", null)
                .setCancelable(false)
                .create();


        delSubscribeDialog = new AlertDialog.Builder(HealthNewsSubscribeActivity.this)
                .setTitle("确定删除自定义的订阅关键字吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (currentRemoveItem != null) {
                            // deleteInfo is called before the view is removed, but its callbacks
                            // arrive later on the main thread. By then the button is gone, so a
                            // failed delete re-adds it through addButton.
                            deleteInfo((SubscribeInfo) currentRemoveItem.getTag());
                            health_news_subscribe_CustomitemList.removeView(currentRemoveItem);
                        }


                    }
                })
                .setNegativeButton("取消", null)
                .setCancelable(false)
                .create();


        setLeftBtnImg(R.drawable.ic_back);
        health_news_subscribe_itemList = (GridLayout) findView(R.id.health_news_subscribe_itemList);
        health_news_subscribe_CustomitemList = (GridLayout) findView(R.id.health_news_subscribe_CustomitemList);

        loadSubscribeList();
    }

    @Override
    protected void leftBtnAction() {
        // Leaving through the back button reports RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void rightBtnAction() {

    }




    /**
     * Fetches the user's subscriptions using userid and token from app.userBean, and adds one
     * button per entry. A failure is ignored, and the grids keep only what the layout holds.
     */
    private void loadSubscribeList() {
        RequestParams params = new RequestParams();
        params.put("userid", app.userBean.getUserid());
        params.put("token", app.userBean.getToken());
        HttpUtil.post(this, "interf/healthinfo/healthinfo!getHealthinfoSubscribe.a", params, new BaseJsonHttpResponseHandler<List<SubscribeInfo>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<SubscribeInfo> response) {
                if (response != null && response.size() > 0) {
                    for (int i = 0; i < response.size(); i++) {
                        addButton(response.get(i));
                    }
                }
                // Scrolls the preset grid back to its start once the buttons are added.
                health_news_subscribe_itemList.scrollTo(0, 0);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, List<SubscribeInfo> errorResponse) {

            }

            @Override
            protected List<SubscribeInfo> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return JsonUtil.jsonString2Beans(JsonUtil.getNoteJson(rawJsonData, "resultObj"), SubscribeInfo.class);
            }
        });
    }

    /**
     * Builds one button per SubscribeInfo and stores the info as its tag; onClick, the dialogs and
     * the request callbacks find the button again through findViewWithTag. A positive keyid puts
     * the button in the preset grid, styled by selected (0 means unselected). Any other keyid puts
     * it in the custom grid, always styled as selected and with a delete icon.
     */
    private void addButton(SubscribeInfo info) {
        final Button child = new Button(this);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = App.device_w / 3-15;
        params.leftMargin = 10;
        params.height = GridLayout.LayoutParams.WRAP_CONTENT;
        params.topMargin = 10;
        child.setLayoutParams(params);
        child.setText(info.getKeyname());
        child.setTag(info);
        child.setSingleLine();

        // Longer keywords get smaller text: 3 characters give size 14, 4 or 5 give 12, and 6 or
        // more give 10. Keywords of 1 or 2 characters keep the default size; for example, a
        // 5-character keyword gets 12.
        if (info.getKeyname().length()>=3 && info.getKeyname().length()<4){
			child.setTextSize(14);
		}else if (info.getKeyname().length()>=4 && info.getKeyname().length()<6){
			child.setTextSize(12);
		}else if (info.getKeyname().length()>=6){
			child.setTextSize(10);
		}
		child.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        if (info.getKeyid() != null && info.getKeyid() > 0) {
            if (info.getSelected() == 0) {
                child.setBackgroundResource(R.drawable.health_news_subscribe_unselect);
                child.setTextColor(getResources().getColor(R.color.green1));
                child.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                child.setBackgroundResource(R.drawable.health_news_subscribe_select);
                child.setTextColor(getResources().getColor(R.color.white));
                child.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.health_news_subscribe_checked, 0);
            }
        } else {
            child.setBackgroundResource(R.drawable.health_news_subscribe_select);
            child.setTextColor(getResources().getColor(R.color.white));
            child.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.health_news_subscribe_checked, 0);
        }
        child.setOnClickListener(this);
        if (info.getKeyid() != null && info.getKeyid() > 0) {
            health_news_subscribe_itemList.addView(child);
        } else {
            child.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.health_news_subscribe_costom_del), null);
            int cnt = health_news_subscribe_CustomitemList.getChildCount();
            // Inserts at childCount - 1, just before the grid's last child. With an empty grid the
            // index is -1, which ViewGroup.addView treats as appending.
            health_news_subscribe_CustomitemList.addView(child, cnt - 1);
        }
    }

    @Override
    public void onClick(View v) {
        // Only buttons built by addButton use this listener, so the tag is a SubscribeInfo.
        final SubscribeInfo info = (SubscribeInfo) v.getTag();
        if (info.getKeyid() != null && info.getKeyid() > 0) {
            // The model and style change at once, before the server replies, and are rolled back
            // if the request fails.
            if (info.getSelected() == 0) {
                Button b = (Button) v;
                info.setSelected(1);
                b.setBackgroundResource(R.drawable.health_news_subscribe_select);
                b.setTextColor(getResources().getColor(R.color.white));
                b.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.health_news_subscribe_checked, 0);

                saveInfo(info);

            } else {
                Button b = (Button) v;
                info.setSelected(0);
                b.setBackgroundResource(R.drawable.health_news_subscribe_unselect);
                b.setTextColor(getResources().getColor(R.color.green1));
                b.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

                deleteInfo(info);

            }
        } else {
            // Custom keywords are not toggled. The button is kept for the confirm dialog, which
            // carries out the delete.
            currentRemoveItem = (Button) v;
            inputKeyEditText.setText("");
            delSubscribeDialog.show();
        }

    }

    /**
     * Does nothing unless a subscribeid has been stored by saveInfo. A failed request restores the keyword.
     */
    public void deleteInfo(SubscribeInfo info) {
        if(info.getSubscribeid()!=null) {
            RequestParams params = new RequestParams();
            params.put("subscribeid", info.getSubscribeid());
            // A final copy of the parameter, so the anonymous callback can use it.
            final SubscribeInfo deleted = info;
            HttpUtil.post(this, "interf/healthinfo/healthinfo!deleteHealthinfoSubscribe.a", params, new BaseJsonHttpResponseHandler<Object>() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
                    Toast.makeText(HealthNewsSubscribeActivity.this, "取消订阅失败", Toast.LENGTH_SHORT).show();
                    // A preset keyword is marked selected again, and its button, found by tag in
                    // the preset grid, is restyled. A custom keyword gets a new button only if no
                    // button with its tag is still in the custom grid.
                    if (deleted.getKeyid() != null && deleted.getKeyid() > 0) {
                        deleted.setSelected(1);
                        Button b = (Button) health_news_subscribe_itemList.findViewWithTag(deleted);
                        if (b != null) {
                            b.setBackgroundResource(R.drawable.health_news_subscribe_select);
                            b.setTextColor(getResources().getColor(R.color.white));
                            b.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.health_news_subscribe_checked, 0);
                        }
                    } else if (health_news_subscribe_CustomitemList.findViewWithTag(deleted) == null) {
                        addButton(deleted);
                    }
                }

                @Override
                protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                    // The reply body is not used, so nothing is parsed.
                    return null;
                }
            });
        }
    }

    /**
     * Sends a subscribe request with userid and token, plus keyid when it is set or otherwise the
     * typed keyname.
     */
    public void saveInfo(final SubscribeInfo info) {


        RequestParams params = new RequestParams();
        params.put("userid", app.userBean.getUserid());
        params.put("token", app.userBean.getToken());
        if (info.getKeyid() != null) {
            params.put("keyid", info.getKeyid());
        } else {
            params.put("keyname", info.getKeyname());
        }

        // 订阅关键字服务请求
        HttpUtil.post(this, "interf/healthinfo/healthinfo!addHealthinfoSubscribe.a", params, new BaseJsonHttpResponseHandler<Integer>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Integer response) {
                info.setSubscribeid(response);
                // A keyword unselected or removed before this answer is deleted now.
                boolean preset = info.getKeyid() != null && info.getKeyid() > 0;
                // For example, a preset keyword tapped on and then off before this reply: the
                // second tap's deleteInfo found no subscribeid and sent nothing. Here selected is
                // 0, so the delete goes out with the new id.
                if (preset ? info.getSelected() == 0
                        : health_news_subscribe_CustomitemList.findViewWithTag(info) == null) {
                    deleteInfo(info);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Integer errorResponse) {
                // Rolls back the change shown before the request. A preset keyword returns to
                // unselected and its button is restyled, while a custom keyword's new button is
                // removed.
                Toast.makeText(HealthNewsSubscribeActivity.this, "订阅失败", Toast.LENGTH_SHORT).show();
                if (info.getKeyid() != null && info.getKeyid() > 0) {
                    info.setSelected(0);
                    Button b = (Button) health_news_subscribe_itemList.findViewWithTag(info);
                    if (b != null) {
                        b.setBackgroundResource(R.drawable.health_news_subscribe_unselect);
                        b.setTextColor(getResources().getColor(R.color.green1));
                        b.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    }
                } else {
                    health_news_subscribe_CustomitemList.removeView(health_news_subscribe_CustomitemList.findViewWithTag(info));
                }
            }

            @Override
            protected Integer parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Reads the new subscribeid as an integer from the "resultObj" node.
                return JsonUtil.getNoteInt(rawJsonData, "resultObj");
            }
        });
    }


}
