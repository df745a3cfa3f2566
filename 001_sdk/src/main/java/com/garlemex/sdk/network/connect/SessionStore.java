package com.garlemex.sdk.network.connect;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saves, restores and clears DeezerConnect sessions in shared preferences
 */
public final class SessionStore {

    /**
     * Save the access token
     *
     * @param session the session to be saved
     * @param context application context
     * @return boolean - whether the save was successful
     */
    public boolean save(final DeezerConnect session, final Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("deezer-session", Context.MODE_PRIVATE).edit();
        editor.putString(DeezerConnect.PARAM_ACCESS_TOKEN, session.getAccessToken());
        // Stores the absolute expiry in epoch ms, despite the key name. restore passes it back
        // through the long setter without conversion.
        editor.putLong("expires_in", session.getAccessExpires());
        return editor.commit();
    }

    /**
     * Restore the saved access token
     *
     * @param session       the session restored
     * @param context application context
     * @return boolean - whether the restored session is valid
     */
    public boolean restore(final DeezerConnect session, final Context context) {
        SharedPreferences savedSession = context.getSharedPreferences("deezer-session", Context.MODE_PRIVATE);
        // With nothing saved, the token is null and the expiry -1, so restore returns false. This
        // also overwrites the session's imei.
        session.setSession(context, savedSession.getString(DeezerConnect.PARAM_ACCESS_TOKEN, null));
        session.setAccessExpires(savedSession.getLong("expires_in", -1));
        return session.isSessionValid();
    }

    /**
     * Clears the saved access token
     *
     * @param context Application context
     * @return boolean - Whether clearing was successful
     */
    public boolean clear(final Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("deezer-session", Context.MODE_PRIVATE).edit();
        // Only the stored copy is removed. The in-memory session is left as it is.
        editor.clear();
        return editor.commit();
    }
}
