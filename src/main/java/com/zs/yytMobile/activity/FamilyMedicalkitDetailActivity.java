/*
 * Displays one family-medicine-kit drug passed in as the "mydrug" extra and adds catalog data
 * fetched in two chained requests. initWidght fills the name, user and usage line from that extra
 * and calls loadDrugInfo, whose XML response is parsed with XStream into a DrugsBean. Its
 * onSuccess stores the bean in drugBean and only then calls initDrugInfo, which sets the
 * prescription badge and effect text and, when the bean has a property id, starts a second request
 * for the property name and icon. The "view drug" link opens WebCommonActivity for the same drug
 * id.
 */
package com.zs.yytMobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.thoughtworks.xstream.XStream;
import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.DrugProperty;
import com.zs.yytMobile.bean.DrugsBean;
import com.zs.yytMobile.bean.Mydrug;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;

import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class FamilyMedicalkitDetailActivity extends BaseActivity {
	private Mydrug mydrug;
	private TextView familymedicalkit_txt_drugname;
	private TextView familymedicalkit_txt_druguser;
	private TextView familymedicalkit_txt_usemethod;
	private LinearLayout familymedicalkit_layout_drugProperty;
	private TextView familymedicalkit_txt_isprescribe;
	private TextView familymedicalkit_txt_drugproperty;
	private ImageView familymedicalkit_txt_isprescribe_image;
	private ImageView familymedicalkit_txt_drugproperty_image;
	private TextView familymedicalkit_txt_effect;
	private TextView familymedicalkit_txt_viewdrug;
	/**
	 * Catalog record for the drug; it stays null until loadDrugInfo succeeds, and initDrugInfo
	 * treats null as no catalog data.
	 */
	private DrugsBean drugBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_familymedicalkitdetail);
		initWidght();
	}

	private void initWidght() {
		setTitle("家庭用药详情");
		setLeftBtnImg(R.drawable.ic_back);
		findView(R.id.title_bar).setVisibility(View.VISIBLE);
		mydrug = (Mydrug) getIntent().getExtras().getSerializable("mydrug");
		familymedicalkit_txt_drugname = (TextView) findView(R.id.familymedicalkit_txt_drugname);
		familymedicalkit_txt_druguser = (TextView) findView(R.id.familymedicalkit_txt_druguser);
		familymedicalkit_txt_usemethod = (TextView) findView(R.id.familymedicalkit_txt_usemethod);
		familymedicalkit_layout_drugProperty = (LinearLayout) findView(R.id.familymedicalkit_layout_drugProperty);
		familymedicalkit_txt_isprescribe = (TextView) findView(R.id.familymedicalkit_txt_isprescribe);
		familymedicalkit_txt_drugproperty = (TextView) findView(R.id.familymedicalkit_txt_drugproperty);
		familymedicalkit_txt_isprescribe_image = (ImageView) findView(R.id.familymedicalkit_txt_isprescribe_image);
		familymedicalkit_txt_drugproperty_image = (ImageView) findView(R.id.familymedicalkit_txt_drugproperty_image);
		familymedicalkit_txt_effect = (TextView) findView(R.id.familymedicalkit_txt_effect);
		familymedicalkit_txt_viewdrug = (TextView) findView(R.id.familymedicalkit_txt_viewdrug);
		// Sends the drug id as a string extra under "drugid" and tags the intent with the drugs
		// action string.
		familymedicalkit_txt_viewdrug
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(
								FamilyMedicalkitDetailActivity.this,
								WebCommonActivity.class);
						intent.putExtra("drugid", "" + mydrug.getDrugid());
						intent.setAction("com.zs.yytMobile.activity.drugs");
						startActivity(intent);
					}
				});
		familymedicalkit_txt_drugname.setText(mydrug.getDrugname());
		familymedicalkit_txt_druguser.setText(mydrug.getDruguser());
		familymedicalkit_txt_usemethod.setText(mydrug.getCycle() + " "
				+ mydrug.getTimes() + "次 每次" + mydrug.getDosagenumber()
				+ mydrug.getDosageunit());
		// Catalog fields arrive asynchronously; the fields set above are shown at once.
		loadDrugInfo();
	}

	/**
	 * Must run after drugBean is assigned; a null bean hides the whole property block.
	 */
	private void initDrugInfo() {
		if (drugBean == null) {
			familymedicalkit_layout_drugProperty.setVisibility(View.GONE);
		} else {
			familymedicalkit_layout_drugProperty.setVisibility(View.VISIBLE);
			// An isprescribe of -1 marks a prescription drug with the rx icon; every other value,
			// 0 included, is shown as non-prescription with the otc icon.
			if (drugBean.getIsprescribe() == -1) {
				familymedicalkit_txt_isprescribe.setText("处方药");
				familymedicalkit_txt_isprescribe_image
						.setImageResource(R.drawable.rx);
			} else {
				familymedicalkit_txt_isprescribe.setText("非处方药");
				familymedicalkit_txt_isprescribe_image
						.setImageResource(R.drawable.otc);
			}
			// Without a property id both property views are hidden and no second request is made.
			if (drugBean.getDrugpropertyid() == null) {
				familymedicalkit_txt_drugproperty.setVisibility(View.GONE);
				familymedicalkit_txt_drugproperty_image.setVisibility(View.GONE);
			} else {
				RequestParams params = new RequestParams();
				params.put("drugproptertyid", drugBean.getDrugpropertyid());
				HttpUtil.post(this,
						"/interf/query/query!queryDrugProperty.a", params,
						new BaseJsonHttpResponseHandler<DrugProperty>() {
							@Override
							protected DrugProperty parseResponse(
									String rawJsonData, boolean isFailure)
									throws Throwable {
								// Converts the JSON "resultObj" node into a DrugProperty.
								return JsonUtil
										.jsonString2Bean(
												JsonUtil.getNoteJson(
														rawJsonData,
														"resultObj"),
												DrugProperty.class);
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String rawJsonResponse,
									DrugProperty response) {
								if (response != null) {
									familymedicalkit_txt_drugproperty
											.setVisibility(View.VISIBLE);
									familymedicalkit_txt_drugproperty_image
											.setVisibility(View.VISIBLE);
									String name = response.getPropertyname();
									familymedicalkit_txt_drugproperty
											.setText(name);
									// Only the names "西药" and "中成药" have icons; any other name
									// keeps its text but hides the icon.
									if (name.equals("西药")) {
										familymedicalkit_txt_drugproperty_image
												.setImageResource(R.drawable.xiyao);
									} else if (name.equals("中成药")) {
										familymedicalkit_txt_drugproperty_image
												.setImageResource(R.drawable.zhongyao);
									} else {
										familymedicalkit_txt_drugproperty_image
												.setVisibility(View.GONE);
									}
								} else {
									// A null parsed response hides both property views.
									familymedicalkit_txt_drugproperty
											.setVisibility(View.GONE);
									familymedicalkit_txt_drugproperty_image
											.setVisibility(View.GONE);
								}
							}

							// A failed property request changes nothing, so both views keep their
							// layout state.
							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									String rawJsonData,
									DrugProperty errorResponse) {
							}
						});
			}
			String effect = drugBean.getDrugeffect();
			// The effect text is HTML rendered through Html.fromHtml; a null effect becomes empty
			// text.
			familymedicalkit_txt_effect.setText(effect == null ? "" : Html.fromHtml(effect));
		}
	}

	private void loadDrugInfo() {
		RequestParams params = new RequestParams();
		params.put("druginfo.drugid", mydrug.getDrugid());
		HttpUtil.post(this, "/interf/queryXML/queryXML!queryDruginfo.a",
				params, new BaseJsonHttpResponseHandler<DrugsBean>() {
					@SuppressWarnings("unchecked")
					@Override
					protected DrugsBean parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						// The raw text here is XML: XStream is limited to DrugsBean by allowTypes,
						// and the "DrugsBean" element alias maps to that class.
						XStream xstream = new XStream();
						xstream.allowTypes(new Class[] { DrugsBean.class });
						xstream.alias("DrugsBean", DrugsBean.class);
						// The document is read as a list; only its first DrugsBean is used, and a
						// null or empty list yields null.
						List<DrugsBean> list = (List<DrugsBean>) xstream
								.fromXML(rawJsonData);
						if (list != null && list.size() > 0) {
							return list.get(0);
						}
						return null;
					}

					// On failure drugBean stays null and initDrugInfo is not called, so the
					// property block keeps its layout state.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							DrugsBean errorResponse) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, DrugsBean response) {
						drugBean = response;
						initDrugInfo();
					}
				});
	}

	protected void leftBtnAction() {
		finish();
	}

	/**
	 * This screen has no right-button action.
	 */
	protected void rightBtnAction() {
	}
}
