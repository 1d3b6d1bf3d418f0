/*
 * Plain data holder for crop source, target, rotation and scale.
 */
package app.image.export;

import android.graphics.RectF;

public final class CropRegion {
    public RectF sourceRect;
    public RectF targetRect;
    public float rotation;
    public float scale;
}
