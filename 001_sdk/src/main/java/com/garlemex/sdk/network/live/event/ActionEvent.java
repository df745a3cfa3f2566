package com.garlemex.sdk.network.live.event;

/**
 * An action of a user, such as a play, reported by the Live Service.
 */
public final class ActionEvent implements LiveEvent {

    private final long uniqId;

    public ActionEvent(String action, long userId, long sngId, long uniqId) {
        this.uniqId = uniqId;
    }

    /**
     * @return the id the sender gave this action, which lets a sender recognise its own echo
     */
    public long getUniqId() {
        return uniqId;
    }

}
