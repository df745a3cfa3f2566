package com.garlemex.sdk.model;

import java.util.ArrayList;

/**
 * A paginated list.
 * <p/>
 * It has methods returning next / previous elements.
 * 
 *  
 * @param <E>
 *          the type's entity which should be contained in the list
 */
public class PaginatedList<E> extends ArrayList<E> {
  /**
   * The count of all items, which can be larger than size(), the number of elements this list
   * holds.
   */
  private final int totalSize;
  private final String nextUrl;
  private final String previousUrl;

  /**
   * Constructor
   * 
   * @param totalSize
   *          the total size of items that can be retrieved
   * @param previousUrl
   *          the previous Url in order to navigate
   * @param nextUrl
   *          the next Url in order to navigate
   */
  public PaginatedList(int totalSize, String previousUrl, String nextUrl) {
    this.totalSize = totalSize;
    this.previousUrl = previousUrl;
    this.nextUrl = nextUrl;
  }

  /**
   * Get the total number of items in the collection
   * @return the total number of items.
   */
  public final int getTotalSize() {
    return this.totalSize;
  }

  /**
   * Get the next url
   * @return the next url in order to navigate through the collection
   */
  public final String getNextUrl() {
    return this.nextUrl;
  }

  /**
   * Get the previous url
   * @return the previous url in order to navigate through the collection
   */
  public final String getPreviousUrl() {
    return this.previousUrl;
  }

  @Override
  public boolean equals(Object object) {
    // Equality and hash come from ArrayList alone, so two lists with the same elements are equal
    // whatever their totalSize or URLs.
    return super.equals(object);
  }
  
  @Override
  public int hashCode() {
    return super.hashCode();
  }
}
