/*
 * Loads plugin icons either through a class loader or directly from a plugin jar. When a load
 * fails, it falls back to a lazily cached default image, and if that also fails, to a drawn 48×48
 * placeholder. The path-taking loaders first turn a blank path into DEFAULT_ICON_PATH and filter
 * it by extension. They then delegate to loadImage, loadIcon or readFromJar, which catch
 * exceptions and return null. The default Image and Icon live in volatile static fields that are
 * filled under the class lock, and the Icon wraps the cached Image. A second group checks sizes
 * against MIN_PIXEL_SIZE and MAX_PIXEL_SIZE and rescales pixel-art icons with nearest-neighbour
 * interpolation.
 */
package com.calmetia.plugin.api;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * 插件图标加载器 - 提供插件图标的加载和缓存
 *
 * <h3>支持的图片格式</h3>
 * <ul>
 *   <li><b>PNG</b>：png — 支持透明通道</li>
 *   <li><b>JPEG</b>：jpg／jpeg — 不支持透明</li>
 * </ul>
 *
 * <h3>像素艺术推荐尺寸</h3>
 * <ul>
 *   <li><b>正方形</b>（宽 == 高）</li>
 *   <li><b>最小 8×8</b>：低于此尺寸无法呈现有效像素细节</li>
 *   <li><b>最大 INT_MAX × INT_MAX</b>：超过此尺寸视为非常规资源</li>
 * </ul>
 */
public class PluginIconLoader {

    /** 默认图标资源路径 */
    public static final String DEFAULT_ICON_PATH = "images/plugin_default.jpg";

    /** 最小像素艺术尺寸（少于此值视为不合规） */
    public static final int MIN_PIXEL_SIZE = 8;

    /** 最大像素艺术尺寸（超过此值视为不合规） */
    public static final int MAX_PIXEL_SIZE = Integer.MAX_VALUE;

    /**
     * Lower-case extensions only. isSupportedImagePath lowercases the candidate first, so
     * "LOGO.PNG" still matches.
     */
    private static final Set<String> SUPPORTED_EXTS = Set.of("png", "jpg", "jpeg");
    /**
     * Stays null if loading DEFAULT_ICON_PATH fails, so every later call retries the load. It is
     * volatile so the unlocked first read in getDefaultIconImage sees a fully published value.
     */
    private static volatile Image defaultIconImage;
    /**
     * Set only once defaultIconImage has loaded; until then getDefaultIcon returns null.
     */
    private static volatile Icon defaultIcon;

    /**
     * 加载插件图标 (从指定的 ClassLoader 获取 Image)
     *
     * @param classLoader 插件的 ClassLoader
     * @param iconPath    图标相对路径（相对于插件资源根目录）
     * @return Image 对象，加载失败返回默认图标
     */
    public static Image loadPluginIcon(ClassLoader classLoader, String iconPath) {
        // A null or blank path becomes the bundled default, which is then looked up through the
        // given class loader like any other path.
        if (iconPath == null || iconPath.isBlank()) {
            iconPath = DEFAULT_ICON_PATH;
        }
        // An unsupported extension skips the lookup. This branch returns the cached default
        // without the placeholder fallback, so it can return null.
        if (!isSupportedImagePath(iconPath)) {
            return getDefaultIconImage();
        }
        Image image = loadImage(classLoader, iconPath);
        if (image != null) return image;
        Image def = getDefaultIconImage();
        // The placeholder is used only when both the requested resource and the default fail, and
        // a new one is drawn on each such call.
        return (def != null) ? def : createDefaultPlaceholder();
    }

    /**
     * 加载插件图标 (从指定的 ClassLoader 获取 Icon)
     */
    public static Icon loadPluginIconAsIcon(ClassLoader classLoader, String iconPath) {
        if (iconPath == null || iconPath.isBlank()) {
            iconPath = DEFAULT_ICON_PATH;
        }
        if (!isSupportedImagePath(iconPath)) {
            return getDefaultIcon();
        }
        Icon icon = loadIcon(classLoader, iconPath);
        if (icon != null) return icon;
        Icon def = getDefaultIcon();
        // Wraps a freshly drawn placeholder, since there is no cached Icon to return.
        return (def != null) ? def : new ImageIcon(createDefaultPlaceholder());
    }

    /** 便捷方法：从本类的 ClassLoader 加载 */
    public static Image loadPluginIcon(String iconPath) {
        return loadPluginIcon(PluginIconLoader.class.getClassLoader(), iconPath);
    }

    /** 便捷方法：从本类的 ClassLoader 加载 Icon */
    public static Icon loadPluginIconAsIcon(String iconPath) {
        return loadPluginIconAsIcon(PluginIconLoader.class.getClassLoader(), iconPath);
    }

    /** 获取默认图标 (Image) */
    public static Image getDefaultIconImage() {
        // Double-checked locking. The fast path reads the volatile field without the lock, and the
        // second check inside the lock stops two threads from both loading.
        if (defaultIconImage != null) return defaultIconImage;
        synchronized (PluginIconLoader.class) {
            if (defaultIconImage != null) return defaultIconImage;
            // Uses this class's own loader, not a plugin's, so the default image must be on this
            // class's classpath.
            defaultIconImage = loadImage(PluginIconLoader.class.getClassLoader(), DEFAULT_ICON_PATH);
            return defaultIconImage;
        }
    }

    /** 获取默认图标 (Icon) */
    public static Icon getDefaultIcon() {
        if (defaultIcon != null) return defaultIcon;
        synchronized (PluginIconLoader.class) {
            if (defaultIcon != null) return defaultIcon;
            // Re-enters the same class monitor from inside this lock, which Java's reentrant
            // monitors allow.
            Image img = getDefaultIconImage();
            if (img != null) {
                defaultIcon = new ImageIcon(img);
            }
            return defaultIcon;
        }
    }

    /**
     * 创建指定大小的 ImageIcon（限定宽高）
     */
    public static ImageIcon createIconImageIcon(ClassLoader classLoader, String iconPath, int width, int height) {
        Image image = loadPluginIcon(classLoader, iconPath);
        // loadPluginIcon can return null on the unsupported-extension path when the default is
        // also missing, so this guard keeps getScaledInstance from receiving null.
        if (image == null) image = createDefaultPlaceholder();
        // A negative width or height tells AWT to keep the aspect ratio. For example, (32, -1) on
        // a 64×48 image gives 32×24.
        Image scaled = image.getScaledInstance(width, height, Image.SCALE_SMOOTH);
        return new ImageIcon(scaled);
    }

    /** 便捷方法：从本类的 ClassLoader 创建指定大小的 ImageIcon（限定宽高） */
    public static ImageIcon createIconImageIcon(String iconPath, int width, int height) {
        return createIconImageIcon(PluginIconLoader.class.getClassLoader(), iconPath, width, height);
    }

    // ========== 从 JAR 文件加载图标 ==========

    /**
     * 从插件 JAR 文件中加载图标
     *
     * @param jarPath  插件 JAR 文件路径
     * @param iconPath 图标相对路径（jar 内相对路径）
     * @return Image 对象，加载失败返回默认图标
     */
    public static Image loadPluginIconFromJar(Path jarPath, String iconPath) {
        // This and the other early returns hand back the cached default as is, which may be null.
        if (jarPath == null) return getDefaultIconImage();
        if (iconPath == null || iconPath.isBlank()) {
            iconPath = DEFAULT_ICON_PATH;
        }
        // The default path is served from this class's loader without opening the jar.
        if (DEFAULT_ICON_PATH.equals(iconPath)) {
            return getDefaultIconImage();
        }
        // Paths that climb with ".." or start with a separator are refused before the jar is
        // opened, so the candidates built later never start with a separator.
        if (iconPath.contains("..") || iconPath.startsWith("/") || iconPath.startsWith("\\")) {
            return getDefaultIconImage();
        }
        if (!isSupportedImagePath(iconPath)) {
            return getDefaultIconImage();
        }

        Image image = readFromJar(jarPath, iconPath);
        if (image != null) return image;
        Image def = getDefaultIconImage();
        // Same final fallback as loadPluginIcon: the cached default, otherwise a new placeholder.
        return (def != null) ? def : createDefaultPlaceholder();
    }

    /**
     * 从插件 JAR 文件中加载图标（返回 Icon）
     */
    public static Icon loadPluginIconFromJarAsIcon(Path jarPath, String iconPath) {
        Image image = loadPluginIconFromJar(jarPath, iconPath);
        // Builds a new ImageIcon on each call. getDefaultIcon is reached only when the Image path
        // produced null.
        return image != null ? new ImageIcon(image) : getDefaultIcon();
    }

    // ========== 私有工具方法 ==========

    private static Image loadImage(ClassLoader classLoader, String iconPath) {
        try {
            try (InputStream is = classLoader.getResourceAsStream(iconPath)) {
                // A null decode result (no ImageIO reader for the data) is returned as is. The URL
                // route below runs only when the resource stream itself is missing.
                if (is != null) return ImageIO.read(is);
            }
            URL url = classLoader.getResource(iconPath);
            if (url == null) return null;
            // Fallback for a loader that can resolve a URL but gives no stream for it.
            return new ImageIcon(url).getImage();
        } catch (Exception e) {
            System.err.println("[PluginIconLoader] 加载图标失败: " + iconPath + " - " + e.getMessage());
            return null;
        }
    }

    private static Icon loadIcon(ClassLoader classLoader, String iconPath) {
        try {
            try (InputStream is = classLoader.getResourceAsStream(iconPath)) {
                if (is != null) {
                    BufferedImage bi = ImageIO.read(is);
                    // Unlike loadImage, a failed decode here falls through to the URL route
                    // instead of returning null.
                    if (bi != null) return new ImageIcon(bi);
                }
            }
            URL url = classLoader.getResource(iconPath);
            if (url == null) return null;
            return new ImageIcon(url);
        } catch (Exception e) {
            System.err.println("[PluginIconLoader] 加载图标失败: " + iconPath + " - " + e.getMessage());
            return null;
        }
    }

    /**
     * Draws a 48×48 ARGB tile. A rounded rectangle (44×44, arc 8) is inset 2 px, leaving a
     * transparent border, and a bold "P" is centred on it.
     */
    private static Image createDefaultPlaceholder() {
        int size = 48;
        BufferedImage bi = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color bg = new Color(80, 140, 200);
        Color fg = Color.WHITE;
        g.setColor(bg);
        g.fillRoundRect(2, 2, size - 4, size - 4, 8, 8);
        g.setColor(fg);
        g.setFont(new Font("SansSerif", Font.BOLD, 20));
        String letter = "P";
        FontMetrics fm = g.getFontMetrics();
        int w = fm.stringWidth(letter);
        int h = fm.getAscent();
        // x centres the glyph width, and the baseline sits half the ascent below the middle, minus
        // 2. For example, width 12 and ascent 19 give x = 18 and y = (48+19)/2-2 = 31.
        g.drawString(letter, (size - w) / 2, (size + h) / 2 - 2);
        g.dispose();
        return bi;
    }

    /**
     * 判断文件名是否为支持的图片格式
     */
    public static boolean isSupportedImagePath(String path) {
        if (path == null) return false;
        // Takes the last dot anywhere in the path. "icons.v2/logo" yields extension "v2/logo" and
        // is rejected, while "img/logo.PNG" yields "png" and passes.
        int dot = path.lastIndexOf('.');
        // No dot at all, or a trailing dot as in "logo.", means there is no extension, so the path
        // is rejected.
        if (dot < 0 || dot == path.length() - 1) return false;
        String ext = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        return SUPPORTED_EXTS.contains(ext);
    }

    private static Image readFromJar(Path jarPath, String iconPath) {
        try (JarFile jar = new JarFile(jarPath.toFile())) {
            String[] candidates = buildJarEntryCandidates(iconPath);
            for (String path : candidates) {
                JarEntry entry = jar.getJarEntry(path);
                if (entry == null) continue;
                try (InputStream is = jar.getInputStream(entry)) {
                    BufferedImage bi = ImageIO.read(is);
                    // A failed decode moves on to the next candidate rather than ending the
                    // search.
                    if (bi != null) return bi;
                }
            }
            // 候选路径均未命中时，退而查找名称含 "icon" 的图片条目
            Enumeration<JarEntry> entries = jar.entries();
            // Scans entries in the order the jar lists them. The first entry whose lowercased full
            // name, directories included, contains "icon" and decodes is returned, so
            // "icons/bg.jpg" also qualifies.
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                if (name.toLowerCase(Locale.ROOT).contains("icon") && isSupportedImagePath(name)) {
                    try (InputStream is = jar.getInputStream(entry)) {
                        BufferedImage bi = ImageIO.read(is);
                        if (bi != null) return bi;
                    }
                }
            }
        } catch (Exception e) {
            // Failure to open or read the jar is only logged, and the method returns null.
            System.err.println("[PluginIconLoader] 从 JAR 加载图标失败: " + jarPath + " -> " + iconPath
                + " - " + e.getMessage());
        }
        return null;
    }

    /**
     * Lookup order: the path, the path without a leading separator, the path with png and jpg
     * swapped, then that swap without the separator. For example, "img/logo.png" gives
     * ["img/logo.png", "img/logo.jpg"].
     */
    private static String[] buildJarEntryCandidates(String iconPath) {
        List<String> candidates = new ArrayList<>(4);
        candidates.add(iconPath);
        if (iconPath.startsWith("/") || iconPath.startsWith("\\")) {
            candidates.add(iconPath.substring(1));
        }
        String preferredExtPath = swapImageExtension(iconPath);
        if (preferredExtPath != null) {
            candidates.add(preferredExtPath);
            if (preferredExtPath.startsWith("/") || preferredExtPath.startsWith("\\")) {
                candidates.add(preferredExtPath.substring(1));
            }
        }
        return candidates.toArray(new String[0]);
    }

    /**
     * png maps to jpg, and jpg or jpeg map to png; "a.jpeg" becomes "a.png". Other extensions, or
     * no dot, give null, so the candidate list gets no alternate.
     */
    private static String swapImageExtension(String iconPath) {
        int dot = iconPath.lastIndexOf('.');
        if (dot < 0) return null;
        String ext = iconPath.substring(dot + 1).toLowerCase(Locale.ROOT);
        String base = iconPath.substring(0, dot);
        switch (ext) {
            case "png":  return base + ".jpg";
            case "jpg":
            case "jpeg": return base + ".png";
            default:     return null;
        }
    }

    /** 预加载默认图标 */
    public static void preloadDefaultIcon() {
        // Fills both default caches now, so the first real icon request does not pay for reading
        // the default.
        getDefaultIcon();
    }

    // ========== 像素艺术（Pixel Art）规范校验 ==========

    /**
     * 像素艺术尺寸校验结果
     */
    public enum PixelArtValidation {
        VALID,
        TOO_SMALL,
        TOO_LARGE,
        /**
         * Reported only after both sides pass the size limits.
         */
        NOT_SQUARE
    }

    /**
     * 校验图片尺寸是否符合推荐的像素艺术规范
     *
     * <p>规范要求：
     * <ul>
     *   <li>正方形（宽 == 高）</li>
     *   <li>最小尺寸 {@link #MIN_PIXEL_SIZE}×{@link #MIN_PIXEL_SIZE}</li>
     * </ul>
     *
     * @param image 要校验的图片
     * @return 校验结果
     */
    public static PixelArtValidation validatePixelArtSize(Image image) {
        // A null image counts as TOO_SMALL. getWidth(null) returns -1 while the size is still
        // unknown, which also lands in TOO_SMALL.
        if (image == null) return PixelArtValidation.TOO_SMALL;
        int w = image.getWidth(null);
        int h = image.getHeight(null);
        // Checks run in order, so smallness wins over shape. For example, 6×10 is TOO_SMALL while
        // 16×32 is NOT_SQUARE.
        if (w < MIN_PIXEL_SIZE || h < MIN_PIXEL_SIZE) return PixelArtValidation.TOO_SMALL;
        if (w > MAX_PIXEL_SIZE || h > MAX_PIXEL_SIZE) return PixelArtValidation.TOO_LARGE;
        if (w != h) return PixelArtValidation.NOT_SQUARE;
        return PixelArtValidation.VALID;
    }

    /**
     * 校验图片尺寸是否符合推荐的像素艺术规范（直接传入 BufferedImage）
     *
     * @param image 要校验的图片
     * @return 校验结果
     */
    public static PixelArtValidation validatePixelArtSize(BufferedImage image) {
        // Same rules as the Image overload. A BufferedImage always knows its size, so no -1 case
        // arises.
        if (image == null) return PixelArtValidation.TOO_SMALL;
        int w = image.getWidth();
        int h = image.getHeight();
        if (w < MIN_PIXEL_SIZE || h < MIN_PIXEL_SIZE) return PixelArtValidation.TOO_SMALL;
        if (w > MAX_PIXEL_SIZE || h > MAX_PIXEL_SIZE) return PixelArtValidation.TOO_LARGE;
        if (w != h) return PixelArtValidation.NOT_SQUARE;
        return PixelArtValidation.VALID;
    }

    /**
     * 将图片缩放到指定尺寸，使用最近邻插值（保留像素艺术锐利边缘）
     *
     * @param image     原图
     * @param targetW   目标宽度
     * @param targetH   目标高度
     * @return 缩放后的 BufferedImage，原图为 null、原图尺寸未知或目标尺寸非法则返回 null
     */
    public static BufferedImage scaleForPixelArt(Image image, int targetW, int targetH) {
        if (image == null || targetW <= 0 || targetH <= 0) return null;

        // 原图尺寸尚不可知（如未加载完成）时无法缩放
        int srcW = image.getWidth(null);
        int srcH = image.getHeight(null);
        // getWidth(null) and getHeight(null) give -1 while the size is unknown, which cannot be
        // scaled.
        if (srcW <= 0 || srcH <= 0) return null;

        // ARGB keeps the transparency of PNG sources in the result.
        BufferedImage result = new BufferedImage(targetW, targetH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = result.createGraphics();
        try {
            // 最近邻插值：保留像素艺术的锐利边缘，不模糊
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
                    RenderingHints.VALUE_RENDER_SPEED);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_OFF);
            // Stretches the whole source into the target box without keeping aspect ratio. For
            // example, 16×8 into 32×32 doubles the width and quadruples the height.
            g2d.drawImage(image, 0, 0, targetW, targetH, null);
        } finally {
            // Disposing in finally releases the graphics context even if drawing throws.
            g2d.dispose();
        }
        return result;
    }

    /**
     * 从插件 JAR 中加载图标，并自动缩放到指定尺寸（最近邻，适合像素艺术）
     *
     * <p>若原图校验为太小尺寸，则使用默认图标兜底。
     *
     * @param jarPath  插件 JAR 路径
     * @param iconPath 图标相对路径
     * @param targetW  目标宽度
     * @param targetH  目标高度
     * @return 缩放后的 Image，加载失败返回默认图标（缩放后）
     */
    public static Image loadPixelArtIconFromJar(Path jarPath, String iconPath,
                                                 int targetW, int targetH) {
        Image raw = loadPluginIconFromJar(jarPath, iconPath);
        // raw is null only when the cached default is also null. The fallback retries the default
        // load, and if that still fails the result is null.
        if (raw == null) {
            // 兜底：使用默认图标缩放到目标尺寸
            return scaleForPixelArt(getDefaultIconImage(), targetW, targetH);
        }
        PixelArtValidation v = validatePixelArtSize(raw);
        // Only TOO_SMALL triggers the fallback; NOT_SQUARE images are still stretched to the
        // target box.
        if (v == PixelArtValidation.TOO_SMALL) {
            // 太小：用默认图标兜底
            return scaleForPixelArt(getDefaultIconImage(), targetW, targetH);
        }
        return scaleForPixelArt(raw, targetW, targetH);
    }

    /**
     * 从插件 JAR 中加载图标（返回 ImageIcon），并自动缩放到指定尺寸
     * 等价于 {@link #loadPixelArtIconFromJar(Path, String, int, int)} 的 Icon 包装版
     */
    public static ImageIcon loadPixelArtIconAsImageIcon(Path jarPath, String iconPath,
                                                         int targetW, int targetH) {
        Image scaled = loadPixelArtIconFromJar(jarPath, iconPath, targetW, targetH);
        // A null from the scaler is passed on rather than replaced with a default.
        return scaled != null ? new ImageIcon(scaled) : null;
    }
}
