/*
 * Checks ContactInfo.maskedAddress: phone numbers keep their leading and last digits, emails keep
 * the first letter and domain, addresses too short to mask become bullets, and a non-empty given
 * mask is returned unchanged.
 */
package app.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContactInfoTest {
    private static String mask(String channel, String address, String mask) {
        return new ContactInfo("id", channel, address, mask, "name", 0, "").maskedAddress();
    }

    @Test
    public void accountHeaderMasksPhoneAndEmail() {
        assertEquals("+86138****1234", mask("sms", "+8613800001234", ""));
        // A bare 11-digit number is shown with the same +86 prefix as the full international form.
        assertEquals("+86138****1234", mask("sms", "13800001234", ""));
        assertEquals("••••", mask("sms", "+1555123", ""));
        assertEquals("a***@mail.example", mask("email", "alice@mail.example", ""));
        assertEquals("••••", mask("email", "@mail.example", ""));
        assertEquals("given", mask("sms", "+8613800001234", "given"));
    }
}
