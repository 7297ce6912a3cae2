package com.telvanex.main.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telvanex.core.common.DES;
import com.telvanex.main.R;
import com.telvanex.main.fragment.BarCodeScannerFragment;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * The scanner. A QR code (made with ZXing) comes into the camera's preview: one with the
 * app's own person-card address opens that person's card with the DES-decoded account; any other
 * text is shown and can be copied.
 */
public class ScanTest extends SessionTest {

    @Before
    public void setUp() throws Exception {
        s = Session.signIn("alice@example.com", "alice123");
    }

    private static BarCodeScannerFragment scanner(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f instanceof BarCodeScannerFragment) {
                return (BarCodeScannerFragment) f;
            }
            BarCodeScannerFragment inner = f == null ? null : scanner(f.getChildFragmentManager().getFragments());
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = BarCodeScannerFragment.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Holds the QR code of the text before the camera until the scanner takes it in. */
    private void showToCamera(Activity scanning, String text) throws Exception {
        BarCodeScannerFragment scanner = scanner(((FragmentActivity) scanning).getSupportFragmentManager().getFragments());
        assertNotNull("no scanner", scanner);
        Camera camera = (Camera) field(scanner, "mCamera");
        assertNotNull("the camera did not open", camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 0xff);
        shadowOf(camera).invokePreviewCallback(frame.clone()); // an empty view: the scanner finds its crop
        Rect crop = (Rect) field(scanner, "mCropRect");
        assertNotNull(crop);

        // the code fills the crop of the upright picture; the camera sends it turned a quarter
        int side = Math.min(crop.width(), crop.height());
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int ux = h - 1 - y - crop.left, uy = x - crop.top;
                boolean dark = ux >= 0 && uy >= 0 && ux < side && uy < side && qr.get(ux, uy);
                frame[x + y * w] = dark ? 0 : (byte) 0xff;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void personCardCodeOpensThatPersonsCard() throws Exception {
        Activity scanning = s.open("w_scancode");
        String account = DES.toHexString(DES.encrypt_PKCS7adding("bob@example.com", DES.getKey()));
        showToCamera(scanning, s.server.baseUrl() + "/qr/percard/1/" + account);

        assertTrue(s.until(scanning::isFinishing));
        s.assertShows("Bob Li");
        s.assertShows("Engineering");
    }

    /** The card, ID-card and text modes are offered: each takes a picture instead of scanning codes. */
    @Test
    public void cardIdCardAndTextModes() throws Exception {
        Activity scanning = s.open("w_scancode");
        View camera = scanning.findViewById(R.id.ivCamera), crop = scanning.findViewById(R.id.capture_crop_view);
        assertFalse(camera.isShown());
        for (String mode : new String[]{"名片", "身份证", "文字"}) {
            ((View) s.text(mode).getParent()).performClick(); // the mode's group (icon and name)
            s.host.run(100);
            assertTrue(mode, camera.isShown());
            assertFalse(mode, crop.isShown());
            ((View) s.text("二维码").getParent()).performClick();
            s.host.run(100);
            assertTrue(crop.isShown());
        }
    }

    @Test
    public void otherTextIsShownAndCopied() throws Exception {
        Activity scanning = s.open("w_scancode");
        showToCamera(scanning, "Gate 3, 9:30");

        Dialog shown = s.dialogShowing("Gate 3, 9:30");
        assertEquals(s.app.getString(R.string.lbl_copy), ((android.widget.TextView) shown.findViewById(R.id.btnCancel)).getText().toString());
        shown.findViewById(R.id.btnCancel).performClick();
        ClipboardManager clip = (ClipboardManager) s.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Gate 3, 9:30", clip.getText().toString());
        assertTrue(scanning.isFinishing());
    }
}
