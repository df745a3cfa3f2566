package com.garlemex.sdk.network.a;

import com.garlemex.sdk.network.a.a.LimitationEvent;
import com.garlemex.sdk.network.a.a.LiveEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LiveMessages {

    public static LiveEvent parseEvent(String data) {
        try {
            final JSONArray singleMsg = new JSONArray(data);

            if (("msg".equals(singleMsg.getString(0)) == false)) {
                // Unknown message format , Ignoring..
                return null;
            }

            final JSONObject content = singleMsg.getJSONObject(2);

            final String app = content.getString("APP");

            if ("LIMITATION".equals(app)) {
                final JSONObject value = content.getJSONObject("VALUE");

                final long userId = value.getLong("USER_ID");
                final long trackId = value.getLong("SNG_ID");
                final long uniqId = value.getLong("UNIQID");
                final String msgAction = content.getString("ACTION");
                return new LimitationEvent(msgAction, userId, trackId, uniqId);
            }
            else if ("FEED".equals(app)) {
                // Feed events are ignored.
            } else {
                // Unknown APP
                return null;
            }

            return null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Builds the stream topic of a user: user ID, user ID and STREAM.
     * @param userId : the current user's ID.
     * @return topic
     */
    public static String streamTopic(long userId) {
        return String.valueOf(userId) + "_" + userId + "_" + "STREAM";
    }
}
