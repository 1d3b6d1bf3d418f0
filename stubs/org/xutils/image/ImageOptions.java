// Stand-in for xUtils3's ImageOptions: the drawables shown while an image loads and when it fails.
package org.xutils.image;

public class ImageOptions {
    private int loadingDrawableId;
    private int failureDrawableId;

    public int getLoadingDrawableId() {
        return loadingDrawableId;
    }

    public int getFailureDrawableId() {
        return failureDrawableId;
    }

    public static class Builder {
        private final ImageOptions options = new ImageOptions();

        public Builder setLoadingDrawableId(int id) {
            options.loadingDrawableId = id;
            return this;
        }

        public Builder setFailureDrawableId(int id) {
            options.failureDrawableId = id;
            return this;
        }

        public ImageOptions build() {
            return options;
        }
    }
}
