// Stand-in for Google's App Invites: reads the ids of sent invitations from a result Intent (none are sent).
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class AppInviteInvitation {
    static final String EXTRA_INVITATION_IDS = "com.google.android.gms.appinvite.RESULT_INVITATION_IDS";

    private AppInviteInvitation() {
    }

    public static String[] getInvitationIds(int resultCode, Intent result) {
        String[] ids = result == null ? null : result.getStringArrayExtra(EXTRA_INVITATION_IDS);
        return ids == null ? new String[0] : ids;
    }
}
