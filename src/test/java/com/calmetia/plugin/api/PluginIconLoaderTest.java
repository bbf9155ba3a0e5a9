/*
 * Covers PluginIconLoader: the bundled 48-pixel default icon, jar loading with fallback to that
 * default, pixel-art size checks and nearest-neighbour scaling. Fallbacks are compared with
 * assertSame, so the default must be one shared Image instance.
 */
package com.calmetia.plugin.api;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.imageio.ImageIO;

import com.calmetia.plugin.api.PluginIconLoader.PixelArtValidation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginIconLoaderTest {

    @TempDir
    Path tmp;

    @Test
    void defaultIconComesFromShippedResource() {
        Image def = PluginIconLoader.getDefaultIconImage();
        assertNotNull(def);
        assertEquals(48, def.getWidth(null));
        // A .gif path and a missing resource both yield the default.
        assertSame(def, PluginIconLoader.loadPluginIcon("x.gif"));
        assertSame(def, PluginIconLoader.loadPluginIcon("images/none.png"));
        assertNotNull(PluginIconLoader.getDefaultIcon());
    }

    @Test
    void iconLoadsFromPluginJarAndFallsBackToDefault() throws Exception {
        Path jar = tmp.resolve("plugin.jar");
        // Builds a real jar holding one 16x16 PNG at images/logo.png. The stream is cast to
        // OutputStream so that ImageIO writes into the open jar entry.
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            out.putNextEntry(new JarEntry("images/logo.png"));
            ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", (OutputStream) out);
            out.closeEntry();
        }
        Image def = PluginIconLoader.getDefaultIconImage();
        assertEquals(16, PluginIconLoader.loadPluginIconFromJar(jar, "images/logo.png").getWidth(null));
        // 扩展名互换：请求 jpg 时命中同名 png
        assertEquals(16, PluginIconLoader.loadPluginIconFromJar(jar, "images/logo.jpg").getWidth(null));
        assertSame(def, PluginIconLoader.loadPluginIconFromJar(jar, "images/missing.png"));
        // A path containing ".." gets the default image instead of an entry.
        assertSame(def, PluginIconLoader.loadPluginIconFromJar(jar, "../images/logo.png"));
        // The pixel-art loader scales the 16-pixel image to the requested 24.
        assertEquals(24, PluginIconLoader.loadPixelArtIconFromJar(jar, "images/logo.png", 24, 24).getWidth(null));
    }

    @Test
    void pixelArtValidationAndNearestNeighbourScaling() {
        // 8x8 is valid, 4x4 is too small and 16x8 is not square; a null image also counts as too
        // small.
        assertEquals(PixelArtValidation.TOO_SMALL, PluginIconLoader.validatePixelArtSize(new BufferedImage(4, 4, 1)));
        assertEquals(PixelArtValidation.NOT_SQUARE, PluginIconLoader.validatePixelArtSize(new BufferedImage(16, 8, 1)));
        assertEquals(PixelArtValidation.VALID, PluginIconLoader.validatePixelArtSize(new BufferedImage(8, 8, 1)));
        assertEquals(PixelArtValidation.TOO_SMALL, PluginIconLoader.validatePixelArtSize((Image) null));

        // A 2x2 checkerboard scaled to 8x8 maps each source pixel to a 4x4 block, so (3,3) is
        // still the top-left red pixel and (4,3) the top-right blue one.
        BufferedImage src = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
        src.setRGB(0, 0, 0xFFFF0000);
        src.setRGB(1, 0, 0xFF0000FF);
        src.setRGB(0, 1, 0xFF0000FF);
        src.setRGB(1, 1, 0xFFFF0000);
        BufferedImage big = PluginIconLoader.scaleForPixelArt(src, 8, 8);
        assertEquals(0xFFFF0000, big.getRGB(3, 3));
        assertEquals(0xFF0000FF, big.getRGB(4, 3));
        assertEquals(0xFFFF0000, big.getRGB(4, 4));
        // A zero target width makes scaling return null.
        assertNull(PluginIconLoader.scaleForPixelArt(src, 0, 8));
    }
}
