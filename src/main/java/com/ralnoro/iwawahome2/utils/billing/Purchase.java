package com.ralnoro.iwawahome2.utils.billing;

/** A bought product, by its SKU. */
public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
