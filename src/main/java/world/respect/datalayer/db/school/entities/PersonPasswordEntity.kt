/*
 * Maps one stored password per person, keyed by the person guid's number.
 */
package world.respect.datalayer.db.school.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlin.time.Instant

/**
 * With pwdPersonUidNum as the only key, an upsert for the same person overwrites the earlier row.
 */
@Entity
data class PersonPasswordEntity(
    @PrimaryKey
    val pwdPersonUidNum: Long,
    val pwdPersonGuid: String,
    val pwdAuthEncoded: String,
    val pwdAuthSalt: String,
    val pwdLastModified: Instant,
    val pwdStored: Instant,
)
