/*
 * Runs playback on a player thread. It drains audio from the bound player's ring buffer in chunks
 * the size of the read buffer, hands each chunk to the platform's write, and reports begin,
 * progress, buffering, errors and end to the owning TTSCommonPlayer. Before run starts, init must
 * bind the player and its buffer, and initReadBuffer must allocate readBuffer. cancel clears the
 * active flag so the loop exits. Pause is handled by polling the owner's state, calling flush on
 * entry and play again on resume.
 */
package com.velvalia.hcicloudsdk.player;

import com.velvalia.hcicloudsdk.common.utils.CloudLog;

import java.util.Arrays;

/**
 * TTS播放器控制类基类
 * <p>
 * 内部实现读数据及进度计算的操作，对于写数据的行为由具体平台的实现决定
 * 播放的实例，用于进行播放的具体操作
 */
public abstract class CommonPlayer implements Runnable {

	/**
	 * 播放状态标志位，设置为false则中断播放过程
	 */
	private boolean active;

	/**
	 * 播放器的实例
	 */
	private TTSCommonPlayer player;

	/**
	 * 播放器读数据所用的缓冲区
	 */
	private byte[] readBuffer;

	/**
	 * 播放器对应的RingBufer实例
	 * 
	 */
	private RingBuffer ringBuffer;

	/**
	 * 播放进度信息
	 */
	private PlaybackProgress lastProgress;

	/**
	 * 上次通知缓冲状态后是否写出过数据
	 */
	private boolean bufferingReported = false;

	/**
	 * 初始化读缓冲区
	 * 
	 * @param bufferSize
	 *            缓冲区的大小
	 */
	public void initReadBuffer(int bufferSize) {
		// The size sets how many bytes each read in run asks the ring buffer for, and how large
		// each silence write at normal completion is.
		readBuffer = new byte[bufferSize];
	}

	/**
	 * 根据当前读到的数据计算得到播放进度
	 */
	public void calcProgress() {
		// 读取到的字节数作为当前的播放进度
		int totalRead = ringBuffer.getTotalRead();

		// Progress is derived from the ring buffer's segment list and the bytes read so far; a
		// null result sends nothing.
		PlaybackProgress curProgress = PlaybackProgress.fromSegments(
				ringBuffer.getSegments(), totalRead);

		// A progress equal to the last one reported is not sent again, so repeated calls without
		// change stay silent.
		if (curProgress != null && !curProgress.isSameAs(lastProgress)) {
			lastProgress = curProgress;
			player.notifyProgress(TTSCommonPlayer.PlayerEvent.PLAYER_EVENT_PROGRESS, lastProgress.getCurrent(),
					lastProgress.getTotal());
		}
	}

	@Override
	public void run() {
		CloudLog.i("CommonPlayer", "player thread start");
		int result = -1;

		boolean complete = false;
		// Resetting active here and lastProgress below lets the first progress of this run be
		// reported even if it equals one from an earlier run.
		active = true;

		// 进度信息
		lastProgress = null;

		play();

		player.notifyEvent(TTSCommonPlayer.PlayerEvent.PLAYER_EVENT_BEGIN);

		boolean isPaused = false;

		SynthTask synth = player.getSynthesizer();
		
		playLoop:
		while (active) {
			// Flush runs each time a loop pass finds the player paused, before the wait below, so
			// the platform can deal with output it already holds.
			if (player.getPlayerState() == TTSCommonPlayer.PLAYER_STATE_PAUSE) {
				flush();
			}

			isPaused = false;
			// While paused the thread polls every 50 ms. A cancel during the pause leaves the
			// outer loop with complete false, so the device is stopped without the silence tail.
			while (player.getPlayerState() == TTSCommonPlayer.PLAYER_STATE_PAUSE) {
				if (!active) {
					CloudLog.i("CommonPlayer",
							"mActive changed to false, break looper");
					isPaused = true;
					complete = false;
					break playLoop;
				}

				try {
					Thread.sleep(50);
					isPaused = true;
				} catch (InterruptedException e) {
					e.printStackTrace();
					isPaused = true;
				}
			}

			// Coming out of a pause, play is called again to restart the device before more data
			// is written.
			if (isPaused) {
				play();
			}

			// The buffer is zeroed before each read; a short read fills only its first result
			// bytes, and only those are written.
			Arrays.fill(readBuffer, 0, readBuffer.length, (byte) 0);
			result = ringBuffer.read(readBuffer, readBuffer.length);

			// STOP means the ring buffer is no longer running, for example after complete; it ends
			// the loop as an interrupted play.
			if (result == RingBuffer.ERROR_BUFFER_STOP) {
				complete = false;
				break;
			}

			// ENDED means the buffer is running but empty, so the synthesizer's state decides
			// between an error, completion or waiting for more data.
			if (result == RingBuffer.ERROR_BUFFER_ENDED) {
				// 合成出错
				if (synth.getState() == 7) {
					CloudLog.i("CommonPlayer",
							"Synth has somthing to wrong! engine code: hash code:" + synth.getErrorCode());
					player.notifyError(TTSCommonPlayer.PlayerEvent.PLAYER_EVENT_ENGINE_ERROR, synth.getErrorCode());
					complete = false;
					break;
				}

				// 合成完成
				if (synth.getState() == 6) {
					CloudLog.i("CommonPlayer", "Synth complete! ");
					complete = true;
					break;
				}

				// bufferingReported is set by each successful write, so BUFFERING is sent once per
				// stretch of empty reads, not on every empty poll.
				if (bufferingReported) {
					bufferingReported = false;
					player.notifyEvent(TTSCommonPlayer.PlayerEvent.PLAYER_EVENT_BUFFERING);
				}
			} else if (result == RingBuffer.ERROR_BUFFER_UNDERRUN) {
				// 无数据可写，继续读取
			} else {
				// Each positive result is a byte count no larger than the read buffer; the PC
				// player's write also updates progress.
				write(readBuffer, 0, result);
				bufferingReported = true;
			}
		}

		// With the PROMPT flag the thread waits 150 ms before stopping the device. With NORMAL and
		// no pause it first writes four read buffers of silence and flushes, for example 4 × 16000
		// = 64000 bytes for the PC player at 16 kHz 16 bit.
		if (complete) {
			if (player.getPlayerStopFlag() == TTSCommonPlayer.PLAYER_STOP_FLAG_PROMPT) {
				CloudLog.i("CommonPlayer", "player stop flag prompt");
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				stop();
			} else {
				CloudLog.i("CommonPlayer", "player stop flag normal");
				if (!isPaused) {
					Arrays.fill(readBuffer, 0, readBuffer.length, (byte) 0);
					for (int i = 0; i < 4; i++) {
						write(readBuffer, 0, readBuffer.length);
					}
					flush();
				}

				stop();
			}
		} else {
			CloudLog.i("CommonPlayer", "user stop synthesize");
			stop();
		}

		// complete stops the ring buffer and wakes any writer blocked in RingBuffer.write. The
		// owner is set back to IDLE before END is delivered, so a listener reacting to END can
		// call play again.
		ringBuffer.complete();

		player.setPlayerState(TTSCommonPlayer.PLAYER_STATE_IDLE);
		player.notifyEvent(TTSCommonPlayer.PlayerEvent.PLAYER_EVENT_END);
	}

	/* 绑定播放器并获取其缓冲区 */
	public void init(TTSCommonPlayer player) {
		// The ring buffer is taken from the owner, so the owner must create it first;
		// TTSCommonPlayer.play does so before calling init.
		this.player = player;
		ringBuffer = this.player.getBuffer();
		active = true;
		CloudLog.i("CommonPlayer",
				"init getTotleWriteSize = " + ringBuffer.getTotalWritten()
						+ " hash code:" + ringBuffer.hashCode());
	}

	/* 中断播放 */
	public void cancel() {
		// The loop checks this flag on each pass and inside the pause wait; TTSCommonPlayer.stop
		// also completes the ring buffer so the next read returns STOP.
		active = false;
	}

	/**
	 * play is called at thread start and after each pause, stop exactly once as the thread ends,
	 * and flush on pause and after the silence tail; write receives byte ranges of the read
	 * buffer.
	 */
	protected abstract void play();

	protected abstract void stop();

	protected abstract void flush();

	protected abstract int write(byte[] audioData, int offset, int length);
}
