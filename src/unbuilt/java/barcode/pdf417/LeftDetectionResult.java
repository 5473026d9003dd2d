/*
 * Adds a side flag to DetectionResult and reads metadata from the indicator codewords it holds.
 * readMetadata tallies each present codeword into four ValueCounter instances and builds a
 * CodewordInfo from the first value each one reports. It then passes that result to
 * discardMismatches, which nulls disagreeing entries in the same array in place. discardMismatches
 * relies on the row numbers that readMetadata refreshes, so it has to run after that pass.
 */
package barcode.pdf417;

import codes.CodewordInfo;

import common.DetectionResult;

public final class LeftDetectionResult extends DetectionResult {

    /**
     * When false, row numbers are shifted by two before taking them modulo 3, which rotates which
     * row carries which kind of metadata.
     */
    public final boolean isLeft;

    public LeftDetectionResult(BoundingBox boundingBox, boolean isLeft) {
        super(boundingBox);
        this.isLeft = isLeft;
    }

    public final CodewordInfo readMetadata() {
        CodewordInfo[] column = (CodewordInfo[]) this.codewords;
        ValueCounter columnCounts = new ValueCounter();
        ValueCounter upperRowCounts = new ValueCounter();
        ValueCounter lowerRowCounts = new ValueCounter();
        ValueCounter errorLevels = new ValueCounter();
        for (CodewordInfo codeword : column) {
            if (codeword != null) {
                codeword.updateRowNumber();
                // Only the value modulo 30 carries metadata. Example: value 44 gives indicator 14.
                int indicator = codeword.value % 30;
                int rowNumber = codeword.rowNumber;
                if (!this.isLeft) {
                    rowNumber += 2;
                }
                // Each row carries one of three kinds of metadata, cycling by row number
                int rowKind = rowNumber % 3;
                if (rowKind != 0) {
                    if (rowKind != 1) {
                        if (rowKind == 2) {
                            columnCounts.add(indicator + 1);
                        }
                    } else {
                        errorLevels.add(indicator / 3);
                        lowerRowCounts.add(indicator % 3);
                    }
                } else {
                    upperRowCounts.add((indicator * 3) + 1);
                }
            }
        }
        // All four tallies must be non-empty and the column count positive, otherwise no metadata
        // is returned.
        if (columnCounts.getValues().length == 0 || upperRowCounts.getValues().length == 0 || lowerRowCounts.getValues().length == 0 || errorLevels.getValues().length == 0 || columnCounts.getValues()[0] <= 0) {
            return null;
        }
        // The two row counts must sum to between 3 and 90 inclusive. For example, 43 plus 2 is 45
        // and passes.
        if (upperRowCounts.getValues()[0] + lowerRowCounts.getValues()[0] < 3 || upperRowCounts.getValues()[0] + lowerRowCounts.getValues()[0] > 90) {
            return null;
        }
        CodewordInfo metadata = new CodewordInfo(columnCounts.getValues()[0], upperRowCounts.getValues()[0], lowerRowCounts.getValues()[0], errorLevels.getValues()[0], 1);
        discardMismatches(column, metadata);
        return metadata;
    }

    public final void discardMismatches(CodewordInfo[] column, CodewordInfo metadata) {
        for (int i = 0; i < column.length; i++) {
            CodewordInfo codeword = column[i];
            if (codeword != null) {
                int indicator = codeword.value % 30;
                int rowNumber = codeword.rowNumber;
                // Codewords whose row number exceeds the metadata's row number are dropped without
                // checking their indicator.
                if (rowNumber > metadata.rowNumber) {
                    column[i] = null;
                } else {
                    if (!this.isLeft) {
                        rowNumber += 2;
                    }
                    int rowKind = rowNumber % 3;
                    if (rowKind != 0) {
                        if (rowKind != 1) {
                            if (rowKind == 2 && indicator + 1 != metadata.columnCount) {
                                column[i] = null;
                            }
                        } else if (indicator / 3 != metadata.errorLevel || indicator % 3 != metadata.value) {
                            column[i] = null;
                        }
                    } else if ((indicator * 3) + 1 != metadata.upperRowCount) {
                        column[i] = null;
                    }
                }
            }
        }
    }

    @Override
    public final String toString() {
        return "IsLeft: " + this.isLeft + "\n" + super.toString();
    }
}
