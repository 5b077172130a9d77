/*
 * Converts text to and from the byte form that IndexDb reads from its blobs. scramble takes the
 * UTF-8 bytes, adds 10 to each byte and then interleaves them. unscramble undoes these steps in
 * reverse order, deinterleaving first and then subtracting 10, before it decodes UTF-8. decodeText
 * accepts the same bytes as Base64 text without line breaks, and a null input gives an empty
 * result at every step.
 */
package com.cyleto.russiantool.db

import android.util.Base64

object TextCodec {
    val instance get() = this


    fun decodeText(src: String): String {
        val results = Base64.decode(src, Base64.NO_WRAP)
        return unscramble(results)
    }

    fun scramble(text: String?): ByteArray {
        if (text == null) {
            return "".toByteArray(Charsets.UTF_8)
        }
        var bytes = text.toByteArray(Charsets.UTF_8)
        bytes = shiftBytes(bytes)
        bytes = interleave(bytes)
        return bytes
    }

    fun unscramble(bytes: ByteArray?): String {
        if (bytes == null) {
            return ""
        }
        var result = deinterleave(bytes)
        result = unshiftBytes(result)
        return String(result, Charsets.UTF_8)
    }

    private fun shiftBytes(bytes: ByteArray?): ByteArray {
        if (bytes == null) {
            return "".toByteArray(Charsets.UTF_8)
        }
        val shifted = ByteArray(bytes.size)
        for (i in bytes.indices) {
            // Byte arithmetic wraps modulo 256: 127 plus 10 becomes -119 as a byte, and
            // unshiftBytes maps -119 back to 127.
            shifted[i] = (bytes[i] + 10).toByte()
        }
        return shifted
    }

    private fun unshiftBytes(bytes: ByteArray?): ByteArray {
        if (bytes == null) {
            return "".toByteArray(Charsets.UTF_8)
        }
        val shifted = ByteArray(bytes.size)
        for (i in bytes.indices) {
            shifted[i] = (bytes[i] - 10).toByte()
        }
        return shifted
    }

    // Splits the input into seven equal stripes and weaves them into groups of seven;
    // the remainder after the last full group is copied unchanged.
    private fun interleave(bytes: ByteArray?): ByteArray {
        if (bytes == null) {
            return "".toByteArray(Charsets.UTF_8)
        }
        val interleaved = ByteArray(bytes.size)
        val bySeven = bytes.size / 7
        // Worked example for 15 bytes: bySeven is 2, so outputs 0 to 6 take inputs 0, 2, 4, 6, 8,
        // 10, 12, outputs 7 to 13 take 1, 3, 5, 7, 9, 11, 13, and byte 14 passes through; inputs
        // under 7 bytes come back unchanged.
        for (i in 0 until bySeven) {
            interleaved[i * 7] = bytes[i]
            interleaved[i * 7 + 1] = bytes[bySeven + i]
            interleaved[i * 7 + 2] = bytes[(bySeven shl 1) + i]
            interleaved[i * 7 + 3] = bytes[bySeven * 3 + i]
            interleaved[i * 7 + 4] = bytes[(bySeven shl 2) + i]
            interleaved[i * 7 + 5] = bytes[bySeven * 5 + i]
            interleaved[i * 7 + 6] = bytes[bySeven * 6 + i]
        }
        System.arraycopy(bytes, bySeven * 7, interleaved, bySeven * 7, bytes.size - bySeven * 7)
        return interleaved
    }

    // Reverses interleave().
    private fun deinterleave(encoded: ByteArray?): ByteArray {
        if (encoded == null) {
            return "".toByteArray(Charsets.UTF_8)
        }
        val deinterleaved = ByteArray(encoded.size)
        val bySeven = encoded.size / 7
        // Each group of seven encoded bytes goes back to the stripe positions interleave read them
        // from, so the two calls are exact inverses for any length.
        for (i in 0 until bySeven) {
            deinterleaved[i] = encoded[i * 7]
            deinterleaved[bySeven + i] = encoded[i * 7 + 1]
            deinterleaved[(bySeven shl 1) + i] = encoded[i * 7 + 2]
            deinterleaved[bySeven * 3 + i] = encoded[i * 7 + 3]
            deinterleaved[(bySeven shl 2) + i] = encoded[i * 7 + 4]
            deinterleaved[bySeven * 5 + i] = encoded[i * 7 + 5]
            deinterleaved[bySeven * 6 + i] = encoded[i * 7 + 6]
        }
        // The tail of size mod 7 bytes was never moved, so it is copied back in place.
        System.arraycopy(encoded, bySeven * 7, deinterleaved, bySeven * 7, encoded.size - bySeven * 7)
        return deinterleaved
    }
}
