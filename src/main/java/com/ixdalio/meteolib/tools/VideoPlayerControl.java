/*
 * Adapts a MediaPlayer to MediaController.MediaPlayerControl so a MediaController can drive it.
 * The player is supplied from outside through setPlayer. The query methods return false or 0 when
 * no player is set or when the player throws IllegalStateException. start, seekTo and pause call
 * the player directly, so they need a player set first. Pausing and seeking in both directions are
 * always reported as allowed.
 */
package com.ixdalio.meteolib.tools;

import android.media.MediaPlayer;
import android.util.Log;
import android.widget.MediaController;

public class VideoPlayerControl implements MediaController.MediaPlayerControl {
	private MediaPlayer player;

		    public MediaPlayer getPlayer() {
		        return player;
		    }
	
		    public void setPlayer(MediaPlayer player) {
		            this.player = player;
		    }   
	
		    @Override
		    public void start() {
		            getPlayer().start();
		    }
	
		    @Override
		    public void seekTo(int pos) {
		            getPlayer().seekTo(pos);
		    }
	
		    @Override
		    public void pause() {
		            getPlayer().pause();
		    }
	
		    @Override
		    public boolean isPlaying() {
		    	// Defaults to false, so a missing player or one in a state that rejects isPlaying
		    	// reads as stopped.
		    	boolean isPlaying = false;
		        try {
		        	if (getPlayer() != null) {
		        		isPlaying = getPlayer().isPlaying();
		        	}
		        } catch (IllegalStateException ex) {
		                Log.e("VideoPlayerControl", "IllegalStateException calling isPlaying() on MediaPlayer", ex);
		        }
		        return isPlaying;
		    }
		 
		    @Override
		    public int getDuration() {
		    	int duration = 0;
		    	try {
		    		if (getPlayer() != null) {
		    			duration = getPlayer().getDuration();
		    		}
		    	}  catch (IllegalStateException ex) {
		            Log.e("VideoPlayerControl", "IllegalStateException calling getDuration() on MediaPlayer", ex);
		    	}
		        return duration;
		    }
		 
		    @Override
		    public int getCurrentPosition() {
		        if (getPlayer() != null) {
		            try {
		                    return getPlayer().getCurrentPosition();
		            } catch (IllegalStateException e) {
		                    Log.e("IDMOBILE", "VideoPlayerControl.MediaController.MediaPlayerControl.getCurrentPosition: IllegalStateException", e);
		            }
		        }
		        return 0;
		    }
	
		    @Override
		    public int getBufferPercentage() {
		        if (getPlayer() != null) {
		            try {
		                    int duration = getPlayer().getDuration();
		                    // The positive check avoids dividing by zero and skips the -1 that
		                    // MediaPlayer returns when the duration is unknown.
		                    if (duration > 0) {
		                            // Reports the played share of the duration, not buffered data.
		                            // For example, 30000 ms into 120000 ms gives 3000000 / 120000
		                            // = 25.
		                            return getPlayer().getCurrentPosition() * 100 / duration;
		                    }
		            } catch (IllegalStateException e) {
		                    Log.e("IDMOBILE", "VideoPlayerControl.MediaController.MediaPlayerControl.getCurrentPosition: IllegalStateException", e);
		            }
		        }
		        return 0;
		    }
	
		    @Override
		    public boolean canPause() {
		            return true;
		    }
	
		    @Override
		    public boolean canSeekBackward() {
		            return true;
		    }
	
		    @Override
		    public boolean canSeekForward() {
		            return true;
		    }

		    @Override
		    public int getAudioSessionId() {
		            // 0 stands in for the audio session id while no player is set.
		            return getPlayer() != null ? getPlayer().getAudioSessionId() : 0;
		    }
}
