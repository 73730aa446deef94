/*
 * Middle level of the nesting: named by erjiname and holding a list of HelpThreeModel under sanji.
 * A HelpOneModel keeps a list of these under erji, and both fields carry @Expose for Gson.
 */
package com.example.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Transient;

public class HelpTwoModel implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;

    @Expose
    private String erjiname;
    @Expose
    private List<HelpThreeModel> sanji;

    public String getErjiname() {
        return erjiname;
    }

    public void setErjiname(String erjiname) {
        this.erjiname = erjiname;
    }

    public List<HelpThreeModel> getSanji() {
        return sanji;
    }

    public void setSanji(List<HelpThreeModel> sanji) {
        this.sanji = sanji;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    @Override
    public String toString() {
        // The sanji list prints through its elements' toString, so the output grows with the
        // nested data.
        return "HelpTwoModel [erjiname=" + erjiname + ", sanji=" + sanji + "]";
    }
}
