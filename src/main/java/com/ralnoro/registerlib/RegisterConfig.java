package com.ralnoro.registerlib;

import app.register2.RegisterConfig2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 注册配置: the register.cfg values, read by AuthorizeService and handed to the register screen
 * as the REGISTER_CONFIG extra.
 */
public class RegisterConfig implements Serializable {
    public final int version;
    public final String buildNumber;
    public final String registerType;
    public final String registerSubtype;
    public final String productCode;
    public final String registerCode;
    public final String registerUrl;
    public final String regExtra;
    public final HashMap<String, List<String>> authAppsInfo;
    public final String registerCheck;

    public RegisterConfig(int version, String buildNumber, String registerType, String registerSubtype,
                          String productCode, String registerCode, String registerUrl, String regExtra,
                          HashMap<String, List<String>> authAppsInfo, String registerCheck) {
        this.version = version;
        this.buildNumber = buildNumber;
        this.registerType = registerType;
        this.registerSubtype = registerSubtype;
        this.productCode = productCode;
        this.registerCode = registerCode;
        this.registerUrl = registerUrl;
        this.regExtra = regExtra;
        this.authAppsInfo = authAppsInfo;
        this.registerCheck = registerCheck;
    }

    /** Whether a readable register.cfg tagged "SencaRegister" is present. */
    public static boolean isRegisterConfigValid() {
        return RegisterConfig2.hasRegisterConfig();
    }

    public int getVersion() {
        return version;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public String getRegisterType() {
        return registerType;
    }

    public String getRegisterSubtype() {
        return registerSubtype;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getRegisterCode() {
        return registerCode;
    }

    public String getRegExtra() {
        return regExtra;
    }

    public HashMap<String, List<String>> getAuthAppsInfo() {
        return authAppsInfo;
    }
}
