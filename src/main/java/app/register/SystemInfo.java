/*
 * Mutable holder for device identity strings, filled and shared by
 * RegisterInfoManager.readSystemInfo.
 */
package app.register;

public final class SystemInfo {
    public String model;
    public String product;
    public String serial;
    public String buildTime;
    public String macAddress;

}
