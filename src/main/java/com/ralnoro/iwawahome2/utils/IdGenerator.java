package com.ralnoro.iwawahome2.utils;

import app.register2.CryptoUtils;

/** A new kid's identification: the MD5 hex of the current time, or null when hashing fails. */
public final class IdGenerator {
    public static String newId() {
        try {
            return CryptoUtils.md5Hex(String.valueOf(System.currentTimeMillis()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
