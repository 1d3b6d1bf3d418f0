package com.ralnoro.iwawahome2.ui;

import android.content.Intent;
import android.os.Bundle;

import com.ralnoro.iwawahome2.enums.Role;

/**
 * Route dynamic_auth_password: the parent's number login in dynamic-auth mode. A right password is
 * broadcast as iwawahome2.intent.action.DYNAMIC_AUTH_SUCCESS with the package name this screen was
 * started with; leaving goes to the launcher home (NumberLoginPasswordActivity's dynamic-auth mode).
 */
public class DynamicAuthPasswordActivity extends NumberLoginPasswordActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        intent.putExtra("iwawahome2.intent.extra.dynamic_auth", true);
        intent.putExtra("iwawahome2.intent.extra.role", Role.PARENT.toString());
        if (intent.getStringExtra("iwawahome2.intent.extra.password") == null) {
            intent.putExtra("iwawahome2.intent.extra.password",
                    ((CrashHandlerApplication) getApplication()).getDataManager().getParentPassword());
        }
        super.onCreate(savedInstanceState);
    }
}
