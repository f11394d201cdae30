/*
 * Screen for viewing, editing, adding or deleting one patient member record. initData picks the
 * mode from the intent: read-only when a "patientbean" extra comes with "patient" equal to
 * "patient", edit when only the bean is given, and add when there is no bean. Text watchers, the
 * input dialogs and the sex popup keep the fields patientName, age, sex and weight in step with
 * the inputs. The finish button runs isLogin, then checkInput, then addPatient or updatePatient,
 * which post those fields as "patientinfo.*" request params. Each successful request shows a
 * snackbar and finishes after a delay with RESULT_OK, or opens FillInPatientInfoActivity after a
 * first-start add.
 */
package com.zs.yytMobile.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.DoctorInfoBean;
import com.zs.yytMobile.bean.PatientBean;
import com.zs.yytMobile.util.StringUtil;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;

import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import static com.nispok.snackbar.Snackbar.SnackbarDuration.LENGTH_SHORT;
import static com.nispok.snackbar.Snackbar.SnackbarPosition.BOTTOM;

/**
 * 修改患者信息
 */
public class AddPatientActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Clickable rows wrapping the name, sex, birthday and weight inputs; initData registers this
     * activity as their click listener.
     */
    private LinearLayout nameRow;
    private LinearLayout sexRow;
    private LinearLayout birthdayRow;
    private LinearLayout weightRow;

    private EditText nameEdit;
    /**
     * Shows the chosen sex and anchors the sex popup. In edit mode checkInput reads the sex back
     * from this text.
     */
    private TextView sexText;
    /**
     * Holds the age as whole-number text rather than a date. Its watcher parses it into age, and
     * onDateSet writes into it an age derived from the picked year.
     */
    private EditText birthdayEdit;
    private EditText weightEdit;
    /**
     * Content views of the three input dialogs, created in initData before the dialogs are built
     * around them.
     */
    private EditText nameInput;
    private AlertDialog nameDialog;
    private EditText ageInput;
    private AlertDialog ageDialog;
    private EditText weightInput;
    private AlertDialog weightDialog;
    private ListPopupWindow sexPopup;
    private DatePickerDialog birthdayPicker;
    /**
     * Starts empty, so checkInput rejects a new patient until a popup item is picked.
     * initDatePicker also splits this string to find its start date.
     */
    private String sex = "";
    /**
     * patientName, age and weight mirror the inputs through the text watchers and are the values
     * the add and update requests send. patientName stays null until the name field changes, which
     * is why checkInput also tests it for null.
     */
    private String patientName;
    private int age;
    private String weight;
    /**
     * Posts the scroll that runs after the drug section expands. mainHandler runs the delayed
     * finish after a request succeeds. Both are created on the main thread, so their runnables run
     * there too.
     */
    private Handler handler;
    private LinearLayout bottomView;
    private Handler mainHandler;
    private RelativeLayout diseaseLayout;
    private RelativeLayout inheritLayout;
    private RelativeLayout drugLayout;
    private Button deleteButton;
    private Button finishButton;
    private ImageView diseaseArrow;
    private ImageView inheritArrow;
    private ImageView drugArrow;
    private LinearLayout diseaseContainer;
    private LinearLayout inheritContainer;
    private LinearLayout drugContainer;
    private ScrollView scrollView;
    private EditText diseaseEdit;
    private EditText inheritEdit;
    private EditText drugEdit;
    /**
     * Filled by checkInput from the three expandable edits just before a request is sent, then
     * posted as longusedrugnames, heredityallergy and medicalhistory.
     */
    private String longUseDrugNames = "";
    private String heredityAllergy = "";
    private String medicalHistory = "";
    /**
     * The order matches the popup adapter's positions, so onItemClick can index this array by
     * position.
     */
    private String[] sexOptions = {"男", "女"};
    /**
     * Each flag records whether its edit is visible, so a click can toggle it. In read-only mode a
     * flag starts true when the patient has text for that section.
     */
    private Boolean diseaseExpanded = false;//用药记录
    private Boolean inheritExpanded = false;//遗传病史
    private Boolean drugExpanded = false;
    /**
     * Null in add mode. A non-null value makes onClick choose updatePatient over addPatient, and
     * makes checkInput re-read every field from the views.
     */
    private PatientBean patient = null;
    /**
     * readOnly and addNew are set once in initData and decide which listeners and layout are
     * applied there.
     */
    private Boolean readOnly = false;//是否只读模式
    private Boolean addNew = false;
    /**
     * Stays empty unless a "firststart" extra arrives. The value "first" makes a successful add
     * open FillInPatientInfoActivity and pass it doctorInfo.
     */
    private String firstStart = "";
    private DoctorInfoBean doctorInfo;
    /**
     * Wrappers around the four basic inputs. initViews disables the name, birthday and weight
     * wrappers. A click on the sex wrapper toggles the popup, but the listener is only set outside
     * read-only mode.
     */
    private RelativeLayout nameLayout;
    private RelativeLayout birthdayLayout;
    private RelativeLayout weightLayout;
    private RelativeLayout sexLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title bar is shown and the content view set before initViews, because every findView
        // there needs the inflated layout.
        super.onCreate(savedInstanceState);
        findView(R.id.title_bar).setVisibility(ViewGroup.VISIBLE);
        setContentView(R.layout.act_askdoctor_add_user);
        initViews();
        // initViews must run first, since initData uses every view field it assigns.
        initData();
    }

    /**
     * Looks up and casts the layout's views into fields; it has no listeners and makes no mode
     * decisions, which are left to initData.
     */
    private void initViews() {
        handler = new Handler();
        nameEdit = (EditText) findView(R.id.modify_user_info_txt_nickname);
        sexText = (TextView) findView(R.id.modify_user_info_txt_sex);
        birthdayEdit = (EditText) findView(R.id.modify_user_info_txt_birthday);
        weightEdit = (EditText) findView(R.id.modify_user_info_txt_weight);
        nameRow = (LinearLayout) findView(R.id.modify_user_info_ll_nickname);
        sexRow = (LinearLayout) findView(R.id.modify_user_info_ll_sex);
        birthdayRow = (LinearLayout) findView(R.id.modify_user_info_ll_birthday);
        weightRow = (LinearLayout) findView(R.id.modify_user_info_ll_weight);
        diseaseEdit = (EditText) findView(R.id.ask_doctor_edit_diease_history);
        inheritEdit = (EditText) findView(R.id.ask_doctor_edit_inherit_info);
        drugEdit = (EditText) findView(R.id.ask_doctor_edit_drug_info);
        deleteButton = (Button) findView(R.id.askdoctor_add_user_btn_delete);
        finishButton = (Button) findView(R.id.askdoctor_add_user_btn_finish);
        diseaseArrow = (ImageView) findView(R.id.show_diease_history_image);
        inheritArrow = (ImageView) findView(R.id.show_inherit_info_iamge);
        drugArrow = (ImageView) findView(R.id.show_detail_eat_drug_image);

        nameLayout = (RelativeLayout) findView(R.id.modify_user_info_layout_nickname);
        // These wrappers stay disabled. onClick has an empty branch for them because the EditTexts
        // inside are typed into directly.
        nameLayout.setEnabled(false);
        birthdayLayout = (RelativeLayout) findView(R.id.modify_user_info_layout_birthday);
        birthdayLayout.setEnabled(false);
        weightLayout = (RelativeLayout) findView(R.id.modify_user_info_layout_weight);
        weightLayout.setEnabled(false);
        sexLayout = (RelativeLayout) findView(R.id.modify_user_info_layout_sex);


        diseaseContainer = (LinearLayout) findView(R.id.show_diease_history_ll);
        inheritContainer = (LinearLayout) findView(R.id.show_inherit_info_ll);
        drugContainer = (LinearLayout) findView(R.id.show_detail_eat_drug_ll);

        diseaseLayout = (RelativeLayout) findView(R.id.ask_doctor_rl3);
        inheritLayout = (RelativeLayout) findView(R.id.ask_doctor_rl4);
        drugLayout = (RelativeLayout) findView(R.id.ask_doctor_rl5);

        // Bottom bar; initData hides it in read-only mode and shows it otherwise, with the scroll
        // view given a bottom margin to match.
        bottomView = (LinearLayout) findView(R.id.bootm_view);


    }

    /**
     * Chooses the mode from intent extras. For example, a bean plus "patient"="patient" gives
     * read-only; a bean alone gives edit; no bean gives add with patient left null.
     */
    private void initData() {
        if (getIntent().getSerializableExtra("patientbean") != null) {
            if ("patient".equals(getIntent().getStringExtra("patient"))) {
                setTitle("查看患者信息");
                readOnly = true;
                // getExtras().getSerializable reads the same "patientbean" extra that
                // getSerializableExtra tested above.
                patient = (PatientBean) getIntent().getExtras().getSerializable("patientbean");
            } else {
                setTitle("修改信息");
                patient = (PatientBean) getIntent().getExtras().getSerializable("patientbean");
            }
        } else {
            setTitle("添加成员");
            addNew = true;
        }
        // doctorInfo is read only with a "firststart" extra, which is the only case in which the
        // first-start branch of addPatient passes it on.
        if (getIntent().getStringExtra("firststart") != null) {
            firstStart = getIntent().getStringExtra("firststart");
            doctorInfo = (DoctorInfoBean) getIntent().getParcelableExtra("doctorinfobean");
        }
        setLeftBtnImg(R.drawable.ic_back);
        mainHandler = new Handler();
        inheritArrow.setBackgroundResource(R.drawable.ic_expand_green_down);
        drugArrow.setBackgroundResource(R.drawable.ic_expand_green_down);
        diseaseArrow.setBackgroundResource(R.drawable.ic_expand_green_down);
        // The popup is created here but only set up near the end of initData, once the adapter and
        // anchor view are ready.
        sexPopup = new ListPopupWindow(this);
        scrollView = (ScrollView) findView(R.id.scrollview);

        diseaseContainer.setOnClickListener(this);
        inheritContainer.setOnClickListener(this);
        drugContainer.setOnClickListener(this);
        nameInput = new EditText(this);
        weightInput = new EditText(this);
        ageInput = new EditText(this);
        nameRow.setOnClickListener(this);
        sexRow.setOnClickListener(this);
        birthdayRow.setOnClickListener(this);
        weightRow.setOnClickListener(this);
        // Delete is wired only when an existing patient is shown, because deletePatient reads
        // patient.getPatientid().
        if (!addNew) {
            deleteButton.setOnClickListener(this);
        }
        finishButton.setOnClickListener(this);

        // All three history edits start hidden. The branches below may expand some of them.
        diseaseEdit.setVisibility(View.GONE);
        inheritEdit.setVisibility(View.GONE);
        drugEdit.setVisibility(View.GONE);
        // Read-only: the scroll view fills its parent with no bottom margin because the bottom bar
        // is hidden, inputs are disabled and hints cleared, and any section with text starts
        // expanded.
        if (readOnly) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            scrollView.setLayoutParams(layoutParams);
            bottomView.setVisibility(View.GONE);
            diseaseEdit.setEnabled(false);
            inheritEdit.setEnabled(false);
            drugEdit.setEnabled(false);
            diseaseEdit.setHint("");
            drugEdit.setHint("");
            inheritEdit.setHint("");
            if (patient != null && !"".equals(patient.getLongusedrugnames())) {
                diseaseArrow.setBackgroundResource(R.drawable.ic_expand_green_up);
                diseaseEdit.setVisibility(View.VISIBLE);
                diseaseExpanded = true;
            }
            if (patient != null && !"".equals(patient.getHeredityallergy())) {
                inheritArrow.setBackgroundResource(R.drawable.ic_expand_green_up);
                inheritEdit.setVisibility(View.VISIBLE);
                inheritExpanded = true;
            }
            if (patient != null && !"".equals(patient.getMedicalhistory())) {
                drugArrow.setBackgroundResource(R.drawable.ic_expand_green_up);
                drugEdit.setVisibility(View.VISIBLE);
                drugExpanded = true;
            }
            nameEdit.setEnabled(false);
            birthdayEdit.setEnabled(false);
            weightEdit.setEnabled(false);
            sexRow.setEnabled(false);
        } else {
            // Editable modes: a bottom margin taken from constants.dimens keeps the scroll view
            // clear of the visible bottom bar.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.bottomMargin = constants.dimens[58];
            scrollView.setLayoutParams(layoutParams);
            bottomView.setVisibility(View.VISIBLE);
            // The sex popup can only be opened in editable modes, since this listener is set
            // nowhere else.
            sexLayout.setOnClickListener(this);
            diseaseEdit.setEnabled(true);
            inheritEdit.setEnabled(true);
            drugEdit.setEnabled(true);
        }

        // Prefill from the patient. The age goes into the birthday field and the weight through
        // toString, and each cursor moves to the end of its text. These setText calls come before
        // the watchers are added, so they don't update the mirrored fields, and checkInput
        // re-reads the views in edit mode for this reason.
        if (patient != null) {
            diseaseEdit.setText(patient.getLongusedrugnames());
            inheritEdit.setText(patient.getHeredityallergy());
            drugEdit.setText(patient.getMedicalhistory());
            birthdayEdit.setText("" + patient.getAge());
            nameEdit.setText(patient.getPatientname());
            sexText.setText(patient.getSex());
            weightEdit.setText("" + patient.getWeight().toString());
            nameEdit.setSelection(nameEdit.getText().toString().length());
            weightEdit.setSelection(weightEdit.getText().length());
            birthdayEdit.setSelection(birthdayEdit.getText().length());
        }

        // Every change in the name field overwrites patientName, including changes made by the
        // name dialog's positive button.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                patientName = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Parses the age text on each change. For example "35" gives age 35, and clearing the
        // field gives 0, which checkInput later rejects.
        birthdayEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ("".equals(s.toString())) {
                    age = 0;
                } else {
                    age = Integer.valueOf(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Keeps the raw weight text. It is only turned into a float when a request is built.
        weightEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                weight = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The positive button copies non-empty input into nameEdit, and the watcher then updates
        // patientName too. It warns when not logged in. Empty input is ignored, and the dialog is
        // not cancelable, so only its buttons close it.
        nameDialog = new AlertDialog.Builder(this)
                .setTitle("请输入姓名")
                .setView(nameInput)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!nameInput.getText().toString().equals("")) {
                            patientName = nameInput.getText().toString();
                            nameEdit.setText(patientName);
                            if (!isLogin()) {
                                showWarn();
                            }
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .setCancelable(false)
                .create();

        // Non-empty input that passes StringUtil.isFloatNum is parsed as an int into age and
        // copied into the birthday field; other text shows a snackbar and leaves age as it was.
        ageDialog = new AlertDialog.Builder(this)
                .setTitle("请输入年龄")
                .setView(ageInput)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!ageInput.getText().toString().equals("")) {
                            if (StringUtil.isFloatNum(ageInput.getText().toString())) {
                                age = Integer.valueOf(ageInput.getText().toString());

                                birthdayEdit.setText("" + ageInput.getText().toString());

                                if (!isLogin()) {
                                    showWarn();
                                }
                            } else {
                                SnackbarManager.show(Snackbar.with(AddPatientActivity.this)
                                        .text("请输入正确的年龄")
                                        .textColor(Color.parseColor("#ffffffff"))
                                        .color(Color.parseColor("#82d997"))
                                        .duration(LENGTH_SHORT)
                                        .position(BOTTOM)
                                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                            }

                        }
                    }
                })
                .setNegativeButton("取消", null)
                .setCancelable(false)
                .create();

        // Non-empty input becomes weight and the weight field's text. There is no numeric check
        // here; checkInput tests the weight with isFloatNum before sending.
        weightDialog = new AlertDialog.Builder(this)
                .setTitle("请输入体重")
                .setView(weightInput)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!weightInput.getText().toString().equals("")) {
                            weight = weightInput.getText().toString();
                            weightEdit.setText(weight);
                            if (!isLogin()) {
                                showWarn();
                            }
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .setCancelable(false)
                .create();

        // Half the device width wide and device height / 6.5 tall, cut to an int; for example a
        // height of 1280 gives 196. Item clicks go to onItemClick.
        sexPopup.setAdapter(new ArrayAdapter<String>(this, R.layout.popupwindow_list_item, R.id.popupwindow_list_item_tv, sexOptions));
        sexPopup.setAnchorView(sexText);
        sexPopup.setWidth(constants.device_w / 2);
        sexPopup.setHeight((int) (constants.device_h / 6.5));
        sexPopup.setModal(true);
        sexPopup.setOnItemClickListener(this);
        // Headers and containers both route to the same toggle branches in onClick.
        diseaseLayout.setOnClickListener(this);
        inheritLayout.setOnClickListener(this);
        drugLayout.setOnClickListener(this);
        // Runs last, after sex has its starting value.
        initDatePicker();
    }

    @Override
    protected void leftBtnAction() {
        finish();
    }

    @Override
    protected void rightBtnAction() {

    }

    /**
     * Splits sex on "-" and uses three parts as year, month and day. Anything else, or any parse
     * exception, falls back to January 1, 1990, since month 0 is January in DatePickerDialog. With
     * sex still "" at this point, split gives one part, so the default branch runs. The max date
     * is the current time in each branch.
     */
    private void initDatePicker() {
        try {
            String[] dateParts = sex.split("-");
            if (dateParts.length == 3) {
                birthdayPicker = new DatePickerDialog(this, R.style.holo_dialog, this, Integer.valueOf(dateParts[0]), Integer.valueOf(dateParts[1]), Integer.valueOf(dateParts[2]));
                birthdayPicker.getDatePicker().setMaxDate(new Date().getTime());
            } else {
                birthdayPicker = new DatePickerDialog(this, R.style.holo_dialog, this, 1990, 0, 1);
                birthdayPicker.getDatePicker().setMaxDate(new Date().getTime());
            }
        } catch (Exception e) {
            birthdayPicker = new DatePickerDialog(this, R.style.holo_dialog, this, 1990, 0, 1);
            birthdayPicker.getDatePicker().setMaxDate(new Date().getTime());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == nameLayout || v == birthdayLayout || v == weightLayout) {
            // these fields are edited inline
        } else if (v == sexLayout) {
            // A second click on the sex wrapper closes the open popup.
            if (!sexPopup.isShowing()) {
                sexPopup.show();
            } else {
                sexPopup.dismiss();
            }
        } else if (v == deleteButton) {
            deletePatient();
        } else if (v == finishButton) {
            // The user must be logged in, and checkInput must pass; the patient being null then
            // chooses add over update.
            if (isLogin()) {
                if (checkInput()) {
                    if (patient == null) {
                        addPatient();
                    } else {
                        updatePatient();
                    }
                }
            } else {
                showWarn();
            }
        } else if (v == diseaseContainer || v == diseaseLayout) {
            // Toggles the section: a collapsed edit becomes visible with the up arrow and sets the
            // flag, and an expanded one hides again.
            if (diseaseExpanded) {
                diseaseEdit.setVisibility(View.GONE);
                diseaseArrow.setBackgroundResource(R.drawable.ic_expand_green_down);
                diseaseExpanded = false;
            } else {
                diseaseArrow.setBackgroundResource(R.drawable.ic_expand_green_up);
                diseaseEdit.setVisibility(View.VISIBLE);
                diseaseExpanded = true;
            }
        } else if (v == inheritContainer || v == inheritLayout) {
            if (inheritExpanded) {
                inheritEdit.setVisibility(View.GONE);
                inheritArrow.setBackgroundResource(R.drawable.ic_expand_green_down);
                inheritExpanded = false;
            } else {
                inheritArrow.setBackgroundResource(R.drawable.ic_expand_green_up);
                inheritEdit.setVisibility(View.VISIBLE);
                inheritExpanded = true;
            }
        } else if (v == drugContainer || v == drugLayout) {
            if (drugExpanded) {
                drugArrow.setBackgroundResource(R.drawable.ic_expand_green_down);
                drugEdit.setVisibility(View.GONE);
                drugExpanded = false;
            } else {
                drugArrow.setBackgroundResource(R.drawable.ic_expand_green_up);
                drugEdit.setVisibility(View.VISIBLE);
                drugExpanded = true;
                // Posted so the scroll runs after the newly visible edit is laid out, which lets
                // fullScroll reach the new bottom of the content.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        sex = sexOptions[position];
        sexText.setText(sex);
        if (sexPopup.isShowing()) {
            sexPopup.dismiss();
        }
    }

    /**
     * 检测用户输入
     *
     * @return Boolean
     */
    private Boolean checkInput() {
        // Copies the three history texts into their fields, re-reads the basic fields in edit
        // mode, then checks in order name, sex, age and weight. The first check that fails shows
        // its own snackbar and returns false.
        boolean result;
        longUseDrugNames = diseaseEdit.getText().toString();
        heredityAllergy = inheritEdit.getText().toString();
        medicalHistory = drugEdit.getText().toString();
        if (patient != null) {
            String ageText = birthdayEdit.getText().toString();
            // An empty age gives 0; other text is parsed as an int, so "42" gives 42.
            age = "".equals(ageText) ? 0 : Integer.valueOf(ageText);
            patientName = nameEdit.getText().toString();
            sex = sexText.getText().toString();
            weight = weightEdit.getText().toString();
        }
        // "".equals(null) is false, so a null name passes the first test and is caught by the null
        // test.
        if (!"".equals(patientName) && null != patientName) {
            if (!"".equals(sex) && null != sex) {
                // The age text must pass isFloatNum and the parsed age must be non-zero, so an age
                // of 0 or an empty field is rejected.
                if (StringUtil.isFloatNum(birthdayEdit.getText().toString()) && !"".equals(age + "") && age != 0) {
                    if (!"".equals(weight) && null != weight) {
                        // A weight such as "60.5" passes and reaches the Float.valueOf in
                        // addPatient or updatePatient; text that fails isFloatNum stops the
                        // request here.
                        if (!StringUtil.isFloatNum(weight)) {
                            SnackbarManager.show(Snackbar.with(this)
                                    .text("请输入正确的体重")
                                    .textColor(Color.parseColor("#ffffffff"))
                                    .color(Color.parseColor("#82d997"))
                                    .duration(LENGTH_SHORT)
                                    .position(BOTTOM)
                                    .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                            result = false;
                        } else {
                            result = true;
                        }
                    } else {
                        SnackbarManager.show(Snackbar.with(this)
                                .text("请填写体重")
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(LENGTH_SHORT)
                                .position(BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                        result = false;
                    }
                } else {
                    SnackbarManager.show(Snackbar.with(this)
                            .text("请填写年龄")
                            .textColor(Color.parseColor("#ffffffff"))
                            .color(Color.parseColor("#82d997"))
                            .duration(LENGTH_SHORT)
                            .position(BOTTOM)
                            .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    result = false;
                }
            } else {
                SnackbarManager.show(Snackbar.with(this)
                        .text("请选择性别")
                        .textColor(Color.parseColor("#ffffffff"))
                        .color(Color.parseColor("#82d997"))
                        .duration(LENGTH_SHORT)
                        .position(BOTTOM)
                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                result = false;
            }
        } else {
            SnackbarManager.show(Snackbar.with(this)
                    .text("请输入姓名")
                    .textColor(Color.parseColor("#ffffffff"))
                    .color(Color.parseColor("#82d997"))
                    .duration(LENGTH_SHORT)
                    .position(BOTTOM)
                    .backgroundDrawable(R.drawable.shape_green_none_corners_border));
            result = false;
        }
        // True only when all four checks passed, which is the only path that leads to a request.
        return result;
    }

    /**
     * 添加用户信息
     */
    private void addPatient() {

        // Credentials come from app.userBean. The patient fields are the ones checkInput just
        // filled, so this must run after checkInput returns true.
        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", app.userBean.getUserid());
        requestParams.put("token", app.userBean.getToken());
        requestParams.put("patientinfo.patientname", patientName);
        requestParams.put("patientinfo.age", age);
        requestParams.put("patientinfo.sex", sex);
        // Weight is sent as a float, so "60.5" is sent as 60.5; this relies on checkInput having
        // passed the isFloatNum test.
        requestParams.put("patientinfo.weight", Float.valueOf(weight));
        requestParams.put("patientinfo.medicalhistory", medicalHistory);
        requestParams.put("patientinfo.heredityallergy", heredityAllergy);
        requestParams.put("patientinfo.longusedrugnames", longUseDrugNames);

        // parseResponse pulls the "resultObj" node and maps it to a PatientBean. A non-null bean
        // counts as success.
        HttpUtil.post(this, "interf/consultdoctor/consultdoctorAction!insertPatientinfo.a", requestParams, new BaseJsonHttpResponseHandler<PatientBean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, PatientBean response) {
                if (response != null) {
                    SnackbarManager.show(Snackbar.with(AddPatientActivity.this)
                            .text("保存成功")
                            .textColor(Color.parseColor("#ffffffff"))
                            .color(Color.parseColor("#82d997"))
                            .duration(LENGTH_SHORT)
                            .position(BOTTOM)
                            .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    // The one-second delay leaves the snackbar visible before the screen closes. A
                    // first-start add opens FillInPatientInfoActivity with doctorInfo; otherwise
                    // the caller gets RESULT_OK.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!firstStart.equals("first")) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                Intent intent = new Intent(AddPatientActivity.this, FillInPatientInfoActivity.class);
                                intent.putExtra("doctorinfobean", doctorInfo);
                                startActivity(intent);
                                finish();
                            }

                        }
                    }, 1000);

                } else {
                    // A response without a usable "resultObj" shows the same failure message as a
                    // network failure.
                    SnackbarManager.show(Snackbar.with(AddPatientActivity.this)
                            .text("保存失败")
                            .textColor(Color.parseColor("#ffffffff"))
                            .color(Color.parseColor("#82d997"))
                            .duration(LENGTH_SHORT)
                            .position(BOTTOM)
                            .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                  PatientBean errorResponse) {
                SnackbarManager.show(Snackbar.with(AddPatientActivity.this)
                        .text("保存失败")
                        .textColor(Color.parseColor("#ffffffff"))
                        .color(Color.parseColor("#82d997"))
                        .duration(LENGTH_SHORT)
                        .position(BOTTOM)
                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
            }

            @Override
            protected PatientBean parseResponse(String jsonString, boolean isFailure) throws Throwable {
                return JsonUtil.jsonString2Bean(JsonUtil.getNoteJson(jsonString, "resultObj"), PatientBean.class);
            }
        });
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        age = y - year;
        birthdayEdit.setText(age + "");
    }

    /**
     * 更新用户信息
     */
    void updatePatient() {
        // Sends the same fields as addPatient plus patientid. onClick only calls it when patient
        // is non-null, and only after checkInput has passed.
        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", app.userBean.getUserid());
        requestParams.put("token", app.userBean.getToken());
        requestParams.put("patientinfo.patientid", patient.getPatientid());
        requestParams.put("patientinfo.patientname", patientName);
        requestParams.put("patientinfo.age", age);
        requestParams.put("patientinfo.sex", sex);
        requestParams.put("patientinfo.weight", Float.valueOf(weight));
        requestParams.put("patientinfo.medicalhistory", medicalHistory);
        requestParams.put("patientinfo.heredityallergy", heredityAllergy);
        requestParams.put("patientinfo.longusedrugnames", longUseDrugNames);

        HttpUtil.post(this, "interf/consultdoctor/consultdoctorAction!updatePatientinfoById.a", requestParams, new BaseJsonHttpResponseHandler<PatientBean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, PatientBean response) {
                // On success it finishes with RESULT_OK after one second. A null response shows
                // nothing and leaves the screen open.
                if (response != null) {
                    SnackbarManager.show(Snackbar.with(AddPatientActivity.this)
                            .text("修改成功")
                            .textColor(Color.parseColor("#ffffffff"))
                            .color(Color.parseColor("#82d997"))
                            .duration(LENGTH_SHORT)
                            .position(BOTTOM)
                            .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }, 1000);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                  PatientBean errorResponse) {
                // Network or parse failures show a retry message and keep the entered data.
                SnackbarManager.show(Snackbar.with(AddPatientActivity.this)
                        .text("修改失败请重试")
                        .textColor(Color.parseColor("#ffffffff"))
                        .color(Color.parseColor("#82d997"))
                        .duration(LENGTH_SHORT)
                        .position(BOTTOM)
                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
            }

            @Override
            protected PatientBean parseResponse(String jsonString, boolean isFailure) throws Throwable {
                return JsonUtil.jsonString2Bean(JsonUtil.getNoteJson(jsonString, "resultObj"), PatientBean.class);
            }
        });
    }

    /**
     * 删除成员
     */
    private void deletePatient() {

        // Sends only the credentials and the patient id; this is reached only through the delete
        // listener, which initData sets when patient is non-null.
        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", app.userBean.getUserid());
        requestParams.put("token", app.userBean.getToken());
        requestParams.put("patientid", patient.getPatientid());

        HttpUtil.post(this, "interf/consultdoctor/consultdoctorAction!deletePatientinfo.a", requestParams, new BaseJsonHttpResponseHandler<Integer>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Integer response) {
                // parseResponse returns null, so the result is read from the raw JSON's
                // "resultCode". 33 shows a cannot-delete message, 0 shows success and closes with
                // RESULT_OK after one second, and any other code leaves the screen unchanged.
                if (JsonUtil.getNoteInt(rawJsonResponse, "resultCode") == 33) {
                    SnackbarManager.show(Snackbar.with(AddPatientActivity.this)
                            .text("你曾经有过问诊记录，无法删除")
                            .textColor(Color.parseColor("#ffffffff"))
                            .color(Color.parseColor("#82d997"))
                            .duration(LENGTH_SHORT)
                            .position(BOTTOM)
                            .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                } else if (JsonUtil.getNoteInt(rawJsonResponse, "resultCode") == 0) {
                    SnackbarManager.show(Snackbar.with(AddPatientActivity.this)
                            .text("删除成功")
                            .textColor(Color.parseColor("#ffffffff"))
                            .color(Color.parseColor("#82d997"))
                            .duration(LENGTH_SHORT)
                            .position(BOTTOM)
                            .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }, 1000);

                }
            }

            // No feedback is given when the delete request fails.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                  Integer errorResponse) {

            }

            @Override
            protected Integer parseResponse(String jsonString, boolean isFailure) throws Throwable {

                // The typed response is not used; onSuccess reads the raw JSON.
                return null;
            }
        });

    }

}
