package com.ralnoro.iwawahome2.beans.custom;

/**
 * The custom images of the standard desktop theme. The bean is stored as JSON, so field names
 * are JSON keys.
 */
public class StandardThemeBean {

    private BgBean bg;
    private FrameBean frame;
    private ScreenshotBean screenshot;

    public BgBean getBg() {
        return bg;
    }

    public FrameBean getFrame() {
        return frame;
    }

    public ScreenshotBean getScreenshot() {
        return screenshot;
    }

    public void setBg(BgBean bg) {
        this.bg = bg;
    }

    public void setFrame(FrameBean frame) {
        this.frame = frame;
    }

    public void setScreenshot(ScreenshotBean screenshot) {
        this.screenshot = screenshot;
    }
}
