/*
 * Computes a 0–10 loudness level from 16-bit little-endian PCM, and lets the recorder thread mark
 * its BufferedAudioRecorder as stopped.
 */
package com.velvalia.hcicloudsdk.recorder;

class VolumeMeter {

	final BufferedAudioRecorder recorder;

	public static int computeVolume(byte[] audioData, int intervalTime) {
		int volume = 0;

		// 将16位小端PCM数据转换为采样值
		short[] buffer = new short[audioData.length / 2];
		// A trailing odd byte is left out; each sample is its low byte plus its signed high byte
		// shifted up.
		for (int i = 0; i < audioData.length / 2; i++) {
			int firstByte = audioData[2 * i] & 0xff;
			int secondByte = audioData[2 * i + 1];
			if (firstByte < 0) {
				firstByte += 256;
			}
			if (secondByte < 0) {
				secondByte += 256;
			}
			buffer[i] = (short) ((secondByte << 8) + firstByte);
		}

		if (buffer == null || buffer.length == 0) {
			return 0;
		}

		float sumSquare = 0.0f;
		for (int i = 0; i < buffer.length; i++) {
			sumSquare += buffer[i] * buffer[i];
		}
		float meanSquare = sumSquare / buffer.length;
		float sum = 0.0f;
		for (int i = 0; i < buffer.length; i++) {
			sum += buffer[i];
		}

		float mean = sum / buffer.length;
		int max = Short.MAX_VALUE;
		// Standard deviation times 10·√2/32767 plus 1, then 10·log10 and clamped: silence gives
		// x=1 and 0; a deviation of 32767/√2 gives x=11 and 10.
		double x = Math.sqrt(meanSquare - (mean * mean)) * 10 * Math.sqrt(2) / max + 1;
		// 标准化数据到一个0-10得范围内
		volume = (int) (10 * Math.log10(x));
		if (volume < 0) {
			volume = 0;
		} else if (volume > 10) {
			volume = 10;
		}

		return volume;
	}

	VolumeMeter(BufferedAudioRecorder recorder) {
		this.recorder = recorder;
	}

	public void requestStop() {
		recorder.stopped = true;
	}
}
