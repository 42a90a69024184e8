// Stand-in for androidx.security:security-crypto (Robolectric has no AndroidKeyStore): names the master key
// alias and makes no key; see EncryptedSharedPreferences.
package androidx.security.crypto;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

public final class MasterKeys {
    public static final KeyGenParameterSpec AES256_GCM_SPEC = new KeyGenParameterSpec.Builder(
            "_androidx_security_master_key_", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build();

    public static String getOrCreate(KeyGenParameterSpec keyGenParameterSpec) {
        // No checked exceptions are declared here, unlike the library's GeneralSecurityException
        // and IOException.
        return keyGenParameterSpec.getKeystoreAlias();
    }
}
