package com.velvalia.hcicloudsdk.player;

import com.velvalia.hcicloudsdk.common.utils.CloudLog;

/**
 * 播放线程：在自己的线程里启动合成任务，同时运行播放器读缓冲区并写入设备。
 * The synthesis runs beside the player because RingBuffer.write blocks while the buffer is full
 * until the player reads. The thread ends after both have ended, so TTSCommonPlayer.stop()'s
 * join() returns with the session stopped.
 */
final class PlayerThread extends Thread {

	private final TTSCommonPlayer player;

	public PlayerThread(TTSCommonPlayer player) {
		super("TTSPlayerThread");
		this.player = player;
	}

	@Override
	public void run() {
		Thread synthThread = new Thread(player.getSynthesizer(), "TTSSynthThread");
		synthThread.start();

		player.getPlayer().run();

		try {
			synthThread.join();
		} catch (InterruptedException e) {
			CloudLog.w("PlayerThread", "interrupted while waiting for the synth thread");
		}
	}
}
