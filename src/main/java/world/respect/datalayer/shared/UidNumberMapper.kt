package world.respect.datalayer.shared

import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Maps a guid or IRI to the Long used as a database key: the first eight bytes of its SHA-256.
 */
class UidNumberMapper {

    /**
     * Equal uids always give equal Longs. The digest is of the UTF-8 bytes, read big-endian.
     */
    operator fun invoke(uid: String): Long =
        ByteBuffer.wrap(MessageDigest.getInstance("SHA-256").digest(uid.toByteArray())).long

}
