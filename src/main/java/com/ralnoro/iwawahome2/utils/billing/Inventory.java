package com.ralnoro.iwawahome2.utils.billing;

import java.util.ArrayList;

/** The SKUs the user owns. */
public class Inventory {
    private final ArrayList<String> ownedSkus = new ArrayList<>();

    public void addOwnedSku(String sku) {
        ownedSkus.add(sku);
    }

    public ArrayList<String> getAllOwnedSkus() {
        return new ArrayList<>(ownedSkus);
    }
}
