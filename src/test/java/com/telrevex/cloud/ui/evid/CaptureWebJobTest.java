/*
 * Scans QR codes for the web evidence list through the scanner screen, feeding it synthetic camera
 * frames via the JpegCamera shadow. A scanned URL appears as a pending list row, whose apply
 * button is then pressed until it hides; a code holding other text and a typed non-URL are each
 * refused with a toast.
 */
package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.zxing.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CaptureSteps.JpegCamera.class)
public class CaptureWebJobTest {

    /** A camera frame's luminance showing the text as a QR code on white. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // The 300x300 QR matrix is drawn at the frame's top-left, so width and height must be at
        // least 300 for it to fit; the rest stays white (255).
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        byte[] y = new byte[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // BitMatrix.get takes x then y, hence col before row.
                boolean dark = row < 300 && col < 300 && m.get(col, row);
                y[row * width + col] = (byte) (dark ? 0 : 255);
            }
        }
        // Only the Y plane is returned; showFrame pads it with zero bytes up to the NV21 length.
        return y;
    }

    /** A view of the list's first row (a blank one while the list is empty). */
    private static TextView rowText(Activity web, int id) {
        android.support.v7.widget.RecyclerView list = web.findViewById(R.id.recycler_view);
        // A detached blank TextView stands in while the list is empty, so await predicates can
        // read its text without a null check.
        return list.getChildCount() == 0 ? new TextView(web) : list.getChildAt(0).findViewById(id);
    }

    @Test
    public void scannedUrlIsSubmittedThenAppliedFromThePendingRowAndOtherTextIsRefused() throws Exception {
        CaptureSteps.loggedIn("web");
        Activity web = CaptureSteps.open(WebListActivity.class);
        Screens.click(web, R.id.btn_web_scan);
        Activity scan = Screens.next(web);
        assertTrue(scan instanceof CaptureActivity);
        // a host under .invalid never answers: its capture fails (10), the row waiting to be applied again
        CaptureSteps.JpegCamera.showFrame(640, 480, qrFrame("https://shop.invalid/order/42", 640, 480));
        // The scanner finishes by itself once it decodes the frame; returnResult then hands its
        // result to the list screen.
        Screens.await(scan::isFinishing);
        Screens.returnResult(web, scan);

        Screens.await(() -> "https://shop.invalid/order/42".equals(rowText(web, R.id.web_address).getText().toString()));
        TextView apply = rowText(web, R.id.btn_operation);
        // "存证" is the label of a pending row's apply button.
        assertEquals("存证", apply.getText().toString());
        Screens.click(apply);
        // Applying hides the row's button, which is what the wait checks for.
        Screens.await(() -> rowText(web, R.id.btn_operation).getVisibility() == View.GONE);

        Screens.click(web, R.id.btn_web_scan);
        Activity rescan = Screens.next(web);
        // A Wi-Fi configuration string decodes as a valid QR code but is not a web address, so the
        // list refuses it.
        CaptureSteps.JpegCamera.showFrame(640, 480, qrFrame("WIFI:S:shop;T:WPA;P:secret;;", 640, 480));
        Screens.await(rescan::isFinishing);
        Screens.returnResult(web, rescan);
        assertEquals("扫描出来的信息不是可用的网址", ShadowToast.getTextOfLatestToast());

        Screens.click(web, R.id.btn_web_input);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.content)).setText("not a url");
        // The input dialog's OK applies the same address check to typed text.
        Screens.click(input.findViewById(R.id.btnOk));
        assertEquals("请输入正确的网址", ShadowToast.getTextOfLatestToast());
    }
}
