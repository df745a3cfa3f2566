package com.garlemex.sdk.model;

/**
 * An entity of the Deezer API, known by its id and type.
 */
public interface DeezerEntity extends JsonEntity {

    /**
     * @return the entity identifier
     */
    long getId();

    /**
     * @return the entity type, as in the JSON "type" field
     */
    String getType();

    /**
     * @return the entity page URL
     */
    String getLink();
}
