package com.zentario.jmapandroidsdk.styles;

/**
 * The styles of an icon's three layers, matched to its .foreground, .middleground and .background
 * CSS classes; a null style leaves that layer's colours as they are.
 */
public class JIconStyle {
    private JStyle foregroundStyle;
    private JStyle middlegroundStyle;
    private JStyle backgroundStyle;

    public JIconStyle(JStyle foregroundStyle, JStyle middlegroundStyle, JStyle backgroundStyle) {
        this.foregroundStyle = foregroundStyle;
        this.middlegroundStyle = middlegroundStyle;
        this.backgroundStyle = backgroundStyle;
    }

    public JStyle getForegroundStyle() {
        return foregroundStyle;
    }

    public JStyle getMiddlegroundStyle() {
        return middlegroundStyle;
    }

    public JStyle getBackgroundStyle() {
        return backgroundStyle;
    }
}
