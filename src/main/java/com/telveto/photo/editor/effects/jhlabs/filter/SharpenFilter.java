package com.telveto.photo.editor.effects.jhlabs.filter;

/**
 * One pass of a 3x3 sharpening convolution on ARGB pixels: the centre weighs 3 and each of the
 * eight neighbours -1/4, so a flat area stays flat. Alpha is kept, and pixels past an edge repeat
 * the edge.
 */
public class SharpenFilter {

	public int[] filter(int[] argb, int width, int height) {
		int[] out = new int[argb.length];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int i = y * width + x;
				int c = argb[i];
				int pixel = c & 0xff000000;
				for (int shift = 16; shift >= 0; shift -= 8) {
					int neighbours = 0;
					for (int dy = -1; dy <= 1; dy++) {
						int row = Math.min(height - 1, Math.max(0, y + dy)) * width;
						for (int dx = -1; dx <= 1; dx++) {
							int col = Math.min(width - 1, Math.max(0, x + dx));
							neighbours += (argb[row + col] >> shift) & 0xff;
						}
					}
					int centre = (c >> shift) & 0xff;
					neighbours -= centre;
					int v = (12 * centre - neighbours + 2) >> 2;
					pixel |= Math.min(255, Math.max(0, v)) << shift;
				}
				out[i] = pixel;
			}
		}
		return out;
	}
}
