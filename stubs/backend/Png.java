// Stand-in for the app's backend: the PNG images it serves (QR codes, image codes).
package backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Random;

/** A reply holding PNG bytes; the server sends it as image/png. */
public final class Png {

    public final byte[] bytes;

    public Png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        bytes = out.toByteArray();
    }

    /** A QR code of the text, size x size pixels. */
    public static Png qr(String text, int size) throws WriterException, IOException {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        return new Png(img);
    }

    // 3x5 pixel digits, one row of 3 bits per entry, so no font is needed.
    private static final int[][] DIGITS = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    /** An image code picture of the digits, with a few noise lines. */
    public static Png digits(String code, Random random) throws IOException {
        int cell = 5;
        BufferedImage img = new BufferedImage(code.length() * 5 * cell + 2 * cell, 9 * cell, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        for (int i = 0; i < code.length(); i++) {
            int[] rows = DIGITS[code.charAt(i) - '0'];
            g.setColor(new Color(random.nextInt(0x80), random.nextInt(0x80), random.nextInt(0x80)));
            int left = cell + i * 5 * cell + random.nextInt(cell);
            int top = 2 * cell + random.nextInt(cell) - cell / 2;
            for (int r = 0; r < 5; r++) {
                for (int c = 0; c < 3; c++) {
                    if ((rows[r] >> (2 - c) & 1) != 0) {
                        g.fillRect(left + c * cell, top + r * cell, cell, cell);
                    }
                }
            }
        }
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(random.nextInt(0xFFFFFF)));
            g.drawLine(random.nextInt(img.getWidth()), random.nextInt(img.getHeight()),
                    random.nextInt(img.getWidth()), random.nextInt(img.getHeight()));
        }
        g.dispose();
        return new Png(img);
    }
}
