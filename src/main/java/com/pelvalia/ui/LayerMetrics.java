/*
 * Plain holder for five colour ints, each filled by copying the matching getter of a Layer20.
 */
package com.pelvalia.ui;

import com.pelvalia.data.layer.Layer20;

public class LayerMetrics {
    public int titleColor;
    public int textColor;
    public int biwBgColor;
    public int bannerBgColor;
    public int bannerTxtColor;

    /**
     * Returns a fresh instance on each call; the layer must be non-null because its getters are
     * called directly.
     */
    public static LayerMetrics fromLayer(Layer20 layer) {
        LayerMetrics metrics = new LayerMetrics();

        metrics.bannerBgColor = layer.getBannerBgColor();
        metrics.bannerTxtColor = layer.getBannerTxtColor();
        metrics.biwBgColor = layer.getBiwBgColor();
        metrics.textColor  = layer.getTextColor();
        metrics.titleColor = layer.getTitleColor();

        return metrics;
    }
}
