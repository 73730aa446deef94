/*
 * Plain student record with no serialization or database annotations, built in one step by the
 * six-argument constructor. Its sex field holds a display label, not the raw code that the
 * constructor receives.
 */
package com.example.model;

public class StudentModel {

    private String sid;// 学生id

    private String sname;// 学生姓名

    private String ssex;// 学生性别

    private String contactname1;// 紧急联系人一姓名

    private String contacttel1;// 紧急联系人一电话

    private String balance;// 钱包余额

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getSsex() {
        return ssex;
    }

    public void setSsex(String ssex) {
        this.ssex = ssex;
    }

    public String getContactname1() {
        return contactname1;
    }

    public void setContactname1(String contactname1) {
        this.contactname1 = contactname1;
    }

    public String getContacttel1() {
        return contacttel1;
    }

    public void setContacttel1(String contacttel1) {
        this.contacttel1 = contacttel1;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public StudentModel(String sid, String sname, String ssex,
                        String contactname1, String contacttel1, String balance) {
        super();
        this.sid = sid;
        this.sname = sname;
        // ssex must not be null, or equals throws NullPointerException. "1" becomes the first
        // label, and any other value, such as "0" or "", becomes the second. A later setSsex call
        // stores whatever text it is given, label or not.
        if (ssex.equals("1")) {
            this.ssex = "男";
        } else {
            this.ssex = "女";
        }
        this.contactname1 = contactname1;
        this.contacttel1 = contacttel1;
        this.balance = balance;
    }

}
