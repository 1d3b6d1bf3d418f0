package com.ralnoro.iwawahome2.beans.custom;

/**
 * The custom desktop themes, standard and card. The bean is stored as JSON, so field names are
 * JSON keys.
 */
public class DesktopBean {

    private CardThemeBean card_theme;
    private StandardThemeBean standard_theme;

    public CardThemeBean getCard_theme() {
        return card_theme;
    }

    public StandardThemeBean getStandard_theme() {
        return standard_theme;
    }

    public void setCard_theme(CardThemeBean card_theme) {
        this.card_theme = card_theme;
    }

    public void setStandard_theme(StandardThemeBean standard_theme) {
        this.standard_theme = standard_theme;
    }
}
