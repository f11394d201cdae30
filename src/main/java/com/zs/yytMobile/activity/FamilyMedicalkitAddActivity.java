/*
 * Activity that gathers a drug name, the person using it and an expiry date for a family
 * medicine-kit entry, then posts the entry to the server. The drug name can come from a barcode
 * scan, a search in the drug library or typed text. A scan or search result arrives in
 * onActivityResult; a scanned barcode is then looked up by queryDrug. The drugname, druguser,
 * drugid and validtime fields are shared between the dialogs, the result handlers and
 * rightBtnAction. rightBtnAction runs checkInput first, and checkInput fills drugname, druguser
 * and validtime from the screen.
 */
package com.zs.yytMobile.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zs.yytMobile.util.Util;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.CheckMoreSearchInfoBean;
import com.zs.yytMobile.bean.DrugsBean;
import com.zs.yytMobile.util.CommonHttpUtil;
import com.zs.yytMobile.util.DateUtil;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.view.PopOptDialog;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

/**
 * 添加药品界面
 */
public class FamilyMedicalkitAddActivity extends BaseActivity implements View.OnClickListener ,PopOptDialog.PopOptOnItemOnClickListener {
	
	/**
	 * Labels of the three entries in optdialog; onClick(PopOptDialog, String) matches the chosen
	 * item against these same constants, so the text can change without breaking the dispatch.
	 */
	public static final String DIALOG_ITEM1 = "扫一扫添加";
	public static final String DIALOG_ITEM2 = "从药品库搜索";
	public static final String DIALOG_ITEM3 = "直接输入药品名";

	//使用药品下拉框内容
	private String[] druguserArray = { "不限", "自己", "老婆","儿子","女儿", "爸爸", "妈妈","爷爷","奶奶","外公","外婆","自定义" };
	/**
	 * Lists every entry of druguserArray. Its listener compares the chosen item with the literal
	 * "自定义", so renaming that array entry stops the custom-input dialog from opening.
	 */
	private PopOptDialog selectDrugUserDialog;
	private AlertDialog inputdruguserdialog;
	private EditText druguserEditText;
	
	//选择用药
	private PopOptDialog optdialog;
	private TextView familymedicalkit_txt_drugname;
	private LinearLayout familymedicalkit_layout_drugname;
	
	//选择使用者
	private TextView familymedicalkit_txt_druguser;
	private LinearLayout familymedicalkit_layout_druguser;
	
	//输入有效时间
	private TextView familymedicalkit_txt_validtime;
	private LinearLayout familymedicalkit_layout_validtime;
	private DatePickerDialog selectValidtimeDialog;

	
	private EditText drugnameEditText;
	private AlertDialog inputdrugnamedialog;
	String drugname;
	String druguser;
	/**
	 * Set from a scan or search result and cleared to null when a name is typed, so an id is only
	 * sent with a name that came from the drug library.
	 */
	String drugid;
	String validtime;
	
	/**
	 * Request codes that onActivityResult uses to tell a scanner result from a drug-search result.
	 */
	private final static int REQUEST_SCAN_CODE = 1;
	private static final int REQUEST_SEARCH_DRUG = 2;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_familymedicalkitadd);
		initWidght();
	}
	
	/**
	 * The dialogs are built before the text views are looked up; this works because the listeners
	 * read those fields only when clicked, after this method has finished.
	 */
	private void initWidght() {
		setTitle("家庭药箱");
		findView(R.id.title_bar).setVisibility(View.VISIBLE);
		setLeftBtnImg(R.drawable.ic_back);
		setRightBtnImg(R.drawable.umeng_socialize_title_right_bt_selected);
		
		optdialog = new PopOptDialog(this);
		optdialog.setTitle("请选择操作");
		optdialog.addItem(DIALOG_ITEM1);
		optdialog.addItem(DIALOG_ITEM2);
		optdialog.addItem(DIALOG_ITEM3);
		
		optdialog.setPopOptOnItemOnClickListener(this);
		
		selectDrugUserDialog = new PopOptDialog(this);
		selectDrugUserDialog.setTitle("请选择使用药品的人");
		for(int i = 0; i < druguserArray.length; i++){
			selectDrugUserDialog.addItem(druguserArray[i]);
		}
		selectDrugUserDialog.setPopOptOnItemOnClickListener(new PopOptDialog.PopOptOnItemOnClickListener() {
			
			@Override
			public void onClick(PopOptDialog dialog, String item) {
				//自定义
				if (item.equals("自定义")) {
					druguserEditText.setText("");
					inputdruguserdialog.show();
				} else {
					familymedicalkit_txt_druguser.setText(item);
				}
			}
		});
		
		//药品名
		familymedicalkit_txt_drugname = (TextView) findView(R.id.familymedicalkit_txt_drugname);
		familymedicalkit_layout_drugname = (LinearLayout) findView(R.id.familymedicalkit_layout_drugname);
		familymedicalkit_layout_drugname.setOnClickListener(this);
		
		//使用药品的人
		familymedicalkit_txt_druguser = (TextView) findView(R.id.familymedicalkit_txt_druguser);
		familymedicalkit_layout_druguser = (LinearLayout) findView(R.id.familymedicalkit_layout_druguser);
		familymedicalkit_layout_druguser.setOnClickListener(this);
		
		//有效时间
		familymedicalkit_txt_validtime = (TextView) findView(R.id.familymedicalkit_txt_validtime);
		familymedicalkit_layout_validtime = (LinearLayout) findView(R.id.familymedicalkit_layout_usemethod);
		familymedicalkit_layout_validtime.setOnClickListener(this);
		
		drugnameEditText = new EditText(this);
		inputdrugnamedialog = new AlertDialog.Builder(this).setTitle("请输入药品名称")
				.setView(drugnameEditText)
				.setPositiveButton("确定", new AlertDialog.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						familymedicalkit_txt_drugname.setText(drugnameEditText.getText());
						// Clears any id left from an earlier scan or search, so a typed name is
						// not posted with another drug's id.
						drugid = null;
					}
				})
				.setNegativeButton("取消", null)
				.setCancelable(false)
				.create();
		
		//使用药品的人
		druguserEditText = new EditText(this);
		inputdruguserdialog = new AlertDialog.Builder(this).setTitle("请输入使用者")
				.setView(druguserEditText)
				.setPositiveButton("确定", new AlertDialog.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						familymedicalkit_txt_druguser.setText(druguserEditText.getText());
					}
				})
				.setNegativeButton("取消", null)
				.setCancelable(false)
				.create();
		
		
		Calendar c = Calendar.getInstance();
		// The picker opens on today's date; R.style.holo_dialog sets its look.
		selectValidtimeDialog = new DatePickerDialog(
			this,
			R.style.holo_dialog,
			new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based, hence the +1. Month and day are not zero-padded,
					// so month index 2 is shown as "3". rightBtnAction later splits this text on
					// "-" into exactly three integers, so the format must stay that way.
					String age = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
					familymedicalkit_txt_validtime.setText(age);
				}
			},
			c.get(Calendar.YEAR),
			c.get(Calendar.MONTH),
			c.get(Calendar.DAY_OF_MONTH));
		
	}
	
	@Override
	protected void leftBtnAction() {
		finish();
	}
	
	@Override
	protected void rightBtnAction() {
		// A user who is not logged in gets showWarn() and no request is built.
		if (isLogin()) {
			if (checkInput()) {
				RequestParams params = new RequestParams();
				params.put("userid", app.userBean.getUserid());// 用户id
				params.put("token", app.userBean.getToken()); // token
				params.put("mydrug.drugname", drugname); // 药品名
				params.put("mydrug.druguser", druguser); // 使用者
				params.put("mydrug.drugid", drugid); // 药品id
				// Parses the displayed "year-month-day" text and re-formats it as "yyyy-MM-dd". It
				// relies on checkInput having already rejected the placeholder "请选择有效时间";
				// otherwise Integer.valueOf would throw on non-numeric text.
				String[] s = familymedicalkit_txt_validtime.getText().toString().split("-");
				params.put("mydrug.validtime", DateUtil.formatTime(
						DateUtil.date(Integer.valueOf(s[0]), Integer.valueOf(s[1]), Integer.valueOf(s[2])).getTime(),
						"yyyy-MM-dd")); // 有效时间
				params.put("mydrug.isjpush", 1); // 是否进行推送
				// parseResponse below returns null, so onSuccess reads resultCode straight from
				// the raw body. A value of 0 closes the screen; any other value shows the failure
				// snackbar and keeps the user's input.
				HttpUtil.post(this, "/interf/mydruginterf/mydruginterf!insertSelective.a", params, new BaseJsonHttpResponseHandler<Object>() {

					@Override
					protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
						return null;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
						int resultcode = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
						if (resultcode == 0) {
							FamilyMedicalkitAddActivity.this.finish();
						} else
							SnackbarManager.show(Snackbar.with(FamilyMedicalkitAddActivity.this).text("操作失败，请稍后再试").textColor(Color.parseColor("#ffffffff"))
									.color(Color.parseColor("#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM)
									.backgroundDrawable(R.drawable.shape_green_none_corners_border));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
						SnackbarManager.show(Snackbar.with(FamilyMedicalkitAddActivity.this).text("操作失败，请稍后再试").textColor(Color.parseColor("#ffffffff"))
								.color(Color.parseColor("#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM)
								.backgroundDrawable(R.drawable.shape_green_none_corners_border));

					}
				});
			}
		} else {
			showWarn();
		}
	}

	/**
	 * 检查数据格式
	 */
	private boolean checkInput() {
		// Copies the three displayed texts into the fields that rightBtnAction sends. Each later
		// check runs only if the earlier ones passed, because flag short-circuits the &&, so at
		// most one snackbar appears per save attempt.
		drugname = familymedicalkit_txt_drugname.getText().toString();
		druguser = familymedicalkit_txt_druguser.getText().toString();
		validtime = familymedicalkit_txt_validtime.getText().toString();
		boolean flag =  isPass(drugname,"点击添加用药", "请选择药品名称");
		if(flag && isPass(druguser, "点击选择使用者", "请选择药品使用者"))
			flag = true;
		else flag = false;
		if(flag && isPass(validtime, "请选择有效时间", "请选择有效时间"))
			flag = true;
		else flag = false;
		return flag;
	}

	/**
	 * 检查输入是否为空或仍为默认提示，不通过时显示提示
	 */
	private boolean isPass(String item, String que, String toast) {
		boolean flag = false;
		if(Util.isEmpty(item) || item.equals(que))
			SnackbarManager.show(Snackbar.with(this).text(toast).textColor(Color.parseColor("#ffffffff"))
					.color(Color.parseColor("#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM)
					.backgroundDrawable(R.drawable.shape_green_none_corners_border));
		else flag = true;
		return flag;
	}

	
	@Override
	public void onClick(View v) {
		// Views are matched by reference against the three row layouts set up in initWidght;
		// clicks on any other view are ignored.
		if(v == familymedicalkit_layout_drugname){
			optdialog.show();
		} else if(v == familymedicalkit_layout_druguser){
			selectDrugUserDialog.show();
		} else if(v == familymedicalkit_layout_validtime){
			selectValidtimeDialog.show();
		}
	}

	@Override
	public void onClick(PopOptDialog dialog, String item) {
		// The scan entry opens CaptureActivity. The library entry opens the search screen in
		// select mode with querytype 1. The typing entry clears the previous text before showing
		// the input dialog.
		if (item.equals(DIALOG_ITEM1))
			startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_SCAN_CODE);
		else if (item.equals(DIALOG_ITEM2)) {
			Intent intent = new Intent(this, CheckMoreSearchInfoActivity.class);
			intent.putExtra("selectMode", true);
			intent.putExtra("querytype", 1);
			startActivityForResult(intent, REQUEST_SEARCH_DRUG);
		} else if (item.equals(DIALOG_ITEM3)) {
			drugnameEditText.setText("");
			inputdrugnamedialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An empty scan shows an error and stops. Text containing "doctorid" is treated as a
		// doctor code, not a drug barcode: everything after the first 9 characters (the length of
		// "doctorid=") is parsed as an int. For example "doctorid=42" gives 42 and opens
		// DoctorInfoActivity.
		if(requestCode == REQUEST_SCAN_CODE && resultCode == RESULT_OK){
			Bundle bundle = data.getExtras();
			String scan_result = bundle.getString("scan_result");
			if (Util.isEmpty(scan_result))
			{
				SnackbarManager.show(Snackbar.with(this).text("扫描失败,请重试再试.").textColor(Color.parseColor("#ffffffff"))
						.color(Color.parseColor("#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM)
						.backgroundDrawable(R.drawable.shape_green_none_corners_border));
				return ;
			}
			if (scan_result.contains("doctorid")) {
				if (scan_result.length() > "doctorid=".length()) {
					int doctorid;
					try {
						// A non-numeric remainder makes Integer.valueOf throw; the catch turns
						// that into the format-error snackbar.
						doctorid = Integer.valueOf(scan_result.substring("doctorid=".length()));
						Intent intent = new Intent(this, DoctorInfoActivity.class);
						intent.setAction("com.zs.yytMobile.activity.DoctorInfoActivity");
						intent.putExtra("doctorid", doctorid);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						SnackbarManager.show(Snackbar.with(this).text("二维码格式错误!").textColor(Color.parseColor("#ffffffff"))
								.color(Color.parseColor("#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM)
								.backgroundDrawable(R.drawable.shape_green_none_corners_border));
					}
					return;
				} else {
					SnackbarManager.show(Snackbar.with(this).text("二维码格式错误!").textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM)
							.backgroundDrawable(R.drawable.shape_green_none_corners_border));
					return;
				}
			} 
			// Any other scan text is treated as a drug barcode. The wait dialog shown here is
			// closed by closeWait in both queryDrug callbacks.
			showWait(true, "正在查询该药品信息");
			queryDrug(scan_result);
		}
		// The search screen returns a serializable CheckMoreSearchInfoBean under "drug". Its
		// trimmed name is shown, and its id is kept as a string for the save request.
		if (requestCode == REQUEST_SEARCH_DRUG && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			CheckMoreSearchInfoBean drug = (CheckMoreSearchInfoBean) bundle.getSerializable("drug");
			familymedicalkit_txt_drugname.setText(drug.getDrugname().trim());
			drugid = "" + drug.getDrugid();
		}
		
	}
	
	/**
	 * 根据条码查询药品
	 */
	private void queryDrug(String scan_result) {
		// Posts the scanned barcode as druginfo.drugbarcode. The reply body is XML, which
		// parseResponse turns into the first DrugsBean found. A null bean or an empty body is
		// reported as "not in the drug library".
		RequestParams params = new RequestParams();
		params.put("druginfo.drugbarcode", scan_result);
		HttpUtil.post(this, "/interf/queryXML/queryXML!queryDruginfo.a", params, new BaseJsonHttpResponseHandler<DrugsBean>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, DrugsBean response) {
				closeWait();
				if(!(null==rawJsonResponse||rawJsonResponse.equals(""))) {
					if(null!=response) {
						familymedicalkit_txt_drugname.setText(response.getDrugname().trim());
						drugid = "" + response.getDrugid();
					} else {
						SnackbarManager.show(Snackbar.with(FamilyMedicalkitAddActivity.this).text("药品库不存在盖数据，试试手动添加吧！").textColor(Color.parseColor("#ffffffff"))
								.color(Color.parseColor("#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM)
								.backgroundDrawable(R.drawable.shape_green_none_corners_border));
					}
				} else {
					SnackbarManager.show(Snackbar.with(FamilyMedicalkitAddActivity.this).text("药品库不存在盖数据，试试手动添加吧！").textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM)
							.backgroundDrawable(R.drawable.shape_green_none_corners_border));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, DrugsBean errorResponse) {
				closeWait();
				SnackbarManager.show(Snackbar.with(FamilyMedicalkitAddActivity.this).text("药品库不存在盖数据，试试手动添加吧！").textColor(Color.parseColor("#ffffffff"))
						.color(Color.parseColor("#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM)
						.backgroundDrawable(R.drawable.shape_green_none_corners_border));
			}

			@SuppressWarnings("unchecked")
			@Override
			protected DrugsBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				XStream xstream = new XStream();
				// XStream starts from no allowed types. It then allows null, primitives, String,
				// DrugsBean, the Collection and Date hierarchies, and every class in
				// com.zs.yytMobile.bean and its subpackages. Any other type named in the XML makes
				// fromXML throw.
				xstream.addPermission(NoTypePermission.NONE);
				xstream.addPermission(NullPermission.NULL);
				xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
				xstream.allowTypes(new Class[] { String.class, DrugsBean.class });
				xstream.allowTypeHierarchy(Collection.class);
				xstream.allowTypeHierarchy(Date.class);
				xstream.allowTypesByWildcard(new String[] { "com.zs.yytMobile.bean.**" });
				// Maps the XML element name DrugsBean to the bean class so list items deserialize
				// without fully qualified names.
				xstream.alias("DrugsBean", DrugsBean.class);
				// The cast expects the XML root to be a list. A null or empty list yields null,
				// which onSuccess reports as not found.
				List<DrugsBean> xml = (List<DrugsBean>) xstream.fromXML(rawJsonData);
				if(xml!=null&&xml.size()>0)
			      return xml.get(0);
				else return null;
			}

		});
	}

}
