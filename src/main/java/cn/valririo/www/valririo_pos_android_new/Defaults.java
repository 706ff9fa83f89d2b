/*
 * Fixed configuration constants: every Boolean switch below is set to false, and two empty int
 * arrays are kept as shared zero-length values.
 */
package cn.valririo.www.valririo_pos_android_new;

/**
 * 模式、具体值配置类。
 */
public final class Defaults {

    public static final Boolean enableCache = false;

    public static final int[] emptyIntArray = new int[]{};

    public static final Boolean enableLogging = false;

    public static final Boolean enablePrinting = false;

    public static final int[] emptyIntArrayAlt = new int[]{};

    public static final Boolean enableSync = false;

    public static final Boolean enableSound = false;

    public static final Boolean enableScale = false;

    public static final Boolean enableKitchen = false;

}
