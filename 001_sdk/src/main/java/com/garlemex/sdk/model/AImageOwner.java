package com.garlemex.sdk.model;

import java.util.Locale;

/**
 * Abstract class for the object that can store an image.
 * <p>
 * This class defines standard sizes for the images stored in the different object.
 */
public abstract class AImageOwner {
  /**
   * Possible image size
   */
  public enum ImageSize {
    /**
     * These names are sent in the URL as written, so renaming a constant changes the request.
     */
    small, medium, big;
  }

  /**
   * Get the full sized image URL.
   * @return the image url
   */
  protected abstract String getImageUrl();


  /**
   * Get the image URL with the given size. If ImageSize equals null, the full sized image is
   * returned.
   * 
   * @param size
   *          the size of expected image
   * @return the url of the image
   */
  public final String getImageUrl(ImageSize size) {
    // Null selects the unsized URL, with no query string.
    if (size == null) {
      return this.getImageUrl();
    }
    String sizeStr = size.name();
    // The enum constant name goes into the URL as written, so medium gives "<url>?size=medium".
    return String.format(Locale.US, "%s?size=%s", this.getImageUrl(), sizeStr);
  }
}
