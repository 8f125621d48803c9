/*
 * Plays the stream named by the "video" extra with the Vitamio player in landscape, with a
 * play/pause button, a percentage seek bar, elapsed and total time labels, bars hidden by a tap,
 * and a share dialog for the "fxurl" link. The player is built in surfaceCreated and prepared
 * asynchronously; startVideoPlayback runs only once onPrepared and a valid onVideoSizeChanged have
 * both set their flags. It starts a handler message that refreshes progress once a second until
 * message 0 is removed. onPause pauses a playing video and onResume restarts it, while the back
 * button and onDestroy stop the ticks and release the player, leaving its field null.
 */
package com.weldanor.chiesi;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weldanor.chiesi.utils.FileUtils;
import com.weldanor.chiesi.utils.WXShareUtils;
import com.weldanor.chiesi.view.ShareNewThingDialog;
import com.weldanor.chiesi.view.ShareNewThingDialog.ShareNewThingOnClick;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ReviewVideoActivity extends Activity implements
		MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

	private static final int LOCAL_AUDIO = 1;
	private static final int STREAM_AUDIO = 2;
	private static final int RESOURCES_AUDIO = 3;
	private static final int LOCAL_VIDEO = 4;
	/**
	 * playVideo tests for this value to require a non-empty path before it creates a player.
	 */
	private static final int STREAM_VIDEO = 5;
	private static final String MEDIA = "media";

	private SurfaceHolder holder;

	private Dialog dialog;
	private TextView loadTxt;
	private ImageView back;
	/**
	 * Share link from the "fxurl" extra; the share button only pauses the video when it is empty.
	 */
	String url;
	private ImageView play_btn;
	private TextView start_time;
	private TextView end_time;
	private TextView title;
	private SeekBar seekbar;
	private MySeekbar mSeekBarListener;
	private TextView share;

	/**
	 * Stream address from the "video" extra, handed to setDataSource.
	 */
	private String path;

	private SurfaceView mPreview;

	private MediaPlayer mMediaPlayer;

	private static final String TAG = "MediaPlayerDemo";
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Both readiness flags must be true before playback starts; doCleanUp clears them.
	 */
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;

	private boolean barsVisible = true;
	private View top, bottom;

	ShareNewThingDialog shareDialog;
	/**
	 * Set when buffering paused a playing video, and read when buffering ends to decide whether to
	 * start it again.
	 */
	private boolean needResume;
	/**
	 * Set when a share target is picked, so the share dialog's dismiss listener leaves the video
	 * paused; onResume clears it.
	 */
	private boolean isClickButton = false;
	/** Set when leaving the screen paused a playing video, which goes on when the screen returns. */
	private boolean resumeOnReturn;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// When the library check fails, onCreate stops here, before the layout, the surface
		// callback or any listener is set up.
		if (!LibsChecker.checkVitamioLibs(this))
			return;

		setContentView(R.layout.review_vedio_layout);

		url = getIntent().getStringExtra("fxurl");

		mPreview = (SurfaceView) findViewById(R.id.surface);
		top = findViewById(R.id.top);
		bottom = findViewById(R.id.bottom_ly);
		holder = mPreview.getHolder();
		// Registering the callback makes surfaceCreated the place where the player is first built.
		holder.addCallback(this);
		holder.setFormat(PixelFormat.RGBA_8888);

		init();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		path = getIntent().getStringExtra("video");
		mPreview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips both bars together.
				barsVisible = !barsVisible;
				top.setVisibility(barsVisible ? View.VISIBLE : View.GONE);
				bottom.setVisibility(barsVisible ? View.VISIBLE : View.GONE);

			}
		});
		
		share = (TextView) findViewById(R.id.share);
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 暂停视频
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
					play_btn.setImageResource(R.drawable.video_play);
				}
				if (!TextUtils.isEmpty(url)) {
					// A user id of -1 gets the visitor tip instead of the share dialog.
					if (MyApplication.getInstance().getCurrentUser().getId() == -1) {
						Toast.makeText(getBaseContext(), R.string.visitor_tip,
								Toast.LENGTH_SHORT).show();
					} else {
						share(url);
					}

				}
			}
		});

	}

	/**
	 * 初始化
	 */
	private void init() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Progress ticks read mMediaPlayer, so they are removed before the player is
				// released and nulled. The screen closes too: its controls need the player.
				handler.removeMessages(0);
				releaseMediaPlayer();
				finish();
				
			}
		});
		play_btn = (ImageView) findViewById(R.id.play);
		play_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Any pending tick is removed before one is sent, so only one once-a-second chain
				// runs. Pausing leaves the chain running, so the labels keep updating.
				if (!mMediaPlayer.isPlaying()) {
					mMediaPlayer.start();
					play_btn.setImageResource(R.drawable.video_pause);
					handler.removeMessages(0);
					handler.sendEmptyMessage(0);
				} else {
					mMediaPlayer.pause();
					play_btn.setImageResource(R.drawable.video_play);
				}
			}
		});
		title = (TextView) findViewById(R.id.review_title);
		title.setText(getIntent().getStringExtra("title"));
		start_time = (TextView) findViewById(R.id.start_time);
		end_time = (TextView) findViewById(R.id.end_time);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		mSeekBarListener = new MySeekbar();
		seekbar.setOnSeekBarChangeListener(mSeekBarListener);
	}

	@Override
	protected void onResume() {
		// Orientation is requested only when it differs, and again on every resume.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 扭转屏幕
		isClickButton = false;
		super.onResume();
		// The flag is cleared before starting, so a later resume does not start the video unless
		// onPause sets it again.
		if (resumeOnReturn) {
			resumeOnReturn = false;
			mMediaPlayer.start();
		}
	}

	private void playVideo(Integer media) {
		// Clearing the flags first makes the new player report both prepared and size before
		// playback starts.
		doCleanUp();
		try {

			switch (media) {

			case STREAM_VIDEO:
				// With no address a toast is shown and no player is created, so mMediaPlayer stays
				// null.
				if (TextUtils.isEmpty(path)) {
					// Tell the user to provide a media file URL.
					Toast.makeText(
							ReviewVideoActivity.this,
							"播放地址为空",
							Toast.LENGTH_LONG).show();
					return;
				}

				break;
			}

			// Create a new media player and set the listeners
			mMediaPlayer = new MediaPlayer(this);
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.setDisplay(holder);
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			// 512 * 1024 = 524288 bytes of buffer.
			mMediaPlayer.setBufferSize(512 * 1024);
			mMediaPlayer.setOnInfoListener(this);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			Log.e(TAG, "error: " + e.getMessage(), e);
		}
	}

	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
		Log.d(TAG, "缓冲进度 " + percent);
		// loadTxt exists only after createLoadDialog has built the dialog.
		if (loadTxt != null)
			loadTxt.setText("Loading : " + percent + "%");
	}

	public void onCompletion(MediaPlayer arg0) {
		Log.d(TAG, "onCompletion called");
	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.v(TAG, "onVideoSizeChanged called");
		// A zero dimension is ignored and the flags stay unchanged, so playback waits for a later
		// valid size.
		if (width == 0 || height == 0) {
			Log.e(TAG, "invalid video width(" + width + ") or height(" + height
					+ ")");
			return;
		}
		mIsVideoSizeKnown = true;
		mVideoWidth = width;
		mVideoHeight = height;
		// Whichever of this callback and onPrepared comes second starts playback.
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	public void onPrepared(MediaPlayer mediaplayer) {
		Log.d(TAG, "onPrepared called");
		mIsVideoReadyToBePlayed = true;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
		Log.d(TAG, "surfaceChanged called");

	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.d(TAG, "surfaceDestroyed called");
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated called");
		// The surface is recreated after returning to the screen. A player is built only when none
		// exists; an existing one is shown on the new surface.
		if (mMediaPlayer == null) {
			createLoadDialog();
			playVideo(STREAM_VIDEO);
		} else {
			mMediaPlayer.setDisplay(holder);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// A playing video pauses while the screen is away. The player is released in onDestroy or
		// by the back button.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			resumeOnReturn = true;
		}
		// Also resets size and readiness flags; on return the existing player is not prepared
		// again but restarted through resumeOnReturn.
		doCleanUp();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ticks read mMediaPlayer, so they are removed before the player is released and nulled.
		handler.removeMessages(0);
		releaseMediaPlayer();
		doCleanUp();
	}

	/*
	 * Release the media player in any case
	 */
	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			// The null lets surfaceCreated and onPause tell that no player exists.
			mMediaPlayer = null;
		}
	}

	private void doCleanUp() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}

	private void startVideoPlayback() {
		Log.v(TAG, "startVideoPlayback");

		// Sizes the surface buffer to the video's own width and height.
		holder.setFixedSize(mVideoWidth, mVideoHeight);
		mMediaPlayer.start();
		end_time.setText(formatTime(mMediaPlayer.getDuration()));
		// Starts the progress chain; each tick posts the next one.
		handler.sendEmptyMessage(0);

	}

	// 进度条
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Percent of the stream played: position 30000 ms of 120000 ms gives 0.25 * 100 =
				// 25. Below 1 percent the bar is left where it is.
				int pro = (int) (((float) mMediaPlayer.getCurrentPosition() / mMediaPlayer
						.getDuration()) * 100);
				if (pro >= 1)
					seekbar.setProgress((int) (((float) mMediaPlayer
							.getCurrentPosition() / mMediaPlayer.getDuration()) * 100));
				start_time.setText(formatTime(mMediaPlayer
						.getCurrentPosition()));
				// Reschedules itself every 1000 ms until removeMessages(0) is called.
				handler.sendEmptyMessageDelayed(0, 1000);
				break;
			}
		}
	};

	// 格式化时间
	private String formatTime(long time) {
		// The millisecond count is formatted as a time in UTC, keeping only minutes and seconds, so
		// hours are dropped.
		SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
		// Formatting in UTC keeps the time zone offset out of the result: 125000 ms gives "02:05",
		// and 3725000 ms, one hour later, also gives "02:05".
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(time);
	}

	// 滑动条监听事件

	class MySeekbar implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			// Maps the bar's percent back to milliseconds: progress 40 of a 200000 ms stream seeks
			// to 80000 ms and the label shows "01:20".
			mMediaPlayer.seekTo((int) ((seekBar.getProgress() / 100.0f) * mMediaPlayer.getDuration()));
			start_time.setText(formatTime((int) ((seekBar.getProgress() / 100.0f) * mMediaPlayer.getDuration())));
			seekbar.setProgress(seekBar.getProgress());
		}
	}

	// 播放暂停切换
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what)

		{
		// Buffering start shows the loading dialog and pauses a playing video, remembering that it
		// was playing.
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:

			createLoadDialog();
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				play_btn.setImageResource(R.drawable.video_play);
				needResume = true;
			}
			break;
		// Playback restarts only if buffering paused it; the icon is set to pause either way and
		// the loading dialog is closed.
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			if (needResume)
				mMediaPlayer.start();
			play_btn.setImageResource(R.drawable.video_pause);
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
			break;
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			System.out.println("download rate:" + extra);
			break;
		default:
			break;

		}

		return true;
	}

	private void createLoadDialog() {
		// The dialog is built once and reused; later calls only show it.
		if (dialog == null) {
			dialog = new Dialog(this, R.style.mdialog);
			dialog.setContentView(R.layout.loading_layout);
			// Back can cancel it, but a touch outside cannot.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			loadTxt = (TextView) dialog.findViewById(R.id.load_txt);
		}
		dialog.show();
	}

	// 点击分享按钮下所有事件
	private void share(final String urlpath) {
		// The share dialog is built once, so its listeners keep the urlpath of the first call; url
		// is set only in onCreate.
		if (shareDialog == null) {
			shareDialog = new ShareNewThingDialog(this, R.style.mdialog,
					new ShareNewThingOnClick() {

						@Override
						public void weixinclick() {
							// The two share targets differ in the argument 0 here and 1 below, and
							// in whether the title goes through FileUtils.getFileName.
							WXShareUtils
									.shareWebPage(
											urlpath,
											FileUtils
													.getFileName(getIntent()
															.getStringExtra(
																	"title")),
											"视频分享",
											R.drawable.care_share_ico, 0,
											ReviewVideoActivity.this);

							// Stopping the ticks and setting isClickButton keep the video paused
							// after the dialog closes.
							handler.removeMessages(0);
							isClickButton = true;
							shareDialog.dismiss();
						}

						@Override
						public void weixinfclick() {
							WXShareUtils.shareWebPage(urlpath, getIntent()
									.getStringExtra("title"), "视频分享",
									R.drawable.care_share_ico, 1,
									ReviewVideoActivity.this);
							handler.removeMessages(0);
							isClickButton = true;
							shareDialog.dismiss();
						}
					});

		}
		// Set on each call; closing the dialog without picking a target restarts a paused video.
		shareDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!isClickButton && !mMediaPlayer.isPlaying()) {
					mMediaPlayer.start();
					play_btn.setImageResource(R.drawable.video_pause);

				}
			}
		});
		shareDialog.setPublish(false);
		shareDialog.show();
	}
}
