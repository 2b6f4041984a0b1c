// Part of the stand-in backend: the pictures it serves (spec icons, banners, pop-ups) are plain
// solid squares in a colour taken from the file name, made on request.
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import javax.imageio.ImageIO;

final class Images {
    private Images() {}

    static byte[] png(String name) {
        System.setProperty("java.awt.headless", "true");
        int rgb = 0x404040 | (name.hashCode() & 0x7F7F7F);
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 120; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        return encode(image, "png");
    }

    /** The image's bytes in [format] ("png", "jpg"): what the routes store as uploads. */
    static byte[] encode(BufferedImage image, String format) {
        System.setProperty("java.awt.headless", "true");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The uploaded bytes as an image, or null when they are none or no image. */
    static BufferedImage read(byte[] bytes) {
        try {
            return bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }
}
