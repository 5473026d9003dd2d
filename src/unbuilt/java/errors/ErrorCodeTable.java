/*
 * Builds, once at class initialization, a static map from each DOM error code to its ErrorFactory.
 * A LinkedHashMap keeps insertion order, so iterating errorCodes follows the order of the entries
 * array.
 */
package errors;

import exceptions.ErrorFactory;

import maps.MapUtils;

import java.util.LinkedHashMap;

import app.model.DomErrorCode;

import tuple.KeyValue;

public abstract class ErrorCodeTable {

    public static final LinkedHashMap errorCodes;

    static {
        // Each error code paired with its factory, in declaration order.
        KeyValue[] entries = new KeyValue[12];
        // UNKNOWN_ERR comes first, so it is the first entry any iteration over errorCodes meets.
        entries[0] = new KeyValue(DomErrorCode.UNKNOWN_ERR, new ErrorFactory(26));
        entries[1] = new KeyValue(DomErrorCode.ABORT_ERR, new ErrorFactory(0));
        entries[2] = new KeyValue(DomErrorCode.ATTESTATION_NOT_PRIVATE_ERR, new ErrorFactory(16));
        entries[3] = new KeyValue(DomErrorCode.CONSTRAINT_ERR, new ErrorFactory(1));
        entries[4] = new KeyValue(DomErrorCode.DATA_ERR, new ErrorFactory(3));
        entries[5] = new KeyValue(DomErrorCode.INVALID_STATE_ERR, new ErrorFactory(10));
        entries[6] = new KeyValue(DomErrorCode.ENCODING_ERR, new ErrorFactory(4));
        entries[7] = new KeyValue(DomErrorCode.NETWORK_ERR, new ErrorFactory(12));
        entries[8] = new KeyValue(DomErrorCode.NOT_ALLOWED_ERR, new ErrorFactory(14));
        entries[9] = new KeyValue(DomErrorCode.NOT_SUPPORTED_ERR, new ErrorFactory(17));
        entries[10] = new KeyValue(DomErrorCode.SECURITY_ERR, new ErrorFactory(22));
        entries[11] = new KeyValue(DomErrorCode.TIMEOUT_ERR, new ErrorFactory(24));
        // The capacity comes from MapUtils.mapCapacity for the twelve entries. Adding entries
        // means updating this count along with the array size.
        LinkedHashMap map = new LinkedHashMap<>(MapUtils.mapCapacity(12));
        MapUtils.putAll(entries, map);
        // Assigned only after all entries are in, so code reading errorCodes after initialization
        // sees the full table.
        errorCodes = map;
    }
}
