/*
 * Persists and reads PersonPasskeyEntity rows in one SQLite table through Room, using the database
 * passed to the constructor for every operation. Writes go through a single insert adapter, built
 * once in init, that maps each entity onto sixteen positional placeholders. Each read prepares its
 * SQL, binds arguments by position, resolves column indexes by name, steps through rows and
 * rebuilds entities, then closes the statement in a finally block. One SharedConverters instance
 * does the timestamp work both ways: Instant to a nullable Long when binding, and back when
 * reading. The Flow query reruns its read whenever Room reports a change to the
 * PersonPasskeyEntity table.
 */
package world.respect.datalayer.db.school.opds.daos

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import kotlin.reflect.KClass
import kotlin.time.Instant

import kotlinx.coroutines.flow.Flow

import world.respect.datalayer.db.school.entities.PersonPasskeyEntity
import world.respect.datalayer.db.shared.SharedConverters

/**
 * Concrete implementation of the abstract PersonPasskeyEntityDao; every override runs against the
 * one RoomDatabase given here, so an instance is only as valid as that database.
 */
public class PersonPasskeyEntityDao_Impl(
  __db: RoomDatabase,
) : PersonPasskeyEntityDao() {
  /**
   * Has no initializer and is assigned in init; every method passes it to performSuspending or
   * createFlow to get a connection.
   */
  private val __db: RoomDatabase

  /**
   * Created directly here, not supplied from outside, and shared by the insert binder and all the
   * row readers, so a timestamp is encoded and decoded by the same converter.
   */
  private val __sharedConverters: SharedConverters = SharedConverters()

  /**
   * Built once in init and reused by every upsertAsync call, so the insert SQL and binding logic
   * are not rebuilt for each write.
   */
  private val __insertAdapterOfPersonPasskeyEntity: EntityInsertAdapter<PersonPasskeyEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfPersonPasskeyEntity = object : EntityInsertAdapter<PersonPasskeyEntity>() {
      // INSERT OR REPLACE means a new row that conflicts with an existing one on a primary key or
      // unique constraint deletes the old row and inserts this one. Placeholder k is column k of
      // the list, so adding or reordering a column must change this string and bind() together.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `PersonPasskeyEntity` (`ppPersonUidNum`,`ppCredentialId`,`ppLastModified`,`ppStored`,`ppAttestationObj`,`ppClientDataJson`,`ppOriginString`,`ppChallengeString`,`ppPublicKey`,`isRevoked`,`ppDeviceName`,`ppTimeCreated`,`ppAaguid`,`ppProviderName`,`ppIconLight`,`ppIconDark`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds one entity in the exact column order of createQuery, 1 through 16; a wrong index
      // would quietly store a value under the wrong column.
      protected override fun bind(statement: SQLiteStatement, entity: PersonPasskeyEntity) {
        // Person number and credential id are non-nullable properties, so they are bound directly
        // with no null branch.
        statement.bindLong(1, entity.ppPersonUidNum)
        statement.bindText(2, entity.ppCredentialId)
        // The converter turns an Instant into a nullable Long. When it yields null, SQL NULL is
        // stored; readers later reject that null, so the converter must return a value for any
        // timestamp that is read back.
        val _tmp: Long? = __sharedConverters.fromInstant(entity.ppLastModified)
        if (_tmp == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmp)
        }
        // Same encoding for the stored timestamp at position 4, and again for the creation time at
        // position 12.
        val _tmp_1: Long? = __sharedConverters.fromInstant(entity.ppStored)
        if (_tmp_1 == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmp_1)
        }
        // The five optional text fields, attestation object through public key at positions 5 to
        // 9, each store SQL NULL when absent, and readers turn that back into Kotlin null.
        val _tmpPpAttestationObj: String? = entity.ppAttestationObj
        if (_tmpPpAttestationObj == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpPpAttestationObj)
        }
        val _tmpPpClientDataJson: String? = entity.ppClientDataJson
        if (_tmpPpClientDataJson == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpPpClientDataJson)
        }
        val _tmpPpOriginString: String? = entity.ppOriginString
        if (_tmpPpOriginString == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpPpOriginString)
        }
        val _tmpPpChallengeString: String? = entity.ppChallengeString
        if (_tmpPpChallengeString == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpPpChallengeString)
        }
        val _tmpPpPublicKey: String? = entity.ppPublicKey
        if (_tmpPpPublicKey == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpPpPublicKey)
        }
        // The revoked flag is an Int on the entity and is written as an integer; every revoked
        // filter in this class tests isRevoked = 0, so 0 means active and any other value, for
        // example 1, is left out.
        statement.bindLong(10, entity.isRevoked.toLong())
        // Device name, AAGUID, provider name and the two icon strings are non-nullable and are
        // bound as text directly.
        statement.bindText(11, entity.ppDeviceName)
        val _tmp_2: Long? = __sharedConverters.fromInstant(entity.ppTimeCreated)
        if (_tmp_2 == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmp_2)
        }
        statement.bindText(13, entity.ppAaguid)
        statement.bindText(14, entity.ppProviderName)
        statement.bindText(15, entity.ppIconLight)
        statement.bindText(16, entity.ppIconDark)
      }
    }
  }

  /**
   * Opens a writable connection inside a transaction, so all entities in the list are written
   * together, and a failure partway through rolls back the rows already inserted. An empty list
   * writes nothing.
   */
  public override suspend fun upsertAsync(personPasskey: List<PersonPasskeyEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPersonPasskeyEntity.insert(_connection, personPasskey)
  }

  /**
   * Returns every non-revoked passkey for the given person number, in no guaranteed order because
   * the SQL has no ORDER BY. The result matches findAll(uid, 0).
   */
  public override suspend fun getAllActivePasskeysList(uid: Long): List<PersonPasskeyEntity> {
    val _sql: String = """
        |
        |        SELECT * 
        |          FROM PersonPasskeyEntity
        |         WHERE isRevoked = 0
        |           AND ppPersonUidNum = ?
        |    
        """.trimMargin()
    // The flags ask for a read-only connection without a transaction, which is enough for a single
    // SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The SQL has one placeholder, so the person number is bound at index 1.
        _stmt.bindLong(_argIndex, uid)
        // SELECT * gives no fixed column order, so each index is looked up by name once, before
        // the loop; if the table lacks a named column, the lookup throws instead of returning
        // rows.
        val _columnIndexOfPpPersonUidNum: Int = getColumnIndexOrThrow(_stmt, "ppPersonUidNum")
        val _columnIndexOfPpCredentialId: Int = getColumnIndexOrThrow(_stmt, "ppCredentialId")
        val _columnIndexOfPpLastModified: Int = getColumnIndexOrThrow(_stmt, "ppLastModified")
        val _columnIndexOfPpStored: Int = getColumnIndexOrThrow(_stmt, "ppStored")
        val _columnIndexOfPpAttestationObj: Int = getColumnIndexOrThrow(_stmt, "ppAttestationObj")
        val _columnIndexOfPpClientDataJson: Int = getColumnIndexOrThrow(_stmt, "ppClientDataJson")
        val _columnIndexOfPpOriginString: Int = getColumnIndexOrThrow(_stmt, "ppOriginString")
        val _columnIndexOfPpChallengeString: Int = getColumnIndexOrThrow(_stmt, "ppChallengeString")
        val _columnIndexOfPpPublicKey: Int = getColumnIndexOrThrow(_stmt, "ppPublicKey")
        val _columnIndexOfIsRevoked: Int = getColumnIndexOrThrow(_stmt, "isRevoked")
        val _columnIndexOfPpDeviceName: Int = getColumnIndexOrThrow(_stmt, "ppDeviceName")
        val _columnIndexOfPpTimeCreated: Int = getColumnIndexOrThrow(_stmt, "ppTimeCreated")
        val _columnIndexOfPpAaguid: Int = getColumnIndexOrThrow(_stmt, "ppAaguid")
        val _columnIndexOfPpProviderName: Int = getColumnIndexOrThrow(_stmt, "ppProviderName")
        val _columnIndexOfPpIconLight: Int = getColumnIndexOrThrow(_stmt, "ppIconLight")
        val _columnIndexOfPpIconDark: Int = getColumnIndexOrThrow(_stmt, "ppIconDark")
        // Stays empty, rather than null, when no row matches.
        val _result: MutableList<PersonPasskeyEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PersonPasskeyEntity
          val _tmpPpPersonUidNum: Long
          _tmpPpPersonUidNum = _stmt.getLong(_columnIndexOfPpPersonUidNum)
          val _tmpPpCredentialId: String
          _tmpPpCredentialId = _stmt.getText(_columnIndexOfPpCredentialId)
          // A timestamp is read as a nullable Long first, because getLong on a NULL column cannot
          // be told apart from a stored value.
          val _tmpPpLastModified: Instant
          val _tmp: Long?
          if (_stmt.isNull(_columnIndexOfPpLastModified)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfPpLastModified)
          }
          // When the converter yields null, error() throws IllegalStateException, which aborts the
          // whole query. A single row with a NULL timestamp makes the call fail instead of
          // skipping that row.
          val _tmp_1: Instant? = __sharedConverters.toInstant(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'kotlin.time.Instant', but it was NULL.")
          } else {
            _tmpPpLastModified = _tmp_1
          }
          val _tmpPpStored: Instant
          val _tmp_2: Long?
          if (_stmt.isNull(_columnIndexOfPpStored)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfPpStored)
          }
          val _tmp_3: Instant? = __sharedConverters.toInstant(_tmp_2)
          if (_tmp_3 == null) {
            error("Expected NON-NULL 'kotlin.time.Instant', but it was NULL.")
          } else {
            _tmpPpStored = _tmp_3
          }
          val _tmpPpAttestationObj: String?
          if (_stmt.isNull(_columnIndexOfPpAttestationObj)) {
            _tmpPpAttestationObj = null
          } else {
            _tmpPpAttestationObj = _stmt.getText(_columnIndexOfPpAttestationObj)
          }
          val _tmpPpClientDataJson: String?
          if (_stmt.isNull(_columnIndexOfPpClientDataJson)) {
            _tmpPpClientDataJson = null
          } else {
            _tmpPpClientDataJson = _stmt.getText(_columnIndexOfPpClientDataJson)
          }
          val _tmpPpOriginString: String?
          if (_stmt.isNull(_columnIndexOfPpOriginString)) {
            _tmpPpOriginString = null
          } else {
            _tmpPpOriginString = _stmt.getText(_columnIndexOfPpOriginString)
          }
          val _tmpPpChallengeString: String?
          if (_stmt.isNull(_columnIndexOfPpChallengeString)) {
            _tmpPpChallengeString = null
          } else {
            _tmpPpChallengeString = _stmt.getText(_columnIndexOfPpChallengeString)
          }
          val _tmpPpPublicKey: String?
          if (_stmt.isNull(_columnIndexOfPpPublicKey)) {
            _tmpPpPublicKey = null
          } else {
            _tmpPpPublicKey = _stmt.getText(_columnIndexOfPpPublicKey)
          }
          val _tmpIsRevoked: Int
          // The flag comes back as a Long and is narrowed to Int to match the entity property.
          _tmpIsRevoked = _stmt.getLong(_columnIndexOfIsRevoked).toInt()
          val _tmpPpDeviceName: String
          _tmpPpDeviceName = _stmt.getText(_columnIndexOfPpDeviceName)
          val _tmpPpTimeCreated: Instant
          val _tmp_4: Long?
          if (_stmt.isNull(_columnIndexOfPpTimeCreated)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfPpTimeCreated)
          }
          val _tmp_5: Instant? = __sharedConverters.toInstant(_tmp_4)
          if (_tmp_5 == null) {
            error("Expected NON-NULL 'kotlin.time.Instant', but it was NULL.")
          } else {
            _tmpPpTimeCreated = _tmp_5
          }
          val _tmpPpAaguid: String
          _tmpPpAaguid = _stmt.getText(_columnIndexOfPpAaguid)
          val _tmpPpProviderName: String
          _tmpPpProviderName = _stmt.getText(_columnIndexOfPpProviderName)
          val _tmpPpIconLight: String
          _tmpPpIconLight = _stmt.getText(_columnIndexOfPpIconLight)
          val _tmpPpIconDark: String
          _tmpPpIconDark = _stmt.getText(_columnIndexOfPpIconDark)
          // The constructor takes its arguments by position, so this order must follow
          // PersonPasskeyEntity's parameter list, which here is also the insert column order.
          _item = PersonPasskeyEntity(_tmpPpPersonUidNum,_tmpPpCredentialId,_tmpPpLastModified,_tmpPpStored,_tmpPpAttestationObj,_tmpPpClientDataJson,_tmpPpOriginString,_tmpPpChallengeString,_tmpPpPublicKey,_tmpIsRevoked,_tmpPpDeviceName,_tmpPpTimeCreated,_tmpPpAaguid,_tmpPpProviderName,_tmpPpIconLight,_tmpPpIconDark)
          _result.add(_item)
        }
        _result
      } finally {
        // Runs even when error() throws partway through a row, so the prepared statement is always
        // released.
        _stmt.close()
      }
    }
  }

  /**
   * The argument id is compared with ppCredentialId, not with the client data JSON column, and
   * only non-revoked rows qualify. It returns null when there is no match or when the only match
   * is revoked.
   */
  public override suspend fun findPersonPasskeyFromClientDataJson(id: String): PersonPasskeyEntity?
      {
    val _sql: String = """
        |
        |        SELECT *
        |          FROM PersonPasskeyEntity
        |         WHERE PersonPasskeyEntity.ppCredentialId = ?
        |           AND PersonPasskeyEntity.isRevoked = 0
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The credential id is bound as text at the query's only placeholder.
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfPpPersonUidNum: Int = getColumnIndexOrThrow(_stmt, "ppPersonUidNum")
        val _columnIndexOfPpCredentialId: Int = getColumnIndexOrThrow(_stmt, "ppCredentialId")
        val _columnIndexOfPpLastModified: Int = getColumnIndexOrThrow(_stmt, "ppLastModified")
        val _columnIndexOfPpStored: Int = getColumnIndexOrThrow(_stmt, "ppStored")
        val _columnIndexOfPpAttestationObj: Int = getColumnIndexOrThrow(_stmt, "ppAttestationObj")
        val _columnIndexOfPpClientDataJson: Int = getColumnIndexOrThrow(_stmt, "ppClientDataJson")
        val _columnIndexOfPpOriginString: Int = getColumnIndexOrThrow(_stmt, "ppOriginString")
        val _columnIndexOfPpChallengeString: Int = getColumnIndexOrThrow(_stmt, "ppChallengeString")
        val _columnIndexOfPpPublicKey: Int = getColumnIndexOrThrow(_stmt, "ppPublicKey")
        val _columnIndexOfIsRevoked: Int = getColumnIndexOrThrow(_stmt, "isRevoked")
        val _columnIndexOfPpDeviceName: Int = getColumnIndexOrThrow(_stmt, "ppDeviceName")
        val _columnIndexOfPpTimeCreated: Int = getColumnIndexOrThrow(_stmt, "ppTimeCreated")
        val _columnIndexOfPpAaguid: Int = getColumnIndexOrThrow(_stmt, "ppAaguid")
        val _columnIndexOfPpProviderName: Int = getColumnIndexOrThrow(_stmt, "ppProviderName")
        val _columnIndexOfPpIconLight: Int = getColumnIndexOrThrow(_stmt, "ppIconLight")
        val _columnIndexOfPpIconDark: Int = getColumnIndexOrThrow(_stmt, "ppIconDark")
        val _result: PersonPasskeyEntity?
        if (_stmt.step()) {
          val _tmpPpPersonUidNum: Long
          _tmpPpPersonUidNum = _stmt.getLong(_columnIndexOfPpPersonUidNum)
          val _tmpPpCredentialId: String
          _tmpPpCredentialId = _stmt.getText(_columnIndexOfPpCredentialId)
          val _tmpPpLastModified: Instant
          val _tmp: Long?
          if (_stmt.isNull(_columnIndexOfPpLastModified)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfPpLastModified)
          }
          val _tmp_1: Instant? = __sharedConverters.toInstant(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'kotlin.time.Instant', but it was NULL.")
          } else {
            _tmpPpLastModified = _tmp_1
          }
          val _tmpPpStored: Instant
          val _tmp_2: Long?
          if (_stmt.isNull(_columnIndexOfPpStored)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfPpStored)
          }
          val _tmp_3: Instant? = __sharedConverters.toInstant(_tmp_2)
          if (_tmp_3 == null) {
            error("Expected NON-NULL 'kotlin.time.Instant', but it was NULL.")
          } else {
            _tmpPpStored = _tmp_3
          }
          val _tmpPpAttestationObj: String?
          if (_stmt.isNull(_columnIndexOfPpAttestationObj)) {
            _tmpPpAttestationObj = null
          } else {
            _tmpPpAttestationObj = _stmt.getText(_columnIndexOfPpAttestationObj)
          }
          val _tmpPpClientDataJson: String?
          if (_stmt.isNull(_columnIndexOfPpClientDataJson)) {
            _tmpPpClientDataJson = null
          } else {
            _tmpPpClientDataJson = _stmt.getText(_columnIndexOfPpClientDataJson)
          }
          val _tmpPpOriginString: String?
          if (_stmt.isNull(_columnIndexOfPpOriginString)) {
            _tmpPpOriginString = null
          } else {
            _tmpPpOriginString = _stmt.getText(_columnIndexOfPpOriginString)
          }
          val _tmpPpChallengeString: String?
          if (_stmt.isNull(_columnIndexOfPpChallengeString)) {
            _tmpPpChallengeString = null
          } else {
            _tmpPpChallengeString = _stmt.getText(_columnIndexOfPpChallengeString)
          }
          val _tmpPpPublicKey: String?
          if (_stmt.isNull(_columnIndexOfPpPublicKey)) {
            _tmpPpPublicKey = null
          } else {
            _tmpPpPublicKey = _stmt.getText(_columnIndexOfPpPublicKey)
          }
          val _tmpIsRevoked: Int
          _tmpIsRevoked = _stmt.getLong(_columnIndexOfIsRevoked).toInt()
          val _tmpPpDeviceName: String
          _tmpPpDeviceName = _stmt.getText(_columnIndexOfPpDeviceName)
          val _tmpPpTimeCreated: Instant
          val _tmp_4: Long?
          if (_stmt.isNull(_columnIndexOfPpTimeCreated)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfPpTimeCreated)
          }
          val _tmp_5: Instant? = __sharedConverters.toInstant(_tmp_4)
          if (_tmp_5 == null) {
            error("Expected NON-NULL 'kotlin.time.Instant', but it was NULL.")
          } else {
            _tmpPpTimeCreated = _tmp_5
          }
          val _tmpPpAaguid: String
          _tmpPpAaguid = _stmt.getText(_columnIndexOfPpAaguid)
          val _tmpPpProviderName: String
          _tmpPpProviderName = _stmt.getText(_columnIndexOfPpProviderName)
          val _tmpPpIconLight: String
          _tmpPpIconLight = _stmt.getText(_columnIndexOfPpIconLight)
          val _tmpPpIconDark: String
          _tmpPpIconDark = _stmt.getText(_columnIndexOfPpIconDark)
          _result = PersonPasskeyEntity(_tmpPpPersonUidNum,_tmpPpCredentialId,_tmpPpLastModified,_tmpPpStored,_tmpPpAttestationObj,_tmpPpClientDataJson,_tmpPpOriginString,_tmpPpChallengeString,_tmpPpPublicKey,_tmpIsRevoked,_tmpPpDeviceName,_tmpPpTimeCreated,_tmpPpAaguid,_tmpPpProviderName,_tmpPpIconLight,_tmpPpIconDark)
        } else {
          // Reached when the first step finds no row; the caller cannot tell "absent" apart from
          // "revoked".
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one non-revoked passkey by person number and credential id together. A credential id
   * stored under a different person, or a revoked row, gives null.
   */
  public override suspend fun findByPersonUidAndCredentialId(uid: Long, credentialId: String):
      PersonPasskeyEntity? {
    val _sql: String = """
        |
        |        SELECT PersonPasskeyEntity.*
        |          FROM PersonPasskeyEntity
        |         WHERE PersonPasskeyEntity.ppPersonUidNum = ?
        |           AND PersonPasskeyEntity.ppCredentialId = ?
        |           AND PersonPasskeyEntity.isRevoked = 0
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, uid)
        // The second placeholder, the credential id, is bound at index 2 after the person number
        // at index 1, in the same order as in the WHERE clause.
        _argIndex = 2
        _stmt.bindText(_argIndex, credentialId)
        val _columnIndexOfPpPersonUidNum: Int = getColumnIndexOrThrow(_stmt, "ppPersonUidNum")
        val _columnIndexOfPpCredentialId: Int = getColumnIndexOrThrow(_stmt, "ppCredentialId")
        val _columnIndexOfPpLastModified: Int = getColumnIndexOrThrow(_stmt, "ppLastModified")
        val _columnIndexOfPpStored: Int = getColumnIndexOrThrow(_stmt, "ppStored")
        val _columnIndexOfPpAttestationObj: Int = getColumnIndexOrThrow(_stmt, "ppAttestationObj")
        val _columnIndexOfPpClientDataJson: Int = getColumnIndexOrThrow(_stmt, "ppClientDataJson")
        val _columnIndexOfPpOriginString: Int = getColumnIndexOrThrow(_stmt, "ppOriginString")
        val _columnIndexOfPpChallengeString: Int = getColumnIndexOrThrow(_stmt, "ppChallengeString")
        val _columnIndexOfPpPublicKey: Int = getColumnIndexOrThrow(_stmt, "ppPublicKey")
        val _columnIndexOfIsRevoked: Int = getColumnIndexOrThrow(_stmt, "isRevoked")
        val _columnIndexOfPpDeviceName: Int = getColumnIndexOrThrow(_stmt, "ppDeviceName")
        val _columnIndexOfPpTimeCreated: Int = getColumnIndexOrThrow(_stmt, "ppTimeCreated")
        val _columnIndexOfPpAaguid: Int = getColumnIndexOrThrow(_stmt, "ppAaguid")
        val _columnIndexOfPpProviderName: Int = getColumnIndexOrThrow(_stmt, "ppProviderName")
        val _columnIndexOfPpIconLight: Int = getColumnIndexOrThrow(_stmt, "ppIconLight")
        val _columnIndexOfPpIconDark: Int = getColumnIndexOrThrow(_stmt, "ppIconDark")
        val _result: PersonPasskeyEntity?
        if (_stmt.step()) {
          val _tmpPpPersonUidNum: Long
          _tmpPpPersonUidNum = _stmt.getLong(_columnIndexOfPpPersonUidNum)
          val _tmpPpCredentialId: String
          _tmpPpCredentialId = _stmt.getText(_columnIndexOfPpCredentialId)
          val _tmpPpLastModified: Instant
          val _tmp: Long?
          if (_stmt.isNull(_columnIndexOfPpLastModified)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfPpLastModified)
          }
          val _tmp_1: Instant? = __sharedConverters.toInstant(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'kotlin.time.Instant', but it was NULL.")
          } else {
            _tmpPpLastModified = _tmp_1
          }
          val _tmpPpStored: Instant
          val _tmp_2: Long?
          if (_stmt.isNull(_columnIndexOfPpStored)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfPpStored)
          }
          val _tmp_3: Instant? = __sharedConverters.toInstant(_tmp_2)
          if (_tmp_3 == null) {
            error("Expected NON-NULL 'kotlin.time.Instant', but it was NULL.")
          } else {
            _tmpPpStored = _tmp_3
          }
          val _tmpPpAttestationObj: String?
          if (_stmt.isNull(_columnIndexOfPpAttestationObj)) {
            _tmpPpAttestationObj = null
          } else {
            _tmpPpAttestationObj = _stmt.getText(_columnIndexOfPpAttestationObj)
          }
          val _tmpPpClientDataJson: String?
          if (_stmt.isNull(_columnIndexOfPpClientDataJson)) {
            _tmpPpClientDataJson = null
          } else {
            _tmpPpClientDataJson = _stmt.getText(_columnIndexOfPpClientDataJson)
          }
          val _tmpPpOriginString: String?
          if (_stmt.isNull(_columnIndexOfPpOriginString)) {
            _tmpPpOriginString = null
          } else {
            _tmpPpOriginString = _stmt.getText(_columnIndexOfPpOriginString)
          }
          val _tmpPpChallengeString: String?
          if (_stmt.isNull(_columnIndexOfPpChallengeString)) {
            _tmpPpChallengeString = null
          } else {
            _tmpPpChallengeString = _stmt.getText(_columnIndexOfPpChallengeString)
          }
          val _tmpPpPublicKey: String?
          if (_stmt.isNull(_columnIndexOfPpPublicKey)) {
            _tmpPpPublicKey = null
          } else {
            _tmpPpPublicKey = _stmt.getText(_columnIndexOfPpPublicKey)
          }
          val _tmpIsRevoked: Int
          _tmpIsRevoked = _stmt.getLong(_columnIndexOfIsRevoked).toInt()
          val _tmpPpDeviceName: String
          _tmpPpDeviceName = _stmt.getText(_columnIndexOfPpDeviceName)
          val _tmpPpTimeCreated: Instant
          val _tmp_4: Long?
          if (_stmt.isNull(_columnIndexOfPpTimeCreated)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfPpTimeCreated)
          }
          val _tmp_5: Instant? = __sharedConverters.toInstant(_tmp_4)
          if (_tmp_5 == null) {
            error("Expected NON-NULL 'kotlin.time.Instant', but it was NULL.")
          } else {
            _tmpPpTimeCreated = _tmp_5
          }
          val _tmpPpAaguid: String
          _tmpPpAaguid = _stmt.getText(_columnIndexOfPpAaguid)
          val _tmpPpProviderName: String
          _tmpPpProviderName = _stmt.getText(_columnIndexOfPpProviderName)
          val _tmpPpIconLight: String
          _tmpPpIconLight = _stmt.getText(_columnIndexOfPpIconLight)
          val _tmpPpIconDark: String
          _tmpPpIconDark = _stmt.getText(_columnIndexOfPpIconDark)
          _result = PersonPasskeyEntity(_tmpPpPersonUidNum,_tmpPpCredentialId,_tmpPpLastModified,_tmpPpStored,_tmpPpAttestationObj,_tmpPpClientDataJson,_tmpPpOriginString,_tmpPpChallengeString,_tmpPpPublicKey,_tmpIsRevoked,_tmpPpDeviceName,_tmpPpTimeCreated,_tmpPpAaguid,_tmpPpProviderName,_tmpPpIconLight,_tmpPpIconDark)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists one person's passkeys, with revoked rows as well only when includeRevoked is 1. With
   * includeRevoked = 1 the test "? = 1" is true, so every row for the person returns. With 0, or
   * any other value such as 2, only rows with isRevoked = 0 pass.
   */
  public override suspend fun findAll(personGuidNumber: Long, includeRevoked: Int):
      List<PersonPasskeyEntity> {
    val _sql: String = """
        |
        |        SELECT PersonPasskeyEntity.*
        |          FROM PersonPasskeyEntity
        |         WHERE PersonPasskeyEntity.ppPersonUidNum = ?
        |           AND (? = 1 
        |                OR PersonPasskeyEntity.isRevoked = 0)
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, personGuidNumber)
        _argIndex = 2
        // The Int flag is widened to Long because SQLite binds integers as 64-bit values; the SQL
        // compares it with the literal 1.
        _stmt.bindLong(_argIndex, includeRevoked.toLong())
        val _columnIndexOfPpPersonUidNum: Int = getColumnIndexOrThrow(_stmt, "ppPersonUidNum")
        val _columnIndexOfPpCredentialId: Int = getColumnIndexOrThrow(_stmt, "ppCredentialId")
        val _columnIndexOfPpLastModified: Int = getColumnIndexOrThrow(_stmt, "ppLastModified")
        val _columnIndexOfPpStored: Int = getColumnIndexOrThrow(_stmt, "ppStored")
        val _columnIndexOfPpAttestationObj: Int = getColumnIndexOrThrow(_stmt, "ppAttestationObj")
        val _columnIndexOfPpClientDataJson: Int = getColumnIndexOrThrow(_stmt, "ppClientDataJson")
        val _columnIndexOfPpOriginString: Int = getColumnIndexOrThrow(_stmt, "ppOriginString")
        val _columnIndexOfPpChallengeString: Int = getColumnIndexOrThrow(_stmt, "ppChallengeString")
        val _columnIndexOfPpPublicKey: Int = getColumnIndexOrThrow(_stmt, "ppPublicKey")
        val _columnIndexOfIsRevoked: Int = getColumnIndexOrThrow(_stmt, "isRevoked")
        val _columnIndexOfPpDeviceName: Int = getColumnIndexOrThrow(_stmt, "ppDeviceName")
        val _columnIndexOfPpTimeCreated: Int = getColumnIndexOrThrow(_stmt, "ppTimeCreated")
        val _columnIndexOfPpAaguid: Int = getColumnIndexOrThrow(_stmt, "ppAaguid")
        val _columnIndexOfPpProviderName: Int = getColumnIndexOrThrow(_stmt, "ppProviderName")
        val _columnIndexOfPpIconLight: Int = getColumnIndexOrThrow(_stmt, "ppIconLight")
        val _columnIndexOfPpIconDark: Int = getColumnIndexOrThrow(_stmt, "ppIconDark")
        // Empty when the person has no rows that pass the filter.
        val _result: MutableList<PersonPasskeyEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PersonPasskeyEntity
          val _tmpPpPersonUidNum: Long
          _tmpPpPersonUidNum = _stmt.getLong(_columnIndexOfPpPersonUidNum)
          val _tmpPpCredentialId: String
          _tmpPpCredentialId = _stmt.getText(_columnIndexOfPpCredentialId)
          val _tmpPpLastModified: Instant
          val _tmp: Long?
          if (_stmt.isNull(_columnIndexOfPpLastModified)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfPpLastModified)
          }
          val _tmp_1: Instant? = __sharedConverters.toInstant(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'kotlin.time.Instant', but it was NULL.")
          } else {
            _tmpPpLastModified = _tmp_1
          }
          val _tmpPpStored: Instant
          val _tmp_2: Long?
          if (_stmt.isNull(_columnIndexOfPpStored)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfPpStored)
          }
          val _tmp_3: Instant? = __sharedConverters.toInstant(_tmp_2)
          if (_tmp_3 == null) {
            error("Expected NON-NULL 'kotlin.time.Instant', but it was NULL.")
          } else {
            _tmpPpStored = _tmp_3
          }
          val _tmpPpAttestationObj: String?
          if (_stmt.isNull(_columnIndexOfPpAttestationObj)) {
            _tmpPpAttestationObj = null
          } else {
            _tmpPpAttestationObj = _stmt.getText(_columnIndexOfPpAttestationObj)
          }
          val _tmpPpClientDataJson: String?
          if (_stmt.isNull(_columnIndexOfPpClientDataJson)) {
            _tmpPpClientDataJson = null
          } else {
            _tmpPpClientDataJson = _stmt.getText(_columnIndexOfPpClientDataJson)
          }
          val _tmpPpOriginString: String?
          if (_stmt.isNull(_columnIndexOfPpOriginString)) {
            _tmpPpOriginString = null
          } else {
            _tmpPpOriginString = _stmt.getText(_columnIndexOfPpOriginString)
          }
          val _tmpPpChallengeString: String?
          if (_stmt.isNull(_columnIndexOfPpChallengeString)) {
            _tmpPpChallengeString = null
          } else {
            _tmpPpChallengeString = _stmt.getText(_columnIndexOfPpChallengeString)
          }
          val _tmpPpPublicKey: String?
          if (_stmt.isNull(_columnIndexOfPpPublicKey)) {
            _tmpPpPublicKey = null
          } else {
            _tmpPpPublicKey = _stmt.getText(_columnIndexOfPpPublicKey)
          }
          val _tmpIsRevoked: Int
          _tmpIsRevoked = _stmt.getLong(_columnIndexOfIsRevoked).toInt()
          val _tmpPpDeviceName: String
          _tmpPpDeviceName = _stmt.getText(_columnIndexOfPpDeviceName)
          val _tmpPpTimeCreated: Instant
          val _tmp_4: Long?
          if (_stmt.isNull(_columnIndexOfPpTimeCreated)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfPpTimeCreated)
          }
          val _tmp_5: Instant? = __sharedConverters.toInstant(_tmp_4)
          if (_tmp_5 == null) {
            // Any row with a NULL creation time, revoked or not when includeRevoked is 1, makes
            // this error abort the whole list.
            error("Expected NON-NULL 'kotlin.time.Instant', but it was NULL.")
          } else {
            _tmpPpTimeCreated = _tmp_5
          }
          val _tmpPpAaguid: String
          _tmpPpAaguid = _stmt.getText(_columnIndexOfPpAaguid)
          val _tmpPpProviderName: String
          _tmpPpProviderName = _stmt.getText(_columnIndexOfPpProviderName)
          val _tmpPpIconLight: String
          _tmpPpIconLight = _stmt.getText(_columnIndexOfPpIconLight)
          val _tmpPpIconDark: String
          _tmpPpIconDark = _stmt.getText(_columnIndexOfPpIconDark)
          _item = PersonPasskeyEntity(_tmpPpPersonUidNum,_tmpPpCredentialId,_tmpPpLastModified,_tmpPpStored,_tmpPpAttestationObj,_tmpPpClientDataJson,_tmpPpOriginString,_tmpPpChallengeString,_tmpPpPublicKey,_tmpIsRevoked,_tmpPpDeviceName,_tmpPpTimeCreated,_tmpPpAaguid,_tmpPpProviderName,_tmpPpIconLight,_tmpPpIconDark)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Not suspending: it only builds a cold Flow. The query runs when the Flow is collected and runs
   * again after changes, each time emitting a new full list filtered the same way as findAll.
   */
  public override fun findAllAsFlow(personGuidNumber: Long, includeRevoked: Int):
      Flow<List<PersonPasskeyEntity>> {
    val _sql: String = """
        |
        |        SELECT PersonPasskeyEntity.*
        |          FROM PersonPasskeyEntity
        |         WHERE PersonPasskeyEntity.ppPersonUidNum = ?
        |           AND (? = 1 
        |                OR PersonPasskeyEntity.isRevoked = 0)
        |    
        """.trimMargin()
    // Room watches the listed PersonPasskeyEntity table and reruns this block after writes to it,
    // such as upsertAsync. The false argument means the read is not wrapped in a transaction.
    return createFlow(__db, false, arrayOf("PersonPasskeyEntity")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The parameters are captured when the Flow is built, so every rerun binds the same person
        // number and flag; other filters need a new Flow.
        _stmt.bindLong(_argIndex, personGuidNumber)
        _argIndex = 2
        _stmt.bindLong(_argIndex, includeRevoked.toLong())
        val _columnIndexOfPpPersonUidNum: Int = getColumnIndexOrThrow(_stmt, "ppPersonUidNum")
        val _columnIndexOfPpCredentialId: Int = getColumnIndexOrThrow(_stmt, "ppCredentialId")
        val _columnIndexOfPpLastModified: Int = getColumnIndexOrThrow(_stmt, "ppLastModified")
        val _columnIndexOfPpStored: Int = getColumnIndexOrThrow(_stmt, "ppStored")
        val _columnIndexOfPpAttestationObj: Int = getColumnIndexOrThrow(_stmt, "ppAttestationObj")
        val _columnIndexOfPpClientDataJson: Int = getColumnIndexOrThrow(_stmt, "ppClientDataJson")
        val _columnIndexOfPpOriginString: Int = getColumnIndexOrThrow(_stmt, "ppOriginString")
        val _columnIndexOfPpChallengeString: Int = getColumnIndexOrThrow(_stmt, "ppChallengeString")
        val _columnIndexOfPpPublicKey: Int = getColumnIndexOrThrow(_stmt, "ppPublicKey")
        val _columnIndexOfIsRevoked: Int = getColumnIndexOrThrow(_stmt, "isRevoked")
        val _columnIndexOfPpDeviceName: Int = getColumnIndexOrThrow(_stmt, "ppDeviceName")
        val _columnIndexOfPpTimeCreated: Int = getColumnIndexOrThrow(_stmt, "ppTimeCreated")
        val _columnIndexOfPpAaguid: Int = getColumnIndexOrThrow(_stmt, "ppAaguid")
        val _columnIndexOfPpProviderName: Int = getColumnIndexOrThrow(_stmt, "ppProviderName")
        val _columnIndexOfPpIconLight: Int = getColumnIndexOrThrow(_stmt, "ppIconLight")
        val _columnIndexOfPpIconDark: Int = getColumnIndexOrThrow(_stmt, "ppIconDark")
        val _result: MutableList<PersonPasskeyEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PersonPasskeyEntity
          val _tmpPpPersonUidNum: Long
          _tmpPpPersonUidNum = _stmt.getLong(_columnIndexOfPpPersonUidNum)
          val _tmpPpCredentialId: String
          _tmpPpCredentialId = _stmt.getText(_columnIndexOfPpCredentialId)
          val _tmpPpLastModified: Instant
          val _tmp: Long?
          if (_stmt.isNull(_columnIndexOfPpLastModified)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfPpLastModified)
          }
          val _tmp_1: Instant? = __sharedConverters.toInstant(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'kotlin.time.Instant', but it was NULL.")
          } else {
            _tmpPpLastModified = _tmp_1
          }
          val _tmpPpStored: Instant
          val _tmp_2: Long?
          if (_stmt.isNull(_columnIndexOfPpStored)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfPpStored)
          }
          val _tmp_3: Instant? = __sharedConverters.toInstant(_tmp_2)
          if (_tmp_3 == null) {
            error("Expected NON-NULL 'kotlin.time.Instant', but it was NULL.")
          } else {
            _tmpPpStored = _tmp_3
          }
          val _tmpPpAttestationObj: String?
          if (_stmt.isNull(_columnIndexOfPpAttestationObj)) {
            _tmpPpAttestationObj = null
          } else {
            _tmpPpAttestationObj = _stmt.getText(_columnIndexOfPpAttestationObj)
          }
          val _tmpPpClientDataJson: String?
          if (_stmt.isNull(_columnIndexOfPpClientDataJson)) {
            _tmpPpClientDataJson = null
          } else {
            _tmpPpClientDataJson = _stmt.getText(_columnIndexOfPpClientDataJson)
          }
          val _tmpPpOriginString: String?
          if (_stmt.isNull(_columnIndexOfPpOriginString)) {
            _tmpPpOriginString = null
          } else {
            _tmpPpOriginString = _stmt.getText(_columnIndexOfPpOriginString)
          }
          val _tmpPpChallengeString: String?
          if (_stmt.isNull(_columnIndexOfPpChallengeString)) {
            _tmpPpChallengeString = null
          } else {
            _tmpPpChallengeString = _stmt.getText(_columnIndexOfPpChallengeString)
          }
          val _tmpPpPublicKey: String?
          if (_stmt.isNull(_columnIndexOfPpPublicKey)) {
            _tmpPpPublicKey = null
          } else {
            _tmpPpPublicKey = _stmt.getText(_columnIndexOfPpPublicKey)
          }
          val _tmpIsRevoked: Int
          _tmpIsRevoked = _stmt.getLong(_columnIndexOfIsRevoked).toInt()
          val _tmpPpDeviceName: String
          _tmpPpDeviceName = _stmt.getText(_columnIndexOfPpDeviceName)
          val _tmpPpTimeCreated: Instant
          val _tmp_4: Long?
          if (_stmt.isNull(_columnIndexOfPpTimeCreated)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfPpTimeCreated)
          }
          val _tmp_5: Instant? = __sharedConverters.toInstant(_tmp_4)
          if (_tmp_5 == null) {
            // Throwing here while the Flow is collected ends the Flow with that exception instead
            // of emitting a partial list.
            error("Expected NON-NULL 'kotlin.time.Instant', but it was NULL.")
          } else {
            _tmpPpTimeCreated = _tmp_5
          }
          val _tmpPpAaguid: String
          _tmpPpAaguid = _stmt.getText(_columnIndexOfPpAaguid)
          val _tmpPpProviderName: String
          _tmpPpProviderName = _stmt.getText(_columnIndexOfPpProviderName)
          val _tmpPpIconLight: String
          _tmpPpIconLight = _stmt.getText(_columnIndexOfPpIconLight)
          val _tmpPpIconDark: String
          _tmpPpIconDark = _stmt.getText(_columnIndexOfPpIconDark)
          _item = PersonPasskeyEntity(_tmpPpPersonUidNum,_tmpPpCredentialId,_tmpPpLastModified,_tmpPpStored,_tmpPpAttestationObj,_tmpPpClientDataJson,_tmpPpOriginString,_tmpPpChallengeString,_tmpPpPublicKey,_tmpIsRevoked,_tmpPpDeviceName,_tmpPpTimeCreated,_tmpPpAaguid,_tmpPpProviderName,_tmpPpIconLight,_tmpPpIconDark)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the stored ppLastModified value as a raw Long, not converted to Instant, for the given
   * person and credential id. It does not filter on isRevoked, so revoked passkeys are found as
   * well.
   */
  public override suspend fun getLastModifiedByPersonUidAndKeyId(personUidNum: Long, passKeyId:
      String): Long? {
    val _sql: String = """
        |
        |        SELECT PersonPasskeyEntity.ppLastModified
        |          FROM PersonPasskeyEntity
        |         WHERE PersonPasskeyEntity.ppPersonUidNum = ?
        |           AND PersonPasskeyEntity.ppCredentialId = ?
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, personUidNum)
        _argIndex = 2
        // The credential id goes to placeholder 2, after the person number at 1.
        _stmt.bindText(_argIndex, passKeyId)
        val _result: Long?
        if (_stmt.step()) {
          // The SELECT has exactly one column, so index 0 is ppLastModified and no name lookup is
          // needed.
          if (_stmt.isNull(0)) {
            _result = null
          } else {
            // This is the converter's Long encoding of the Instant, so callers comparing it must
            // use the same SharedConverters encoding.
            _result = _stmt.getLong(0)
          }
        } else {
          // No matching row also gives null, the same as a row whose column is NULL, so callers
          // cannot tell the two cases apart.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports the type converters that must be supplied from outside for this implementation.
   */
  public companion object {
    /**
     * Returns an empty list because SharedConverters is created in this class and not supplied
     * from outside.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
