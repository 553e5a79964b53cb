package cn.net.ixrenex.core.utils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * 条形码生成工具类
 */
public class BarCodeUtils {

    /**
     *  生成条形码并把内容放在码底下
     * @param barcodeText       码内容
     * @param barcodeWidth      码宽度
     * @param barcodeHeight     码高度
     * @param fontSize          文字大小
     * @param fontHeight        预留给文字的高度
     * @return          base64编码的 png 格式条形码
     */
    public static String generateText(String barcodeText, int barcodeWidth, int barcodeHeight, int fontSize,int fontHeight) {
        // 生成条形码
        Code128Writer barcodeWriter = new Code128Writer();
        // The width and height are the minimum size. ZXing may return a wider matrix when the
        // content needs more modules, and then the image is cropped below.
        BitMatrix bitMatrix = barcodeWriter.encode(barcodeText, BarcodeFormat.CODE_128, barcodeWidth, barcodeHeight);

        // 创建带有条形码和文字的图像
        int height = barcodeHeight + fontHeight; // 预留给文字的空间
        // The canvas is the barcode height plus fontHeight. For example, 300x80 with fontHeight 30
        // gives a 300x110 image with the text strip underneath.
        BufferedImage combinedImage = new BufferedImage(barcodeWidth, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = combinedImage.createGraphics();
        g2d.setColor(Color.WHITE);
        g2d.fillRect(0, 0, barcodeWidth, height);

        // 将条形码绘制到图像上
        BufferedImage barcodeImage = MatrixToImageWriter.toBufferedImage(bitMatrix);
        g2d.drawImage(barcodeImage, 0, 0, null);

        // 设置文字样式
        Font font = new Font("Arial", Font.PLAIN, fontSize); // 设置文字字体和大小
        g2d.setFont(font);
        g2d.setColor(Color.BLACK);

        // 计算文字的位置，使其居中
        int stringWidth = g2d.getFontMetrics().stringWidth(barcodeText);
        // When the text is wider than barcodeWidth, x becomes negative and the text is clipped on
        // both sides.
        int x = (barcodeWidth - stringWidth) / 2; // 居中显示
        // The baseline centres the text in the fontHeight strip below the barcode.
        int y = barcodeHeight + (fontHeight + g2d.getFontMetrics().getAscent() - g2d.getFontMetrics().getDescent()) / 2; // 设置文字的垂直位置，在预留高度内居中

        g2d.drawString(barcodeText, x, y); // 绘制文本
        // The graphics context is released before encoding, because all drawing has finished.
        g2d.dispose();
        // 将最终的图像转换为 Base64 字符串
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ImageIO.write(combinedImage, "png", baos);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        byte[] imageBytes = baos.toByteArray();
        return Base64.getEncoder().encodeToString(imageBytes);
    }

    /**
     * 生成条形码
     * @param barcodeText 码内容
     * @param barcodeWidth 码宽度
     * @param barcodeHeight 码高度
     * @return Base64编码的png格式条形码
     */
    public static String generate(String barcodeText, int barcodeWidth, int barcodeHeight) {
        // 生成条形码
        Code128Writer barcodeWriter = new Code128Writer();
        // ZXing may enlarge the requested size when the content is long. The PNG then has the
        // matrix's real size and is not cropped.
        BitMatrix bitMatrix = barcodeWriter.encode(barcodeText, BarcodeFormat.CODE_128, barcodeWidth, barcodeHeight);
        // 将 BitMatrix 写为 png 图像
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            MatrixToImageWriter.writeToStream(bitMatrix, "png", byteArrayOutputStream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        byte[] imageBytes = byteArrayOutputStream.toByteArray();
        return Base64.getEncoder().encodeToString(imageBytes);
    }
}
