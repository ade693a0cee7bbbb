/*
 * Checks that the QR screen draws the logged-in user's mobile as a 500x500 QR code that matches
 * ZXing's own encoding of the same number.
 */
package talleren.kingmaker;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivity_QRTest extends AppTest {

    @Test
    public void drawsTheSessionMobileAsQrCode() throws Exception {
        // Only the stored session matters here, so the login's next screen is not started.
        login("9876500001", "asha@123");
        MainActivity_QR activity = Robolectric.setupActivity(MainActivity_QR.class);
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        assertEquals(500, bitmap.getWidth());
        assertEquals(500, bitmap.getHeight());
        BitMatrix expected = new QRCodeWriter().encode("9876500001", BarcodeFormat.QR_CODE, 500, 500);
        // Every 7th pixel in each direction, 72 by 72 samples, is compared: set modules must be
        // opaque black and the rest opaque white.
        for (int y = 0; y < 500; y += 7) {
            for (int x = 0; x < 500; x += 7) {
                assertEquals(expected.get(x, y) ? 0xFF000000 : 0xFFFFFFFF, bitmap.getPixel(x, y));
            }
        }
    }
}
