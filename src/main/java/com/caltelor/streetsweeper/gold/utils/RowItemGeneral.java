package com.caltelor.streetsweeper.gold.utils;

/**
 * One row of the street and stop lists. Every value is a String and is returned exactly as given.
 * The list adapters read title (an empty or "null" title marks the no-jobs row), txt1 (the text
 * shown), txt3 (labor status: "" shows START), txt4 ("1" paints the bar green), txt5 ("C" hides
 * the status bar, "H" shows ON HOLD), serviceTypeCode ("True" checks the tracker box), priority
 * (E, P or R colour the row) and recID (the asset id handed to STARTGPS / STOPGPS and the on/off
 * update).
 */
public class RowItemGeneral {

    private String title;
    private String moduleCode;
    private String status;
    private String txt1;
    private String txt2;
    private String txt3;
    private String txt4;
    private String txt5;
    private String txt6;
    private String txt7;
    private String txt8;
    private String rec_status;
    private String serviceTypeCode;
    private String assetType;
    private String priority;
    private String recID;

    /**
     * position, code, reserved1 and reserved2 are taken for the callers' sake but not kept, since
     * nothing reads them back. Every other parameter is a String, so a swapped argument compiles
     * without error.
     */
    public RowItemGeneral(String title, String moduleCode, String serviceTypeCode, int position,
                          String txt1, String txt2, String txt3, String txt4, String txt5,
                          String code, String txt6, String txt7, String txt8,
                          String rec_status, String status, String assetType, String priority,
                          String recID, String reserved1, String reserved2) {
        this.title = title;
        this.moduleCode = moduleCode;
        this.status = status;
        this.txt1 = txt1;
        this.txt2 = txt2;
        this.txt3 = txt3;
        this.txt4 = txt4;
        this.txt5 = txt5;
        this.txt6 = txt6;
        this.txt7 = txt7;
        this.txt8 = txt8;
        this.rec_status = rec_status;
        this.serviceTypeCode = serviceTypeCode;
        this.assetType = assetType;
        this.priority = priority;
        this.recID = recID;
    }

    public String getTitle() {
        return title;
    }

    public String getModuleCode() {
        return moduleCode;
    }

    public String getStatus() {
        return status;
    }

    public String getTxt1() {
        return txt1;
    }

    public String getTxt2() {
        return txt2;
    }

    public String getTxt3() {
        return txt3;
    }

    public String getTxt4() {
        return txt4;
    }

    public String getTxt5() {
        return txt5;
    }

    public String getTxt6() {
        return txt6;
    }

    public String getTxt7() {
        return txt7;
    }

    public String getTxt8() {
        return txt8;
    }

    public String getRec_status() {
        return rec_status;
    }

    public String getServiceTypeCode() {
        return serviceTypeCode;
    }

    public String getAssetType() {
        return assetType;
    }

    public String getPriority() {
        return priority;
    }

    public String getRecID() {
        return recID;
    }
}
