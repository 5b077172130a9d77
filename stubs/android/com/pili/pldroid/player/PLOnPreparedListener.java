/*
 * Stand-in for the PLDroidPlayer SDK's prepared listener; PLMediaPlayer (a stand-in handing on to
 * android.media.MediaPlayer) calls it once the source is prepared.
 */
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    void onPrepared(int preparedTime);
}
