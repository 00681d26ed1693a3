/*
 * Static helpers for ordering and toning swatch colors and for turning drawables into bitmaps.
 * isPriorColor drives AppsModel's grid sort: saturated swatches go before low-saturation ones,
 * low-saturation ones are ordered by saturation, and saturated ones by a weighted HSL score. The
 * balancing helpers cap HSV value so tiles are never brighter than a set level.
 */
package com.ixrenia.colorlauncher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.Palette;

public class ColorUtils {

    public static int UNDEFINED_COLOR = Color.WHITE;

    /**
     * True when swatchOne should come first. Saturated beats low-saturation. Two low-saturation
     * swatches compare by saturation alone, lower first, and equalIsPrior is ignored for them. Two
     * saturated swatches go to isPriorColorUsingHSL.
     */
    public static boolean isPriorColor(Palette.Swatch swatchOne, Palette.Swatch swatchTwo, boolean equalIsPrior) {
        return isLowSaturation(swatchOne) && !isLowSaturation(swatchTwo) ? false :
                (!isLowSaturation(swatchOne) && isLowSaturation(swatchTwo) ? true :
                        (isLowSaturation(swatchOne) && isLowSaturation(swatchTwo) ?
                                swatchOne.getHsl()[1] < swatchTwo.getHsl()[1] :
                                isPriorColorUsingHSL(swatchOne, swatchTwo, equalIsPrior)));
    }

    /**
     * Compares the interleaved-bit codes built by colorZValue; lower sorts first.
     */
    public static boolean isPriorColorUsingZValue(Palette.Swatch swatchOne, Palette.Swatch swatchTwo) {
        return colorZValue(Color.red(swatchOne.getRgb()),
                Color.green(swatchOne.getRgb()),
                Color.blue(swatchOne.getRgb())) <
                colorZValue(Color.red(swatchTwo.getRgb()),
                        Color.green(swatchTwo.getRgb()),
                        Color.blue(swatchTwo.getRgb()));
    }

    public static boolean isPriorColorUsingHSL(Palette.Swatch swatchOne, Palette.Swatch swatchTwo, boolean equalIsPrior) {
        // The +50 shift makes the order start at 310° instead of 0°: a hue of 320 becomes 10 and
        // sorts before a hue of 0, which becomes 50.
        float hueOne = (swatchOne.getHsl()[0] + 50f) % 360;
        float hueTwo = (swatchTwo.getHsl()[0] + 50f) % 360;
        // Hue (0–360) is weighted by 3 and dominates. Saturation times 2 plus lightness adds at
        // most 3, so they only break near-ties between hues less than about one degree apart.
        float colorValue1 = hueOne * 3f + swatchOne.getHsl()[1] * 2f + swatchOne.getHsl()[2];
        float colorValue2 = hueTwo * 3f + swatchTwo.getHsl()[1] * 2f + swatchTwo.getHsl()[2];
        // && binds tighter than ||, so equalIsPrior decides only exact score ties.
        return colorValue1 < colorValue2 || colorValue1 == colorValue2 && equalIsPrior;
    }

    public static int colorZValue(int r, int g, int b) {
        // Red lands in bits 0, 3, 6…, green in 1, 4, 7… and blue in 2, 5, 8…, so three 8-bit
        // channels fill 24 bits.
        return split(r) + (split(g) << 1) + (split(b) << 2);
    }

    // Spreads the bits of x apart so three channels can be interleaved (Z-order).
    public static int split(int x) {
        // Each mask-and-shift step halves the block size until input bit k sits at bit 3k; e.g.
        // split(3), binary 11, gives 9, binary 1001.
        x |= (x << 12);
        x &= 0x3000ff;
        x |= (x << 8);
        x &= 0x30f00f;
        x |= (x << 4);
        x &= 0x30c30c3;
        x |= (x << 2);
        x &= 0x9249249;
        return x;
    }

    /**
     * A BitmapDrawable's own bitmap is returned as is, not copied. Otherwise the drawable is drawn
     * into a new ARGB bitmap of its intrinsic size, or 1x1 when it has none, such as a plain
     * color. Drawing resets the drawable's bounds to the bitmap size.
     */
    public static Bitmap drawableToBitmap(Drawable inputDrawable) {
        Bitmap bitmap = null;
        if (inputDrawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = ((BitmapDrawable) inputDrawable);
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        if (inputDrawable.getIntrinsicWidth() <= 0 || inputDrawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        } else {
            bitmap = Bitmap.createBitmap(inputDrawable.getIntrinsicWidth(), inputDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        inputDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        inputDrawable.draw(canvas);
        return bitmap;
    }

    public static boolean isLowSaturation(Palette.Swatch swatch) {
        // HSL saturation below 0.25 counts as low; DEFAULT_SWATCH, Color.GRAY, has 0, so apps
        // without a probed swatch sort after the saturated ones.
        return swatch.getHsl()[1] < 0.25f;
    }

    public static int getSaturationBalancedColor(Palette.Swatch swatch) {
        // low saturation color -> dimmed color
        if (isLowSaturation(swatch)) {
            return getDimmedColor(swatch);
        } else {
            // bright color -> human eye comfortable value bright color
            int oldColor = swatch.getRgb();
            float[] hsv = new float[3];

            float human_eye_comfortable_value = 0.75f;
            // Index 2 is the HSV value, not lightness. The cap only ever darkens a color: a value of
            // 0.9 becomes 0.75, and 0.5 stays 0.5.
            Color.colorToHSV(oldColor, hsv);
            hsv[2] = Math.min(human_eye_comfortable_value, hsv[2]);
            return Color.HSVToColor(hsv);
        }
    }

    /**
     * Caps HSV value at 0.33, darker than the 0.75 cap for saturated colors, while hue and
     * saturation are kept. Alpha is not carried over, because HSVToColor returns an opaque color.
     */
    public static int getDimmedColor(Palette.Swatch swatch) {
        int oldColor = swatch.getRgb();
        float[] hsv = new float[3];
        float human_eye_dim_bright_color = 0.33f;
        Color.colorToHSV(oldColor, hsv);
        hsv[2] = Math.min(human_eye_dim_bright_color, hsv[2]);
        return Color.HSVToColor(hsv);
    }

}
