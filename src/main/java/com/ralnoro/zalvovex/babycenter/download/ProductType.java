/*
 * Three product kinds, each holding the lowercase hyphenated text that value() returns.
 */
package com.ralnoro.zalvovex.babycenter.download;

public enum ProductType {
    FREE("free"),
    FULLCHARGE("full-charge"),
    CUSTOMFREE("custom-free");

    private String value;

    private ProductType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

}
