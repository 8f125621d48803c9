// Stand-in for Vitamio's MediaPlayer (not served here in a usable form: it needs native ARM
// decoders). Hands every call on to an android.media.MediaPlayer and its callbacks back as Vitamio's;
// once android's player is prepared, it reports MEDIA_INFO_BUFFERING_END, as Vitamio does when its
// buffer is filled (android's player reports no such event on a start without a stall).
package io.vov.vitamio;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class MediaPlayer {
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(MediaPlayer mp, int width, int height);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	private final android.media.MediaPlayer player = new android.media.MediaPlayer();
	private OnInfoListener infoListener;

	public MediaPlayer(Context context) {
	}

	/** A file path or a stream URL. */
	public void setDataSource(String path) throws IOException {
		player.setDataSource(path);
	}

	public void setDisplay(SurfaceHolder holder) {
		player.setDisplay(holder);
	}

	public void prepareAsync() {
		player.prepareAsync();
	}

	/** Vitamio's network buffer; android's player sizes its own, so there is nothing to hand on. */
	public void setBufferSize(long bufSize) {
	}

	public void start() {
		player.start();
	}

	public void pause() {
		player.pause();
	}

	public void stop() {
		player.stop();
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	public long getDuration() {
		return player.getDuration();
	}

	public long getCurrentPosition() {
		return player.getCurrentPosition();
	}

	public void seekTo(long msec) {
		player.seekTo((int) msec);
	}

	public void release() {
		player.release();
	}

	public void setOnPreparedListener(final OnPreparedListener l) {
		player.setOnPreparedListener(l == null ? null : mp -> {
			l.onPrepared(this);
			if (infoListener != null) infoListener.onInfo(this, MEDIA_INFO_BUFFERING_END, 0);
		});
	}

	public void setOnCompletionListener(final OnCompletionListener l) {
		player.setOnCompletionListener(l == null ? null : mp -> l.onCompletion(this));
	}

	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener l) {
		player.setOnBufferingUpdateListener(l == null ? null : (mp, percent) -> l.onBufferingUpdate(this, percent));
	}

	public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener l) {
		player.setOnVideoSizeChangedListener(l == null ? null : (mp, w, h) -> l.onVideoSizeChanged(this, w, h));
	}

	/** android's 901 is an unsupported subtitle, not Vitamio's download rate: it is not passed on. */
	public void setOnInfoListener(final OnInfoListener l) {
		infoListener = l;
		player.setOnInfoListener(l == null ? null : (mp, what, extra) ->
				what != android.media.MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE && l.onInfo(this, what, extra));
	}
}
