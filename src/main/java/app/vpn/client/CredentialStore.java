/*
 * Keeps each profile's saved secrets as Base64 text in the preferences and turns them back into
 * plain text. decrypt calls loadKey lazily, and loadKey sets four fields together: the key, the
 * store it came from, the cipher transformation that suits that store, and an IV made once and
 * kept in the preferences, so every value shares it. A value that fails to decrypt calls
 * reset(true), which clears the IV, the stored PKCS12 data and every "cred." entry, so the next
 * loadKey starts with a new key.
 */
package app.vpn.client;

import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;

/**
 * Saved passwords, encrypted with an AES key. On a phone the key lives in the AndroidKeyStore;
 * where there is none (a JVM host) it lives in a PKCS12 store kept in these preferences.
 */
public final class CredentialStore {
    /**
     * Alias of the single secret key in whichever store is used; reset deletes it explicitly only
     * from the AndroidKeyStore.
     */
    private static final String ALIAS = "credentials";
    public final SharedPreferences prefs;
    public Key key;
    /**
     * The store the key was read from; reset checks its type to decide whether an entry must be
     * deleted from it.
     */
    public KeyStore keyStore;
    /**
     * Set together with key: the AndroidKeyStore path names PKCS7Padding and the PKCS12 path
     * PKCS5Padding, and for 16-byte AES blocks these pad in the same way.
     */
    public String transformation;
    /**
     * The IV from the preferences, used for every value that this key decrypts.
     */
    public AlgorithmParameterSpec params;

    public CredentialStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** The preference key of a saved secret (kind "auth" or "pk") of a profile. */
    public String prefKey(String kind, String profileName) {
        return "cred." + kind + "." + profileName;
    }

    /** Fills key, keyStore, transformation and params, making the key on first use. */
    public void loadKey() {
        // The key is cached for the object's life; reset clears it, so the next call builds it
        // again.
        if (key != null) {
            return;
        }
        try {
            String iv = prefs.getString("cred.iv", null);
            // The IV is 16 random bytes (one AES block), saved before any key is made, and it
            // stays the same across runs until reset removes it.
            if (iv == null) {
                byte[] bytes = new byte[16];
                new SecureRandom().nextBytes(bytes);
                iv = Base64.encodeToString(bytes, Base64.NO_WRAP);
                prefs.edit().putString("cred.iv", iv).apply();
            }
            params = new IvParameterSpec(Base64.decode(iv, Base64.NO_WRAP));
            // Only a KeyStoreException, such as when no AndroidKeyStore provider exists on a JVM
            // host, sends control to the PKCS12 path; any other failure goes to the outer catch.
            try {
                KeyStore store = KeyStore.getInstance("AndroidKeyStore");
                store.load(null);
                if (!store.containsAlias(ALIAS)) {
                    KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                    // With randomized encryption turned off, the keystore key accepts the IV that
                    // the caller supplies in params.
                    generator.init(new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            .setRandomizedEncryptionRequired(false).build());
                    generator.generateKey();
                }
                transformation = "AES/CBC/PKCS7Padding";
                key = store.getKey(ALIAS, null);
                keyStore = store;
            } catch (KeyStoreException e) {
                KeyStore store = KeyStore.getInstance("PKCS12");
                String saved = prefs.getString("cred.store", null);
                // When nothing is saved, loading with a null stream creates an empty store;
                // otherwise the Base64 data from the preferences is read back in.
                store.load(saved != null ? new ByteArrayInputStream(Base64.decode(saved, Base64.NO_WRAP)) : null, new char[0]);
                KeyStore.ProtectionParameter protection = new KeyStore.PasswordProtection(new char[0]);
                // A new 256-bit AES key is added, and the whole store is serialized into the
                // preferences at once, so the next run finds the same key.
                if (!store.containsAlias(ALIAS)) {
                    KeyGenerator generator = KeyGenerator.getInstance("AES");
                    generator.init(256);
                    store.setEntry(ALIAS, new KeyStore.SecretKeyEntry(generator.generateKey()), protection);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    store.store(out, new char[0]);
                    prefs.edit().putString("cred.store", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)).apply();
                }
                transformation = "AES/CBC/PKCS5Padding";
                key = ((KeyStore.SecretKeyEntry) store.getEntry(ALIAS, protection)).getSecretKey();
                keyStore = store;
            }
        } catch (Exception e) {
            Log.e("PasswordUtil", "key", e);
            key = null;
            keyStore = null;
        }
    }

    /** The plain text of a saved value, or null when there is none or it cannot be read. */
    public String decrypt(String encrypted) {
        // A null input gives null without loading a key.
        if (encrypted == null) {
            return null;
        }
        loadKey();
        if (key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            // Decryption uses the IV in params, so a value reads back only while both that IV and
            // the key are unchanged.
            cipher.init(Cipher.DECRYPT_MODE, key, params);
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e("PasswordUtil", "de", e);
            // A value that will not decrypt drops the key and every saved secret, so later calls
            // start afresh instead of failing in the same way again.
            reset(true);
            return null;
        }
    }

    /**
     * Removes one saved secret; the key and the secrets of other profiles stay.
     */
    public void remove(String kind, String profileName) {
        prefs.edit().remove(prefKey(kind, profileName)).apply();
    }

    /** Drops the key, so a new one is made; with removeSaved, every saved secret goes too. */
    public void reset(boolean removeSaved) {
        // Removing the IV and the PKCS12 data makes the next loadKey create new ones.
        SharedPreferences.Editor edit = prefs.edit().remove("cred.iv").remove("cred.store");
        if (removeSaved) {
            // The "cred." prefix covers the IV, the store and every secret that prefKey names, for
            // example "cred.auth.home" for kind "auth" of profile "home".
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                if (entry.getKey().startsWith("cred.")) {
                    edit.remove(entry.getKey());
                }
            }
        }
        edit.apply();
        try {
            // Only the AndroidKeyStore entry lives outside these preferences; a PKCS12 key
            // disappears along with its removed data.
            if (keyStore != null && keyStore.getType().equals("AndroidKeyStore")) {
                keyStore.deleteEntry(ALIAS);
            }
        } catch (KeyStoreException e) {
            Log.e("PasswordUtil", "reset", e);
        }
        // Clearing the cache makes the next decrypt call loadKey again.
        key = null;
        keyStore = null;
    }
}
