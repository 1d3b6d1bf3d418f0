package com.ralnoro.iwawahome2.beans.custom;

/**
 * Holds the custom bean of the running app, set once it is parsed or read back from JSON. Null
 * when the configuration has no custom section.
 */
public class CustomUtils {

    private static final CustomUtils instance = new CustomUtils();

    private CustomBean custom;

    public static CustomUtils getInstance() {
        return instance;
    }

    public CustomBean getCustom() {
        return custom;
    }

    /**
     * The standard theme's frame folder, where custom app icons are looked up, or null when any
     * level of the custom bean is missing.
     */
    public String getImagePath() {
        if (custom == null || custom.getDesktop() == null
                || custom.getDesktop().getStandard_theme() == null
                || custom.getDesktop().getStandard_theme().getFrame() == null) {
            return null;
        }
        return custom.getDesktop().getStandard_theme().getFrame().getImage_path();
    }

    public void setCustom(CustomBean custom) {
        this.custom = custom;
    }
}
