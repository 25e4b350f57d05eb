/*
 * Builds and hands out image display settings (target width and height, scale type, and rotate and
 * crop flags) that the loader reads through getWidth, getHeight, needResize, needCut and isRotate.
 * The static factories build a string key from their arguments and return the instance already
 * stored under that key in a shared map, creating and storing it on first use, so equal arguments
 * yield one shared object. Height caps are applied once, at creation, by shrinking both sides in
 * proportion.
 */
package com.selnerel.loader;

import android.widget.ImageView;

import java.util.HashMap;

/** 用于图片显示设定 */
public class ImageConfig {

    /**
     * Raw map from key strings such as "cfg_100_200" to ImageConfig; the shown code only ever puts
     * entries, so each distinct argument set stays cached for the life of the process.
     */
    private static final HashMap cfgMap = new HashMap();//保存并复用各种配置

    private int img_width = 0;
    private int img_height = 0;
    protected ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER;

    private ImageConfig() {

    }

    private ImageConfig(int img_width, int img_height, ImageView.ScaleType scaleType) {
        this.img_width = img_width;
        this.img_height = img_height;
        this.scaleType = scaleType;
    }

    /**
     * 获取一份默认配置
     */
    public static ImageConfig getDefCfg() {
        // The default instance keeps width and height at 0, so needResize returns false for it.
        String key = "cfg_default";

        ImageConfig config;
        if (cfgMap.containsKey(key)) {
            config = (ImageConfig) cfgMap.get(key);
        } else {
            config = new ImageConfig();
            cfgMap.put(key, config);
        }
        return config;
    }


    public static ImageConfig getImageCfg(int img_height, int img_width) {
        // Arguments arrive as height then width, but the key puts width first: width 100 and
        // height 200 give "cfg_100_200".
        String key = String.format("cfg_%d_%d", img_width, img_height);
        ImageConfig config;
        if (cfgMap.containsKey(key)) {
            config = (ImageConfig) cfgMap.get(key);
        } else {
            config = new ImageConfig(img_width, img_height, ImageView.ScaleType.CENTER);
            cfgMap.put(key, config);
        }

        return config;
    }


    public static ImageConfig getImageCfg(int img_height, int img_width, int max_height) {
        // The key holds the sizes from before the cap is applied, so the same arguments find the
        // already-capped instance again.
        String key = String.format("cfg_%d_%d_%d", img_width, img_height, max_height);
        ImageConfig config;
        if (cfgMap.containsKey(key)) {
            config = (ImageConfig) cfgMap.get(key);
        } else {
            config = new ImageConfig(img_width, img_height, ImageView.ScaleType.CENTER);
            config.setMaxHeight(max_height);
            cfgMap.put(key, config);
        }

        return config;
    }

    public static ImageConfig getImageCfg(int img_height, int img_width, boolean isRotate) {
        String key = String.format("cfg_%d_%d_%b", img_width, img_height, isRotate);
        ImageConfig config;
        if (cfgMap.containsKey(key)) {
            config = (ImageConfig) cfgMap.get(key);
        } else {
            config = new ImageConfig(img_width, img_height, ImageView.ScaleType.CENTER);
            config.setRotate(isRotate);
            cfgMap.put(key, config);
        }
        return config;
    }

    public static ImageConfig getImageCfg(int img_height, int img_width, boolean isRotate, int max_height) {
        String key = String.format("cfg_%d_%d_%b_%d", img_width, img_height, isRotate, max_height);
        ImageConfig config;
        if (cfgMap.containsKey(key)) {
            config = (ImageConfig) cfgMap.get(key);
        } else {
            config = new ImageConfig(img_width, img_height, ImageView.ScaleType.CENTER);
            config.setMaxHeight(max_height);
            config.setRotate(isRotate);
            cfgMap.put(key, config);
        }
        return config;
    }

    public static ImageConfig getImageCfg(int img_width_height) {
        return getImageCfg(img_width_height, true);
    }

    /**
     * With needcut true the key equals the one getImageCfg(height, width) builds for equal sides,
     * so both calls share one instance.
     */
    public static ImageConfig getImageCfg(int img_width_height, boolean needcut) {
        // 不裁剪的配置单独缓存，避免复用到裁剪的配置
        String key = String.format("cfg_%d_%d", img_width_height, img_width_height) + (needcut ? "" : "_nocut");
        ImageConfig config;
        if (cfgMap.containsKey(key)) {
            config = (ImageConfig) cfgMap.get(key);
        } else {
            config = new ImageConfig(img_width_height, img_width_height, ImageView.ScaleType.CENTER);
            config.cut = needcut;
            cfgMap.put(key, config);
        }

        return config;
    }

    public int getWidth() {
        return img_width;
    }

    public int getHeight() {
        return img_height;
    }

    /**
     * 默认不回旋,如果宽度大于高度,则逆时针旋转90度
     */
    private boolean rotate = false;

    public boolean isRotate() {
        return rotate;
    }

    /**
     * Cached instances are shared, so calling this on a returned config changes it for every
     * caller that passed the same arguments.
     */
    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    /**
     * 是否裁剪图片
     */
    private boolean cut = true;

    protected boolean needCut() {
        return cut;
    }

    protected boolean needResize() {
        // Only a config with both sides nonzero makes the loader download to a file and scale; the
        // 0x0 default instead decodes the network stream as it is.
        return (img_height != 0) && (img_width != 0);
    }

    protected String getImgUrlKey(String url) {
        // The prefix ties an entry to the target size: width 100, height 200 and url u give
        // "cfg100x200_u".
        return String.format("cfg%dx%d_", img_width, img_height) + url;
    }

    //如果设定的最大高度小于当前高度,则按比例缩小宽度,并修改img_height
    private void setMaxHeight(int height) {
        // Example: width 200, height 300 and cap 150 give width 200*150/300 = 100 and height 150;
        // integer division truncates, and a cap at or above the height changes nothing.
        if (height < img_height) {
            img_width = img_width * height / img_height;
            img_height = height;
        }
    }

    /**
     * Mirror of setMaxHeight: a cap narrower than the width scales the height by width /
     * img_width.
     */
    private void setMaxWidth(int width) {
        if (width < img_width) {
            img_height = img_height * width / img_width;
            img_width = width;
        }
    }
}
