/*
 * Plays a chat voice message when its view is tapped and switches the icon between play and pause.
 * Static fields shared by every instance track whether anything is playing, which listener owns
 * the player and which message id it is playing. onClick stops whichever listener is playing
 * before starting its own. Stopping clears the shared fields and redraws the list through the
 * adapter.
 */
package com.zs.yytMobile.listener;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;

import java.io.File;

/**
 * 语音消息的点击：用 MediaPlayer 播放语音文件，播放时图标显示为“暂停”。
 * Only one voice plays at a time: currentPlayListener is the one playing, and tapping the playing
 * message again stops it. The list redraws through the adapter when playback starts and ends,
 * and playMsgId tells its rows which message is playing.
 */
public class VoicePlayClickListener implements View.OnClickListener {

	/** 是否正在播放 */
	public static boolean isPlaying = false;
	/** 正在播放的监听 */
	public static VoicePlayClickListener currentPlayListener = null;
	/** 正在播放的消息id */
	public static String playMsgId;

	private EMMessage message;
	private VoiceMessageBody voiceBody;
	private ImageView voiceIconView;
	private BaseAdapter adapter;
	private Activity activity;
	private MediaPlayer mediaPlayer = null;

	public VoicePlayClickListener(EMMessage message, ImageView voiceIconView, BaseAdapter adapter,
			Activity activity) {
		this.message = message;
		// The cast assumes a voice message; any other body type throws ClassCastException here.
		this.voiceBody = (VoiceMessageBody) message.getBody();
		this.voiceIconView = voiceIconView;
		this.adapter = adapter;
		this.activity = activity;
	}

	/** 停止播放 */
	public void stopPlayVoice() {
		if (mediaPlayer != null) {
			try {
				// stop can throw IllegalStateException on a player that never started, for example
				// when prepare failed; the exception is ignored so that release still runs.
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				// 尚未开始播放
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isPlaying = false;
		playMsgId = null;
		showStopped(voiceIconView);
		// Redraws the list after playMsgId has been cleared.
		adapter.notifyDataSetChanged();
	}

	/** 播放 filePath 处的语音文件 */
	public void playVoice(String filePath) {
		// A missing file returns without touching the shared playing state.
		if (!new File(filePath).exists()) {
			return;
		}
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		mediaPlayer = new MediaPlayer();
		if (audioManager != null) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
		}
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mediaPlayer.setDataSource(filePath);
			// prepare loads the file synchronously on the calling thread before playback can
			// start.
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlayVoice();
				}
			});
			// The shared state is set before start, so other listeners already see this one as
			// current.
			isPlaying = true;
			currentPlayListener = this;
			playMsgId = message.getMsgId();
			mediaPlayer.start();
			showPlaying(voiceIconView);
		} catch (Exception e) {
			e.printStackTrace();
			// Releases the half-built player and resets the shared state and the icon.
			stopPlayVoice();
			Toast.makeText(activity, "语音播放失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		if (isPlaying && currentPlayListener != null) {
			// Compared before stopping, because stopPlayVoice clears playMsgId.
			boolean samePlaying = message.getMsgId() != null
					&& message.getMsgId().equals(playMsgId);
			currentPlayListener.stopPlayVoice();
			if (samePlaying) {
				// 再点一次正在播放的语音：停止
				return;
			}
		}
		String path = voiceBody.getLocalUrl();
		if (path != null && new File(path).exists()) {
			playVoice(path);
		} else {
			Toast.makeText(activity, "语音文件不存在", Toast.LENGTH_SHORT).show();
		}
	}

	/** 播放中的图标 */
	public static void showPlaying(ImageView iconView) {
		iconView.setImageResource(android.R.drawable.ic_media_pause);
	}

	/** 未播放的图标 */
	public static void showStopped(ImageView iconView) {
		iconView.setImageResource(android.R.drawable.ic_media_play);
	}
}
