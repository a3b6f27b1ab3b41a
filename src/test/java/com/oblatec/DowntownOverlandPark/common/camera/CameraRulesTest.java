/*
 * Robolectric tests with native graphics, so bitmaps hold real pixels, of the camera's image
 * rules: cropping to a centred square, turning and mirroring a decoded shot by camera, and turning
 * a picture by its EXIF orientation. Test pictures are blue with a red top-left quarter, saved as
 * JPEG. Corners are then checked with a loose red test, since JPEG shifts colours.
 */
package com.oblatec.DowntownOverlandPark.common.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraRulesTest {
    /**
     * A fresh folder for each test, removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A blue picture whose top left quarter is red. */
    private static Bitmap redCorner(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // drawRect's right and bottom edges are exclusive: for 640×480, red covers x 0–319 and y
        // 0–239.
        new Canvas(bitmap).drawRect(0, 0, width / 2, height / 2, red);
        return bitmap;
    }

    private static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 95 keeps colours close but not exact, which is why reddish() uses thresholds.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    private static boolean reddish(int color) {
        // The thresholds accept JPEG's drift from pure red while rejecting the blue background.
        return Color.red(color) > 200 && Color.blue(color) < 60;
    }

    @Test
    public void cropToSquareKeepsTheCentreOfTheLongerSide() {
        Bitmap wide = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        // 1280 wide and 720 high crops to a centred 720 square, offset (1280 − 720) / 2 = 280.
        // Pixel x 280 should therefore land at x 0.
        wide.setPixel(280, 0, Color.RED);
        Bitmap square = DecodeImageCameraTask.cropToSquare(wide);
        assertEquals(720, square.getWidth());
        assertEquals(720, square.getHeight());
        assertEquals(Color.RED, square.getPixel(0, 0));

        Bitmap tall = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        tall.setPixel(0, 280, Color.RED);
        // The same 280 offset applies along the height of a tall picture.
        assertEquals(Color.RED, DecodeImageCameraTask.cropToSquare(tall).getPixel(0, 0));
    }

    @Test
    public void bothCamerasGiveUprightSquaresAndTheFrontOneMirrored() {
        // A landscape shot from a preview 640 high shown in a square layout 480 high.
        byte[] shot = jpeg(redCorner(640, 480));
        // Both tasks get the same bytes and sizes and differ only in the boolean: true for the
        // back camera, false for the front one.
        Bitmap back = new DecodeImageCameraTask(shot, 480, 640, 480, 480, true, null).doInBackground();
        Bitmap front = new DecodeImageCameraTask(shot, 480, 640, 480, 480, false, null).doInBackground();
        for (Bitmap square : new Bitmap[]{back, front}) {
            assertEquals(640, square.getWidth());
            assertEquals(640, square.getHeight());
        }
        // The back shot turns a quarter clockwise, the red corner to the top right; the front
        // one a quarter the other way, to the bottom left, and is mirrored to the bottom right.
        assertEquals(true, reddish(back.getPixel(600, 100)));
        assertEquals(false, reddish(back.getPixel(40, 100)));
        assertEquals(false, reddish(back.getPixel(600, 600)));
        assertEquals(true, reddish(front.getPixel(600, 600)));
        assertEquals(false, reddish(front.getPixel(40, 600)));
        assertEquals(false, reddish(front.getPixel(600, 100)));
    }

    @Test
    public void exifOrientationTurnsThePictureUpright() throws Exception {
        Bitmap picture = redCorner(40, 20);
        File file = folder.newFile("turned.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(picture));
        }
        // With no orientation tag, the same Bitmap object comes back, not a copy.
        assertSame(picture, ExifUtil.rotateBitmap(file.getPath(), picture));

        ExifInterface exif = new ExifInterface(file.getPath());
        // Only the tag in the file changes; the picture passed in is still the unturned one.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Bitmap upright = ExifUtil.rotateBitmap(file.getPath(), picture);
        // Turning 40×20 a quarter gives 20×40. The red 20×10 quarter at x 0–19, y 0–9 lands at x
        // 10–19, y 0–19.
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
        // A quarter clockwise: the red top left corner goes to the top right.
        assertEquals(true, reddish(upright.getPixel(15, 5)));
        assertEquals(false, reddish(upright.getPixel(4, 5)));
        assertEquals(false, reddish(upright.getPixel(15, 35)));
    }
}
