/*
 * Stand-in for the PLDroidPlayer SDK's completion listener; PLMediaPlayer (a stand-in handing on
 * to android.media.MediaPlayer) calls it when playback reaches the end.
 */
package com.pili.pldroid.player;

public interface PLOnCompletionListener {
    void onCompletion();
}
