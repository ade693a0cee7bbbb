/*
 * Shows the logged-in user's "mob" session value as a QR code. onCreate reads the value and calls
 * TextToImageEncode, which has ZXing encode it as a square matrix of QRcodeWidth pixels, maps each
 * cell to one of two color resources and builds a bitmap for the ImageView. The same bitmap is
 * also JPEG-compressed and Base64-encoded into the debug log.
 */
package talleren.kingmaker;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class MainActivity_QR extends AppCompatActivity {
    ImageView imageView;
    /**
     * Side length in pixels used for both width and height of the requested matrix.
     */
    public static final int QRcodeWidth = 500 ;
    Bitmap bitmap ;
    Thread thread ;
    Button button;
    String mob;
    EditText editText ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);
        SessionManager session = new SessionManager(this);
        HashMap<String, String> user = session.getUserDetails();
        mob = user.get("mob");
        imageView = (ImageView)findViewById(R.id.imageView);
        try {
            // A null from TextToImageEncode is passed to setImageBitmap, which leaves the image
            // empty.
            bitmap = TextToImageEncode(mob);

            imageView.setImageBitmap(bitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns null when encode throws IllegalArgumentException; a WriterException is passed up to
     * onCreate.
     */
    Bitmap TextToImageEncode(String value) throws WriterException {
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(
                    value,
                    BarcodeFormat.QR_CODE,
                    QRcodeWidth, QRcodeWidth, null
            );

        } catch (IllegalArgumentException e) {

            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();

        int bitMatrixHeight = bitMatrix.getHeight();

        // Row-major buffer: cell (x, y) sits at y * width + x, e.g. with width 500, cell (3, 2) is
        // index 1003.
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {

                // A set cell takes QRCodeBlackColor and a clear cell QRCodeWhiteColor; both
                // resources are looked up for every pixel.
                pixels[offset + x] = bitMatrix.get(x, y) ?
                        getResources().getColor(R.color.QRCodeBlackColor):getResources().getColor(R.color.QRCodeWhiteColor);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);

        // The stride is QRcodeWidth. It must equal bitMatrixWidth for the rows to line up.
        bitmap.setPixels(pixels, 0, QRcodeWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
        encodeImage(bitmap);
        return bitmap;
    }

    private String encodeImage(Bitmap bm)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100; Base64.DEFAULT inserts line breaks into the logged string.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        String encImage = Base64.encodeToString(b, Base64.DEFAULT);
        Log.d("bitmap", encImage);
        return encImage;
    }
}
