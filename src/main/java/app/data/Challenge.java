/*
 * Holds contact details, a verified flag and a token string; all fields are final.
 */
package app.data;

public final class Challenge {
    public final ContactInfo info;
    public final String token;
    public final boolean verified;

    public Challenge(ContactInfo contact, boolean verified, String token) {
        this.info = contact;
        this.verified = verified;
        this.token = token;
    }
}
