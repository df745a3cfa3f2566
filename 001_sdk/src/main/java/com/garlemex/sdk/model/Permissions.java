package com.garlemex.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model of an object containing permissions information.
 */
public class Permissions implements Parcelable, JsonEntity {

    /**
     * These key strings are read and written by the JSON methods below, and getPermissions returns
     * the same values.
     */
    public static final String BASIC_ACCESS = "basic_access";

    public static final String OFFLINE_ACCESS = "offline_access";

    public static final String EMAIL = "email";

    public static final String MANAGE_COMMUNITY = "manage_community";

    public static final String MANAGE_LIBRARY = "manage_library";

    public static final String DELETE_LIBRARY = "delete_library";

    /** Listening history. */
    public static final String LISTENING_HISTORY = "listening_history";

    /**
     * Permissions as a array of boolean, in this order: basic access, email,
     * offline access, manage community, manage library, delete library,
     * listening history.
     */
    private final boolean[] mPermissions = new boolean[7];

    /**
     * Constructor.
     * 
     * @param basicAccess
     *            Basic access.
     * @param offlineAccess
     *            Offline access.
     * @param email
     *            Email.
     * @param manageCommunity
     *            Manage community.
     * @param manageLibrary
     *            Manage library.
     * @param deleteLibrary
     *            Delete library.
     * @param listeningHistory
     *            Listening History.
     */
    public Permissions(final boolean basicAccess,
            final boolean offlineAccess, final boolean email,
            final boolean manageCommunity, final boolean manageLibrary,
            final boolean deleteLibrary, final boolean listeningHistory) {
        // Parameters come in the order basic, offline, email, but the array keeps email at index 1
        // and offline access at index 2. The getters read by index, so change both together.
        mPermissions[0] = basicAccess;
        mPermissions[1] = email;
        mPermissions[2] = offlineAccess;
        mPermissions[3] = manageCommunity;
        mPermissions[4] = manageLibrary;
        mPermissions[5] = deleteLibrary;
        mPermissions[6] = listeningHistory;
    }

    /**
     * Constructor.
     * 
     * @param json
     *            json object containing permissions attributes.
     * @throws JSONException
     *             if the given json object has not permissions attribute.
     */
    public Permissions(final JSONObject json) throws JSONException {
        // The wrapping "permissions" object is required, and its absence throws. Each flag inside
        // is optional and reads as false when missing.
        JSONObject permissionsJSON = json.getJSONObject("permissions");
        mPermissions[0] = permissionsJSON.optBoolean(BASIC_ACCESS);
        mPermissions[1] = permissionsJSON.optBoolean(EMAIL);
        mPermissions[2] = permissionsJSON.optBoolean(OFFLINE_ACCESS);
        mPermissions[3] = permissionsJSON.optBoolean(MANAGE_COMMUNITY);
        mPermissions[4] = permissionsJSON.optBoolean(MANAGE_LIBRARY);
        mPermissions[5] = permissionsJSON.optBoolean(DELETE_LIBRARY);
        mPermissions[6] = permissionsJSON.optBoolean(LISTENING_HISTORY);
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject permissionsJSON = new JSONObject();
        permissionsJSON.put(BASIC_ACCESS, mPermissions[0]);
        permissionsJSON.put(EMAIL, mPermissions[1]);
        permissionsJSON.put(OFFLINE_ACCESS, mPermissions[2]);
        permissionsJSON.put(MANAGE_COMMUNITY, mPermissions[3]);
        permissionsJSON.put(MANAGE_LIBRARY, mPermissions[4]);
        permissionsJSON.put(DELETE_LIBRARY, mPermissions[5]);
        permissionsJSON.put(LISTENING_HISTORY, mPermissions[6]);

        // The flags are nested under "permissions" so the JSON constructor, and through it the
        // parcel constructor, can read this output back.
        JSONObject json = new JSONObject();
        json.put("permissions", permissionsJSON);

        return json;
    }

    /**
     * Return permissions as a array of string.
     * 
     * @return permissions
     */
    public final String[] getPermissions() {

        // A capacity of 7 fits every flag. The result follows getter order, with offline access
        // before email, not array index order. When no flag is set the array is empty.
        final List<String> permissions = new ArrayList<String>(7);

        if (hasBasicAccessPermission()) {
            permissions.add(Permissions.BASIC_ACCESS);
        }
        if (hasOfflineAccessPermission()) {
            permissions.add(Permissions.OFFLINE_ACCESS);
        }
        if (hasEmailPermission()) {
            permissions.add(Permissions.EMAIL);
        }
        if (hasManageCommunityPermission()) {
            permissions.add(Permissions.MANAGE_COMMUNITY);
        }
        if (hasManageLibraryPermission()) {
            permissions.add(Permissions.MANAGE_LIBRARY);
        }
        if (hasDeleteLibraryPermission()) {
            permissions.add(Permissions.DELETE_LIBRARY);
        }
        if (hasListeningHistoryPermission()) {
            permissions.add(Permissions.LISTENING_HISTORY);
        }

        return permissions.toArray(new String[permissions.size()]);
    }

    /**
     * @return true check that we exists the following permission "basic_access"
     *         permission else false.
     */
    public final boolean hasBasicAccessPermission() {
        return mPermissions[0];
    }

    /**
     * @return true check that we exists the following permission "email" permission else
     *         false.
     */
    public final boolean hasEmailPermission() {
        return mPermissions[1];
    }

    /**
     * @return true check that we exists the following permission "offline_access"
     *         permission else false.
     */
    public final boolean hasOfflineAccessPermission() {
        return mPermissions[2];
    }

    /**
     * @return true check that we exists the following permission "manage_community"
     *         permission else false.
     */
    public final boolean hasManageCommunityPermission() {
        return mPermissions[3];
    }

    /**
     * @return true check that we exists the following permission "manage_library"
     *         permission else false.
     */
    public final boolean hasManageLibraryPermission() {
        return mPermissions[4];
    }

    /**
     * @return true check that we exists the following permission "delete_library"
     *         permission else false.
     */
    public final boolean hasDeleteLibraryPermission() {
        return mPermissions[5];
    }

    /**
     * @return true check that we exists the following permission "listening_history"
     *         permission else false.
     */
    public final boolean hasListeningHistoryPermission() {
        return mPermissions[6];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Public parcel constructor for json.
     */
    public static final Parcelable.Creator<Permissions> CREATOR = new Parcelable.Creator<Permissions>() {
        /**
         * Create a Permissions from the given parcel.
         * 
         * @param source
         *            Parcel containing a json representation of a Permissions.
         * @return Permissions created from the given parcelable.
         */
        @Override
        public Permissions createFromParcel(final Parcel source) {
            // This returns null instead of throwing when the string is not JSON or has no
            // "permissions" object. That includes the "{}" written when serialising fails.
            Permissions permissions = null;
            try {
                permissions = new Permissions(source);
            } catch (JSONException e) {
                permissions = null;
            }
            return permissions;
        }

        @Override
        public Permissions[] newArray(final int size) {
            return new Permissions[size];
        }
    };

    /**
     * Create a Permissions object from the current parcel object.
     * 
     * @param source
     *            Parcel containing a json representation of a Permissions.
     * @throws JSONException
     */
    private Permissions(final Parcel source) throws JSONException {
        // The parcel holds a single string, which is the JSON produced by toJson.
        this(new JSONObject(source.readString()));
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        try {
            // This writes the one string the parcel constructor reads. If serialising fails, "{}"
            // is written instead.
            dest.writeString(toJson().toString());
        } catch (JSONException e) {
            dest.writeString("{}");
        }
    }
}
