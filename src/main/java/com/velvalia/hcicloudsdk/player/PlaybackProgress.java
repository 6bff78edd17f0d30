package com.velvalia.hcicloudsdk.player;

import java.util.ArrayList;

/**
 * 播放进度：一段合成文字（起止位置）及其音频在缓冲区中的起始字节。
 * fromSegments finds the segment whose audio is being read: current is the text offset up to the
 * end of that segment, total the text offset up to the end of the last segment synthesised so far.
 */
public class PlaybackProgress {

	private int startOffset;
	private int endOffset;
	private int bufferPosition;

	private int current;
	private int total;

	public void setStartOffset(int startOffset) {
		this.startOffset = startOffset;
	}

	public void setEndOffset(int endOffset) {
		this.endOffset = endOffset;
	}

	public void setBufferPosition(int bufferPosition) {
		this.bufferPosition = bufferPosition;
	}

	public int getCurrent() {
		return current;
	}

	public int getTotal() {
		return total;
	}

	/**
	 * 根据已读字节数计算进度；尚无片段时返回null
	 */
	public static PlaybackProgress fromSegments(ArrayList<PlaybackProgress> segments, int totalRead) {
		if (segments == null) {
			return null;
		}

		synchronized (segments) {
			PlaybackProgress playing = null;
			for (PlaybackProgress segment : segments) {
				if (segment.bufferPosition < totalRead) {
					playing = segment;
				}
			}

			if (playing == null) {
				return null;
			}

			PlaybackProgress progress = new PlaybackProgress();
			progress.setStartOffset(playing.startOffset);
			progress.setEndOffset(playing.endOffset);
			progress.setBufferPosition(playing.bufferPosition);
			progress.current = playing.endOffset;
			progress.total = segments.get(segments.size() - 1).endOffset;
			return progress;
		}
	}

	public boolean isSameAs(PlaybackProgress other) {
		return other != null && current == other.current && total == other.total;
	}
}
