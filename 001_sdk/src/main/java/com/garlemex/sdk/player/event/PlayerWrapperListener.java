package com.garlemex.sdk.player.event;

import com.garlemex.sdk.model.PlayableEntity;

/**
 * Allow to listen to the events of a player playing a list of tracks.
 *
 */
public interface PlayerWrapperListener {
  
  /**
   * Called when a track started playing.
   * 
   * @param track the track that started playing
   */
  public void onPlayTrack(PlayableEntity track);
  
  /**
   * Called when a track was completed.
   * 
   * @param track the track that ended playing
   */
  public void onTrackEnded(PlayableEntity track);
  
  /**
   * Called when no more tracks can be played.
   */
  public void onAllTracksEnded();
  
  /**
   * Called when an exception occurs while the player is requesting data.
   * 
   * @param e Exception that occurred
   * @param arg an optional argument
   */
  public void onRequestException(Exception e, Object arg);

}
