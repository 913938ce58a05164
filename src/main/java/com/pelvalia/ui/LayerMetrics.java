package com.pelvalia.ui;

import com.pelvalia.data.layer.Layer20;

public class LayerMetrics {
    public int depth;
    public int height;
    public int width;
    public int left;
    public int top;

    /**
     * Each metric is filled from a colour getter on the layer, not from any size.
     */
    public static LayerMetrics fromLayer(Layer20 layer) {
        LayerMetrics metrics = new LayerMetrics();

        metrics.left = layer.getBannerBgColor();
        metrics.top = layer.getBannerTxtColor();
        metrics.width = layer.getBiwBgColor();
        metrics.height  = layer.getTextColor();
        metrics.depth = layer.getTitleColor();

        return metrics;
    }
}
