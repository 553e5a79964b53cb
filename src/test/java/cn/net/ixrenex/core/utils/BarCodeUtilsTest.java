/*
 * Round-trips barcodes. Each Base64 string from BarCodeUtils is decoded into a PNG image, the
 * image is read back with ZXing, and the test compares the decoded text and the image size.
 */
package cn.net.ixrenex.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class BarCodeUtilsTest {

    private static BufferedImage image(String base64) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
    }

    /**
     * HybridBinarizer turns the image's luminance into black and white; decode throws when no
     * barcode can be found.
     */
    private static String decode(BufferedImage image) throws Exception {
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)));
        return new MultiFormatReader().decode(bitmap).getText();
    }

    @Test
    void generatesReadablePngBarcodes() throws Exception {
        BufferedImage plain = image(BarCodeUtils.generate("ORDER-2024-001", 300, 80));
        assertEquals("ORDER-2024-001", decode(plain));
        // The plain barcode keeps the requested height of 80.
        assertEquals(80, plain.getHeight());

        BufferedImage withText = image(BarCodeUtils.generateText("ABC123", 300, 80, 16, 30));
        assertEquals("ABC123", decode(withText));
        assertEquals(300, withText.getWidth());
        // The text version is 30 pixels taller than the barcode's 80, matching its last argument
        // of 30.
        assertEquals(110, withText.getHeight());
    }
}
