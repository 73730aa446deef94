/*
 * Screen that adds either a student or an ordinary passenger to the current user's account, with
 * the mode chosen by the "icon" extra of the launching intent. initView picks the mode and wires
 * the listeners, and submit(View) reads the visible form, checks it and sends it as a GET request
 * with the fields in the query. In the student form, the year comes from a dialog and the sex from
 * a radio group; the two inner listeners keep these in fields until submit reads them. A reply
 * counts as success only when its code is "0000" and its result value is "0", and only then does
 * the screen close.
 */
package com.example.newjowinway;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.utils.AnalyJson;
import com.example.utils.Helper;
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

public class AddPassenger extends FinalActivity {

    @ViewInject(id = R.id.head_text)
    private TextView title;// 标题
    @ViewInject(id = R.id.head_back)
    private TextView back;// 返回键

    /**
     * Overwritten on each submit with the StringUtil.isPhone result for the number being checked.
     */
    private boolean checkTelep;// 检查手机号是否合法的
    /**
     * Holds the message that StringUtil.IDCardValidate returns; submit goes on only when it equals
     * the valid-ID text, and otherwise shows this message as the error.
     */
    private String checkID;// 检查身份证号是否合法的

    @ViewInject(id = R.id.addpass_name)
    private EditText passenger_name;// 乘客的姓名

    @ViewInject(id = R.id.addpass_id)
    private EditText addpass_id;// 乘客的身份证号

    @ViewInject(id = R.id.addpass_telep)
    private EditText addpass_telep;// 乘客的手机号

    private String nameStr;

    private String idStr;

    private String telepStr = "";

    @ViewInject(id = R.id.add_layout_stu)
    private LinearLayout add_layout_stu;// 学校下乘客的头布局
    @ViewInject(id = R.id.add_layout_pas)
    private LinearLayout add_layout_pas;// 非学校下乘客的头布局

    @ViewInject(id = R.id.addpass_stu_name)
    private EditText addpass_stu_name;// 学生姓名

    @ViewInject(id = R.id.cxqu_school_year)
    private TextView cxqu_school_year;// 点击获取年级的id

    @ViewInject(id = R.id.cxqu_school_class)
    private EditText cxqu_school_class;// 学生班级名称

    @ViewInject(id = R.id.addpass_stu_jhr_telep)
    private EditText addpass_stu_jhr_telep;// 紧急联系人电话

    @ViewInject(id = R.id.addpass_stu_jhr_telep1)
    private EditText addpass_stu_jhr_telep1;// 紧急联系人电话1

    @ViewInject(id = R.id.addpass_stu_jhr_name)
    private EditText addpass_stu_jhr_name;// 紧急联系人

    @ViewInject(id = R.id.addpass_stu_jhr_name1)
    private EditText addpass_stu_jhr_name1;// 紧急联系人1

    @ViewInject(id = R.id.cxxq_school_student_sex)
    private RadioGroup cxxq_school_student_sex;// 性别

    @ViewInject(id = R.id.student_boy)
    private RadioButton student_boy;// 学生是男孩子

    @ViewInject(id = R.id.student_girl)
    private RadioButton student_girl;// 学生是女孩子

    /**
     * Stays null until a radio button is checked, then holds "0" or "1" from SexGroupListener.
     */
    private String student_sex_str;// 学生性别

    private Myshared myshared = null;
    /**
     * Mode flag from the intent: "xsxx" selects the student form, and any other value selects the
     * passenger form.
     */
    private String icon = "";

    // ------------------------------------------学校身份乘客的值
    private String stu_class;
    private String stu_grade;
    private String stu_name;
    private String stu_sex;
    private String jhr_name;
    private String jhr_telep;
    private String jhr_name1;
    private String jhr_telep1;
    private String username;
    /**
     * Set only in student mode and sent as school_id; it stays "" otherwise.
     */
    private String school_id = "";// 学校的编码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws when the
        // window feature is requested. initView runs after the content view because it uses the
        // injected views.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.ticketorder_addpassenger);
        initView();
    }

    // 初始化数据
    private void initView() {
        myshared = new Myshared(this);
        // getStringExtra returns null when the extra is absent, and icon.equals here and in submit
        // would then throw, so the launching intent must always put "icon".
        icon = super.getIntent().getStringExtra("icon");
        if (icon.equals("xsxx")) {
            school_id = super.getIntent().getStringExtra("school_id");
            // Student mode shows the student block and hides the passenger block; the other mode
            // changes neither visibility here, so the layout's defaults apply.
            add_layout_stu.setVisibility(View.VISIBLE);
            add_layout_pas.setVisibility(View.GONE);
            title.setText("添加学生");
            cxqu_school_year.setOnClickListener(new SchoolYearListener());
            cxxq_school_student_sex
                    .setOnCheckedChangeListener(new SexGroupListener());
        } else {
            title.setText("添加乘客");
        }
        // Read once when the screen opens; if the preference is missing, an empty string is sent
        // as username.
        username = myshared.getString("userid", "");// 从这里获取当前用户的用户名
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 获取乘客信息
    private void getValue() {
        nameStr = passenger_name.getText().toString().trim();
        idStr = addpass_id.getText().toString().trim();
        telepStr = addpass_telep.getText().toString().trim();
    }

    // 获取学生的信息
    private boolean getStuValue() {
        stu_name = addpass_stu_name.getText().toString().trim();// 学生姓名
        stu_sex = student_sex_str;// 学生性别
        jhr_name = addpass_stu_jhr_name.getText().toString().trim();
        jhr_telep = addpass_stu_jhr_telep.getText().toString().trim();
        jhr_name1 = addpass_stu_jhr_name1.getText().toString().trim();
        jhr_telep1 = addpass_stu_jhr_telep1.getText().toString().trim();
        // The grade is whatever text the year dialog wrote into this view, so without a pick it
        // holds the text the layout gave that view.
        stu_grade = cxqu_school_year.getText().toString().trim();// 学生的年级
        stu_class = cxqu_school_class.getText().toString().trim();// 学生的班级

        // 性别未选择时 stu_sex 为 null
        if (stu_name.equals("") || stu_sex == null || stu_sex.equals("")
                || jhr_name.equals("")
                || jhr_telep.equals("") || stu_grade.equals("")
                || stu_class.equals("") || jhr_name1.equals("")
                || jhr_telep1.equals("")) {
            // One blank value, or no sex chosen, is enough to land here, and submit then asks the
            // user to complete the form without sending anything.
            return false;
        } else {
            return true;
        }
    }

    public void submit(View view) {
        if (!Helper.checkConnection(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "网络连接失败!", 2000).show();
        }
        if (icon.equals("xsxx")) {// 添加学生
            if (getStuValue()) {// 学生信息合法
                // Only the first contact's number goes through StringUtil.isPhone; the second only
                // has to be non-empty, as getStuValue requires.
                checkTelep = StringUtil.isPhone(jhr_telep);
                if (checkTelep == true) {
                    // 将信息传输到服务器端
                    FinalHttp fh = new FinalHttp();
                    // The values reach the server only through params.toString() appended to the
                    // URL, so the request is a GET carrying every field in its query.
                    AjaxParams params = new AjaxParams();
                    params.put("meraccount", "123");// 固定的测试接口
                    params.put("method", "123");// 固定的测试接口
                    params.put("v", "123");// 固定的测试接口
                    params.put("refid", "123");// 固定的测试接口
                    params.put("timestamp", "123");// 固定的测试接口
                    params.put("secretkey", "123");// 固定的测试接口
                    params.put("username", username);// 用户的用户名
                    params.put("s_name", stu_name); // 学生的姓名
                    params.put("s_sex", stu_sex);// 学生的性别 0：女 1：男
                    params.put("school_id", school_id);// 学校的编码
                    params.put("s_grade", stu_grade);// 学生的年级
                    params.put("s_class", stu_class);// 学生的班级
                    params.put("contactname", jhr_name);// 紧急联系人一姓名
                    params.put("contacttel", jhr_telep);// 紧急联系人一电话
                    params.put("contactname2", jhr_name1);// 紧急联系人二姓名
                    params.put("contacttel2", jhr_telep1);// 紧急联系人二电话
                    fh.get(StringUrl.xc_studentdetailupdate + "?"
                            + params.toString(), new AjaxCallBack<Object>() {
                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
                            Log.i("www", "addpas" + errorNo + strMsg);
                            ToastUtil.show(getApplicationContext(), "网络连接异常");
                        }

                        @Override
                        public void onSuccess(Object t) {
                            String jsonStr = t.toString();
                            // The reply is read in two steps: a code other than "0000" shows the
                            // network-error toast, and with "0000" only a return value of "0"
                            // counts as added and closes the screen.
                            if (AnalyJson.getCode(jsonStr).equals("0000")) {
                                String returnvalue = AnalyJson
                                        .getReturnValue(jsonStr);
                                if (returnvalue.equals("0")) {
                                    ToastUtil.show(getApplicationContext(),
                                            "添加成功");
                                    // The screen closes only after the server confirms; on any
                                    // failure the form keeps its input for another try.
                                    finish();
                                } else {
                                    ToastUtil.show(getApplicationContext(),
                                            "添加失败");
                                }
                            } else {
                                ToastUtil.show(getApplicationContext(),
                                        "网络连接异常");
                            }
                        }
                    });
                } else {
                    ToastUtil.show(getApplicationContext(), "请输入合法的手机号");
                }
            } else {// 学生信息不完善
                ToastUtil.show(getApplicationContext(), "请完善学生信息");
            }
        } else {
            getValue();
            checkTelep = StringUtil.isPhone(telepStr);
            try {
                // Any upper-case X is lowered before validation, and that lowered form is also
                // what is sent as CredentialsNo.
                if (idStr.contains("X")) {
                    idStr = idStr.replace("X", "x");
                }
                // IDCardValidate returns a message string and may throw ParseException, which is
                // caught below. The phone result is computed first but is only acted on after the
                // ID check has run.
                checkID = StringUtil.IDCardValidate(idStr);
                if (checkTelep == true) {
                    // Only this exact text counts as valid; any other returned text is shown to
                    // the user as the error in the else branch.
                    if (checkID.equals("合法的身份证号")) {
                        FinalHttp fh = new FinalHttp();
                        AjaxParams params = new AjaxParams();
                        params.put("meraccount", "123");// 固定的测试接口
                        params.put("method", "POST");// 固定的测试接口
                        params.put("v", "123");// 固定的测试接口
                        params.put("refid", "123");// 固定的测试接口
                        params.put("secretkey", "123");// 固定的测试接口
                        params.put("username", username);// 用户的用户名
                        params.put("PassengerName", nameStr);// 联系人的姓名
                        params.put("CredentialsType", "1");// 联系人证件类型(1:身份证/2:护照)
                        params.put("CredentialsNo", idStr);// 联系人证件号码
                        params.put("TicketType", "1");// 票种(1：成人 2：儿童)
                        params.put("PassengerPhone", telepStr);// 乘车人电话号码
                        params.put("isdefaultgetticket", "0");// 默认取票方式(0:电子票
                        // 1:实体票)
                        params.put("PassengerType", "04");// 乘客类别（00 成人 04
                        // 儿童）
                        fh.get(StringUrl.Passengers + "?" + params.toString(),
                                new AjaxCallBack<Object>() {
                                    @Override
                                    public void onFailure(Throwable t,
                                                          int errorNo, String strMsg) {
                                        Log.i("www", "addpas" + errorNo + strMsg);
                                        ToastUtil.show(getApplicationContext(), "网络连接异常");
                                    }

                                    @Override
                                    public void onSuccess(Object t) {
                                        String jsonStr = t.toString();
                                        if (AnalyJson.getCode(jsonStr).equals(
                                                "0000")) {
                                            // This reply is read through
                                            // AnalyJson.getInsertResult, whereas the student
                                            // branch uses getReturnValue; here too "0" means the
                                            // passenger was added.
                                            String returnvalue = AnalyJson
                                                    .getInsertResult(jsonStr);
                                            if (returnvalue.equals("0")) {
                                                ToastUtil.show(
                                                        getApplicationContext(),
                                                        "添加成功");
                                                finish();
                                            } else {
                                                ToastUtil.show(
                                                        getApplicationContext(),
                                                        "添加失败");
                                            }
                                        } else {
                                            ToastUtil.show(
                                                    getApplicationContext(),
                                                    "网络连接异常");
                                        }
                                    }
                                });
                    } else {
                        ToastUtil.show(getApplicationContext(), checkID);
                    }
                } else {
                    ToastUtil.show(getApplicationContext(), "请输入合法的手机号");
                }
            } catch (ParseException e) {
                // A birthday part that is no date: nothing is sent.
                e.printStackTrace();
                ToastUtil.show(getApplicationContext(), "身份证生日不在有效范围");
            }
        }
    }

    // 点击学年响应事件
    private class SchoolYearListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Builds nine choices, oldest first, from six years back to two years ahead of the
            // current calendar year. With a current year Y, index 0 is Y-6, index 6 is Y and index
            // 8 is Y+2.
            int year = Calendar.getInstance().get(Calendar.YEAR);
            String yearStr = String.valueOf(year);
            String year6 = String.valueOf(year - 6);
            String year5 = String.valueOf(year - 5);
            String year4 = String.valueOf(year - 4);
            String year3 = String.valueOf(year - 3);
            String year2 = String.valueOf(year - 2);
            String year1 = String.valueOf(year - 1);
            String year11 = String.valueOf(year + 1);
            String year22 = String.valueOf(year + 2);

            // Declared final so the dialog's anonymous click listener can read it.
            final String[] itemStrings = new String[]{year6, year5, year4,
                    year3, year2, year1, yearStr, year11, year22};
            new AlertDialog.Builder(AddPassenger.this)
                    .setTitle("入学年份")
                    .setItems(itemStrings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the tapped row's index, so it maps straight into
                            // itemStrings; the chosen year becomes the grade that getStuValue
                            // later reads.
                            cxqu_school_year.setText(itemStrings[which]);
                        }
                    }).create().show();
        }
    }

    // 性别改变的监听事件
    private class SexGroupListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Checking the girl button gives "0" and the boy button gives "1", the codes sent as
            // s_sex. Any other checkedId, such as -1 when the group is cleared, leaves the last
            // stored value in place.
            if (checkedId == student_girl.getId()) {
                student_sex_str = "0";
            } else if (checkedId == student_boy.getId()) {
                student_sex_str = "1";
            }
        }
    }
}
