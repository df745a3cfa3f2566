package com.garlemex.sdk.network.live;

import com.garlemex.sdk.network.live.event.ActionEvent;
import com.garlemex.sdk.network.live.event.LiveEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helps the Live Manager building messages and parsing events.
 * 
 */
public final class LiveMessages {

    /**
     * Changes the incoming websocket message into a live event.
     * 
     * @param message raw message from socket
     * @return a {@link LiveEvent} object, or null if the message isn't a handled event.
     * 
     */
    public static LiveEvent parseEvent(String message) {
        try {
            JSONArray array = new JSONArray(message);
            if (!"msg".equals(array.getString(0))) { //Only "msg" frames carry events.
                return null;
            }
            
            // Index 2 must hold the payload object. A short or malformed frame, or a missing key,
            // throws JSONException and yields null.
            JSONObject jObject = array.getJSONObject(2);
            String appName = jObject.getString("APP");
            
            if ("LIMITATION".equals(appName)) {
                JSONObject value = jObject.getJSONObject("VALUE");
                long userId = value.getLong("USER_ID");
                long sngId = value.getLong("SNG_ID");
                long uniqId = value.getLong("UNIQID");
                // ACTION is read from the outer object, not from VALUE. All four keys are
                // required, or the event is dropped.
                String action = jObject.getString("ACTION");
                return new ActionEvent(action, userId, sngId, uniqId);
                
            } else if ("FEED".equals(appName)) {
                //Feed events are not handled.
                
            }
            
            return null;
        } catch (JSONException e) {
            return null;
        }
    }
   
    
    /**
     * For a given user ID, returns the Deezer channel ID of the Live Service.
     * 
     * @param userId given User ID.
     * 
     * @return the forged Channel ID to use to subscribe to this service.
     * 
     */
    public static String channelName(long userId) {
        // Example: user 42 gives "42_42_STREAM". Subscribe, unsubscribe and play all build the
        // channel with this method.
        StringBuilder sb = new StringBuilder();
        sb.append(userId);
        sb.append("_");
        sb.append(userId);
        sb.append("_");
        sb.append("STREAM");
        
        return sb.toString();
    }


}
