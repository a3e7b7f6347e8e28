/*
 * Plays one URL at a time through a single Android MediaPlayer that is created in the constructor
 * and reused for every track. Listeners hear only onChangeStatus(this), sent both when a track
 * ends and when starting one fails, so they must check isPlaying to tell which case happened.
 */
package jp.selvedex.mle.android.mixtrax.service;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

public class MediaPlayerSinglePlayer extends SinglePlayer
    implements MediaPlayer.OnCompletionListener {

  private MediaPlayer player = null;


  MediaPlayerSinglePlayer(Context context) {
    super();
    // Registering this object as the completion listener routes the natural end of a track into
    // onCompletion.
    player = new MediaPlayer();
    player.setOnCompletionListener(this);
  }

  //=============================================================
  // Callback for MediaPlayer
  //=============================================================
  @Override
  public void onCompletion(MediaPlayer mp) {
    // listeners comes from SinglePlayer; when it is null, nobody is notified.
    if(listeners != null) {
      for(Listener l: listeners) {
        l.onChangeStatus(this);
      }
    }
  }

  //=============================================================
  // Override
  //=============================================================
  @Override
  public void play(String url, String id) {
    // reset returns the player to idle so setDataSource is legal even while a track plays; prepare
    // then blocks the calling thread until the source is ready.
    player.reset();
    try {
      player.setDataSource(url);
      player.prepare();
      player.start();
    } catch(IllegalArgumentException  e) {
      // A failure to load or start is reported exactly like a finished track.
      onCompletion(player);
    } catch(IllegalStateException     e) {
      onCompletion(player);
    } catch(IOException               e) {
      onCompletion(player);
    }
  }

  @Override
   public void stop() {
    // pause throws IllegalStateException in states such as idle; stop swallows it.
    try {
      player.pause();
    } catch(IllegalStateException e) {
    }
  }

  @Override
   public void resume() {
    try {
      player.start();
    } catch(IllegalStateException e) {
    }
  }

  @Override
  public boolean isPlaying() {
    return player.isPlaying();
  }

}
