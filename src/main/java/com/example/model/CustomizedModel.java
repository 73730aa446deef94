/*
 * Holds one row of string values that Gson can fill from JSON and that afinal's database layer can
 * store, with id as the table key. Every value stays a raw string, so price and time are never
 * parsed or checked here.
 */
package com.example.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

public class CustomizedModel implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;
    @Expose
    private String school_id;
    @Expose
    private String dz_style;
    @Expose
    private String lineid;
    @Expose
    private String linestate;
    @Id
    private String id;
    @Expose
    private String time;
    @Expose
    private String type;// 线路类型
    @Expose
    private String startStation;
    @Expose
    private String endStation;
    @Expose
    private String price;

    public String getSchool_id() {
        return school_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public String getDz_style() {
        return dz_style;
    }

    public void setDz_style(String dz_style) {
        this.dz_style = dz_style;
    }

    public String getLineid() {
        return lineid;
    }

    public void setLineid(String lineid) {
        this.lineid = lineid;
    }

    public String getLinestate() {
        return linestate;
    }

    public void setLinestate(String linestate) {
        this.linestate = linestate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStartStation() {
        return startStation;
    }

    public void setStartStation(String startStation) {
        this.startStation = startStation;
    }

    public String getEndStation() {
        return endStation;
    }

    public void setEndStation(String endStation) {
        this.endStation = endStation;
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

    @Override
    public String toString() {
        // Prints six of the ten fields; school_id, dz_style, lineid and linestate are left out of
        // the text.
        return "CustomizedModel [id=" + id + ", time=" + time + ", type="
                + type + ", startStation=" + startStation + ", endStation="
                + endStation + ", price=" + price + "]";
    }

    /**
     * Fills the same six fields that toString prints; school_id, dz_style, lineid and linestate
     * stay null until their setters run.
     */
    public CustomizedModel(String id, String time, String type,
                           String startStation, String endStation, String price) {
        super();
        this.id = id;
        this.time = time;
        this.type = type;
        this.startStation = startStation;
        this.endStation = endStation;
        this.price = price;
    }

    /**
     * Leaves every field null, so values come later from the setters or from reflective filling by
     * Gson or the database layer.
     */
    public CustomizedModel() {
        super();
    }

}
