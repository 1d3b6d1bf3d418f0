package com.ralnoro.iwawahome2.beans.custom;

/**
 * The custom images of the card desktop theme: the same keys as the standard theme's. The bean is
 * stored as JSON, so field names are JSON keys.
 */
public class CardThemeBean extends StandardThemeBean {
}
