package com.telveto.photo.editor.effects.jhlabs.filter;

/**
 * Gaussian blur of ARGB pixels, run as a horizontal then a vertical pass with a kernel of the
 * given radius (sigma is a third of it). Alpha is kept, and pixels past an edge repeat the edge.
 */
public class GaussianFilter {

	private float radius;

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public int[] filter(int[] argb, int width, int height) {
		int r = (int) Math.ceil(radius);
		if (r < 1) {
			return argb.clone();
		}
		float sigma = radius / 3;
		float[] kernel = new float[2 * r + 1];
		float sum = 0;
		for (int i = -r; i <= r; i++) {
			kernel[i + r] = (float) Math.exp(-i * i / (2 * sigma * sigma));
			sum += kernel[i + r];
		}
		for (int i = 0; i < kernel.length; i++) {
			kernel[i] /= sum;
		}
		int[] rows = new int[argb.length];
		blur(argb, rows, kernel, width, height, 1, width);
		int[] out = new int[argb.length];
		blur(rows, out, kernel, height, width, width, 1);
		return out;
	}

	/** Blurs each of the given lines, whose pixels lie step apart, along its length. */
	private static void blur(int[] in, int[] out, float[] kernel, int length, int lines, int step,
			int lineStep) {
		int r = kernel.length / 2;
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int x = 0; x < length; x++) {
				float red = 0, green = 0, blue = 0;
				for (int k = -r; k <= r; k++) {
					int p = in[base + Math.min(length - 1, Math.max(0, x + k)) * step];
					float w = kernel[k + r];
					red += w * ((p >> 16) & 0xff);
					green += w * ((p >> 8) & 0xff);
					blue += w * (p & 0xff);
				}
				int i = base + x * step;
				out[i] = (in[i] & 0xff000000) | channel(red) << 16 | channel(green) << 8
						| channel(blue);
			}
		}
	}

	private static int channel(float v) {
		return Math.min(255, Math.max(0, Math.round(v)));
	}
}
