package com.telrevex.cloud.ui.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static com.telrevex.cloud.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CopiedBitmap.class)
public class MyQrCodeJobsTest {

    @Test
    public void theQrCodeCarriesThePromotionUrlIsSavedAndShared() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Main.login("qr", false);
        InviteJobsTest.join("PS0310");
        Screens.await(() -> App.getUser().infoBean.isDistributor);
        String url = App.getUser().infoBean.distributionPromotionUrl;

        Activity qr = InviteJobsTest.open(MyQrCodeActivity.class);
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals(url, read);
        assertEquals(App.getUser().userAccount, Main.text(qr.findViewById(R.id.name)));

        View sheet = qr.findViewById(R.id.dialog_pic);
        assertTrue(qr.findViewById(R.id.qr_code).performLongClick());
        Screens.idle();
        assertEquals(View.VISIBLE, sheet.getVisibility());
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        assertTrue(dcim.isDirectory() || dcim.mkdirs());  // a device has its camera folder
        click(qr, R.id.save_pic);
        assertEquals("已保存到系统相册", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(dcim, "telrevex_qrcode.jpg").length() > 0);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());

        qr.findViewById(R.id.qr_code).performLongClick();
        Screens.idle();
        click(qr, R.id.send_pic);
        Intent share = shadowOf(qr).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals(View.GONE, sheet.getVisibility());
    }

    @Test
    public void savingTheQrCodeAsksForStorageFirst() throws Exception {
        Main.login("qrperm", false);
        Activity qr = InviteJobsTest.open(MyQrCodeActivity.class);
        assertTrue(qr.findViewById(R.id.qr_code).performLongClick());
        Screens.idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(qr).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(View.GONE, qr.findViewById(R.id.dialog_pic).getVisibility());
    }
}
