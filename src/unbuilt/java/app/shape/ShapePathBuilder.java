/*
 * Builds the closed outline of a rounded or cut rectangle from a ShapeModel. It walks the four
 * corners clockwise from top-right (0 top-right, 1 bottom-right, 2 bottom-left, 3 top-left). A
 * first pass shapes each corner and computes two matrices: one placing the corner at its bounds
 * corner, one placing the following edge at the corner's end. A second pass appends corner then
 * edge. Edges that overlap a neighbouring corner are cut against the bounds into a separate path,
 * which is unioned in at the end. When a target is given, each piece's shadow operations are
 * stored in its ShapeShadowState. All scratch paths and point arrays are reused between calls.
 */
package app.shape;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.pelbenor.MultiTypeAdapter;

import java.util.ArrayList;
import java.util.BitSet;

import validation.AppUtils;

public final class ShapePathBuilder {
    /**
     * All three arrays are indexed by corner number 0 to 3 and filled once in the constructor.
     */
    public final ShapePath[] corners = new ShapePath[4];
    public final Matrix[] edgeMatrices = new Matrix[4];
    public final Matrix[] cornerMatrices = new Matrix[4];
    public final PointF tmpPoint = new PointF();
    public final Path edgePath = new Path();
    public final Path clipPath = new Path();
    public final ShapePath edgeShape = new ShapePath();
    public final float[] tmpPoints = new float[2];
    public final float[] tmpPoints2 = new float[2];
    public final Path cornerPath = new Path();
    public final Path scratchPath = new Path();

    /**
     * Constant true, so the overlap test in buildPath always runs.
     */
    public final boolean clipEnabled = true;

    public ShapePathBuilder() {
        for (int i = 0; i < 4; i++) {
            corners[i] = new ShapePath();
            edgeMatrices[i] = new Matrix();
            cornerMatrices[i] = new Matrix();
        }
    }

    public final void buildPath(
            final ShapeModel shape,
            final float zIndex,
            final RectF bounds,
            final MultiTypeAdapter target,
            final Path writtenPath) {
        // Every shared path is rewound first, so nothing from an earlier call leaks into this
        // outline.
        writtenPath.rewind();
        edgePath.rewind();
        clipPath.rewind();
        // clipPath is the plain bounds rectangle, used to cut edges that overlap corners.
        clipPath.addRect(bounds, Path.Direction.CW);

        for (int i = 0; i < 4; i++) {
            final CornerSize cornerSize =
                    switch (i) {
                        case 1 -> shape.bottomRightCornerSize;
                        case 2 -> shape.bottomLeftCornerSize;
                        case 3 -> shape.topLeftCornerSize;
                        default -> shape.topRightCornerSize;
                    };

            final AppUtils cornerTreatment =
                    switch (i) {
                        case 1 -> shape.bottomRightCorner;
                        case 2 -> shape.bottomLeftCorner;
                        case 3 -> shape.topLeftCorner;
                        default -> shape.topRightCorner;
                    };

            final ShapePath corner = corners[i];
            // getClass throws NullPointerException here if the model has no treatment for this
            // corner.
            cornerTreatment.getClass();
            cornerTreatment.applyEdge(
                    corner, zIndex, cornerSize.getCornerSize(bounds));

            // Rotation per corner: index 0 gives 90 degrees, 1 gives 180, 2 gives 270 and 3 gives
            // 0, since (3+1)%4 is 0.
            final float angle = (i + 1) % 4 * 90;

            edgeMatrices[i].reset();
            final PointF appendTo = tmpPoint;
            switch (i) {
                case 1 -> appendTo.set(bounds.right, bounds.bottom);
                case 2 -> appendTo.set(bounds.left, bounds.bottom);
                case 3 -> appendTo.set(bounds.left, bounds.top);
                default -> appendTo.set(bounds.right, bounds.top);
            }
            edgeMatrices[i].setTranslate(appendTo.x, appendTo.y);
            // preRotate applies the rotation before the translation, so corner-local points turn
            // about the origin and then move to the bounds corner.
            edgeMatrices[i].preRotate(angle);

            // Map the corner's end point; the edge that follows this corner starts there.
            final float[] transformedEndPoint = tmpPoints;
            transformedEndPoint[0] = corner.endX;
            transformedEndPoint[1] = corner.endY;
            edgeMatrices[i].mapPoints(transformedEndPoint);
            cornerMatrices[i].reset();
            cornerMatrices[i].setTranslate(transformedEndPoint[0], transformedEndPoint[1]);
            cornerMatrices[i].preRotate(angle);
        }

        // This pass needs every corner and matrix from the first pass, because each edge looks
        // ahead to the next corner's start.
        for (int i = 0; i < 4; i++) {
            final ShapePath corner = corners[i];
            final float[] pointsToTransform = tmpPoints;
            // The corner's start (0, startY) is mapped into tmpPoints. appendCornerPath reads
            // tmpPoints, so this mapping must come right before that call.
            pointsToTransform[0] = 0;
            pointsToTransform[1] = corner.startY;
            edgeMatrices[i].mapPoints(pointsToTransform);

            // Join this corner to the path at its mapped start point.
            appendCornerPath(i, target, writtenPath);

            // End point of this corner.
            pointsToTransform[0] = corner.endX;
            pointsToTransform[1] = corner.endY;
            edgeMatrices[i].mapPoints(pointsToTransform);

            // Get the starting point of the next corner.
            final ShapePath cornerAlpha = corners[(i + 1) % 4];
            final float[] nextStartPoint = tmpPoints2;
            nextStartPoint[0] = 0;
            nextStartPoint[1] = cornerAlpha.startY;
            edgeMatrices[(i + 1) % 4].mapPoints(nextStartPoint);

            // Length of the edge between this corner's end and the next corner's start.
            final float endX =
                    Math.max(
                            (float) Math.hypot(pointsToTransform[0] - nextStartPoint[0], pointsToTransform[1] - nextStartPoint[1])
                                    - 0.001f,
                            0);

            final float[] pointsToTransformAlpha = tmpPoints;
            ShapePath cornerAlpha_2 = corners[i];
            pointsToTransformAlpha[0] = cornerAlpha_2.endX;
            pointsToTransformAlpha[1] = cornerAlpha_2.endY;
            edgeMatrices[i].mapPoints(pointsToTransformAlpha);
            // Distance of the end point from the centre; the result is not used.
            if (i == 1 || i == 3) {
                Math.abs(bounds.centerX() - pointsToTransformAlpha[0]);
            } else {
                Math.abs(bounds.centerY() - pointsToTransformAlpha[1]);
            }

            final ShapePath shapePath = edgeShape;
            shapePath.setParams(0f, 270f, 0f);

            final Object edgeTreatment =
                    switch (i) {
                        case 1 -> shape.rightEdge;
                        case 2 -> shape.bottomEdge;
                        case 3 -> shape.leftEdge;
                        default -> shape.topEdge;
                    };
            edgeTreatment.getClass();
            // The edge is drawn as a straight segment of the measured length in its own local
            // frame.
            edgeShape.setEdgeLength(endX, 0);

            cornerPath.reset();
            edgeShape.applyToPath(cornerMatrices[i], cornerPath);

            // overlapsClip intersects cornerPath in place. The second check, which runs only when
            // the first fails, therefore tests the path already reduced by the first.
            if (clipEnabled
                    && (overlapsClip(cornerPath, i)
                    || (overlapsClip(cornerPath, (i + 1) % 4)))) {
                cornerPath.op(cornerPath, clipPath, Path.Op.DIFFERENCE);
                // Start the clipped edge at its own mapped start point.
                final float[] pointsApplyEdge = tmpPoints;
                pointsApplyEdge[0] = 0;
                pointsApplyEdge[1] = edgeShape.startY;
                cornerMatrices[i].mapPoints(pointsApplyEdge);
                edgePath.moveTo(pointsApplyEdge[0], pointsApplyEdge[1]);
                edgeShape.applyToPath(cornerMatrices[i], edgePath);
            } else {
                // With no overlap, the edge continues the main outline straight from the corner
                // just appended.
                edgeShape.applyToPath(cornerMatrices[i], writtenPath);
            }

            if (target != null) {
                final Matrix matrix = cornerMatrices[i];
                final ShapeShadowState state = (ShapeShadowState) target.delegate;
                // Edge shadows use bits and slots i+4, that is 4 to 7, next to the corner bits 0
                // to 3.
                state.shadowFlags.set(i + 4, false);
                final ShadowOperation[] edgeShadowOperations = state.edgeShadowOperations;
                edgeShape.addConnectingShadow(edgeShape.endShadowAngle);
                // Both the matrix and the operation list are copied, so reusing cornerMatrices and
                // edgeShape on the next pass cannot change the stored shadow.
                final Matrix transform = new Matrix(matrix);
                final ArrayList operations = new ArrayList<>(edgeShape.shadowOperations);
                edgeShadowOperations[i] = new PathShadowOperation(operations, transform);
            }
        }

        // edgePath is closed separately because its pieces start with their own moveTo, not from
        // the main outline.
        writtenPath.close();
        edgePath.close();

        // Union the clipped edges into the output path if there are any.
        if (!edgePath.isEmpty()) {
            writtenPath.op(edgePath, Path.Op.UNION);
        }
    }

    /** Appends the corner at the end of the last edge to the given path. */
    private void appendCornerPath(
            final int index,
            final MultiTypeAdapter target,
            final Path writtenPath) {
        // Corner 0 starts the contour. Later corners draw a line from where the previous edge
        // ended.
        if (index == 0) {
            writtenPath.moveTo(tmpPoints[0], tmpPoints[1]);
        } else {
            writtenPath.lineTo(tmpPoints[0], tmpPoints[1]);
        }
        corners[index].applyToPath(edgeMatrices[index], writtenPath);

        if (target != null) {
            final ShapePath corner = corners[index];
            final Matrix matrix = edgeMatrices[index];
            final ShapeShadowState state = (ShapeShadowState) target.delegate;
            final BitSet shadowFlags = state.shadowFlags;
            // Clears this corner's bit, one of 0 to 3, before its shadow operation is stored.
            shadowFlags.set(index, false);
            final ShadowOperation[] cornerShadowOperations = state.cornerShadowOperations;
            corner.addConnectingShadow(corner.endShadowAngle);
            final Matrix transform = new Matrix(matrix);
            final ArrayList operations = new ArrayList<>(corner.shadowOperations);
            cornerShadowOperations[index] = new PathShadowOperation(operations, transform);
        }
    }

    /**
     * Draws corner index into scratchPath, intersects the given path with it in place, and reports
     * whether the intersection's bounds have positive width and height.
     */
    public final boolean overlapsClip(Path path, int index) {
        final Path cornerPath = this.scratchPath;
        cornerPath.reset();
        corners[index].applyToPath(edgeMatrices[index], cornerPath);
        final RectF pathBounds = new RectF();
        path.computeBounds(pathBounds, true);
        cornerPath.computeBounds(pathBounds, true);
        path.op(cornerPath, Path.Op.INTERSECT);
        path.computeBounds(pathBounds, true);
        return !pathBounds.isEmpty() || pathBounds.width() > 1 && pathBounds.height() > 1;
    }
}
