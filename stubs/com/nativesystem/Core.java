// Stand-in for the app's native panorama renderer (a JNI library that can't be had here). It
// keeps the loaded pictures in order; undo drops the last and reset drops all. Its "panorama" is
// the first loaded picture's JPEG, which save writes out. Drawing and touches change nothing.
package com.nativesystem;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Core {
	private static final List<byte[]> pictures = new ArrayList<byte[]>();

	public static synchronized void init(float focalLength, int threads, int quality) {
		pictures.clear();
	}

	public static synchronized void reset() {
		pictures.clear();
	}

	/** Returns the picture's rotation matrix, a copy of the one given. */
	public static synchronized float[] load(byte[] jpeg, int length, float[] rotMat, float[] unused,
			boolean frontCam, boolean flag, boolean mirror, boolean live) {
		byte[] copy = new byte[length];
		System.arraycopy(jpeg, 0, copy, 0, length);
		pictures.add(copy);
		return rotMat.clone();
	}

	public static void draw(boolean full, boolean clear, boolean select, boolean flip, float alpha) {
	}

	public static void tapstart(float x, float y) {
	}

	public static void tapend(float x, float y) {
	}

	public static void doubletap(float x, float y) {
	}

	public static void initsel() {
	}

	public static synchronized void undo() {
		if (!pictures.isEmpty()) {
			pictures.remove(pictures.size() - 1);
		}
	}

	/** Writes the panorama as a JPEG file at path. */
	public static synchronized void save(String path, boolean frontCam) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			if (!pictures.isEmpty()) {
				out.write(pictures.get(0));
			}
			out.close();
		} catch (IOException e) {
		}
	}
}
