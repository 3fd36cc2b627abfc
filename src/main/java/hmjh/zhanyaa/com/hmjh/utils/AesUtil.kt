/*
 * Encrypts strings with AES-CBC under a fresh random IV on every call, so equal inputs give
 * different outputs; the receiver reads the IV back from the first 16 bytes.
 */
package hmjh.zhanyaa.com.hmjh.utils

import android.util.Base64
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Stands in for the app's missing AesUtil: AES/CBC/PKCS5Padding with a random IV, sent as
 * Base64(iv + cipher text). The backend (stubs/server) reverses it with the same key.
 * Passwords and article content both use HttpUrl.JIAMI_SKEY (16 bytes, AES-128).
 */
object AesUtil {

    /** Encrypts a password before it leaves the device. */
    @JvmStatic
    fun encrypt(text: String): String = jiaMi(text, HttpUrl.JIAMI_SKEY)

    /** Encrypts [text] with [key] (16, 24 or 32 bytes of UTF-8). */
    @JvmStatic
    fun jiaMi(text: String, key: String): String {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // A key whose UTF-8 form is not 16, 24 or 32 bytes long makes init throw
        // InvalidKeyException.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"), IvParameterSpec(iv))
        // Example: a 5-byte text pads to one 16-byte block, so 32 bytes go out as 44 Base64
        // characters on a single line.
        return Base64.encodeToString(iv + cipher.doFinal(text.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}
