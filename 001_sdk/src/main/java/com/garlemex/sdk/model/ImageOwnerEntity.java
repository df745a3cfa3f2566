package com.garlemex.sdk.model;

/**
 * Getters return image URLs by size. Implementations may return null for a size that is absent, as
 * Episode does.
 */
public interface ImageOwnerEntity {

    /**
     * @return the picture URL of small size
     */
    String getSmallImageUrl();

    /**
     * @return the picture URL of medium size
     */
    String getMediumImageUrl();

    /**
     * @return the picture URL of big size
     */
    String getBigImageUrl();

}
