/*
 * Serializable record of purchase state: an unlock flag, a password string and a list of owned SKU
 * identifiers. The flag starts false and the other two start null until set. The SKU list is
 * stored and returned as the same reference.
 */
package com.ralnoro.zalvovex.babycenter.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class PurchInfo implements Serializable{
    private boolean unlock;
    private String password;
    private ArrayList<String> allOwnedSkus;

    public boolean isUnlock() {
        return unlock;
    }

    public void setUnlock(boolean unlock) {
        this.unlock = unlock;
    }

    public void setPassword(String password){
        this.password=password;
    }

    public String getPassword(){
        return this.password;
    }

    public ArrayList<String> getAllOwnedSkus() {
        return allOwnedSkus;
    }

    public void setAllOwnedSkus(ArrayList<String> allOwnedSkus) {
        this.allOwnedSkus = allOwnedSkus;
    }
}
