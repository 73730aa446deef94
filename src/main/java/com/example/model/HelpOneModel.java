/*
 * Outer level of a nested list: one yiji string plus a list of HelpTwoModel entries, each of which
 * holds its own list of HelpThreeModel. Both fields carry @Expose, so Gson can fill the whole tree
 * from one JSON object.
 */
package com.example.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Transient;

public class HelpOneModel implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;
    @Expose
    private String yiji;
    @Expose
    private List<HelpTwoModel> erji;

    public String getYiji() {
        return yiji;
    }

    public void setYiji(String yiji) {
        this.yiji = yiji;
    }

    public List<HelpTwoModel> getErji() {
        return erji;
    }

    public void setErji(List<HelpTwoModel> erji) {
        this.erji = erji;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    @Override
    public String toString() {
        // The list's own toString calls each element's toString, so this prints every nested
        // HelpTwoModel and its sanji list as well.
        return "HelpOneModel [yiji=" + yiji + ", erji=" + erji + "]";
    }

}
