package com.pelvalia.ui;

import com.pelvalia.data.layer.Layer20;

public class LayerStyle {
    public int titleColor;
    public int textColor;
    public int biwBgColor;
    public int bannerBgColor;
    public int bannerTxtColor;

    public static LayerStyle fromLayer(Layer20 layer) {
        LayerStyle style = new LayerStyle();

        style.bannerBgColor = layer.getBannerBgColor();
        style.bannerTxtColor = layer.getBannerTxtColor();
        style.biwBgColor = layer.getBiwBgColor();
        style.textColor  = layer.getTextColor();
        style.titleColor = layer.getTitleColor();

        return style;
    }
}
