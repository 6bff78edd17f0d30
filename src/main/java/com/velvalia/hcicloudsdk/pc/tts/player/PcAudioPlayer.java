package com.velvalia.hcicloudsdk.pc.tts.player;

import com.velvalia.hcicloudsdk.common.utils.CloudLog;
import com.velvalia.hcicloudsdk.player.CommonPlayer;
import com.velvalia.hcicloudsdk.player.TTSCommonPlayer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

/**
 * PC平台的播放器实现，通过javax.sound输出PCM音频
 */
final class PcAudioPlayer extends CommonPlayer {
	private AudioFormat mAudioFormat;
	private SourceDataLine mSourceDataLine;
	private int mBitDepth;
	private int mSampleRate;
	private final String tag = getClass().getSimpleName();

	public PcAudioPlayer() {
	}

	@Override
	public final void init(TTSCommonPlayer player) {
		// Sizes the read buffer and obtains the output line before the base class binds the
		// player's ring buffer. Without a line there is nothing to play on, so play() fails here.
		if (configureFormat(player.getAudioFormat()) != 0) {
			throw new IllegalStateException("no audio line for " + player.getAudioFormat());
		}
		super.init(player);
	}

	/**
	 * 根据音频格式配置采样率、量化位数，并打开对应的输出设备
	 */
	private int configureFormat(String audioFormat) {
		// Defaults for a null or unrecognised format are 8000 Hz and 16 bits; names are matched
		// ignoring case.
		this.mSampleRate = 8000;
		mBitDepth = 16;

		if ("pcm8k8bit".equalsIgnoreCase(audioFormat)) {
			this.mSampleRate = 8000;
			mBitDepth = 8;
		} else if ("pcm8k16bit".equalsIgnoreCase(audioFormat)) {
			this.mSampleRate = 8000;
			mBitDepth = 16;
		} else if ("pcm16k8bit".equalsIgnoreCase(audioFormat)) {
			this.mSampleRate = 16000;
			mBitDepth = 8;
		} else if ("pcm16k16bit".equalsIgnoreCase(audioFormat)) {
			this.mSampleRate = 16000;
			mBitDepth = 16;
		} else if ("pcm11k8bit".equalsIgnoreCase(audioFormat)) {
			this.mSampleRate = 11000;
			mBitDepth = 8;
		} else if ("pcm11k16bit".equalsIgnoreCase(audioFormat)) {
			this.mSampleRate = 11000;
			mBitDepth = 16;
		}

		try {
			// Mono, signed, little-endian PCM with one sample of mBitDepth bits a frame and frame
			// rate equal to the sample rate.
			mAudioFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
					this.mSampleRate, mBitDepth, 1, mBitDepth / 8, this.mSampleRate, false);
			// The line is only obtained here and is opened in play(). The read buffer holds 2 ×
			// 16000 / 2 = 16000 bytes at 16 kHz 16 bits.
			mSourceDataLine = (SourceDataLine) AudioSystem.getLine(new DataLine.Info(
					SourceDataLine.class, mAudioFormat));
			// 读缓冲区大小为半秒的音频数据
			initReadBuffer((int) (mAudioFormat.getFrameSize()
					* mAudioFormat.getFrameRate() / 2.0F));
		} catch (Exception e) {
			// On failure the exception is printed and -1 tells init there is no line.
			e.printStackTrace();
			return -1;
		}

		return 0;
	}

	@Override
	public final void play() {
		CloudLog.i(tag, "receive threading start");
		try {
			// Called at start and again after every pause, each time after stop() may have closed
			// the line.
			mSourceDataLine.open(mAudioFormat);
			mSourceDataLine.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final int write(byte[] data, int offset, int length) {
		mSourceDataLine.write(data, offset, length);
		calcProgress();
		return 0;
	}

	@Override
	public final void stop() {
		// Closing releases the line; the next play() must open it again.
		mSourceDataLine.stop();
		mSourceDataLine.close();
	}

	@Override
	protected final void flush() {
	}
}
