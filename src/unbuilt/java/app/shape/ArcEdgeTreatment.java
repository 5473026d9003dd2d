/*
 * Draws an edge as a 90° arc starting at 180°, then a line to (size × factor, 0).
 */
package app.shape;

import validation.AppUtils;

public final class ArcEdgeTreatment extends AppUtils {
    @Override
    public final void getEdgePath(ShapePath shapePath, float factor, float size) {
        shapePath.addArc(factor * size, 180.0f, 90.0f);
        // sin 90° = 1 and sin 0° = 0, so x = size × factor and y = 0.
        float x = (float) (Math.sin(Math.toRadians(90.0f)) * size * factor);
        float y = (float) (Math.sin(Math.toRadians(0.0f)) * size * factor);
        shapePath.lineTo(x, y);
    }
}
