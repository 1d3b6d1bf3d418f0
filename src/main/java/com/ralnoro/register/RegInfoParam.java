package com.ralnoro.register;

/**
 * Register parameters sent to the system bridge as JSON (Gson), named as in register.cfg.
 */
public class RegInfoParam {
    private int version;
    private String buildNumber;
    private String regType;
    private String regSubtype;
    private String regExtra;
    private String proCode;
    private String regCode;

    public void setVersion(int version) {
        this.version = version;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public void setRegType(String regType) {
        this.regType = regType;
    }

    public void setRegSubtype(String regSubtype) {
        this.regSubtype = regSubtype;
    }

    public void setRegExtra(String regExtra) {
        this.regExtra = regExtra;
    }

    public void setProCode(String proCode) {
        this.proCode = proCode;
    }

    public void setRegCode(String regCode) {
        this.regCode = regCode;
    }
}
