/*
 * Stand-in for the Ragnarok BitmapFilter library, which no registry here serves: each style that
 * the app uses is computed from the source's pixels and mixed into them by the strength.
 */
package cn.Ragnarok;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapFilter {

	private static final double[] SEPIA = {40, 20, -20}, GOTHAM = {0.85, 0.95, 1.2};

	public static Bitmap changeStyle(Bitmap src, int style, double strength) {
		int w = src.getWidth(), h = src.getHeight();
		int[] in = new int[w * h], out = new int[w * h], c = new int[3], s = new int[3], m = new int[3];
		src.getPixels(in, 0, w, 0, 0, w, h);
		double cx = w / 2.0, cy = h / 2.0, radius = Math.hypot(cx, cy);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int p = in[y * w + x];
				c[0] = Color.red(p); c[1] = Color.green(p); c[2] = Color.blue(p);
				// Each channel's sum over the 3x3 neighbourhood, the border pixels repeated.
				s[0] = s[1] = s[2] = 0;
				for (int j = -1; j <= 1; j++) {
					for (int i = -1; i <= 1; i++) {
						int q = in[clamp(y + j, h - 1) * w + clamp(x + i, w - 1)];
						s[0] += Color.red(q); s[1] += Color.green(q); s[2] += Color.blue(q);
					}
				}
				double gray = 0.3 * c[0] + 0.59 * c[1] + 0.11 * c[2];
				double edge = Math.abs(9 * gray - (0.3 * s[0] + 0.59 * s[1] + 0.11 * s[2]));
				double d = Math.hypot(x - cx, y - cy) / radius; // 0 in the middle, 1 in the corners
				for (int k = 0; k < 3; k++) {
					double v = c[k], blur = s[k] / 9.0, e;
					switch (style) {
					case 1: e = gray; break;
					case 5: e = Math.abs(9 * v - s[k]) * 3; break; // neon: bright edges on black
					case 10: e = gray + SEPIA[k]; break; // old photo: sepia
					case 11: e = 10 * v - s[k]; break; // sharpen
					case 12: e = v + 160 * Math.max(0, 1 - 2 * d); break; // light from the middle
					case 13: e = (128 + (v - 128) * 1.4) * (1 - d * d); break; // lomo: contrast, dark corners
					case 14: e = 255 * Math.sqrt(v / 255) + 2 * (v - blur); break; // HDR: shadows lifted, detail raised
					case 16: e = 255 - (255 - v) * (255 - blur) / 255; break; // soft glow: the blur screened over
					case 17: e = 255 - 2 * edge; break; // sketch: dark strokes on white
					case 19: e = (128 + (gray - 128) * 1.5) * GOTHAM[k]; break; // Gotham: hard, cold gray
					default: e = v;
					}
					m[k] = clamp((int) Math.round(v + (e - v) * strength), 255);
				}
				out[y * w + x] = Color.argb(Color.alpha(p), m[0], m[1], m[2]);
			}
		}
		return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
	}

	private static int clamp(int v, int max) {
		return Math.max(0, Math.min(max, v));
	}
}
