// Stand-in server (stubs/server): generated media — a small solid PNG for any image path (colour
// from the path, so pictures differ), the AES-128 key of a title, and tiny encrypted MPEG-TS segments.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

final class Media {

    private Media() {
    }

    static byte[] png(String path) throws IOException {
        int h = path.hashCode();
        Color c = Color.getHSBColor((h & 0xff) / 255f, 0.55f, 0.75f);
        BufferedImage img = new BufferedImage(32, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 48; y++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** 16-byte key of a title (derived from its guid). */
    static byte[] key(String guid) {
        try {
            return MessageDigest.getInstance("MD5").digest(("key:" + guid).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One MPEG-TS null packet, AES-128-CBC encrypted with the title key; IV = media sequence number (HLS rule). */
    static byte[] segment(String guid, int sequence) throws Exception {
        byte[] ts = new byte[188];
        Arrays.fill(ts, (byte) 0xff);
        ts[0] = 0x47;
        ts[1] = 0x1f;
        ts[2] = (byte) 0xff;
        ts[3] = 0x10;
        byte[] iv = ByteBuffer.allocate(16).putLong(8, sequence).array();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(guid), "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(ts);
    }
}
