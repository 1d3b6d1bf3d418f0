package com.ralnoro.register;

/**
 * The REG.* rows that the system bridge keeps for a registration.
 */
public class Reginfo {
    private int regVersion;
    private String regActivationCode;
    private String regType;
    private String regOrderId;
    private String regBuildNumber;
    private String regDeviceId;
    private String regToken;

    public int getRegVersion() {
        return regVersion;
    }

    public void setRegVersion(int regVersion) {
        this.regVersion = regVersion;
    }

    public String getRegActivationCode() {
        return regActivationCode;
    }

    public void setRegActivationCode(String regActivationCode) {
        this.regActivationCode = regActivationCode;
    }

    public String getRegType() {
        return regType;
    }

    public void setRegType(String regType) {
        this.regType = regType;
    }

    public String getRegOrderId() {
        return regOrderId;
    }

    public void setRegOrderId(String regOrderId) {
        this.regOrderId = regOrderId;
    }

    public String getRegBuildNumber() {
        return regBuildNumber;
    }

    public void setRegBuildNumber(String regBuildNumber) {
        this.regBuildNumber = regBuildNumber;
    }

    public void setRegDeviceId(String regDeviceId) {
        this.regDeviceId = regDeviceId;
    }

    public void setRegToken(String regToken) {
        this.regToken = regToken;
    }
}
