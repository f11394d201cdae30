/*
 * Drives a shopping-cart list in which each row is one pharmacy group: a group checkbox above a
 * horizontal strip of drug item views. Tick state lives in checkboxFlag (one entry per row) and
 * childHashMap (one entry per drug), and the ticked drugs are collected in selectedBeans. Every
 * tick change or quantity update recomputes the total with calculatePrice and passes it, with the
 * selection, to OnRefreshDataListener. The shared singleChange flag lets the group and drug
 * checkboxes set each other without running the cascade twice. The plus and minus buttons post the
 * new quantity to the server and change the shown count only after a successful reply.
 */
package com.zs.yytMobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zs.yytMobile.App;
import com.zs.yytMobile.Constants;
import com.zs.yytMobile.R;
import com.zs.yytMobile.activity.ShoppingCartActivity;
import com.zs.yytMobile.activity.WebCommonActivity;
import com.zs.yytMobile.bean.ShoppingCartBean;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Util;
import com.zs.yytMobile.util.log.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * The adapter passes itself to ImageLoader as the loading listener, so every image result lands in
 * loadedURL or loadFailedURL.
 */
public class ShoppingCartListViewAdapter extends BaseAdapter implements ImageLoadingListener {

    private Context context;
    private ShoppingCartActivity activity;
    private ArrayList<ShoppingCartBean> data;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    /**
     * URLs whose image load completed; a URL in this set or in loadFailedURL is displayed with
     * optionsNoStubBiger instead of optionsCommonBiger.
     */
    private HashSet<String> loadedURL;
    private HashSet<String> loadFailedURL;
    private Constants constants;
    private OnRefreshDataListener listener;
    // Set while a checkbox is changed programmatically so its listener skips the cascade
    private boolean singleChange = false;
    /**
     * Group tick state, indexed by row position in data; rebuilt by initState.
     */
    public SparseBooleanArray checkboxFlag;
    /**
     * Total of the selected drugs as last computed by calculatePrice;
     * addViewsForHorizontalScrollView has a local variable of the same name.
     */
    private float price;
    /**
     * Drugs currently ticked; being a set, adding an already selected drug changes nothing.
     */
    private HashSet<ShoppingCartBean.ShoppingCartChildBean> selectedBeans;
    /**
     * Per-drug tick state, keyed by pharmacy name plus drug name plus cart id, so each cart
     * entry has its own tick state.
     */
    private HashMap<String, Boolean> childHashMap;
    private App app;

    /**
     * The context must be a ShoppingCartActivity, because the cast fails otherwise. data must be
     * non-null. initState runs before the image fields are set, since it only needs data and
     * checkboxFlag.
     */
    public ShoppingCartListViewAdapter(Context mContext, ArrayList<ShoppingCartBean> data, OnRefreshDataListener listener) {
        app = App.obtainApp(mContext);
        activity = (ShoppingCartActivity) mContext;
        this.data = data;
        this.context = mContext;
        checkboxFlag = new SparseBooleanArray(data.size());
        initState();
        inflater = LayoutInflater.from(mContext);
        constants = Constants.instance(mContext);
        imageLoader = ImageLoader.getInstance();
        loadedURL = new HashSet<String>();
        loadFailedURL = new HashSet<String>();
        this.listener = listener;
    }

    /**
     * Resets every group and drug to unticked and empties the selection. Each bean's drug list
     * must be non-null here, because it is iterated without a check. It does not recompute price
     * or notify the listener.
     */
    public void initState() {
        for (int i = 0; i < data.size(); i++) {
            checkboxFlag.put(i, false);
        }
        if (selectedBeans == null) {
            selectedBeans = new HashSet<ShoppingCartBean.ShoppingCartChildBean>();
        } else {
            selectedBeans.clear();
        }
        if (childHashMap == null) {
            childHashMap = new HashMap<String, Boolean>();
        } else {
            childHashMap.clear();
        }
        for (ShoppingCartBean shoppingCartBean : data) {
            List<ShoppingCartBean.ShoppingCartChildBean> cartChildBeans = shoppingCartBean.getDrugList();
            for (ShoppingCartBean.ShoppingCartChildBean shoppingCartChildBean : cartChildBeans) {
                childHashMap.put(shoppingCartChildBean.getPharmacyname() + shoppingCartChildBean.getDrugname() + shoppingCartChildBean.getCartid(), false);
            }
        }

    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Always null; callers read rows from data directly.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call and convertView is ignored, so no listeners or
        // drug views carry over from a recycled row.
        final ViewHolder viewHolder = new ViewHolder();
        convertView = inflater.inflate(R.layout.listview_item_shopping_cart, null);
        viewHolder.tv_item_shopping_cart_pinkage = (ImageView) convertView.findViewById(R.id.tv_item_shopping_cart_pinkage);
        viewHolder.tv_listview_item_shopping_cart_pharmacyname = (TextView) convertView.findViewById(R.id.tv_listview_item_shopping_cart_pharmacyname);
        viewHolder.cb_listview_item_shopping_cart = (CheckBox) convertView.findViewById(R.id.cb_listview_item_shopping_cart);
        viewHolder.linear_listview_item_shopping_cart = (LinearLayout) convertView.findViewById(R.id.linear_listview_item_shopping_cart);
        convertView.setTag(viewHolder);

        final ShoppingCartBean shoppingCartBean = data.get(position);
        final ArrayList<ShoppingCartBean.ShoppingCartChildBean> drugs = (ArrayList<ShoppingCartBean.ShoppingCartChildBean>) shoppingCartBean.getDrugList();
        // The listener is attached before the stored state is restored further down, so restoring
        // a changed state runs this code. At that point the drug views have not been added yet, so
        // only the maps, the selection and the price are refreshed.
        viewHolder.cb_listview_item_shopping_cart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Number of drug views to walk, kept no larger than the views actually present so
            // getChildAt never returns null.
            int size;

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    checkboxFlag.put(position, true);
                    // singleChange is true when a drug checkbox ticked this group. In that case
                    // the cascade is skipped and the flag is only reset.
                    if (!singleChange) {
                        for (int j = 0; j < drugs.size(); j++) {
                            childHashMap.put(drugs.get(j).getPharmacyname() + drugs.get(j).getDrugname() + drugs.get(j).getCartid(), true);
                        }
                        // Both branches yield the smaller of the drug count and the view count;
                        // for example 3 drugs with 2 views gives size 2.
                        if (shoppingCartBean.getDrugList().size() == viewHolder.linear_listview_item_shopping_cart.getChildCount()) {
                            size = data.get(position).getDrugList().size();
                        } else {
                            size = Math.min(shoppingCartBean.getDrugList().size(), viewHolder.linear_listview_item_shopping_cart.getChildCount());
                        }
                        for (int i = 0; i < size; i++) {
                            View itemview = viewHolder.linear_listview_item_shopping_cart.getChildAt(i);
                            CheckBox checkBox = (CheckBox) itemview.findViewById(R.id.cb_listview_item_child_shopping_cart);
                            // singleChange is raised just before setChecked so the drug's own
                            // listener skips its selection update and lowers the flag again.
                            // Already ticked drugs need no change.
                            if (checkBox.isChecked()) {
                                singleChange = false;
                            } else {
                                singleChange = true;
                                checkBox.setChecked(true);
                            }
                        }
                        // One bulk add covers the whole group, so no per-drug notification is
                        // needed.
                        selectedBeans.addAll(data.get(position).getDrugList());
                        calculatePrice();
                        listener.onRefreshData(price, selectedBeans);
                    } else {
                        singleChange = false;
                    }
                } else {
                    checkboxFlag.put(position, false);
                    if (!singleChange) {
                        for (int j = 0; j < drugs.size(); j++) {
                            childHashMap.put(drugs.get(j).getPharmacyname() + drugs.get(j).getDrugname() + drugs.get(j).getCartid(), false);
                        }
                        if (shoppingCartBean.getDrugList().size() == viewHolder.linear_listview_item_shopping_cart.getChildCount()) {
                            size = data.get(position).getDrugList().size();
                        } else {
                            size = Math.min(shoppingCartBean.getDrugList().size(), viewHolder.linear_listview_item_shopping_cart.getChildCount());
                        }

                        for (int i = 0; i < size; i++) {
                            View itemview = viewHolder.linear_listview_item_shopping_cart.getChildAt(i);
                            CheckBox checkBox = (CheckBox) itemview.findViewById(R.id.cb_listview_item_child_shopping_cart);
                            if (checkBox.isChecked()) {
                                singleChange = true;
                                checkBox.setChecked(false);
                            } else {
                                singleChange = false;
                            }
                        }
                        // Unticking the group removes all its drugs from the selection at once,
                        // whichever of them were ticked.
                        selectedBeans.removeAll(data.get(position).getDrugList());
                        calculatePrice();
                        listener.onRefreshData(price, selectedBeans);
                    } else {
                        singleChange = false;
                    }
                }
            }
        });

        viewHolder.cb_listview_item_shopping_cart.setChecked(checkboxFlag.get(position));
        String pharmacyname = shoppingCartBean.getPharmacyname();
        if (Util.isEmpty(pharmacyname)) {
            viewHolder.tv_listview_item_shopping_cart_pharmacyname.setText("");
        } else {
            viewHolder.tv_listview_item_shopping_cart_pharmacyname.setText(pharmacyname);
        }

        // Only the value 1 sets the icon; any other value leaves the layout's own image. Because
        // the view is fresh, no stale icon can remain.
        int IsDeliverGoods = shoppingCartBean.getIsdelivergoods();
        if (IsDeliverGoods == 1) {
            viewHolder.tv_item_shopping_cart_pinkage.setImageResource(R.drawable.ic_pinkage);
        }
        // Clears whatever the layout holds before one view per drug is appended.
        viewHolder.linear_listview_item_shopping_cart.removeAllViews();
        if (data.get(position).getDrugList() != null && data.get(position).getDrugList().size() > 0) {
            addViewsForHorizontalScrollView(viewHolder, drugs);
        }
        return convertView;
    }

    /**
     * Returns true only when every drug's key maps to true. For example true, true, false breaks
     * on the third drug and returns false. An empty list returns false. A key missing from
     * childHashMap would fail on unboxing, so the drugs must have been present when initState ran.
     */
    private boolean allChecked(List<ShoppingCartBean.ShoppingCartChildBean> drugs) {
        for (int i = 0, length = drugs.size(); i < length; i++) {
            ShoppingCartBean.ShoppingCartChildBean bean = drugs.get(i);
            if (childHashMap.get(bean.getPharmacyname() + bean.getDrugname() + bean.getCartid())) {
                if (i == drugs.size() - 1) {
                    return true;
                }
            } else {
                break;
            }
        }
        return false;
    }

    /**
     * Builds one child view per drug in list order. Each view captures its index as position for
     * its checkbox listener.
     */
    private void addViewsForHorizontalScrollView(final ViewHolder viewHolder, final List<ShoppingCartBean.ShoppingCartChildBean> drugs) {
        for (int i = 0, length = drugs.size(); i < length; i++) {
            final ShoppingCartBean.ShoppingCartChildBean bean = drugs.get(i);
            View itemview = inflater.inflate(R.layout.listview_item_child_shopping_cart, null);

            CheckBox cb_listview_item_child_shopping_cart = (CheckBox) itemview.findViewById(R.id.cb_listview_item_child_shopping_cart);
            ImageView img_item_child_shopping_cart_bigger = (ImageView) itemview.findViewById(R.id.img_item_child_shopping_cart_bigger);
            ImageView img_item_child_shopping_cart_prescribe = (ImageView) itemview.findViewById(R.id.img_item_child_shopping_cart_prescribe);
            TextView tv_listview_item_child_shopping_cart_detail = (TextView) itemview.findViewById(R.id.tv_listview_item_child_shopping_cart_detail);
            TextView tv_listview_item_child_shopping_cart_price = (TextView) itemview.findViewById(R.id.tv_listview_item_child_shopping_cart_price);
            final TextView tv_item_child_shopping_cart_count = (TextView) itemview.findViewById(R.id.tv_item_child_shopping_cart_count);
            final ImageButton btn_item_child_shopping_cart_minus = (ImageButton) itemview.findViewById(R.id.btn_item_child_shopping_cart_minus);
            final ImageButton btn_item_child_shopping_cart_plus = (ImageButton) itemview.findViewById(R.id.btn_item_child_shopping_cart_plus);

            final int position = i;
            // Ticking a drug records it and, when that completes the group, ticks the group
            // checkbox with singleChange raised so the group listener does not re-cascade.
            // Unticking a drug always unticks a ticked group. In both cases the selection, price
            // and listener are updated once.
            cb_listview_item_child_shopping_cart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    if (isChecked) {
                        childHashMap.put(drugs.get(position).getPharmacyname() + drugs.get(position).getDrugname() + drugs.get(position).getCartid(), true);
                        if (!singleChange) {
                            singleChange = false;
                            if (allChecked(drugs)) {
                                if (viewHolder.cb_listview_item_shopping_cart.isChecked()) {
                                    singleChange = false;
                                } else {
                                    singleChange = true;
                                    viewHolder.cb_listview_item_shopping_cart.setChecked(true);
                                }
                            }
                            selectedBeans.add(bean);
                            calculatePrice();
                            listener.onRefreshData(price, selectedBeans);
                        } else {
                            singleChange = false;
                        }
                    } else {
                        childHashMap.put(drugs.get(position).getPharmacyname() + drugs.get(position).getDrugname() + drugs.get(position).getCartid(), false);
                        if (!singleChange) {
                            singleChange = false;
                            if (viewHolder.cb_listview_item_shopping_cart.isChecked()) {
                                singleChange = true;
                                viewHolder.cb_listview_item_shopping_cart.setChecked(false);
                            } else {
                                singleChange = false;
                            }
                            selectedBeans.remove(bean);
                            calculatePrice();
                            listener.onRefreshData(price, selectedBeans);
                        } else {
                            singleChange = false;
                        }
                    }
                }
            });
            // Restoring the drug's state fires the listener above when the box changes. The bean
            // is then added again, which the set absorbs, and the group may be ticked.
            cb_listview_item_child_shopping_cart.setChecked(childHashMap.get(drugs.get(position).getPharmacyname() + drugs.get(position).getDrugname() + drugs.get(position).getCartid()));

            // Each of the four codes -1, 0, 1 and 2 picks its own badge drawable; any other value
            // clears the image.
            int is_prescribe = bean.getIsprescribe();
            if (is_prescribe == -1) {
                img_item_child_shopping_cart_prescribe.setImageResource(R.drawable.rx);
            } else if (is_prescribe == 0) {
                img_item_child_shopping_cart_prescribe.setImageResource(R.drawable.otc);
            } else if (is_prescribe == 1) {
                img_item_child_shopping_cart_prescribe.setImageResource(R.drawable.health_products);
            } else if (is_prescribe == 2) {
                img_item_child_shopping_cart_prescribe.setImageResource(R.drawable.production_license);
            } else {
                img_item_child_shopping_cart_prescribe.setImageBitmap(null);
            }


            // URLs already seen, whether loaded or failed, switch to the other option set.
            String url = "http://www.shop-app.example/shopweb/" + bean.getFilepath();
            if (!loadedURL.contains(url) && !loadFailedURL.contains(url)) {
                imageLoader.displayImage(url, img_item_child_shopping_cart_bigger, constants.optionsCommonBiger, this);
            } else {
                imageLoader.displayImage(url, img_item_child_shopping_cart_bigger, constants.optionsNoStubBiger, this);
            }
            img_item_child_shopping_cart_bigger.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The drug id is sent as a string extra together with a custom action.
                    Intent intent_drug = new Intent(context, WebCommonActivity.class);
                    intent_drug.putExtra("drugid", bean.getDrugid() + "");
                    intent_drug.setAction("com.zs.yytMobile.activity.drugs");
                    context.startActivity(intent_drug);
                }
            });

            String brandname = bean.getBrandname();
            String drugname = bean.getDrugname();
            String specifications = bean.getSpecifications();
            // Missing parts become empty strings, so the detail is always three parts joined by
            // single spaces. For example brand "A", no drug name and spec "10mg" gives "A  10mg".
            if (Util.isEmpty(brandname)) {
                brandname = "";
            }
            if (Util.isEmpty(drugname)) {
                drugname = "";
            }
            if (Util.isEmpty(specifications)) {
                specifications = "";
            }
            tv_listview_item_child_shopping_cart_detail.setText(brandname + " " + drugname + " " + specifications);


            // A negative price shows nothing. Otherwise the price is formatted to two decimals, so
            // 12.5 shows as 12.50 between the currency sign and the unit.
            float price = bean.getPrice();
            if (price < 0) {
                tv_listview_item_child_shopping_cart_price.setText("");
            } else {
                DecimalFormat df = new DecimalFormat("#0.00");
                tv_listview_item_child_shopping_cart_price.setText("￥" + df.format(price) + "元");
            }

            // A count of zero or less is shown as 1, but the bean's num is left unchanged, and
            // calculatePrice reads num.
            int count = bean.getNum();
            if (count <= 0) {
                tv_item_child_shopping_cart_count.setText("1");
            } else {
                tv_item_child_shopping_cart_count.setText(count + "");
            }

            // The count is read back from the displayed text. It is lowered only when above 1 and
            // while the plus button is enabled, meaning no plus request is pending. Disabling
            // minus blocks repeat taps until the reply arrives.
            btn_item_child_shopping_cart_minus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!activity.isLogin()) {
                        activity.showWarn();
                    } else {
                        int count = Integer.valueOf(tv_item_child_shopping_cart_count.getText().toString());
                        if (count > 1 && btn_item_child_shopping_cart_plus.isEnabled()) {
                            if (activity.isLogin()) {
                                btn_item_child_shopping_cart_minus.setEnabled(false);
                                modifyShoppingCart(bean, count - 1, btn_item_child_shopping_cart_minus, tv_item_child_shopping_cart_count);
                            } else {
                                activity.showWarn();
                            }
                        }
                    }
                }
            });

            // Mirrors the minus button with an upper bound of 9999, and is blocked while a minus
            // request is pending.
            btn_item_child_shopping_cart_plus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!activity.isLogin()) {
                        activity.showWarn();
                    } else {
                        int count = Integer.valueOf(tv_item_child_shopping_cart_count.getText().toString());
                        if (count < 9999 && btn_item_child_shopping_cart_minus.isEnabled()) {
                            if (activity.isLogin()) {
                                btn_item_child_shopping_cart_plus.setEnabled(false);
                                modifyShoppingCart(bean, count + 1, btn_item_child_shopping_cart_plus, tv_item_child_shopping_cart_count);
                            } else {
                                activity.showWarn();
                            }
                        }
                    }
                }
            });

            viewHolder.linear_listview_item_shopping_cart.addView(itemview);
        }

    }

    /**
     * Posts the user credentials, the cart id and the new quantity. The button parameter receives
     * whichever button was disabled and re-enables it on every outcome. Only a resultCode of 0
     * changes the bean, the shown count and the total.
     */
    private void modifyShoppingCart(final ShoppingCartBean.ShoppingCartChildBean bean, final int number, final ImageButton btn_item_child_shopping_cart_plus, final TextView tv_item_child_shopping_cart_count) {
        RequestParams params = new RequestParams();
        params.put("userid", app.userBean.getUserid());
        params.put("phonenumber", app.userBean.getPhonenumber());
        params.put("token", app.userBean.getToken());

        params.put("shoppingcart.cartid", bean.getCartid());
        params.put("shoppingcart.num", number);

        HttpUtil.post(context, "interf/shoppingcart/shoppingcart!updateShoppingcart.a", params, new BaseJsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
                if (!Util.isEmpty(rawJsonResponse)) {
                    int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                    if (code == 0) {
                        bean.setNum(number);
                        tv_item_child_shopping_cart_count.setText(number + "");
                        btn_item_child_shopping_cart_plus.setEnabled(true);
                        calculatePrice();
                        listener.onRefreshData(price, selectedBeans);
                    } else {
                        btn_item_child_shopping_cart_plus.setEnabled(true);
                        Logger.e("修改购物车数据失败!");
                    }
                } else {
                    btn_item_child_shopping_cart_plus.setEnabled(true);
                    Logger.e("修改购物车数据失败!");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object response) {
                btn_item_child_shopping_cart_plus.setEnabled(true);
                Logger.e("修改购物车数据失败!");
            }

            // Returning null leaves the response object unused; only the raw JSON is read in
            // onSuccess.
            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return null;
            }

        });
    }

    /**
     * Created and tagged on every getView call; it only groups the row's views for the listeners.
     */
    private static final class ViewHolder {
        public ImageView tv_item_shopping_cart_pinkage;
        public TextView tv_listview_item_shopping_cart_pharmacyname;
        public CheckBox cb_listview_item_shopping_cart;
        private LinearLayout linear_listview_item_shopping_cart;
    }


    @Override
    public void onLoadingStarted(String imageUri, View view) {}

    /**
     * A failed URL is still retried on the next bind, but with the other option set.
     */
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        loadFailedURL.add(imageUri);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        loadedURL.add(imageUri);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {}


    /**
     * Sums price times num over the selection, for example 12.50 × 2 + 3.00 × 1 = 28.00. An empty
     * selection gives 0.
     */
    private void calculatePrice() {
        price = 0;
        for (Iterator<ShoppingCartBean.ShoppingCartChildBean> iterator = selectedBeans.iterator(); iterator.hasNext(); ) {
            ShoppingCartBean.ShoppingCartChildBean shoppingCartBean = iterator.next();
            price += shoppingCartBean.getPrice() * shoppingCartBean.getNum();
        }
    }

    /**
     * Called after every selection change and every successful quantity update. It receives the
     * adapter's own selectedBeans set rather than a copy.
     */
    public interface OnRefreshDataListener {
        void onRefreshData(float price, HashSet<ShoppingCartBean.ShoppingCartChildBean> selectedBeans);
    }
}
