/*
 * Precomputes, for each of the 2787 entries of SymbolTable.SYMBOLS, eight relative widths of its
 * alternating runs of equal bits. Callers read them from ratios by symbol index.
 */
package barcode.pdf417;

import symbols.SymbolTable;

public abstract class Pdf417Tables {

    public static final float[][] ratios;

    static {
        // Widths of the eight bars and spaces of each symbol, relative to 17 modules
        float[][] table = new float[2787][8];
        for (int i = 0; i < 2787; i++) {
            int symbol = SymbolTable.SYMBOLS[i];
            int currentBit = symbol & 1;
            for (int bar = 0; bar < 8; bar++) {
                float width = 0.0f;
                int bit;
                while (true) {
                    bit = symbol & 1;
                    if (bit != currentBit) {
                        break;
                    }
                    width += 1.0f;
                    symbol >>= 1;
                }
                // Runs are read from the low bit upward and stored from index 7 down, so the
                // highest-order run lands at index 0. A run of 3 bits gives 3/17, about 0.176.
                table[i][7 - bar] = width / 17.0f;
                currentBit = bit;
            }
        }
        ratios = table;
    }
}
