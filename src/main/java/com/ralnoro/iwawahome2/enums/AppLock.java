/*
 * Four constants with no fields or methods, FIRSTLOGIN first, KIDLOCKPAGE last.
 */
package com.ralnoro.iwawahome2.enums;

public enum AppLock {
    FIRSTLOGIN, APPINTERCEPT, KIDLOCK, KIDLOCKPAGE
}
