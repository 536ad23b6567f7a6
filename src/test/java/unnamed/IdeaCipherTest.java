package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** IdeaCipher: decrypt, given the hex of what encryptData sealed with the same key, gives the text back. */
public class IdeaCipherTest {
    @Test
    public void decryptGivesBackTheTextThatWasEncrypted() {
        IdeaCipher cipher = new IdeaCipher();
        byte[] sealed = cipher.encryptData(cipher.setKey("key"), "abcdefghij".getBytes(), true);
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < sealed.length; i++) {
            hex.append(Integer.toHexString((sealed[i] & 0xff) | 0x100).substring(1));
        }
        assertEquals("abcdefghij", cipher.decrypt(hex.toString()));
    }
}
