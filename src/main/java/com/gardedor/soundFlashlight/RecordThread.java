/*
 * Samples the microphone about every 100 ms, turns each buffer into a decibel level, and when a
 * loud buffer arrives with the torch off and both sound-activation flags set, it opens the
 * flashlight and posts message 0 to the handler. The loop runs only while MainActivity.runner is
 * this thread, so whoever replaces or clears that static stops it. Only start(Handler) sets the
 * handler and runner; a bare start() would find runner unequal and end at once.
 */
package com.gardedor.soundFlashlight;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

/**
 * 声音监听: reads the microphone while this thread is MainActivity.runner; a loud sound turns the
 * flashlight on when sound activation is on, and the handler is told so that it redraws the images.
 */
public class RecordThread extends Thread {

	private static final int SAMPLE_RATE = 8000;
	// Level, in dB of the 16-bit samples' mean power, above which a sound counts as loud.
	private static final double LOUD_DB = 70;
	private static final long READ_INTERVAL_MS = 100;

	private Handler handler;

	public void start(Handler handler) {
		this.handler = handler;
		// Set before the thread starts, so the loop's first check already sees this thread rather
		// than racing it and exiting.
		MainActivity.runner = this;
		start();
	}

	@Override
	public void run() {
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		// getMinBufferSize counts bytes, so a short array of that length holds twice the minimum;
		// each read asks for that many shorts.
		short[] buffer = new short[bufferSize];
		audioRecord.startRecording();
		// Checked once per pass, so after runner changes the thread still finishes its current
		// read and sleep before releasing the recorder.
		while (MainActivity.runner == this) {
			int length = audioRecord.read(buffer, 0, bufferSize);
			// length is zero or negative when nothing was read, and the check keeps getDB from
			// dividing by it; the isOpen test stops a lit torch being reopened on every loud
			// buffer.
			if (length > 0 && getDB(buffer, length) > LOUD_DB
					&& FlashlightUtil.autoSound && MainActivity.isAutoSound
					&& !MainActivity.isOpen) {
				FlashlightUtil.openFlashLight();
				handler.sendEmptyMessage(0);
			}
			try {
				Thread.sleep(READ_INTERVAL_MS);
			} catch (InterruptedException e) {
				// An interrupt ends the loop like a runner change and still reaches stop and
				// release below.
				break;
			}
		}
		audioRecord.stop();
		audioRecord.release();
	}

	/**
	 * Mean power in dB: 10·log10 of the summed squares over length. For samples of ±20000 that is
	 * 4e8, about 86 dB, above 70; for ±100 it is 1e4, 40 dB. All zeros give log10(0), negative
	 * infinity, which never passes.
	 */
	private double getDB(short[] buffer, int length) {
		double power = 0;
		for (int i = 0; i < length; i++) {
			// Two shorts multiply as an int, at most 32768², about 1.07e9, which fits before it is
			// added to the double.
			power += buffer[i] * buffer[i];
		}
		return 10 * Math.log10(power / length);
	}
}
