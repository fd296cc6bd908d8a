/*
 * Keeps remembered credentials encrypted with an AES-GCM key held in the Android Keystore, stored
 * as two Base64 preference entries: the IV and the ciphertext. save turns the credentials into
 * JSON, encrypts them and commits both entries together; get reverses this with the key under the
 * same alias. Writes use commit() and check its result, so a failed save or clear throws instead
 * of losing data quietly.
 */
package com.k70369.vpn.data.local

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import kotlinx.serialization.json.Json

class AndroidRememberedCredentialsStore(
    context: Context,
) : RememberedCredentialsStore {
    private val prefs = context.applicationContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)

    override fun get(): RememberedCredentials? {
        val ivText = prefs.getString(KEY_IV, null) ?: return null
        val payloadText = prefs.getString(KEY_PAYLOAD, null) ?: return null
        // Any failure here makes get return null: bad Base64, a key that no longer matches, a
        // failed GCM tag check, or JSON that no longer fits RememberedCredentials.
        return runCatching {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(
                Cipher.DECRYPT_MODE,
                getOrCreateSecretKey(),
                GCMParameterSpec(GCM_TAG_LENGTH_BITS, Base64.decode(ivText, Base64.NO_WRAP)),
            )
            val plainBytes = cipher.doFinal(Base64.decode(payloadText, Base64.NO_WRAP))
            Json.decodeFromString<RememberedCredentials>(plainBytes.decodeToString())
        }.getOrElse {
            // Data that cannot be decrypted or parsed is dropped.
            runCatching { clear() }
            null
        }
    }

    override fun save(credentials: RememberedCredentials) {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // No IV is passed in, because the key spec requires randomized encryption; the cipher
        // creates one, and it must be read back from cipher.iv and stored next to the payload.
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateSecretKey())
        val cipherBytes = cipher.doFinal(Json.encodeToString(credentials).encodeToByteArray())
        check(
            prefs.edit()
                .putString(KEY_IV, Base64.encodeToString(cipher.iv, Base64.NO_WRAP))
                .putString(KEY_PAYLOAD, Base64.encodeToString(cipherBytes, Base64.NO_WRAP))
                .commit(),
        ) { "Remembered credentials save failed" }
    }

    override fun clear() {
        check(
            prefs.edit()
                .remove(KEY_IV)
                .remove(KEY_PAYLOAD)
                .commit(),
        ) { "Remembered credentials clear failed" }
    }

    /**
     * Looks the key up by alias first, so every call after the first reuses the same key. A new
     * key would make payloads saved earlier impossible to decrypt.
     */
    private fun getOrCreateSecretKey(): SecretKey {
        val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
        val existingEntry = keyStore.getEntry(KEY_ALIAS, null) as? KeyStore.SecretKeyEntry
        if (existingEntry != null) return existingEntry.secretKey

        val spec = KeyGenParameterSpec.Builder(
            KEY_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setRandomizedEncryptionRequired(true)
            .build()

        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE)
        generator.init(spec)
        return generator.generateKey()
    }

    private companion object {
        const val PREF_FILE = "seldaren_remembered_credentials"
        const val KEY_IV = "iv"
        const val KEY_PAYLOAD = "payload"
        const val KEY_ALIAS = "seldaren_remembered_credentials_key"
        const val ANDROID_KEYSTORE = "AndroidKeyStore"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val GCM_TAG_LENGTH_BITS = 128
    }
}
