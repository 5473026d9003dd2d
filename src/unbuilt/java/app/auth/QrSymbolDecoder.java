/*
 * Reads the format and version information of a square QR bit matrix and removes the data mask
 * from it. appendBit shifts one module into an accumulator, readFormatInfo and readVersion build
 * bit strings from fixed positions and cache what they find, and unmask flips masked modules using
 * the cached format info. So readFormatInfo must run before unmask, which otherwise does nothing,
 * and transposed swaps x and y on every read.
 */
package app.auth;
// Library role of the merged app.auth.QrSymbolDecoder: a copy of ZXing's BitMatrixParser (format/version reading, unmask), never built from a BitMatrix; zxing core supplies it. The built class names the shared fields for its bootstrap role.
import app.qr.BitMatrix;
import app.qr.DecodeError;
import app.qr.FormatInfo;
import app.qr.MaskPattern;
import app.qr.MaskTable;
import app.qr.VersionInfo;
public final class QrSymbolDecoder {
    public Object cachedFormatInfo;
    public Object cachedVersion;
    public Object matrix;
    public boolean transposed;
    public QrSymbolDecoder(BitMatrix matrix) {
        int dimension = matrix.dimension;
        // Sizes are 17 plus four per version, so a valid size is at least 21 and leaves remainder
        // 1 when divided by 4: 25 passes, while 24 and 26 are refused.
        if (dimension < 21 || (dimension & 3) != 1) throw DecodeError.create();
        this.matrix = matrix;
    }

    public int appendBit(int x, int y, int bits) {
        BitMatrix matrix = (BitMatrix) this.matrix;
        // Shifts the accumulator left and sets the new low bit when the module is on, so 0b101
        // with a set module becomes 0b1011.
        return (transposed ? matrix.get(y, x) : matrix.get(x, y)) ? bits << 1 | 1 : bits << 1;
    }

    public FormatInfo readFormatInfo() {
        if (cachedFormatInfo != null) return (FormatInfo) cachedFormatInfo;
        int firstBits = 0;

        // Read top-left format info bits
        for (int x = 0; x < 6; x++) {
            firstBits = appendBit(x, 8, firstBits);
        }
        firstBits = appendBit(7, 8, firstBits);
        firstBits = appendBit(8, 8, firstBits);
        firstBits = appendBit(8, 7, firstBits);
        for (int y = 5; y >= 0; y--) {
            firstBits = appendBit(8, y, firstBits);
        }

        // Read top-right/bottom-left format info bits
        int dimension = ((BitMatrix) matrix).dimension;
        int secondBits = 0;
        for (int y = dimension - 1; y >= dimension - 7; y--) {
            secondBits = appendBit(8, y, secondBits);
        }
        for (int x = dimension - 8; x < dimension; x++) {
            secondBits = appendBit(x, 8, secondBits);
        }

        FormatInfo info = FormatInfo.lookup(firstBits, secondBits);
        if (info == null) {
            // Try with mask applied
            info = FormatInfo.lookup(firstBits ^ 0x5412, secondBits ^ 0x5412);
        }
        // A null result is stored as well, so a later call reads the bits again before throwing.
        cachedFormatInfo = info;
        if (info == null) throw DecodeError.create();
        return info;
    }

    public VersionInfo readVersion() {
        if (cachedVersion != null) return (VersionInfo) cachedVersion;
        int dimension = ((BitMatrix) matrix).dimension;
        // Up to version 6 the size alone decides, so a size of 33 gives (33 - 17) / 4 = 4 without
        // reading any bits.
        int provisional = (dimension - 17) / 4;
        if (provisional <= 6) return VersionInfo.forDimension(provisional);

        // Read top-right version bits
        int startCol = dimension - 11;
        int topRightBits = 0;
        for (int x = 5; x >= 0; x--) {
            for (int y = dimension - 9; y >= startCol; y--) {
                topRightBits = appendBit(y, x, topRightBits);
            }
        }
        VersionInfo candidate = VersionInfo.lookup(topRightBits);
        // A candidate counts only when its number matches the size, such as version 7 needing 7 *
        // 4 + 17 = 45; failing that, the bottom-left copy is read with the coordinates swapped.
        if (candidate != null && candidate.versionNumber * 4 + 17 == dimension) {
            cachedVersion = candidate;
            return candidate;
        }
        // Read bottom-left version bits
        int bottomLeftBits = 0;
        for (int y = 5; y >= 0; y--) {
            for (int x = dimension - 9; x >= startCol; x--) {
                bottomLeftBits = appendBit(y, x, bottomLeftBits);
            }
        }
        candidate = VersionInfo.lookup(bottomLeftBits);
        if (candidate != null && candidate.versionNumber * 4 + 17 == dimension) {
            cachedVersion = candidate;
            return candidate;
        }
        throw DecodeError.create();
    }

    public void unmask() {
        if (cachedFormatInfo == null) return;
        int mask = MaskTable.forLevel(8)[((FormatInfo) cachedFormatInfo).maskIndex];
        BitMatrix matrix = (BitMatrix) this.matrix;
        int dimension = matrix.dimension;
        for (int y = 0; y < dimension; y++) {
            for (int x = 0; x < dimension; x++) {
                // isMasked takes y before x, while flip takes x before y.
                if (MaskPattern.isMasked(mask, y, x)) {
                    matrix.flip(x, y);
                }
            }
        }
    }
}
