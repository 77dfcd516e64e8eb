package com.garlelio.app.reader.image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Robolectric supplies the Android graphics classes the matrix uses.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageMatrixTest {

    @Test
    public void infoGivesTheScaledImageOnScreen() {
        ImageMatrix matrix = new ImageMatrix();
        matrix.setBaseSize(200, 100);
        matrix.setScale(2, 2);
        matrix.postTranslate(-50, 30);
        ImageMatrix.ImageInfo info = matrix.getInfo();
        assertEquals(2f, info.scale, 0.001f);
        assertEquals(-50f, info.left, 0.001f);
        assertEquals(30f, info.top, 0.001f);
        // The size is the base size times the scale: 200 × 2 = 400 wide and 100 × 2 = 200 high.
        // The translation moves left and top only.
        assertEquals(400f, info.width, 0.001f);
        assertEquals(200f, info.height, 0.001f);

        ImageMatrix copy = new ImageMatrix();
        // The copy also carries the base size, so its width is 400 too.
        copy.setFrom(matrix);
        assertEquals(400f, copy.getInfo().width, 0.001f);
    }
}
