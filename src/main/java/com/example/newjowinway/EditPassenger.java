/*
 * Edits a saved passenger passed in the "passitem" extra, in one of two modes chosen by the "icon"
 * extra. "xc" shows the student form (student name, sex, enrolment year, class and two guardians),
 * and any other value shows the ticket form (name, ID number and phone). initView fills the chosen
 * form from the model and wires that form's clear buttons. submit copies the fields into the
 * string members, checks the phone (and, in ticket mode, the ID number), then sends a GET with
 * every value in the query string. A reply code "0000" with a success value closes the activity,
 * and other replies show a toast.
 */
package com.example.newjowinway;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.model.PassengerModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;

import java.text.ParseException;
import java.util.Calendar;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class EditPassenger extends FinalActivity implements View.OnClickListener {

	@ViewInject(id = R.id.head_back)
	private TextView back;
	@ViewInject(id = R.id.head_text)
	private TextView title;
	@ViewInject(id = R.id.editpass_name)
	private EditText passName;
	@ViewInject(id = R.id.editpass_id)
	private EditText passID;
	@ViewInject(id = R.id.editpass_telep)
	private EditText passTelep;
	/**
	 * Ticket-mode copies of the three fields, refreshed by getValue right before submit checks and
	 * sends them; only passTelepStr starts as "", the other two start null.
	 */
	private String passNameStr, passIdStr, passTelepStr = "";
	@ViewInject(id = R.id.edit_deletname)
	private ImageView deletName;
	@ViewInject(id = R.id.edit_deletid)
	private ImageView deletID;
	@ViewInject(id = R.id.edit_delettelep)
	private ImageView deletTelep;
	/**
	 * Result of StringUtil.isPhone on the phone of whichever mode is submitting.
	 */
	private boolean checkTelep;
	private String checkID;
	/**
	 * Model being edited; ticket mode sends its passenger ID key back as PassengerID, so the
	 * server updates that record.
	 */
	private PassengerModel p;
	private Myshared myshared = null;
	/**
	 * Stored "userid", or "" when none is saved; sent as the username parameter in both modes.
	 */
	private String username = "";
	// 校巴
	@ViewInject(id = R.id.edit_ticket_layout)
	private LinearLayout edit_ticket_layout;
	@ViewInject(id = R.id.edit_xc_layout)
	private LinearLayout edit_xc_layout;
	/**
	 * Mode flag read once in initView and checked again in submit, so both always handle the same
	 * form.
	 */
	private String icon = "";
	@ViewInject(id = R.id.cxqu_school_class)
	private EditText cxqu_school_class;
	@ViewInject(id = R.id.cxqu_school_year)
	private TextView cxqu_school_year;

	@ViewInject(id = R.id.edit_stu_jhr_name)
	private EditText edit_stu_jhr_name;
	@ViewInject(id = R.id.edit_stu_jhr_name2)
	private EditText edit_stu_jhr_name2;
	@ViewInject(id = R.id.edit_stu_name)
	private EditText edit_stu_name;
	@ViewInject(id = R.id.edit_jhr_telep)
	private EditText edit_jhr_telep;
	@ViewInject(id = R.id.edit_jhr_telep2)
	private EditText edit_jhr_telep2;
	@ViewInject(id = R.id.edit_jhr_deletname)
	private ImageView edit_jhr_deletname;
	@ViewInject(id = R.id.edit_jhr_deletname2)
	private ImageView edit_jhr_deletname2;
	@ViewInject(id = R.id.edit_jhr_delettelep)
	private ImageView edit_jhr_delettelep;
	@ViewInject(id = R.id.edit_jhr_delettelep2)
	private ImageView edit_jhr_delettelep2;
	/**
	 * Student-mode values, filled by getStuValue just before the request is built.
	 */
	private String jhr_name,jhr_name2,stu_name, stu_sex, jhr_telep,jhr_telep2;
	private String s_grade, s_class, s_id, s_school_id;
	@ViewInject(id = R.id.student_boy)
	private RadioButton student_boy;
	@ViewInject(id = R.id.student_girl)
	private RadioButton student_girl;
	@ViewInject(id = R.id.cxxq_school_student_sex)
	private RadioGroup cxxq_school_student_sex;
	/**
	 * "1" for boy, "0" for girl; set from the model in initView, then kept current by
	 * SexGroupListener.
	 */
	private String student_sex_str;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.yao_edit_passenger);
		Intent i = super.getIntent();
		initView(i);
	}

	private void initView(Intent i) {
		myshared = new Myshared(this);
		username = myshared.getString("userid", "");

		icon = i.getStringExtra("icon");
		// Only the exact text "xc" selects student mode; each form's layout is hidden or shown to
		// match.
		if (icon.equals("xc")) {
			p = (PassengerModel) i.getSerializableExtra("passitem");
			edit_ticket_layout.setVisibility(View.GONE);
			edit_xc_layout.setVisibility(View.VISIBLE);
			edit_stu_name.setText(p.getPassName());
			// In student mode the model's fields carry student data: the passenger ID key holds
			// the first guardian's name and the pass ID holds the sex.
			edit_stu_jhr_name.setText(p.getPassengerIDKey());
			edit_jhr_telep.setText(p.getPassTelep());
			edit_stu_jhr_name2.setText(p.getContactname2());
			edit_jhr_telep2.setText(p.getContacttel2());
			cxqu_school_year.setText(p.getS_grade());
			cxqu_school_class.setText(p.getS_class());
			s_id = p.getId();
			// Any value other than "男" checks the girl button, so a blank or unknown sex starts as
			// "0".
			if (p.getPassId().equals("男")) {
				student_boy.setChecked(true);
				student_sex_str = "1";
			} else {
				student_girl.setChecked(true);
				student_sex_str = "0";
			}
			// The listener is attached after the initial check, so the line above sets
			// student_sex_str directly and only later taps go through the listener.
			cxxq_school_student_sex
					.setOnCheckedChangeListener(new SexGroupListener());

			edit_jhr_deletname.setOnClickListener(this);
			edit_jhr_delettelep.setOnClickListener(this);
			edit_jhr_deletname2.setOnClickListener(this);
			edit_jhr_delettelep2.setOnClickListener(this);
			cxqu_school_year.setOnClickListener(new SchoolYearListener());
		} else {
			p = (PassengerModel) i.getSerializableExtra("passitem");
			passName.setText(p.getPassName());
			passID.setText(p.getPassId());
			passTelep.setText(p.getPassTelep());
			deletName.setOnClickListener(this);
			deletID.setOnClickListener(this);
			deletTelep.setOnClickListener(this);
		}
		// The back button is wired in both modes; the clear buttons are wired only for the visible
		// form.
		back.setOnClickListener(this);
	}

	private void getValue() {
		passNameStr = passName.getText().toString();
		passIdStr = passID.getText().toString();
		passTelepStr = passTelep.getText().toString();
	}

	private void getStuValue() {
		stu_name = edit_stu_name.getText().toString();
		stu_sex = student_sex_str;
		jhr_name = edit_stu_jhr_name.getText().toString();
		jhr_telep = edit_jhr_telep.getText().toString();
		jhr_name2 = edit_stu_jhr_name2.getText().toString();
		jhr_telep2 = edit_jhr_telep2.getText().toString();
		s_grade = cxqu_school_year.getText().toString();
		// Only the class is trimmed; names, phones and the grade are sent exactly as shown.
		s_class = cxqu_school_class.getText().toString().trim();
	}

	public void submit(View v) {
		if (icon.equals("xc")) {
			getStuValue();
			// Only the first guardian's phone is validated; the second phone is sent whatever it
			// holds.
			checkTelep = StringUtil.isPhone(jhr_telep);
			if (checkTelep) {
				FinalHttp fh = new FinalHttp();
				AjaxParams params = new AjaxParams();
				params.put("meraccount", "123");
				params.put("method", "123");
				params.put("v", "123");
				params.put("refid", "123");
				params.put("timestamp", "123");
				params.put("secretkey", "123");
				params.put("username", username);
				params.put("s_name", stu_name);
				params.put("s_sex", stu_sex);
				params.put("school_id", "dd");
				params.put("s_grade", s_grade);
				params.put("s_class", s_class);
				params.put("contactname", jhr_name);
				params.put("contacttel", jhr_telep);
				params.put("contactname2", jhr_name2);
				params.put("contacttel2", jhr_telep2);
				params.put("s_id", s_id);
				Log.i("www", StringUrl.xc_studentdetailupdate + "?"
						+ params.toString());
				// The parameters travel in the GET query string appended after "?"; the same URL
				// is logged just above.
				fh.get(StringUrl.xc_studentdetailupdate + "?"
						+ params.toString(), new AjaxCallBack<Object>() {

					// A failed request is only logged: no toast appears and the form stays open
					// for another try.
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// 错误处理
						Log.i("www", "addpas" + errorNo + strMsg);
					}

					@Override
					public void onSuccess(Object t) {
						String s = t.toString();
						// Code "0000" with return value "0" means saved, so the form closes;
						// "0000" with any other value shows the failure toast; any other code
						// shows the connection message.
						if (AnalyJson.getCode(s).equals("0000")) {
							if (AnalyJson.getReturnValue(s).equals("0")) {
								ToastUtil
										.show(getApplicationContext(), "修改成功");
								finish();
							} else {
								ToastUtil.show(getApplicationContext(), "添加失败");
							}
						} else
							ToastUtil.show(getApplicationContext(), "网络连接异常");
					}
				});
			} else
				ToastUtil.show(getApplicationContext(), "请输入合法的手机号");
		} else {
			getValue();
			// The phone is checked before the ID is validated, but the ID validation inside try
			// runs regardless. So a bad phone with an ID whose birthday part is no date shows the
			// birthday message, not the phone message.
			checkTelep = StringUtil.isPhone(passTelepStr);
			try {
				// IDCardValidate returns a message rather than a flag. Only this exact text lets
				// the request go out; any other text is shown to the user as is. A ParseException
				// (a birthday part that is no date) shows the birthday message instead.
				checkID = StringUtil.IDCardValidate(passIdStr);
				if (checkTelep) {
					// The phone message wins over an ID message: a bad phone with a bad ID shows
					// only "请输入合法的手机号".
					if (checkID.equals("合法的身份证号")) {
						FinalHttp fh = new FinalHttp();
						AjaxParams params = new AjaxParams();
						params.put("meraccount", "123");
						params.put("method", "SET");
						params.put("v", "123");
						params.put("refid", "123");
						params.put("secretkey", "123");
						params.put("username", username);
						// The record key comes from the model, not the form, so editing the ID
						// number changes CredentialsNo and not which passenger is updated.
						params.put("PassengerID", p.getPassengerIDKey());
						params.put("PassengerName", passNameStr);
						params.put("CredentialsType", "1");
						params.put("CredentialsNo", passIdStr);
						params.put("TicketType", "1");
						params.put("PassengerPhone", passTelepStr);
						params.put("isdefaultgetticket", "0");
						params.put("PassengerType", "04");
						fh.get(StringUrl.Passengers + "?" + params.toString(),
								new AjaxCallBack<Object>() {

									@Override
									public void onFailure(Throwable t,
											int errorNo, String strMsg) {
										// 错误处理
										Log.i("www", "editpas" + errorNo
												+ strMsg);
									}

									@Override
									public void onStart() {
										// 开始
										super.onStart();
									}

									@Override
									public void onSuccess(Object t) {
										String s = t.toString();
										if (AnalyJson.getCode(s)
												.equals("0000")) {
											// Insert result "0" closes the form; "1", "2" and "3"
											// each show their own message; anything else shows the
											// connection message.
											String result = AnalyJson
													.getInsertResult(s);
											if (result.equals("0")) {
												ToastUtil.show(
														getApplicationContext(),
														"修改成功");
												finish();
											} else if (result.equals("1"))
												ToastUtil.show(
														getApplicationContext(),
														"修改失败");
											else if (result.equals("2"))
												ToastUtil.show(
														getApplicationContext(),
														"乘客信息异常");
											else if (result.equals("3"))
												ToastUtil.show(
														getApplicationContext(),
														"用户不存在");
											else
												ToastUtil.show(
														getApplicationContext(),
														"网络连接异常");
										} else
											ToastUtil.show(
													getApplicationContext(),
													"网络连接异常");
									}
								});
					} else {
						ToastUtil.show(getApplicationContext(), checkID);
					}
				} else {
					ToastUtil.show(getApplicationContext(), "请输入合法的手机号");
				}
			} catch (ParseException e) {
				e.printStackTrace();
				ToastUtil.show(getApplicationContext(), "身份证生日不在有效范围");
			}
		}
	}

	/**
	 * Shared by the back button and every clear button; back closes without saving, and each clear
	 * button only empties its own field.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.edit_deletname:
			passName.setText("");
			break;
		case R.id.edit_deletid:
			passID.setText("");
			break;
		case R.id.edit_delettelep:
			passTelep.setText("");
			break;
		case R.id.edit_jhr_deletname:
			edit_stu_jhr_name.setText("");
			break;
		case R.id.edit_jhr_delettelep:
			edit_jhr_telep.setText("");
			break;
		case R.id.edit_jhr_deletname2:
			edit_stu_jhr_name2.setText("");
			break;
		case R.id.edit_jhr_delettelep2:
			edit_jhr_telep2.setText("");
			break;
		}
	}

	/**
	 * Offers nine enrolment years as plain strings: for a current year Y, the items run Y-6, Y-5,
	 * … Y-1, Y, Y+1, Y+2, in that order.
	 */
	private class SchoolYearListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int year = Calendar.getInstance().get(Calendar.YEAR);
			final String syear = String.valueOf(year);
			final String oyear6 = String.valueOf(year - 6);
			final String oyear5 = String.valueOf(year - 5);
			final String oyear4 = String.valueOf(year - 4);
			final String oyear3 = String.valueOf(year - 3);
			final String oyear2 = String.valueOf(year - 2);
			final String oyear1 = String.valueOf(year - 1);
			final String yyear1 = String.valueOf(year + 1);
			final String yyear2 = String.valueOf(year + 2);

			final String[] items = new String[] { oyear6, oyear5, oyear4,
					oyear3, oyear2, oyear1, syear, yyear1, yyear2, };
			new AlertDialog.Builder(EditPassenger.this).setTitle("入学年份")
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int which) {
							// which indexes items, so the picked year becomes the grade field's
							// text, which getStuValue later sends as s_grade.
							cxqu_school_year.setText(items[which]);
						}
					}).create().show();
		}

	}

	/**
	 * Maps the checked radio button to "0" (girl) or "1" (boy); any other id leaves
	 * student_sex_str unchanged.
	 */
	private class SexGroupListener implements android.widget.RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == student_girl.getId()) {
				student_sex_str = "0";
			} else if (checkedId == student_boy.getId()) {
				student_sex_str = "1";
			}
		}
	}
}
