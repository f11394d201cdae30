// Stand-in for the app's server: the pictures and pages it names, served as plain placeholders
// (a solid-colour picture whose colour follows its path; a small page saying what it is).
package stubserver;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

class Placeholders {

    static final int WIDTH = 320;
    static final int HEIGHT = 240;

    /** A solid picture, "png" or "jpg", coloured from the path so that different pictures differ. */
    static byte[] picture(String path, String format) throws IOException {
        int hash = path.hashCode();
        float hue = (hash & 0xffff) / 65536f;
        Color color = Color.getHSBColor(hue, 0.45f, 0.85f);
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        int rgb = color.getRGB();
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /** A small page naming the address it stands for. */
    static byte[] page(String path, String query) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String address = escape(query == null ? path : path + "?" + query);
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(name) + "</title></head>\n"
                + "<body><h3>" + escape(name) + "</h3>\n"
                + "<p>占位页面 (stand-in server page) for " + address + "</p></body></html>\n";
        return html.getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
