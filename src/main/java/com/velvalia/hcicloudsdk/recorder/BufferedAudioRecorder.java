/*
 * Wraps another recorder so that audio piles up in a growable ring buffer instead of being lost
 * when the caller reads slowly. After initRecorder allocates a 512000-byte ring and takes the
 * wrapped recorder's chunk size, startRecorder starts a RecordThread that reads chunks of that
 * size from the wrapped recorder and appends them. The caller's read drains the same ring, and
 * both directions go through the synchronized transfer. stopRecorder only signals the thread,
 * while releaseRecorder joins it before releasing the wrapped recorder and dropping the ring. A
 * negative read from the wrapped recorder sets stopped through a VolumeMeter, so later read calls
 * return -1.
 */
package com.velvalia.hcicloudsdk.recorder;

import com.velvalia.hcicloudsdk.common.utils.CloudAssert;
import com.velvalia.hcicloudsdk.common.utils.CloudLog;

import java.util.Arrays;

/**
 * 缓冲录音机， 解决录音机缓存缓存不足问题， 可以自动扩展缓存
 * 
 */
public class BufferedAudioRecorder implements AudioRecorderInterface {
	/** 循环缓存，用于缓存录音数据 */
	private byte[] buffer = null;
	/** 缓存读取的位置 */
	private int readPos = 0;
	/** 缓存写入的位置 */
	private int writePos = 0;
	/** 录音采集时内存块大小 */
	private int minLoadSize = 0;

	/**
	 * Wrapped source of raw audio; only RecordThread reads audio from it, the lifecycle calls are
	 * forwarded to it.
	 */
	private AudioRecorderInterface recorder = null;
	private RecordThread readThread = null;
	/**
	 * Set by VolumeMeter.requestStop after a failed device read and cleared again by initRecorder.
	 */
	boolean stopped = false;

	/** 从录音机读取数据并写入缓存的线程 */
	final class RecordThread extends Thread {

		/**
		 * Checked once per loop pass, so the thread ends only after its current read or sleep
		 * returns.
		 */
		private boolean running = true;
		private VolumeMeter callback = null;

		RecordThread(VolumeMeter mc) {
			callback = mc;
		}

		final void stopRunning() {
			running = false;
		}

		public final void run() {
			// A chunk size of zero or less, such as a failed init, makes the thread end at once
			// without reading.
			if (minLoadSize > 0) {
				int ret = 0;

				byte[] buf = new byte[minLoadSize];

				while (running) {
					Arrays.fill(buf, (byte) 0);
					ret = recorder.read(buf, 0, buf.length);

					// A positive count appends exactly ret bytes and reads again without sleeping;
					// zero or a negative count falls through to the 150 ms pause.
					if (ret > 0) {
						transfer(buf, 0, ret, 1);
						continue;
					} else if (ret < 0) {
						CloudLog.e("BufferedAudioRecorder", "read form AudioRecord error: " + ret);
						// The loop keeps polling after an error until stopRunning is called; only
						// read is affected, by returning -1.
						callback.requestStop();
					}

					try {
						Thread.sleep(150);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	public BufferedAudioRecorder(AudioRecorderInterface recorder) {
		if (recorder == null) {
			throw new NullPointerException("本地AudioRecorder为空");
		}

		this.recorder = recorder;
	}

	/**
	 * Appends the first `offset` bytes of buf at writePos, wrapping to index 0, and returns
	 * `offset`; zero or less writes nothing. When free space is short, the ring is unrolled into a
	 * larger array and the write is retried.
	 */
	public int writeToBuffer(byte[] buf, final int offset) {
		if (offset > 0) {

			if (writePos >= readPos) {
				// The data fits between writePos and the end of the array, so one copy is enough.
				if (buffer.length - writePos >= offset) {
					/*
					 * | | R W | | buffer.len
					 * -----------------------------------------------
					 * ..................................|
					 */
					System.arraycopy(buf, 0, buffer, writePos, offset);
					writePos += offset;
					if (writePos == buffer.length) {
						writePos = 0;
					}
				} else if (buffer.length - writePos + readPos >= offset) {
					System.arraycopy(buf, 0, buffer, writePos, buffer.length - writePos);
					System.arraycopy(buf, buffer.length - writePos, buffer, 0, offset - (buffer.length - writePos));
					writePos = offset - (buffer.length - writePos);
				} else {
					// size < needed
					int size = buffer.length;
					// Held bytes plus incoming bytes. E.g. 511000 held and 2000 incoming gives
					// 513000, so size grows from 512000 to 1024000.
					int needed = writePos - readPos + offset;

					while (size <= needed) {
						size += 512000;
					}

					byte[] buffer2 = new byte[size];
					// Only the live span [readPos, writePos) is kept, moved to index 0 so the ring
					// restarts unwrapped.
					System.arraycopy(buffer, readPos, buffer2, 0, writePos - readPos);
					writePos = writePos - readPos;
					readPos = 0;
					buffer = buffer2;
					System.gc();

					// The retry now has more free tail space than `offset`, so it takes the
					// contiguous branch.
					writeToBuffer(buf, offset);
				}
			} else {
				/*
				 * | | W R | | buffer.len
				 * -----------------------------------------------
				 * ..................................|
				 */
				if (readPos - writePos >= offset) {
					// The data fits in the gap between writePos and readPos.
					System.arraycopy(buf, 0, buffer, writePos, offset);
					writePos += offset;
				} else {
					// size < needed
					int size = buffer.length;
					// Held bytes are the tail piece from readPos plus the head piece before
					// writePos.
					int needed = buffer.length - readPos + writePos + offset;

					while (size <= needed) {
						size += 512000;
					}

					byte[] buffer2 = new byte[size];
					// The tail piece goes first and the head piece after it, so the data keeps its
					// order from index 0.
					System.arraycopy(buffer, readPos, buffer2, 0, buffer.length - readPos);
					System.arraycopy(buffer, 0, buffer2, buffer.length - readPos, writePos);
					writePos = buffer.length - readPos + writePos;
					readPos = 0;

					buffer = buffer2;
					System.gc();

					writeToBuffer(buf, offset);
				}
			}

			// buffer is full, reallocate buffer
			if (writePos == readPos) {
				// Equal positions would read as empty in readFromBuffer, so a write that exactly
				// fills the gap grows the array by 512000 and moves writePos to the old length.
				byte[] buffer2 = new byte[buffer.length + 512000];
				System.arraycopy(buffer, readPos, buffer2, 0, buffer.length - readPos);
				System.arraycopy(buffer, 0, buffer2, buffer.length - readPos, writePos);

				readPos = 0;
				writePos = buffer.length;

				buffer = buffer2;
				System.gc();
			}
		}

		return offset;
	}

	/**
	 * Copies up to `length` bytes into buf at `offset` and returns the count copied; equal
	 * positions mean empty and return 0.
	 */
	public int readFromBuffer(byte[] buf, int offset, int length) {
		int read = length;

		if (writePos == readPos) {
			read = 0;
		} else if (writePos > readPos) {
			if (writePos - readPos >= length) {
				System.arraycopy(buffer, readPos, buf, offset, length);
				readPos += length;
			} else {
				System.arraycopy(buffer, readPos, buf, offset, writePos - readPos);
				read = writePos - readPos;
				readPos = writePos;
			}
		} else {
			if (buffer.length - readPos >= length) {
				System.arraycopy(buffer, readPos, buf, offset, length);
				readPos += length;

				if (readPos == buffer.length) {
					readPos = 0;
				}
			} else if (buffer.length - readPos + writePos >= length) {
				// Wrapped read, e.g. length 512000, R=511900, W=300, asking 200: 100 bytes come
				// from the tail, 100 from the head, and readPos becomes 100.
				System.arraycopy(buffer, readPos, buf, offset, buffer.length - readPos);
				System.arraycopy(buffer, 0, buf, offset + (buffer.length - readPos), length - (buffer.length - readPos));
				readPos = length - (buffer.length - readPos);
			} else {
				// Fewer bytes than asked remain across the wrap, so everything is taken and
				// readPos catches up with writePos.
				System.arraycopy(buffer, readPos, buf, offset, buffer.length - readPos);
				System.arraycopy(buffer, 0, buf, offset + (buffer.length - readPos), writePos);

				read = buffer.length - readPos + writePos;
				readPos = writePos;
			}
		}

		return read;
	}

	/**
	 * 读取或写入缓存数据，method为0时读取，否则写入
	 */
	private synchronized int transfer(byte[] buf, int offset, int length, int method) {
		int ret = 0;

		// Before initRecorder or after releaseRecorder the ring is null; this asserts and returns
		// 0.
		if (buffer == null) {
			CloudAssert.assertTrue("BufferedAudioRecorder", "voice buffer is not null", false);
		} else if (method == 0) {
			ret = readFromBuffer(buf, offset, length);
		} else {
			// The write copies from index 0 of buf, and `length` is passed as the byte count;
			// `offset` isn't forwarded.
			ret = writeToBuffer(buf, length);
		}

		return ret;
	}

	@Override
	public int initRecorder(String audioFormat) {
		CloudLog.i("BufferedAudioRecorder", "initRecorder() start");
		CloudLog.v("BufferedAudioRecorder", "init revoke " + readPos + " : " + writePos);
		// Each init starts from a fresh, empty 512000-byte ring; the returned chunk size is what
		// RecordThread reads per call.
		buffer = new byte[512000];
		minLoadSize = recorder.initRecorder(audioFormat);
		readPos = 0;
		writePos = 0;
		stopped = false;

		CloudLog.i("BufferedAudioRecorder", "initRecorder() stop");

		return minLoadSize;
	}

	@Override
	public void startRecorder() {
		CloudLog.i("BufferedAudioRecorder", "startRecorder() start");
		CloudAssert.assertTrue("BufferedAudioRecorder", "mMinLoadDataBufferSize is larger than zero", minLoadSize >= 0);
		CloudAssert.assertTrue("BufferedAudioRecorder", "voiceBuffer is not null", (buffer != null));

		recorder.startRecorder();

		// The meter is bound to this recorder so a device read error in the thread can set
		// stopped.
		readThread = new RecordThread(new VolumeMeter(this));
		readThread.setPriority(Thread.MAX_PRIORITY);
		readThread.start();

		CloudLog.i("BufferedAudioRecorder", "startRecorder() stop");
	}

	@Override
	public int read(byte[] buf, final int offset, final int length) {

		int ret = 0;

		// Returns -1 once stopped; otherwise returns the bytes drained, which may be fewer than
		// `length`.
		if (stopped) {
			ret = -1;
		} else {
			ret = transfer(buf, offset, length, 0);
			// 暂无数据时稍作等待
			if (ret == 0) {
				try {
					// An empty ring pauses 50 ms so a caller polling in a loop doesn't spin.
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		return ret;
	}

	@Override
	public void stopRecorder() {
		CloudLog.i("BufferedAudioRecorder", "stopRecorder() start");

		if (readThread != null) {
			// Doesn't wait for the thread; releaseRecorder does the join.
			readThread.stopRunning();
		}

		if (recorder != null) {
			recorder.stopRecorder();
		}

		CloudLog.i("BufferedAudioRecorder", "stopREcorder() stop");
	}

	@Override
	public void releaseRecorder() {
		CloudLog.i("BufferedAudioRecorder", "releaseRecorder() start");

		// 停止正在执行的录音线程；
		try {
			if (readThread != null) {
				readThread.stopRunning();
				// Joining first means the thread can't append to the ring after it is set to null
				// below.
				readThread.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (recorder != null) {
			recorder.releaseRecorder();
		}

		buffer = null;
		readPos = 0;
		writePos = 0;

		System.gc();

		CloudLog.i("BufferedAudioRecorder", "releaseRecorder() stop");
	}
}
