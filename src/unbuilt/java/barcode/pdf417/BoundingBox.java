/*
 * Holds the four corner points of a region in a bit matrix, together with integer bounds derived
 * from them. The main constructor accepts one missing side and rebuilds it on the image edge. It
 * throws NotFoundError when both sides are missing. The copy constructor shares the same image and
 * point references instead of copying them.
 */
package barcode.pdf417;

import bits.BitMatrix;

import scan.NotFoundError;
import scan.ScanPoint;

public final class BoundingBox {

    public final BitMatrix image;

    public final ScanPoint topLeft;

    public final ScanPoint bottomLeft;
    public final ScanPoint topRight;

    public final ScanPoint bottomRight;

    public final int minX;
    public final int maxX;

    public final int minY;
    public final int maxY;

    public BoundingBox(BitMatrix image, ScanPoint topLeft, ScanPoint bottomLeft, ScanPoint topRight, ScanPoint bottomRight) throws NotFoundError {
        // A side counts as present only when both of its corners are non-null, so a single missing
        // corner discards that whole side.
        boolean hasLeft = (topLeft == null || bottomLeft == null) ? false : true;
        boolean hasRight = (topRight == null || bottomRight == null) ? false : true;
        if (!hasLeft && !hasRight) {
            throw NotFoundError.INSTANCE;
        }
        // A missing side is assumed to lie on the image edge
        if (!hasLeft) {
            // Example: with the left side missing and right corners at y 10 and 90, the left
            // corners become (0, 10) and (0, 90).
            topLeft = new ScanPoint(0.0f, topRight.y);
            bottomLeft = new ScanPoint(0.0f, bottomRight.y);
        } else if (!hasRight) {
            topRight = new ScanPoint(image.width - 1, topLeft.y);
            bottomRight = new ScanPoint(image.width - 1, bottomLeft.y);
        }
        this.image = image;
        this.topLeft = topLeft;
        this.bottomLeft = bottomLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        // Bounds take the outer extreme of each pair and truncate toward zero. For example, right
        // x values of 120.5 and 118 give maxX 120.
        this.minX = (int) Math.min(topLeft.x, bottomLeft.x);
        this.maxX = (int) Math.max(topRight.x, bottomRight.x);
        this.minY = (int) Math.min(topLeft.y, topRight.y);
        this.maxY = (int) Math.max(bottomLeft.y, bottomRight.y);
    }

    public BoundingBox(BoundingBox boundingBox) {
        this.image = boundingBox.image;
        this.topLeft = boundingBox.topLeft;
        this.bottomLeft = boundingBox.bottomLeft;
        this.topRight = boundingBox.topRight;
        this.bottomRight = boundingBox.bottomRight;
        this.minX = boundingBox.minX;
        this.maxX = boundingBox.maxX;
        this.minY = boundingBox.minY;
        this.maxY = boundingBox.maxY;
    }
}
