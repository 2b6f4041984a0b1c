package com.braviro;

import android.graphics.Bitmap;

/**
 * Skin retouching in plain Java: smoothing (a box blur blended into the photo by the skinsoft
 * level, only on skin-coloured pixels) and whitening (skin-coloured pixels lifted towards white
 * by the skinwhite level). Levels run from 0 (off) to 10 (strongest). The face information is not
 * read, so the eye, mouth and face-shape levels have no effect.
 */
public class Beauty {

    private static final double MAX_LEVEL = 10.0;

    public static String BeautyVersion() {
        return "1.0-java";
    }

    /**
     * Returns a new bitmap of the same size; {@code source} is left unchanged.
     */
    public Bitmap beauty(FairLevel level, byte[] faceInfo, Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);

        double soft = clamp(level.getSkinsoft() / MAX_LEVEL);
        double white = clamp(level.getSkinwhite() / MAX_LEVEL);
        // The blur radius grows with the photo, e.g. 4 px on a 600 px wide photo.
        int radius = Math.max(1, Math.min(w, h) / 150);
        int[] blurred = soft > 0 ? boxBlur(pixels, w, h, radius) : pixels;

        int[] out = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int a = p >>> 24;
            int r = (p >> 16) & 0xff;
            int g = (p >> 8) & 0xff;
            int b = p & 0xff;
            if (isSkin(r, g, b)) {
                int q = blurred[i];
                r = mix(r, (q >> 16) & 0xff, soft);
                g = mix(g, (q >> 8) & 0xff, soft);
                b = mix(b, q & 0xff, soft);
                // Whitening moves each channel up to a quarter of the way to 255.
                r = mix(r, 255, white / 4);
                g = mix(g, 255, white / 4);
                b = mix(b, 255, white / 4);
            }
            out[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    private static double clamp(double v) {
        return Double.isNaN(v) ? 0 : Math.max(0, Math.min(1, v));
    }

    private static int mix(int from, int to, double t) {
        return (int) Math.round(from + (to - from) * t);
    }

    /** The usual RGB skin rule (Kovac et al.) for daylight photos. */
    private static boolean isSkin(int r, int g, int b) {
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));
        return r > 95 && g > 40 && b > 20 && max - min > 15 && Math.abs(r - g) > 15 && r > g && r > b;
    }

    /** A box blur done as a horizontal then a vertical pass; alpha is kept. */
    private static int[] boxBlur(int[] src, int w, int h, int radius) {
        int[] tmp = new int[src.length];
        int[] dst = new int[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                tmp[y * w + x] = average(src, w, h, x, y, radius, true);
            }
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                dst[y * w + x] = average(tmp, w, h, x, y, radius, false);
            }
        }
        return dst;
    }

    private static int average(int[] px, int w, int h, int x, int y, int radius, boolean horizontal) {
        int r = 0, g = 0, b = 0, n = 0;
        for (int d = -radius; d <= radius; d++) {
            int xx = horizontal ? x + d : x;
            int yy = horizontal ? y : y + d;
            if (xx < 0 || yy < 0 || xx >= w || yy >= h) continue;
            int p = px[yy * w + xx];
            r += (p >> 16) & 0xff;
            g += (p >> 8) & 0xff;
            b += p & 0xff;
            n++;
        }
        return (px[y * w + x] & 0xff000000) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
    }
}
