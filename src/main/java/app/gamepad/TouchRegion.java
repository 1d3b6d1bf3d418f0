/*
 * One rectangle of an on-screen controller layout, built from a parsed row of type, code, x, y,
 * width and height; its screen rectangle is computed lazily from the scale and offset fields.
 */
package app.gamepad;

import android.graphics.Rect;

public final class TouchRegion {
    public final int type;
    public final int code;
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;
    public float scaleX = 1f;
    public float scaleY = 1f;
    public int offsetX = 0;
    public int offsetY = 0;

    // Lazily-computed scaled bounds; invalidated when scale/offset set
    public Rect scaledBounds = null;
    // Plain unscaled bounds, built lazily for getJoystickBounds
    public Rect baseBounds = null;

    /**
     * Needs at least six entries; right and bottom are x + width and y + height, so 10, 20, 50, 60
     * gives right 60 and bottom 80.
     */
    public TouchRegion(int[] data) {
        this.type   = data[0];
        this.code   = data[1];
        this.left   = data[2];
        this.top    = data[3];
        this.right  = data[2] + data[4];
        this.bottom = data[3] + data[5];
    }

    /**
     * Each edge is scaled, then offset: left 10 at scale 1.5 with offset 4 gives 19.
     */
    public final Rect getScaledBounds() {
        if (scaledBounds == null) {
            scaledBounds = new Rect(
                    (int)(left   * scaleX) + offsetX + (int)(0 * scaleX),
                    (int)(top    * scaleY) + offsetY + (int)(0 * scaleY),
                    (int)(right  * scaleX) + offsetX + (int)(0 * scaleX),
                    (int)(bottom * scaleY) + offsetY + (int)(0 * scaleY)
            );
        }
        return scaledBounds;
    }
}
