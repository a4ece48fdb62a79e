/*
 * Keeps one process-wide current Session and persists it as JSON text in private
 * SharedPreferences. The storage key includes the server location from ServerConfig, so each
 * location keeps its own saved session. setSession and saveSession write; restoreSession, or its
 * alias loadSession, reads back and replaces the in-memory session only when the stored text
 * parses.
 */
package app.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import timber.log.Timber;

public class SessionManager {

    /**
     * Created lazily by getInstance; the public field can also be read before that and be null.
     */
    public static SessionManager instance;

    public Session session;

    public SessionManager() {
        // Starts with an empty Session, userId "", so saveSession skips writing until a real user
        // is set.
        session = new Session();
    }

    public void setSession(Context context, Session session) {
        this.session = session;
        // Setting a session persists it immediately, using the given context to reach preferences.
        saveSession(context);
    }

    public Session getSession() {
        return session;
    }

    public static SessionManager getInstance() {
        // Double-checked: the lock is taken only while no instance exists, and the second null
        // check stops two threads from each creating one.
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    public final void restoreSession(Context context) {
        // Same preference file name as saveSession; the two must match for restore to find saved
        // data.
        SharedPreferences prefs = context.getSharedPreferences("prilarelSessions", Context.MODE_PRIVATE);

        String serializedSession = prefs.getString(getSessionKey(), "");
        // An absent key reads as "" and only logs a warning, leaving the current session
        // unchanged.
        if (!TextUtils.isEmpty(serializedSession)) {
            // fromJson returns null on malformed text, which leaves the session as it was.
            Session restored = Session.fromJson(serializedSession);
            if (restored != null) {
                this.session = restored;
            }
        } else {
            Timber.w("can't restore sessions from %s", getSessionKey());
        }
    }

    public void loadSession(Context context) {
        restoreSession(context);
    }


    public String getSessionKey() {
        // The location is appended, so for a location value X the key is fvactivesession-X;
        // changing location before restore reads a different entry.
        return "fvactivesession-" + ServerConfig.getInstance().getLocation();
    }

    public void saveSession(Context context) {
        // A session with no user id, blank by SdkUtils.isBlank, is never written, so anonymous
        // empty sessions do not overwrite a stored one.
        if (this.session == null || SdkUtils.isBlank(session.getUserId())) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("prilarelSessions", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getSessionKey(), this.session.toJson().toString());
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }
}
