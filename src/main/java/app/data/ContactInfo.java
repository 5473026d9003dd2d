/*
 * Holds the contact details for a verification channel and renders the address masked for display.
 */
package app.data;

public final class ContactInfo {
    public final String mask;
    public final String type;
    public final String key;
    public final String address;
    public final String displayName;
    public final String extra;
    public final int retryCount;

    /**
     * Arguments land one slot over: id goes to key, key to type, name to address, address to mask
     * and info to displayName.
     */
    public ContactInfo(String id, String key, String name, String address, String info, int retry, String extra) {
        this.key = id;
        this.type = key;
        this.address = name;
        this.mask = address;
        this.displayName = info;
        this.retryCount = retry;
        this.extra = extra;
    }

    public final String maskedAddress() {
        String masked = mask;
        if (masked.isEmpty()) {
            if (type.equals("sms")) {
                String phone = address;
                if (phone.startsWith("+86")) {
                    phone = phone.substring(3);
                }
                if (phone.length() == 11) {
                    return "+86" + phone.substring(0, 3) + "****" + phone.substring(7);
                }
            } else {
                int at = address.indexOf('@');
                if (at > 0) {
                    return address.substring(0, 1) + "***" + address.substring(at);
                }
            }
            masked = "••••";
        }
        return masked;
    }
}
