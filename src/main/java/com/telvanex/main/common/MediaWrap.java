/*
 * Plays audio files and records microphone audio to AMR files through one shared instance that
 * holds a MediaPlayer and a MediaRecorder. Playback and recording both ask for transient audio
 * focus before they start and give it up on each end path, so other audio pauses while they run.
 * play stores the file, the speakerphone state and the stop listener in fields that isPlaying,
 * stopPlay and the completion callback read later, and any playback still running is stopped
 * first. startRecording creates and starts the recorder and returns its path, which stays readable
 * through getFileName. stopRecording stops the recorder and releases it.
 */
package com.telvanex.main.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import com.telvanex.core.manager.DirManager;
import com.telvanex.main.WeApp;
import com.telvanex.main.listener.CommonEventListener;

import java.io.File;
import java.io.IOException;

public class MediaWrap {
	/**
	 * 停止播放事件
	 */
	private CommonEventListener onStop = null;

	/**
	 * 录音实例
	 */
	private MediaRecorder _recorder;

	/**
	 * 播放实例
	 */
	private MediaPlayer _player;

	/**
	 * 是否使用扬声器播放
	 */
	private boolean _isSpeakOn;

	/**
	 * 音频焦点监听
	 */
	private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

		// Focus changes are ignored; the listener is needed only as the handle that
		// requestAudioFocus and abandonAudioFocus share, because abandoning focus matches by
		// listener.
		public void onAudioFocusChange(int focusChange) {
		}
	};

	/**
	 * 音频管理
	 */
	private AudioManager am;

	/**
	 * 文件名称
	 */
	private String _fileName;

	/**
	 * 播放文件
	 */
	private String _playFileName;

	private Context _context;

	/**
	 * Creates the shared instance on first call; the constructor needs WeApp.get() to return a
	 * context by then.
	 */
	public static MediaWrap getMediaWrapInstance() {
		if (_instance == null) {
			_instance = new MediaWrap();
		}
		return _instance;
	}

	/**
	 * 恢复音量
	 */
	public void restoreMusic() {
		// Giving up focus lets audio that was paused or ducked resume; every playback and
		// recording end path calls this.
		am.abandonAudioFocus(audioFocusChangeListener);
	}

	/**
	 * 暂停音量
	 */
	public void pauseMusic() {
		// AUDIOFOCUS_GAIN_TRANSIENT asks other players to pause for a short time rather than stop.
		am.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}

	public void reduceMusic() {
		// With MAY_DUCK, other audio may keep playing at a lower volume instead of pausing.
		am.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
	}

	private MediaWrap() {
		am = (AudioManager) WeApp.get().getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * 播放方法
	 * 
	 * @param fileName
	 *            播放文件名
	 * @param musicType
	 *            音乐类型
	 * @param context
	 *            上下文
	 * @param onstop
	 *            播放完成事件
	 */
	public void play(String fileName, int musicType, Context context, CommonEventListener onstop) {
		// The old player is stopped before onStop is replaced, so the release inside stopPlay
		// still notifies the previous caller's listener.
		if ((_player != null) && _player.isPlaying()) {
			stopPlay();
		}
		onStop = onstop;
		play(fileName, musicType, context);

	}

	/**
	 * 播放指定路径的音频
	 * 
	 * @param fileName
	 * @param musicType
	 * @param context
	 */
	public void play(String fileName, int musicType, Context context) {

		// Kept so the completion callback can turn the speakerphone back on after this call
		// returns.
		_context = context;

		if ((_player != null) && _player.isPlaying()) {
			stopPlay();
		}
		// Reset on each call so speaker state from an earlier playback is not restored again.
		_isSpeakOn = false;
		_player = new MediaPlayer();
		try {
			// Focus is taken before setDataSource so that each catch below can give it back.
			pauseMusic();
			_player.setDataSource(fileName);
			_playFileName = fileName;
			AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (musicType == AudioManager.STREAM_MUSIC) {
				_player.setAudioStreamType(musicType);
				Log.i(getClass().getName(), "MediaWrap.play() musicType:" + musicType);
				int volume = mAudioManager.getStreamVolume(musicType);
				Log.i(getClass().getName(), "MediaWrap.play() volume:" + volume);
				_player.setVolume(volume, volume);
			} else if (musicType == AudioManager.STREAM_VOICE_CALL) {
				_isSpeakOn = mAudioManager.isSpeakerphoneOn();
				if (_isSpeakOn) {
					mAudioManager.setSpeakerphoneOn(false);
				}
				_player.setAudioStreamType(musicType);
			}
			_player.prepare();
		} catch (IllegalArgumentException e) {
			restoreMusic();
			restoreSpeaker();
			Log.e(getClass().getName(), "MediaWrap.playRecord():" + e.getMessage(), e);
			e.printStackTrace();
			_player.release();
			_player = null;
			return;
		} catch (IllegalStateException e) {
			restoreMusic();
			restoreSpeaker();
			Log.e(getClass().getName(), "MediaWrap.playRecord():" + e.getMessage(), e);
			e.printStackTrace();
			_player.release();
			_player = null;
			return;
		} catch (IOException e) {
			restoreMusic();
			restoreSpeaker();
			Log.e(getClass().getName(), "MediaWrap.playRecord():" + e.getMessage(), e);
			e.printStackTrace();
			_player.release();
			_player = null;
			return;
		}
		_player.start();
		_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			// Completion releases the player, which fires onStop and sets _player to null; the
			// speakerphone is then restored through the stored context.
			public void onCompletion(MediaPlayer mp) {
				restoreMusic();
				_playFileName = null;
				releasePlayerResource();
				if (_isSpeakOn && _context != null) {
					AudioManager mAudioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
					mAudioManager.setSpeakerphoneOn(true);
				}
			}
		});
		_player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			// Returning false makes MediaPlayer also call the completion listener, which does the
			// release and the speaker restore.
			public boolean onError(MediaPlayer mp, int what, int extra) {
				restoreMusic();
				Log.d(getClass().getName(), "MediaWrap.playRecord.onError");
				_playFileName = null;
				return false;
			}
		});
	}

	/**
	 * 判断文件是否正在播放
	 * 
	 * @param fileName
	 * @return
	 */
	public boolean isPlaying(String fileName) {
		// Matches the exact path string, so the same file spelled another way counts as not
		// playing; fileName must not be null.
		return (_player != null) && _player.isPlaying() && fileName.equals(_playFileName);
	}

	/**
	 * 停止播放
	 */
	public void stopPlay() {
		// Only a player that is currently playing is stopped and released here; releaseResource
		// releases one in any state.
		if ((_player != null) && _player.isPlaying()) {
			_playFileName = null;
			try {
				// stop() throws IllegalStateException when the player is in a state that does not
				// allow it; catching it lets focus, speaker and release still run.
				_player.stop();
			} catch (IllegalStateException e) {
				// Player已回收，Stop方法会导致异常！
				Log.e(getClass().getName(), "MediaWrap.stopPlay():" + e.getMessage(), e);
			}
			restoreMusic();
			restoreSpeaker();
			releasePlayerResource();
		}
	}

	/**
	 * Turns the speakerphone back on only if play found it on for a voice call stream.
	 */
	private void restoreSpeaker() {
		if (_isSpeakOn) {
			am.setSpeakerphoneOn(true);
		}
	}

	/**
	 * 释放资源
	 */
	private void releasePlayerResource() {
		// onStop fires before the release and even when _player is already null, for example from
		// releaseResource. The listener is not cleared, so it fires again on later releases.
		if (onStop != null) {
			onStop.onEvent(null);
		}
		if (_player != null) {
			_player.release();
			_player = null;
		}
	}

	/**
	 * 开始录音
	 */
	public String startRecording() {
		// Returns null on any failure and the output path on success.
		String result = null;
		pauseMusic();
		// A new path is made on every call and _fileName keeps it even when the recorder then
		// fails, so getFileName can return a path that was never written.
		_fileName = getRecordFileName();
		_recorder = new MediaRecorder();

		// MediaRecorder needs this order: source, output format, encoder, output file, then
		// prepare and start.
		_recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

		_recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);

		_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		_recorder.setOutputFile(_fileName);

		try {
			_recorder.prepare();
		} catch (IllegalStateException e) {
			restoreMusic();
			Log.e(getClass().getName(), "MediaWrap.startRecording():" + e.getMessage(), e);
			_recorder.release();
			_recorder = null;
			return result;
		} catch (IOException e) {
			restoreMusic();
			Log.e(getClass().getName(), "MediaWrap.startRecording():" + e.getMessage(), e);
			_recorder.release();
			_recorder = null;
			return result;
		}
		try {
			// start() can throw a RuntimeException, for example when the microphone cannot be
			// opened, so any Exception is caught here.
			_recorder.start();
		} catch (Exception e) {
			restoreMusic();
			Log.e(getClass().getName(), "MediaWrap.startRecording():" + e.getMessage(), e);
			_recorder.release();
			_recorder = null;
			return result;
		}
		_recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

			public void onInfo(MediaRecorder mr, int what, int extra) {
			}
		});
		result = _fileName;
		return result;
	}

	/**
	 * 停止录音
	 */
	public boolean stopRecording() {
		boolean result = false;
		// Focus is given back even if stop() fails. stop() throws when nothing usable was
		// recorded; the method then releases the recorder and returns false.
		restoreMusic();
		try {
			// With no recorder, as when startRecording was never called or failed, stop is skipped
			// and the method returns true.
			if (_recorder != null) {
				_recorder.stop();
			}
		} catch (IllegalStateException e) {
			Log.e(getClass().getName(), "MediaWrap.stopRecording（）：" + e.getMessage(), e);
			releaseRecorederSource();
			_recorder = null;
			return result;
		} catch (Exception e) {
			Log.e(getClass().getName(), "MediaWrap.stopRecording（）：" + e.getMessage(), e);
			releaseRecorederSource();
			_recorder = null;
			return result;
		}
		// releaseRecorederSource does not clear the field, so the caller sets _recorder to null
		// itself.
		releaseRecorederSource();
		if (_recorder != null) {
			_recorder = null;
		}
		result = true;
		return result;
	}

	/**
	 * 释放录音资源
	 */
	private void releaseRecorederSource() {
		// Leaves _recorder set after release; releaseResource relies on this method alone.
		if (_recorder != null) {
			_recorder.release();
		}
	}

	/**
	 * 获取文件名
	 * 
	 * @return
	 */
	public String getFileName() {
		return _fileName;
	}

	/**
	 * 释放资源
	 */
	public void releaseResource() {
		// Fires onStop through releasePlayerResource as well as freeing both media objects.
		releasePlayerResource();
		releaseRecorederSource();
	}

	/**
	 * 获取录音文件的名称
	 * 
	 * @return
	 */
	public static synchronized String getRecordFileName() {
		// The path is the DirManager "tmp" directory plus the string from WeUtils.genStringSends
		// with ".amr" appended; synchronized so concurrent callers are served one at a time.
		String pathRoot = DirManager.getInstance(WeApp.get()).getPath("tmp");
		String fileName = String.format("%s.amr", WeUtils.genStringSends());
		File recordFile = new File(pathRoot, fileName);
		String path = recordFile.getAbsolutePath();
		return path;
	}

	/**
	 * Set only by getMediaWrapInstance.
	 */
	private static MediaWrap _instance;
}
