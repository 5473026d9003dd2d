// Stands in for the device's "AndroidKeyStore" JCA provider, which Robolectric lacks: an in-memory
// KeyStore of secret keys plus KeyGenerator services (AES, HmacSHA256) taking an
// android.security.keystore.KeyGenParameterSpec and keeping the key under its alias, as the app-lock
// HMAC (app/shape/AppUtils.signWithHmac), the session store (app/storage/StorageHelper) and the
// private-bookmark store use it. Keys are real JDK keys, so the JDK's Mac and Cipher take them.
// Registered by install() from tests or the start code, never by the app itself.
package stubs;

import java.io.*;
import java.security.*;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import javax.crypto.*;

public final class AndroidKeyStoreStub extends Provider {
  private static final long serialVersionUID = 1L;
  public static final String NAME = "AndroidKeyStore";
  /** The device's keys: one store for the whole process, as on a device. */
  static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

  private AndroidKeyStoreStub() {
    super(NAME, "1.0", "In-memory stand-in for the Android keystore");
    putService(new Svc(this, "KeyStore", NAME, () -> new Store()));
    putService(new Svc(this, "KeyGenerator", "AES", () -> new Gen("AES", 256)));
    putService(new Svc(this, "KeyGenerator", "HmacSHA256", () -> new Gen("HmacSHA256", 256)));
  }

  /** Adds the provider; one left by another class loader (another Robolectric sandbox) is replaced. */
  public static synchronized void install() {
    Provider p = Security.getProvider(NAME);
    if (p != null && p.getClass() == AndroidKeyStoreStub.class) return;
    if (p != null) Security.removeProvider(NAME);
    Security.addProvider(new AndroidKeyStoreStub());
  }

  /** Forgets every key, like a fresh device. */
  public static void reset() { KEYS.clear(); }

  static final class Svc extends Service {
    final Supplier<Object> maker;
    Svc(Provider p, String type, String alg, Supplier<Object> maker) {
      super(p, type, alg, maker.getClass().getName(), null, null);
      this.maker = maker;
    }
    @Override public Object newInstance(Object param) { return maker.get(); }
  }

  static final class Gen extends KeyGeneratorSpi {
    final String algorithm;
    int bits;
    String alias;
    Gen(String algorithm, int bits) { this.algorithm = algorithm; this.bits = bits; }

    @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) throws InvalidAlgorithmParameterException {
      // Read by name: each Robolectric sandbox has its own copy of the Android class.
      if (spec == null || !spec.getClass().getName().equals("android.security.keystore.KeyGenParameterSpec"))
        throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
      try {
        alias = (String) spec.getClass().getMethod("getKeystoreAlias").invoke(spec);
        int size = (Integer) spec.getClass().getMethod("getKeySize").invoke(spec);
        if (size > 0) bits = size;
      } catch (ReflectiveOperationException e) {
        throw new InvalidAlgorithmParameterException(e);
      }
      if (alias == null || alias.isEmpty()) throw new InvalidAlgorithmParameterException("alias required");
    }
    @Override protected void engineInit(SecureRandom random) { throw new IllegalStateException("KeyGenParameterSpec required"); }
    @Override protected void engineInit(int keysize, SecureRandom random) { engineInit(random); }

    @Override protected SecretKey engineGenerateKey() {
      if (alias == null) throw new IllegalStateException("not initialised");
      try {
        KeyGenerator g = KeyGenerator.getInstance(algorithm, "SunJCE");
        g.init(bits);
        SecretKey key = g.generateKey();
        KEYS.put(alias, key);
        return key;
      } catch (GeneralSecurityException e) {
        throw new ProviderException(e);
      }
    }
  }

  static final class Store extends KeyStoreSpi {
    @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
    @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
    @Override public Certificate engineGetCertificate(String alias) { return null; }
    @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
    @Override public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }
    @Override public void engineSetKeyEntry(String alias, Key key, char[] pw, Certificate[] chain) throws KeyStoreException {
      if (!(key instanceof SecretKey)) throw new KeyStoreException("only secret keys are kept");
      KEYS.put(alias, (SecretKey) key);
    }
    @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException { throw new KeyStoreException("not supported"); }
    @Override public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException { throw new KeyStoreException("not supported"); }
    @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
    @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
    @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
    @Override public int engineSize() { return KEYS.size(); }
    @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
    @Override public boolean engineIsCertificateEntry(String alias) { return false; }
    @Override public void engineStore(OutputStream out, char[] pw) { throw new UnsupportedOperationException(); }
    @Override public void engineLoad(InputStream in, char[] pw) { }
    @Override public void engineLoad(KeyStore.LoadStoreParameter param) { }
    @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter p) {
      SecretKey k = KEYS.get(alias);
      return k == null ? null : new KeyStore.SecretKeyEntry(k);
    }
    @Override public void engineSetEntry(String alias, KeyStore.Entry e, KeyStore.ProtectionParameter p) throws KeyStoreException {
      if (!(e instanceof KeyStore.SecretKeyEntry)) throw new KeyStoreException("only secret keys are kept");
      KEYS.put(alias, ((KeyStore.SecretKeyEntry) e).getSecretKey());
    }
    @Override public boolean engineEntryInstanceOf(String alias, Class<? extends KeyStore.Entry> c) {
      return KEYS.containsKey(alias) && c == KeyStore.SecretKeyEntry.class;
    }
  }
}
