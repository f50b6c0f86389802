/*
 * Photo effects built three ways. Colour-matrix effects draw the photo through a
 * ColorMatrixColorFilter into a new bitmap. Per-pixel and per-channel effects read all pixels into
 * an array, map each one, and build a new bitmap from it. Convolution effects weigh each pixel's
 * 3x3 neighbourhood. The per-channel and convolution paths clamp every channel to 0..255 through
 * argb and keep each pixel's alpha, and the random effects share one Random, so their output
 * differs from call to call.
 */
package com.telveto.photo.editor.effects.photowordtexture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.util.Random;

/**
 * The effects of the effects screen. Every effect returns a new ARGB_8888 bitmap of the photo's
 * size and leaves the photo it is given unchanged.
 */
public class PhotoEffects {
	private static final Random RANDOM = new Random();

	private interface PixelOp {
		int apply(int color);
	}

	/** Maps one channel value (channel 0 red, 1 green, 2 blue); the result is clamped. */
	private interface ChannelOp {
		double apply(int channel, int value);
	}

	/**
	 * Each channel becomes 2x-128 before clamping, so 64 or below turns 0, 192 or above turns 255,
	 * and 128 stays.
	 */
	public Bitmap highContrast(Bitmap bmp) {
		return drawWithMatrix(bmp, new ColorMatrix(new float[] { 2, 0, 0, 0, -128,
				0, 2, 0, 0, -128, 0, 0, 2, 0, -128, 0, 0, 0, 1, 0 }));
	}

	/**
	 * Each channel becomes 255 minus itself, while the last row passes alpha through.
	 */
	public Bitmap convertToNegative(Bitmap bmp) {
		return drawWithMatrix(bmp, new ColorMatrix(new float[] { -1, 0, 0, 0, 255,
				0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0 }));
	}

	/**
	 * The grey level is kept in red and scaled by 0.85 in green and 0.65 in blue, so grey 200
	 * becomes (200, 170, 130).
	 */
	public Bitmap Sepia(Bitmap bmp) {
		return drawWithMatrix(bmp, grey(1f, 0.85f, 0.65f, 0));
	}

	/**
	 * Grey is stretched to 1.5g-64: grey 100 becomes 86, and 213 and above clip to white.
	 */
	public Bitmap contrastBW(Bitmap bmp) {
		return drawWithMatrix(bmp, grey(1.5f, 1.5f, 1.5f, -64));
	}

	public Bitmap grayScale(Bitmap bmp) {
		return drawWithMatrix(bmp, grey(1f, 1f, 1f, 0));
	}

	/**
	 * The hue matrix turns colours by 60 degrees; hue2 and hue3 turn them by 180 and 300.
	 */
	public Bitmap hue1(Bitmap bmp) {
		return drawWithMatrix(bmp, hue(60));
	}

	public Bitmap hue2(Bitmap bmp) {
		return drawWithMatrix(bmp, hue(180));
	}

	public Bitmap hue3(Bitmap bmp) {
		return drawWithMatrix(bmp, hue(300));
	}

	/**
	 * Red drops to 40 percent while green gains 30 and blue 50, moving every colour towards cyan.
	 */
	public Bitmap Aqua(Bitmap bmp) {
		return drawWithMatrix(bmp, new ColorMatrix(new float[] { 0.4f, 0, 0, 0, 0,
				0, 1, 0, 0, 30, 0, 0, 1, 0, 50, 0, 0, 0, 1, 0 }));
	}

	/** Red takes green, green takes blue and blue takes red. */
	public Bitmap getABC(Bitmap bmp) {
		return drawWithMatrix(bmp, new ColorMatrix(new float[] { 0, 1, 0, 0, 0,
				0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0 }));
	}

	/** Red and blue trade places. */
	public Bitmap getXYZ(Bitmap bmp) {
		return drawWithMatrix(bmp, new ColorMatrix(new float[] { 0, 0, 1, 0, 0,
				0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0 }));
	}

	public static Bitmap doGamma(Bitmap bmp, double red, double green, double blue) {
		final double[] gamma = { red, green, blue };
		return perChannel(bmp, new ChannelOp() {
			public double apply(int channel, int value) {
				// The exponent is 1/gamma, so gamma 2 lifts value 64 to 255*sqrt(64/255), about
				// 128, while 0 and 255 stay fixed.
				return 255 * Math.pow(value / 255.0, 1 / gamma[channel]);
			}
		});
	}

	public static Bitmap doColorFilter(Bitmap bmp, double red, double green, double blue) {
		final double[] factor = { red, green, blue };
		return perChannel(bmp, new ChannelOp() {
			public double apply(int channel, int value) {
				return value * factor[channel];
			}
		});
	}

	public static Bitmap createSepiaToningEffect(Bitmap bmp, final int depth,
			final double red, final double green, final double blue) {
		return perPixel(bmp, new PixelOp() {
			public int apply(int c) {
				// The grey level uses weights 0.3, 0.59 and 0.11, which sum to 1; depth times each
				// factor is then added, so depth 20 with red 1.5 adds 30 to red.
				double grey = 0.3 * Color.red(c) + 0.59 * Color.green(c) + 0.11 * Color.blue(c);
				return argb(c, grey + depth * red, grey + depth * green, grey + depth * blue);
			}
		});
	}

	public static Bitmap decreaseColorDepth(Bitmap bmp, final int offset) {
		return perChannel(bmp, new ChannelOp() {
			public double apply(int channel, int value) {
				// Each channel snaps to the nearest multiple of offset: with 64, 100 becomes 128
				// and 90 becomes 64.
				return Math.round((double) value / offset) * offset;
			}
		});
	}

	public static Bitmap createContrast(Bitmap bmp, double value) {
		// The factor is ((100+value)/100) squared and pushes each channel away from mid-grey:
		// value 50 gives 2.25, turning 160 into 201, and value -100 gives 0, turning every channel
		// into 128.
		final double contrast = Math.pow((100 + value) / 100, 2);
		return perChannel(bmp, new ChannelOp() {
			public double apply(int channel, int v) {
				return ((v / 255.0 - 0.5) * contrast + 0.5) * 255;
			}
		});
	}

	public static Bitmap doBrightness(Bitmap bmp, final int value) {
		return perChannel(bmp, new ChannelOp() {
			public double apply(int channel, int v) {
				// Overflow past either end is clamped by argb to 0 or 255.
				return v + value;
			}
		});
	}

	public static Bitmap applyGaussianBlur(Bitmap bmp) {
		// The kernel sums to 16, so dividing by 16 leaves flat areas unchanged while the centre
		// weighs most.
		return convolve(bmp, new double[] { 1, 2, 1, 2, 4, 2, 1, 2, 1 }, 16, 0);
	}

	public static Bitmap sharpen(Bitmap bmp, double weight) {
		// The kernel sums to weight-4, which is also the divisor, so flat areas keep their colour;
		// with weight 9, a centre of 150 among four neighbours of 100 becomes 190.
		return convolve(bmp, new double[] { 0, -1, 0, -1, weight, -1, 0, -1, 0 }, weight - 4, 0);
	}

	public static Bitmap applyMeanRemoval(Bitmap bmp) {
		// The kernel sums to 1, so flat areas stay as they are and each pixel moves away from the
		// mean of its eight neighbours.
		return convolve(bmp, new double[] { -1, -1, -1, -1, 9, -1, -1, -1, -1 }, 1, 0);
	}

	public static Bitmap smooth(Bitmap bmp, double value) {
		// Dividing by value+8 gives a weighted mean in which the centre counts value times as much
		// as each neighbour.
		return convolve(bmp, new double[] { 1, 1, 1, 1, value, 1, 1, 1, 1 }, value + 8, 0);
	}

	public static Bitmap emboss(Bitmap bmp) {
		// The kernel sums to 0, so a flat area becomes 127 and only brightness changes along the
		// diagonal show.
		return convolve(bmp, new double[] { -1, -1, 0, -1, 0, 1, 0, 1, 1 }, 1, 127);
	}

	public static Bitmap engrave(Bitmap bmp) {
		// These weights also sum to 0: the result is twice the pixel minus twice its upper-left
		// neighbour, plus 95.
		return convolve(bmp, new double[] { -2, 0, 0, 0, 2, 0, 0, 0, 0 }, 1, 95);
	}

	/** Raises red (type 1), green (2) or blue (3) by percent, where 1.0 doubles it. */
	public static Bitmap boost(Bitmap bmp, final int type, final float percent) {
		return perChannel(bmp, new ChannelOp() {
			public double apply(int channel, int value) {
				// Type 2 with percent 0.5 turns green 100 into 150, and the other channels pass
				// through.
				return channel == type - 1 ? value * (1 + percent) : value;
			}
		});
	}

	public static Bitmap applyFleaEffect(Bitmap bmp) {
		return perPixel(bmp, new PixelOp() {
			public int apply(int c) {
				// One offset in -64..64 goes to all three channels, so a pixel brightens or
				// darkens without changing hue until a channel clips.
				int noise = RANDOM.nextInt(129) - 64;
				return argb(c, Color.red(c) + noise, Color.green(c) + noise, Color.blue(c) + noise);
			}
		});
	}

	/** The darker a pixel, the likelier it turns black. */
	public static Bitmap applyBlackFilter(Bitmap bmp) {
		return perPixel(bmp, new PixelOp() {
			public int apply(int c) {
				// Only lightness below 127 can turn black, and lightness 0 turns black in 127 of
				// 128 draws; the pixel keeps its alpha.
				return lightness(c) < RANDOM.nextInt(128) ? c & 0xFF000000 : c;
			}
		});
	}

	/** The brighter a pixel, the likelier it turns white. */
	public static Bitmap applySnowEffect(Bitmap bmp) {
		return perPixel(bmp, new PixelOp() {
			public int apply(int c) {
				// Only lightness above 128 can turn white; lightness 200 does so in 72 of 128
				// draws, and alpha is kept.
				return 255 - lightness(c) < RANDOM.nextInt(128) ? c | 0x00FFFFFF : c;
			}
		});
	}

	public static Bitmap applyShadingFilter(Bitmap bmp, final int shadingColor) {
		return perPixel(bmp, new PixelOp() {
			public int apply(int c) {
				// A bitwise AND masks each pixel, alpha included, so 0xFFFF0000 keeps only red and
				// an alpha of 0 in shadingColor makes every pixel transparent.
				return c & shadingColor;
			}
		});
	}

	public static Bitmap applySaturationFilter(Bitmap bmp, int level) {
		// Saturation is multiplied by level and capped at 1, so level 0 turns the photo grey and
		// level 1 leaves it as it is.
		return scaleHsv(bmp, 1, level);
	}

	public static Bitmap applyHueFilter(Bitmap bmp, int level) {
		// Hue is multiplied by level and wrapped below 360, so level 1 leaves the photo as it is
		// and level 0 moves every hue to 0.
		return scaleHsv(bmp, 0, level);
	}

	public static class ImageProcessor {
		/** Turns the photo into shades of the colour whose hue is degree. */
		public static Bitmap tintImage(Bitmap bmp, int degree) {
			// Saturation 0.6 and value 1 give a light colour whose three channels then scale the
			// grey levels.
			int tint = Color.HSVToColor(new float[] { degree % 360, 0.6f, 1f });
			return drawWithMatrix(bmp, grey(Color.red(tint) / 255f, Color.green(tint) / 255f,
					Color.blue(tint) / 255f, 0));
		}
	}

	private static Bitmap drawWithMatrix(Bitmap bmp, ColorMatrix matrix) {
		Bitmap result = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
				Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(result).drawBitmap(bmp, 0, 0, paint);
		return result;
	}

	/** Grey, then each channel scaled and shifted. */
	private static ColorMatrix grey(float red, float green, float blue, float shift) {
		ColorMatrix matrix = new ColorMatrix();
		// Saturation 0 first turns each pixel grey, and postConcat applies the scale-and-shift
		// matrix after it, so every channel starts from the same grey.
		matrix.setSaturation(0);
		matrix.postConcat(new ColorMatrix(new float[] { red, 0, 0, 0, shift,
				0, green, 0, 0, shift, 0, 0, blue, 0, shift, 0, 0, 0, 1, 0 }));
		return matrix;
	}

	/** Turns colours about the grey axis by degrees. */
	private static ColorMatrix hue(double degrees) {
		double radians = Math.toRadians(degrees);
		// Rotation about the grey axis: 0 degrees gives the identity, and 180 gives -1/3 on the
		// diagonal and 2/3 elsewhere, which turns pure red into (0, 170, 170) after clamping.
		float cos = (float) Math.cos(radians), sin = (float) (Math.sin(radians) / Math.sqrt(3));
		float[] m = new float[20];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				m[i * 5 + j] = (i == j ? cos : 0) + (1 - cos) / 3
						+ (j == (i + 1) % 3 ? -sin : j == (i + 2) % 3 ? sin : 0);
			}
		}
		// Index 18 is the alpha-to-alpha weight, so alpha passes unchanged and every offset stays
		// 0.
		m[18] = 1;
		return new ColorMatrix(m);
	}

	private static Bitmap perPixel(Bitmap bmp, PixelOp op) {
		int width = bmp.getWidth(), height = bmp.getHeight();
		int[] pixels = new int[width * height];
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = op.apply(pixels[i]);
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	private static Bitmap perChannel(Bitmap bmp, final ChannelOp op) {
		return perPixel(bmp, new PixelOp() {
			public int apply(int c) {
				return argb(c, op.apply(0, Color.red(c)), op.apply(1, Color.green(c)),
						op.apply(2, Color.blue(c)));
			}
		});
	}

	private static Bitmap scaleHsv(Bitmap bmp, final int component, final int level) {
		return perPixel(bmp, new PixelOp() {
			// One hsv array serves the whole call and is reused pixel by pixel, since perPixel
			// applies the operation to one pixel at a time.
			private final float[] hsv = new float[3];

			public int apply(int c) {
				Color.colorToHSV(c, hsv);
				hsv[component] *= level;
				// Wrapping keeps a scaled hue in range: hue 200 at level 2 becomes 40.
				hsv[0] %= 360;
				hsv[1] = Math.min(1f, hsv[1]);
				return Color.HSVToColor(Color.alpha(c), hsv);
			}
		});
	}

	/** 3x3 kernel, read row by row; pixels beyond the edge repeat the edge. */
	private static Bitmap convolve(Bitmap bmp, double[] kernel, double factor, double offset) {
		int width = bmp.getWidth(), height = bmp.getHeight();
		int[] src = new int[width * height], dst = new int[width * height];
		bmp.getPixels(src, 0, width, 0, 0, width, height);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				double r = 0, g = 0, b = 0;
				for (int k = 0; k < 9; k++) {
					// k/3-1 and k%3-1 give the row and column offsets, so k 0 is the upper-left
					// neighbour and k 4 the pixel itself.
					int p = src[clamp(y + k / 3 - 1, height - 1) * width
							+ clamp(x + k % 3 - 1, width - 1)];
					r += Color.red(p) * kernel[k];
					g += Color.green(p) * kernel[k];
					b += Color.blue(p) * kernel[k];
				}
				// Alpha comes from the centre pixel.
				dst[y * width + x] = argb(src[y * width + x], r / factor + offset,
						g / factor + offset, b / factor + offset);
			}
		}
		return Bitmap.createBitmap(dst, width, height, Bitmap.Config.ARGB_8888);
	}

	private static int lightness(int c) {
		return (Color.red(c) + Color.green(c) + Color.blue(c)) / 3;
	}

	/** The alpha of c with the given channels rounded and clamped to 0..255. */
	private static int argb(int c, double red, double green, double blue) {
		return (c & 0xFF000000) | clamp((int) Math.round(red), 255) << 16
				| clamp((int) Math.round(green), 255) << 8 | clamp((int) Math.round(blue), 255);
	}

	private static int clamp(int value, int max) {
		return Math.max(0, Math.min(max, value));
	}
}
