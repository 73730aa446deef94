/*
 * Carries one departure result as strings: Gson fills the @Expose fields from JSON, and afinal's
 * database layer can keep the object with id as its key. id alone lacks @Expose, so when Gson
 * skips unannotated fields it stays null after parsing and must be set by the caller. Nothing here
 * turns the prices, times or mileage into numbers.
 */
package com.example.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

public class TicketBookModel implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;
    @Id
    private String id;// 入库标识
    @Expose
    private String start;// 起点站
    @Expose
    private String end;// 终点站
    /**
     * true_price and price are stored side by side; neither is derived from or compared with the
     * other here.
     */
    @Expose
    private String true_price;// 真实价格
    @Expose
    private String price;// 显示价格 元
    @Expose
    private String cc;// 车次
    /**
     * start_time and fcsjDate are separate values; only start_time is set by the constructor and
     * printed by toString.
     */
    @Expose
    private String start_time;// 发车的具体时间
    @Expose
    private String hasTicket;// 是否有票
    @Expose
    private String cx;// 车型
    @Expose
    private String startbm;// 出发点站编码
    @Expose
    private String endbm;// 到达地站编码
    @Expose
    private String lc;// 里程
    @Expose
    private String cityID;// 城城id
    @Expose
    private String fcsjDate;// 发车时间
    
    public String getFcsjDate() {
        return fcsjDate;
    }

    public void setFcsjDate(String fcsjDate) {
        this.fcsjDate = fcsjDate;
    }

    public String getStartbm() {
        return startbm;
    }

    public void setStartbm(String startbm) {
        this.startbm = startbm;
    }

    public String getEndbm() {
        return endbm;
    }

    public void setEndbm(String endbm) {
        this.endbm = endbm;
    }

    public String getLc() {
        return lc;
    }

    public void setLc(String lc) {
        this.lc = lc;
    }

    public String getCx() {
        return cx;
    }

    public void setCx(String cx) {
        this.cx = cx;
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getTrue_price() {
        return true_price;
    }

    public void setTrue_price(String true_price) {
        this.true_price = true_price;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getHasTicket() {
        return hasTicket;
    }

    public void setHasTicket(String hasTicket) {
        this.hasTicket = hasTicket;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    

    /**
     * Prints eight fields: id, start, end, both prices, cc, start_time and hasTicket. cx, startbm,
     * endbm, lc, cityID and fcsjDate are not shown.
     */
    @Override
    public String toString() {
        return "AlreadyRouteModel [id=" + id + ", start=" + start + ", end="
                + end + ", true_price=" + true_price + ", price=" + price
                + ", cc=" + cc + ", start_time=" + start_time + ", hasTicket="
                + hasTicket + "]";
    }

    /**
     * Parameter order differs from field order: after hasTicket come startbm, endbm and lc, then
     * cx and cityID, so a positional caller that passes cx before startbm swaps the values.
     * fcsjDate is not a parameter and stays null until setFcsjDate.
     */
    public TicketBookModel(String id, String start, String end,
                           String true_price, String price, String cc, String start_time,
                           String hasTicket, String startbm, String endbm, String lc,
                           String cx, String cityID) {
        super();
        this.id = id;
        this.start = start;
        this.end = end;
        this.true_price = true_price;
        this.price = price;
        this.cc = cc;
        this.start_time = start_time;
        this.hasTicket = hasTicket;
        this.cx = cx;
        this.startbm = startbm;
        this.endbm = endbm;
        this.lc = lc;
        this.cityID = cityID;
    }

    /**
     * Leaves all fields null for filling through setters or reflection.
     */
    public TicketBookModel() {
        super();
    }

}
