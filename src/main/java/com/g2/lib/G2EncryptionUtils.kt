/*
 * Keeps one RSA key pair in the Android Keystore under a fixed alias and uses it to encrypt short
 * strings with PKCS#1 v1.5 padding. generateKey loads the keystore, creates the pair the first
 * time and afterwards rebuilds a KeyPair from the stored certificate and private key; getPublicKey
 * and getPrivateKey both go through it. The public key leaves as Base64 text of its X.509
 * encoding, decodePublicKey turns such text back into a PublicKey, and encrypt produces Base64
 * ciphertext that decrypt reverses with the matching private key.
 */
package com.g2.lib

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.Collections
import javax.crypto.Cipher

class G2EncryptionUtils {
	private val ANDROID_KEYSTORE = "AndroidKeyStore"
	private val KEY_ALIAS = "MytestAlias"

	fun generateKey(): KeyPair? {
		var keyPair: KeyPair? = null
		val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE)
		// The Android keystore must be loaded before use; null means no input stream or password.
		keyStore.load(null)
		var publicKey: PublicKey? = null
		var privateKey: PrivateKey? = null

		// Checks every alias for an exact match; null means no pair exists yet, so the branch
		// below creates one.
		val alias: String? = Collections.list(keyStore.aliases()).firstOrNull { it == KEY_ALIAS }

		if (alias == null) {
			// Generate key
			val kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA,
				ANDROID_KEYSTORE)
			// The key allows ECB with PKCS#1 padding, matching the "RSA/ECB/PKCS1Padding"
			// transformation in encrypt and decrypt.
			val spec = KeyGenParameterSpec.Builder(KEY_ALIAS,
					KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
					.setBlockModes(KeyProperties.BLOCK_MODE_ECB)
					.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
					.build()

			kpg.initialize(spec)

			keyPair = kpg.generateKeyPair()
		} else {
			val entry = keyStore.getEntry(KEY_ALIAS, null)
			// If the entry is not a private key entry, both keys become null and the KeyPair holds
			// nulls instead of throwing.
			val privateKeyEntry = entry as? KeyStore.PrivateKeyEntry
			publicKey = privateKeyEntry?.certificate?.publicKey
			privateKey = privateKeyEntry?.privateKey
			keyPair = KeyPair(publicKey, privateKey)
		}
		return keyPair
	}

	public fun getPublicKey():String? {
		var ret:String? = null

		val keyPair = generateKey()

		if ((keyPair != null) && (keyPair.public != null))
			// Base64.DEFAULT adds line breaks and a trailing newline; decodePublicKey decodes with
			// the same flag, so they round-trip.
			ret = Base64.encode(keyPair.public.encoded, Base64.DEFAULT).toString(Charsets.UTF_8)

		return ret
	}

	public fun getPrivateKey():PrivateKey? {
		var ret:PrivateKey? = null

		val keyPair = generateKey()

		if (keyPair != null)
			ret = keyPair?.private

		return ret
	}

	public fun encrypt(data: String, publicKey: PublicKey): String {
		val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
		cipher.init(Cipher.ENCRYPT_MODE, publicKey)

		// Kotlin's toByteArray uses UTF-8; PKCS#1 input is limited to the key size minus 11 bytes,
		// e.g. 245 bytes for a 2048-bit key.
		val codes = data.toByteArray()

		val s = Base64.encodeToString(cipher.doFinal(codes), Base64.DEFAULT)
		return s
	}

	public fun decrypt(data: String, privateKey: PrivateKey ): String {
		val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
		cipher.init(Cipher.DECRYPT_MODE, privateKey)
		// Decodes the Base64 text, decrypts, then reads the bytes as UTF-8, mirroring encrypt.
		return cipher.doFinal(Base64.decode(data, Base64.DEFAULT)).toString(Charsets.UTF_8)
	}

	public fun decodePublicKey( publicKey:String) : PublicKey {
		val keyBytes = Base64.decode(publicKey, Base64.DEFAULT)

		val keyFactory: KeyFactory = KeyFactory.getInstance("RSA")
		// Expects the X.509 encoding that getPublicKey produces.
		val keySpec = X509EncodedKeySpec(keyBytes)
		return keyFactory.generatePublic(keySpec)
	}
}
