/*
 * Decodes numeric and text segments of a PDF417 codeword array. Here codewords[0] is the limit for
 * every scan, and position is the index to start from. decodeNumeric and decodeText each consume
 * codewords until one they treat as a stop, and append the decoded characters to the caller's
 * StringBuilder. Each returns the index where it stopped, so the caller can continue from there.
 * Numeric groups are converted through base 900 with BigInteger, using powers900, which the static
 * initializer fills when the class loads.
 */
package barcode.pdf417;

import scan.DecodeError;

import support.MaskTable;

import java.math.BigInteger;

public abstract class Pdf417Decoder {
    /**
     * Holds 29 entries, indexed by punctuation values 0 to 28. decodeText only indexes it below
     * 29.
     */
    public static final char[] punctuationChars = ";<>@[\\]_`~!\r\t,:\n-.$/\"|*()?{}'".toCharArray();
    /**
     * Holds 25 entries, indexed by mixed values 0 to 24, so the value 25 is free to serve as a
     * latch.
     */
    public static final char[] mixedChars = "0123456789&\r\t,:#-.$/+%*=^".toCharArray();
    /**
     * Entry k holds 900 to the power k for k from 0 to 15, which covers the 15-codeword groups
     * that decodeNumeric flushes.
     */
    public static final BigInteger[] powers900 = new BigInteger[16];

    // The base-900 value carries a leading '1' that is stripped from the digits
    public static String toNumericString(int[] codes, int count) throws DecodeError {
        // Example: codes {1, 134} with count 2 give 900 + 134 = 1034, which returns "034", so
        // leading zeros survive. A single code 2 gives "2", which does not start with '1' and
        // throws.
        BigInteger total = BigInteger.ZERO;
        for (int index = 0; index < count; index++) {
            total = total.add(powers900[(count - index) - 1].multiply(BigInteger.valueOf(codes[index])));
        }
        String string = total.toString();
        if (string.charAt(0) == '1') {
            return string.substring(1);
        }
        throw DecodeError.getInstance();
    }

    public static int decodeNumeric(int[] codewords, int position, StringBuilder sb) throws DecodeError {
        int[] digits = new int[15];
        int count = 0;
        boolean end = false;
        while (position < codewords[0] && !end) {
            int next = position + 1;
            int code = codewords[position];
            // Marks the end when the next index reaches the limit, so the final partial group is
            // still flushed below.
            if (next == codewords[0]) {
                end = true;
            }
            if (code < 900) {
                digits[count] = code;
                count++;
                position = next;
            } else if (code != 900 && code != 901 && code != 928) {
                switch (code) {
                    case 922:
                    case 923:
                    case 924:
                        end = true;
                        break;
                    default:
                        position = next;
                        break;
                }
            } else {
                end = true;
            }
            // A group is converted after 15 digits, at a 902, or at the end, and only if it holds
            // any digits.
            if ((count % 15 == 0 || code == 902 || end) && count > 0) {
                sb.append(toNumericString(digits, count));
                count = 0;
            }
        }
        return position;
    }

    public static int decodeText(int[] codewords, int position, StringBuilder sb) {
        // Each codeword below 900 expands to two values, so twice the remaining count always has
        // room.
        int size = (codewords[0] - position) << 1;
        int[] textCodes = new int[size];
        int[] byteCodes = new int[size];
        boolean end = false;
        int count = 0;
        while (position < codewords[0] && !end) {
            int next = position + 1;
            int code = codewords[position];
            if (code < 900) {
                // Example: code 57 splits into 1 and 27. In alpha mode that gives 'B' and then a
                // latch to lower case.
                textCodes[count] = code / 30;
                textCodes[count + 1] = code % 30;
                count += 2;
                position = next;
            } else if (code == 913) {
                // The codeword after 913 is stored raw in byteCodes at the same index, and both
                // codewords are consumed.
                textCodes[count] = 913;
                position += 2;
                byteCodes[count] = codewords[next];
                count++;
            } else if (code == 900) {
                textCodes[count] = 900;
                count++;
                position = next;
            } else if (code == 901 || code == 902 || code == 928 || code == 922 || code == 923 || code == 924) {
                end = true;
            } else {
                position = next;
            }
        }
        // Sub-modes: 1 alpha, 2 lower, 3 mixed, 4 punctuation, 5 alpha shift, 6 punctuation shift
        int subMode = 1;
        // Remembers the mode to return to after a one-value shift. It is updated only when a shift
        // is entered.
        int priorMode = 1;
        for (int index = 0; index < count; index++) {
            int value = textCodes[index];
            char ch = 0;
            // Cases 0 to 5 act as alpha, lower, mixed, punctuation, alpha shift and punctuation
            // shift. Cases 4 and 5 restore priorMode after one value.
            switch (MaskTable.ordinal(subMode)) {
                case 0:
                    if (value < 26) {
                        // Value 0 gives 'A' and value 25 gives 'Z'.
                        ch = (char) (value + 65);
                    } else if (value == 900) {
                        subMode = 1;
                    } else if (value == 913) {
                        sb.append((char) byteCodes[index]);
                    } else {
                        switch (value) {
                            case 26:
                                ch = ' ';
                                break;
                            case 27:
                                subMode = 2;
                                break;
                            case 28:
                                subMode = 3;
                                break;
                            case 29:
                                priorMode = subMode;
                                subMode = 6;
                                break;
                        }
                    }
                    break;
                case 1:
                    if (value < 26) {
                        ch = (char) (value + 97);
                    } else if (value == 900) {
                        subMode = 1;
                    } else if (value == 913) {
                        sb.append((char) byteCodes[index]);
                    } else {
                        switch (value) {
                            case 26:
                                ch = ' ';
                                break;
                            case 27:
                                // In lower mode, 27 shifts to alpha for one value, whereas in
                                // alpha mode 27 latches to lower.
                                priorMode = subMode;
                                subMode = 5;
                                break;
                            case 28:
                                subMode = 3;
                                break;
                            case 29:
                                priorMode = subMode;
                                subMode = 6;
                                break;
                        }
                    }
                    break;
                case 2:
                    if (value < 25) {
                        // Example: value 10 gives '&'.
                        ch = mixedChars[value];
                    } else if (value == 900) {
                        subMode = 1;
                    } else if (value == 913) {
                        sb.append((char) byteCodes[index]);
                    } else {
                        switch (value) {
                            case 25:
                                subMode = 4;
                                break;
                            case 26:
                                ch = ' ';
                                break;
                            case 27:
                                subMode = 2;
                                break;
                            case 28:
                                subMode = 1;
                                break;
                            case 29:
                                priorMode = subMode;
                                subMode = 6;
                                break;
                        }
                    }
                    break;
                case 3:
                    if (value < 29) {
                        ch = punctuationChars[value];
                    } else if (value == 29 || value == 900) {
                        subMode = 1;
                    } else if (value == 913) {
                        sb.append((char) byteCodes[index]);
                    }
                    break;
                case 4:
                    if (value < 26) {
                        ch = (char) (value + 65);
                        // The shift applies to this one character, then decoding returns to the
                        // remembered mode.
                        subMode = priorMode;
                    } else if (value == 26) {
                        ch = ' ';
                        subMode = priorMode;
                    } else if (value == 900) {
                        subMode = 1;
                    } else {
                        subMode = priorMode;
                    }
                    break;
                case 5:
                    if (value < 29) {
                        ch = punctuationChars[value];
                        subMode = priorMode;
                    } else if (value == 29 || value == 900) {
                        subMode = 1;
                    } else {
                        if (value == 913) {
                            sb.append((char) byteCodes[index]);
                        }
                        subMode = priorMode;
                    }
                    break;
            }
            // A zero char means this value only changed mode or already appended a byte.
            if (ch != 0) {
                sb.append(ch);
            }
        }
        return position;
    }

    static {
        // Each entry is the previous one times 900. For example, entry 2 is 810000.
        powers900[0] = BigInteger.ONE;
        BigInteger nineHundred = BigInteger.valueOf(900L);
        powers900[1] = nineHundred;
        int i = 2;
        while (true) {
            BigInteger[] powers = powers900;
            if (i < powers.length) {
                powers[i] = powers[i - 1].multiply(nineHundred);
                i++;
            } else {
                break;
            }
        }
    }
}
