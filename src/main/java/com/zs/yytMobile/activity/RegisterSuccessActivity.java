/*
 * Shows the post-registration message and routes the user onward. The "is_doctor" extra, 0 when
 * absent, chooses both the message and the confirm action. Ordinary users get a points message and
 * go on to find a doctor, while others are told their documents are under review and go to the
 * certification info screen.
 */
package com.zs.yytMobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.util.SpanUtil;
import com.zs.yytMobile.util.TextColorSpan;

/**
 * 注册成功后的弹框
 */
public class RegisterSuccessActivity extends BaseActivity implements
		View.OnClickListener {

	private Button cancelButton;
	private Button confirmButton;
	private ImageButton backButton;
	private TextView contentText;

	private int isDoctor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_register_success);
		initViews();
		setupContent();
	}

	private void initViews() {
		cancelButton = (Button) findView(R.id.register_success_btn_cancel);
		confirmButton = (Button) findView(R.id.register_success_btn_confirm);
		backButton = (ImageButton) findView(R.id.register_success_img_btn_back);
		contentText = (TextView) findView(R.id.register_success_tv_content);
	}

	/**
	 * Both messages begin with the same characters, so the same span bounds 2 and 5 fall at the
	 * same place in each text.
	 */
	private void setupContent() {
		int color = getResources().getColor(R.color.base_red);

		this.isDoctor = getIntent().getIntExtra("is_doctor", 0);
		if (isDoctor == 0) {
			// 普通用户
			contentText.setText(SpanUtil.spanTextWithEnd("赠送500积分,可用于问医咨询",
					2, 5, new TextColorSpan(color, 0,
							constants.dimens[18])));
			confirmButton.setText("去问医");
		} else {
			contentText
					.setText(SpanUtil
							.spanTextWithEnd(
									"赠送500积分,您的资料已经提交审核,请留意我的审核资料查看审核结果",
									2, 5, new TextColorSpan(color, 0,
											constants.dimens[18])));
			confirmButton.setText("查看审核结果");
		}
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	protected void leftBtnAction() {

	}

	@Override
	protected void rightBtnAction() {

	}

	@Override
	public void onClick(View v) {
		// startActivities places MainActivity beneath the second screen, so leaving that screen
		// lands on the main screen. Every button finishes this screen, but only confirm and cancel
		// open MainActivity.
		if (v == confirmButton) {
			if (isDoctor == 0) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("toAskDoctor", true);
				Intent intent2 = new Intent(this, FindDoctorActivity.class);
				startActivities(new Intent[] { intent, intent2 });
				finish();
			} else {
				Intent intent = new Intent(this, MainActivity.class);
				Intent intent2 = new Intent(this,
						DoctorIdentityCertificationInfoActivity.class);
				startActivities(new Intent[] { intent, intent2 });
				finish();
			}
		} else if (v == backButton) {
			finish();
		} else if (v == cancelButton) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}

	}

}
