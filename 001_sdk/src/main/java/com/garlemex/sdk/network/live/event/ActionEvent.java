package com.garlemex.sdk.network.live.event;

/**
 * An action of a user, such as a play, reported by the Live Service.
 */
public final class ActionEvent implements LiveEvent {

    private final String action;
    private final long userId;
    private final long sngId;
    private final long uniqId;

    public ActionEvent(String action, long userId, long sngId, long uniqId) {
        this.action = action;
        this.userId = userId;
        this.sngId = sngId;
        this.uniqId = uniqId;
    }

    /**
     * @return the id the sender gave this action, which lets a sender recognise its own echo
     */
    public long getUniqId() {
        return uniqId;
    }

}
