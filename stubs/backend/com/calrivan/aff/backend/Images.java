// Stand-in for the backend's image host: plain coloured PNGs, sized by the "-WxH" in their name.
package com.calrivan.aff.backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

class Images {

    private static final Pattern SIZE = Pattern.compile("-(\\d+)x(\\d+)\\.png$");

    static byte[] png(String path) throws IOException {
        Matcher m = SIZE.matcher(path);
        int w = m.find() ? Integer.parseInt(m.group(1)) : 200;
        int h = m.find(0) ? Integer.parseInt(m.group(2)) : 200;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.95f);
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.setColor(color.darker());
        g.drawRect(0, 0, w - 1, h - 1);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
