package com.ralnoro.iwawahome2.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.zalvovex.iwawahome.R;

/**
 * Prompt over the kid screens (HomeBaseActivity3) asking for what the parent's settings need: the default
 * launcher for "lock home button" (modes 1 and 3) or usage access / overlay permission for "block unapproved
 * apps" (mode 2). Activate opens the matching system screen through the host; cancel hides the prompt.
 */
public class ManagementLayout extends RelativeLayout implements View.OnClickListener {

    /** Told about the prompt's actions; the kid screens need no callback. */
    public interface ManagementListener {
    }

    public final Activity hostActivity;
    public Kid profile;
    public View promptPanel;
    public View optionsPanel;
    public ManagementListener managementListener;
    public int mode;

    public ManagementLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.hostActivity = (Activity) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        promptPanel = LayoutInflater.from(getContext()).inflate(R.layout.child_lock_prompt, this, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.children_create_box_width), LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(promptPanel, params);
        View activate = promptPanel.findViewById(R.id.btn_activate);
        optionsPanel = (View) activate.getParent();
        activate.setOnClickListener(this);
        promptPanel.findViewById(R.id.btn_cancel).setOnClickListener(this);
        // Touches outside the prompt do not reach the screen below.
        setClickable(true);
    }

    public void setOnManagementListener(ManagementListener listener) {
        this.managementListener = listener;
    }

    public void showMode(int mode, boolean hideCancel) {
        this.mode = mode;
        profile = ((HomeBaseActivity3) hostActivity).getDataManager().getActiveKid();
        TextView title = promptPanel.findViewById(R.id.mPermissonTitle);
        TextView subtitle = promptPanel.findViewById(R.id.mmPermissonSubtitle);
        TextView prompt = promptPanel.findViewById(R.id.mPromptText);
        String appName = getResources().getString(R.string.app_name);
        if (mode == 2) {
            title.setText(R.string.security_lst_itm_block_unapproved_app_title);
            subtitle.setText(R.string.security_lst_itm_block_unapproved_app_subtitle);
            prompt.setText(getResources().getString(R.string.permisson_dlg_lbl_usage_access, appName));
        } else {
            title.setText(R.string.permisson_dlg_title_safemode);
            subtitle.setText(R.string.permisson_dlg_subtitle_lockhome);
            prompt.setText(getResources().getString(mode == 1
                    ? R.string.permisson_dlg_lbl_launcher_select_always : R.string.permisson_dlg_lbl_launcher_select_home, appName));
        }
        promptPanel.findViewById(R.id.mDetails).setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        promptPanel.findViewById(R.id.mSwitch).setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
        promptPanel.findViewById(R.id.mRadioButton).setVisibility(mode == 3 ? View.VISIBLE : View.GONE);
        promptPanel.findViewById(R.id.btn_cancel).setVisibility(hideCancel ? View.GONE : View.VISIBLE);
        promptPanel.setVisibility(View.VISIBLE);
        optionsPanel.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        HomeBaseActivity3 host = (HomeBaseActivity3) hostActivity;
        setVisibility(View.INVISIBLE);
        if (view.getId() != R.id.btn_activate) {
            return;
        }
        if (mode != 2) {
            host.openEmotionSettings();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(host) && !host.isLauncherDefault) {
            host.openKidLoginPage();
        } else {
            host.openUsageAccessSettings();
            host.startTimer(0);
        }
    }
}
