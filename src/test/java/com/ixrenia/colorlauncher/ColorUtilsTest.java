/*
 * Pins down the ordering rule of ColorUtils.isPriorColor on one-colour swatches. Saturated colours
 * sort ahead of low-saturation ones, which go least saturated first, saturated hues go round the
 * circle starting from pink, and the boolean argument settles ties.
 */
package com.ixrenia.colorlauncher;

import static com.ixrenia.colorlauncher.ColorUtils.isPriorColor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.graphics.Palette;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorUtilsTest {

  private static Palette.Swatch swatch(int rgb) {
    return new Palette.Swatch(rgb, 1);
  }

  @Test
  public void saturatedColoursComeBeforeLowSaturationOnesTheLeastSaturatedFirst() {
    Palette.Swatch blue = swatch(0xFF0000FF);
    Palette.Swatch grey = swatch(0xFF808080);
    Palette.Swatch greyishRed = swatch(0xFF8C7373);  // Saturation about 0.1.
    assertTrue(isPriorColor(blue, grey, false));
    assertFalse(isPriorColor(grey, blue, true));
    // Grey, with zero saturation, goes ahead of the greyish red, so among low-saturation colours
    // the less saturated one leads.
    assertTrue(isPriorColor(grey, greyishRed, false));
    assertFalse(isPriorColor(greyishRed, grey, true));
  }

  @Test
  public void saturatedColoursFollowTheHueCircleFromPink() {
    Palette.Swatch pink = swatch(0xFFFF0080);  // Hue 330 sorts before red's 0.
    Palette.Swatch red = swatch(0xFFFF0000);
    Palette.Swatch green = swatch(0xFF00FF00);
    Palette.Swatch blue = swatch(0xFF0000FF);
    assertTrue(isPriorColor(pink, red, false));
    assertTrue(isPriorColor(red, green, false));
    assertTrue(isPriorColor(green, blue, false));
    // Blue at 240 does not precede pink at 330 even when ties go first, so the circle starts at
    // pink, not at red.
    assertFalse(isPriorColor(blue, pink, true));
  }

  @Test
  public void equalColoursGoFirstOnlyWhenTheTieSaysSo() {
    assertTrue(isPriorColor(swatch(0xFFFF0000), swatch(0xFFFF0000), true));
    // For equal colours the result is exactly the flag.
    assertFalse(isPriorColor(swatch(0xFFFF0000), swatch(0xFFFF0000), false));
  }
}
