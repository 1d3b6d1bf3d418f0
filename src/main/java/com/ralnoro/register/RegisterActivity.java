package com.ralnoro.register;

import com.ralnoro.iwawahome2.ui.HomeBaseActivity;

/**
 * The register screen that AuthorizeService opens (action com.ralnoro.intent.action.REGISTER).
 * No registration form is part of this code; the class carries the base-screen rules that name
 * it (ads, permission dialog) and the content resolver that RegisterInfoManager.saveRegKey uses.
 */
public class RegisterActivity extends HomeBaseActivity {
}
