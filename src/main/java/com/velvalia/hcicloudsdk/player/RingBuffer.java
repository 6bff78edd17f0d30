/*
 * A fixed-size circular byte queue guarded by its own monitor and shared between a writer putting
 * audio in and the player thread reading it out. Writers block when the data does not fit, and are
 * woken once a read brings the stored amount down to half the capacity or the buffer is completed.
 * Reads never block; they report empty or stopped through negative codes. reset must run after
 * allocate, because only reset marks the buffer running. Running byte totals and a segment list
 * let the player compute progress.
 */
package com.velvalia.hcicloudsdk.player;

import com.velvalia.hcicloudsdk.common.utils.CloudLog;

import java.util.ArrayList;

/**
 * Invariant: 0 <= available <= capacity, and writePos equals readPos plus available modulo
 * capacity.
 */
final class RingBuffer {

	private final String tag = getClass().getSimpleName();

	/**
	 * 缓冲区保存数据
	 */
	private byte[] buffer = null;

	/**
	 * 缓充区保存的数据量
	 */
	private int available = 0;

	/**
	 * 缓冲区容量
	 */
	private int capacity = 0;

	/**
	 * 写数据指针
	 */
	private int writePos = 0;

	/**
	 * 读数据指针
	 */
	private int readPos = 0;

	/**
	 * 缓冲区运行状态标志
	 */
	private int running = 0;

	/**
	 * 缓冲区等待标识
	 */
	private int pendingCount = 0;

	/**
	 * 缓冲区状态：正常状态
	 */
	public static final int STATE_ACTIVE = 0;

	/**
	 * 缓冲区状态：写数据阻塞状态，当剩余空间不足以写入全部数据时设置为此状态
	 */
	public static final int STATE_WRITE_WAITING = 1;

	/**
	 * 缓冲区状态：读数据阻塞状态
	 */
	public static final int STATE_READ_WAITING = 2;

	/**
	 * 缓冲区当前状态，默认是{@link #STATE_ACTIVE 正常}状态
	 */
	private int waitState = STATE_ACTIVE;

	/**
	 * 缓冲区暂无可读数据
	 */
	public static final int ERROR_BUFFER_ENDED = -1;

	/**
	 * 缓冲区欠载标识
	 */
	public static final int ERROR_BUFFER_UNDERRUN = -3;

	/**
	 * 缓冲区停止标记
	 */
	public static final int ERROR_BUFFER_STOP = -4;

	/**
	 * 缓冲区中保存的当前读到的位置
	 */
	private int totalRead = 0;

	/**
	 * 缓冲区中保存的总的写入字节数
	 */
	private int totalWritten = 0;

	/*
	 * 当前已读到的字节数
	 */
	public final int getTotalRead() {
		// Bytes copied out since the last reset; CommonPlayer uses this as the current playback
		// position.
		return totalRead;
	}

	/*
	 * 总共写入的字节数
	 */
	public final int getTotalWritten() {
		return totalWritten;
	}

	/**
	 * 已写入的片段信息
	 */
	private ArrayList<PlaybackProgress> segments = new ArrayList<PlaybackProgress>();

	/*
	 * 每个片段的信息
	 */
	protected final void addSegment(PlaybackProgress progress) {
		// Locking on the list itself lets segments be added without the buffer's monitor; after
		// reset swaps in a new list, new segments go to that one.
		synchronized (segments) {
			if (segments != null) {
				segments.add(progress);
			} else {
				segments = new ArrayList<PlaybackProgress>();
				segments.add(progress);
			}
		}
	}

	/**
	 * The live list is returned rather than a copy, so callers see later additions.
	 */
	protected final ArrayList<PlaybackProgress> getSegments() {
		return segments;
	}

	/**
	 * 分配缓冲区空间，容量固定为16384字节
	 * 
	 * @param size
	 *            未使用
	 */
	public final int allocate(int size) {
		// The requested size is ignored and capacity is always 16384 bytes. running is not set
		// here, so reset must follow before any read or write succeeds.
		capacity = 16384;
		available = 0;
		buffer = new byte[16384];
		readPos = 0;
		writePos = 0;
		waitState = STATE_ACTIVE;
		pendingCount = 0;

		return 0;
	}

	/**
	 * 设置结束标记
	 */
	public final synchronized void complete() {
		// Waking all waiters lets a writer blocked in write see running 0 and return STOP.
		CloudLog.i(tag, "setComplete! notify");
		markEnded();
		notifyAll();
	}

	/**
	 * 重置缓冲区
	 */
	public final synchronized void reset() {
		// Positions, totals and the segment list are cleared, but the allocated array and capacity
		// are kept.
		available = 0;
		readPos = 0;
		writePos = 0;
		// 设置缓冲区对象的运行时状态
		running = 1;

		totalWritten = 0;
		totalRead = 0;
		segments = new ArrayList<PlaybackProgress>();

		waitState = STATE_ACTIVE;
		pendingCount = 0;
	}

	/**
	 * 结束读取
	 */
	private synchronized void markEnded() {
		// With running 0, read returns STOP and write returns STOP without copying.
		running = 0; // 停止读取
		if (waitState != STATE_ACTIVE) {
			waitState = STATE_ACTIVE; // 取消所有阻塞事件
			notifyAll();
		}
	}

	/**
	 * 读取音频数据
	 * 
	 * @param byteBuffer
	 *            用于保存音频数据
	 * @param numBytes
	 *            请求读取的字节数
	 * @return 实际读到的字节数；如果返回结果为负值，说明出现了相应的异常，此类异常包括： <ul>
	 *         <li>{@link #ERROR_BUFFER_ENDED}</li> <li>
	 *         {@link #ERROR_BUFFER_STOP}</li> </ul>
	 */
	public final synchronized int read(byte[] byteBuffer, int numBytes) {
		int result = ERROR_BUFFER_STOP;

		// There are three cases. More data than requested returns exactly numBytes; none returns
		// ENDED; otherwise everything stored is returned. With numBytes 16000, available 16384
		// returns 16000 and leaves 384, while available 10000 returns 10000. An exact match takes
		// the last branch and also returns numBytes.
		if (running == 1) {
			// 缓冲区可用字节数大于请求读取的字节数
			if (available > numBytes) {
				copyOut(byteBuffer, numBytes);
				result = numBytes;

				// 写线程处于阻塞状态，并且可用的字节小于等于缓冲区的容量的一半
				if (waitState == STATE_WRITE_WAITING
						&& available <= capacity / 2) {
					// 设置正常运行状态
					waitState = STATE_ACTIVE;
					// 唤醒所有写线程
					notifyAll();
				}
			} else if (available <= 0) {
				if (waitState == STATE_READ_WAITING) {
					waitState = STATE_ACTIVE;
					// 唤醒所有读线程
					notifyAll();
				}
				result = ERROR_BUFFER_ENDED;
			} else {
				// 取剩余的字节，全部交付给读缓冲区
				result = available;
				copyOut(byteBuffer, result);

				// A blocked writer is released only once at most half the capacity, 8192 bytes, is
				// stored, so it resumes with at least that much free space.
				if (waitState == STATE_WRITE_WAITING
						&& available <= capacity / 2) {
					waitState = STATE_ACTIVE;
					notifyAll();
				}
			}
		}

		return result;
	}

	/**
	 * 写入音频数据
	 * 
	 * @param byteBuffer
	 *            待写入的音频数据
	 * @param size
	 *            写入的字节数
	 * @return 如果缓冲区已停止，则返回 {@link #ERROR_BUFFER_STOP }，否则返回0
	 */
	public final synchronized int write(byte[] byteBuffer, int size) {
		// Copies as much as fits, then waits on the monitor until a read or complete wakes it, and
		// repeats with the rest, so 0 is returned only after all size bytes are stored. For
		// example, 20000 bytes into an empty buffer stores 16384, waits, and once a read drains it
		// to at most 8192 stores the last 3616.
		int remain = size;
		int result = ERROR_BUFFER_STOP;

		if (running == 1) {
			result = 0;
			// 保证所有的字节区全部写入
			while (remain > 0) {
				// 容量上的差
				int space = capacity - available;
				// 剩余空间不能容纳全部待写入的字节
				if (space < remain) {
					// When the buffer is already full, space is 0 and nothing is copied before
					// waiting.
					if (space > 0) {
						// 将能容纳的部分拷贝到缓冲区中
						copyIn(byteBuffer, space);
						// 数组溢出的量
						remain -= space;
						// TODO 此处重新生成数组的方式可以改善
						// 剩余的字节区
						byte[] bytes = new byte[remain];
						// 从溢出处拷贝数据到bytes中
						System.arraycopy(byteBuffer, space, bytes, 0,
								remain);

						// The unwritten tail is moved to a new array because copyIn always reads
						// from index 0 of its argument.
						byteBuffer = bytes;
					}

					// 设置写线程阻塞状态
					waitState = STATE_WRITE_WAITING;
					try {
						// wait releases the monitor so reads can run; after an interrupt is
						// printed, the loop simply recomputes space.
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// If complete ran during the wait, the write stops with STOP, and the part
					// already copied stays in the buffer.
					if (running == 0) {
						return ERROR_BUFFER_STOP;
					}

				} else {
					copyIn(byteBuffer, remain);
					remain = 0;
				}
			}
		}

		return result;
	}

	/**
	 * 将缓冲区中的数据拷贝到数据
	 * 
	 * @param byteBuffer
	 *            待保存数据的数组
	 * @param len
	 *            拷贝的字节数
	 */
	private void copyOut(byte[] byteBuffer, int len) {
		// A read past the end of the array is split in two parts. For example, readPos 16000 with
		// len 1000 copies 384 bytes from the end and 616 from index 0, leaving readPos 616.
		if (readPos + len > capacity) {
			int firstpart = capacity - readPos;
			System.arraycopy(buffer, readPos, byteBuffer, 0, firstpart);
			System.arraycopy(buffer, 0, byteBuffer, firstpart, len - firstpart);
		} else {
			System.arraycopy(buffer, readPos, byteBuffer, 0, len);
		}

		readPos = (readPos + len) % capacity;
		available -= len;
		totalRead += len;
	}

	/**
	 * 写入音频数据，写入数据至缓冲区中
	 * 
	 * @param byteBuffer
	 *            待写入的数据
	 * @param len
	 *            写入的字节数
	 */
	private void copyIn(byte[] byteBuffer, int len) {
		// Same wrap as copyOut: writePos 16300 with len 200 stores 84 bytes at the end and 116 at
		// the start, leaving writePos 116. Callers keep len within capacity - available, so writes
		// never pass readPos.
		if (writePos + len > capacity) {
			int firstpart = capacity - writePos;
			System.arraycopy(byteBuffer, 0, buffer, writePos, firstpart);
			System.arraycopy(byteBuffer, firstpart, buffer, 0, len - firstpart);
		} else {
			System.arraycopy(byteBuffer, 0, buffer, writePos, len);
		}

		writePos = (writePos + len) % capacity;
		available += len;
		totalWritten += len;
	}
}
