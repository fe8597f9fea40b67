/*
 * Saves xAPI activities to the school database in one write transaction. updateLocal stamps one
 * time, hands the list and this data source to XapiActivityDataSourceDbUpdateLocal, and runs it
 * inside an immediate transaction on the writer connection, so the whole batch commits together or
 * not at all.
 */
package world.respect.datalayer.db.school.xapi

import androidx.room.immediateTransaction
import androidx.room.useWriterConnection
import kotlin.time.Clock
import kotlinx.serialization.json.Json
import world.respect.datalayer.db.RespectSchoolDatabase
import world.respect.datalayer.shared.LocalModelDataSource
import world.respect.datalayer.shared.UidNumberMapper
import world.respect.lib.xapi.model.XapiActivity

/**
 * Stores xAPI activities in the school's database.
 */
class XapiActivityDataSourceDb(
    val schoolDb: RespectSchoolDatabase,
    val uidNumberMapper: UidNumberMapper,
    val json: Json,
) : LocalModelDataSource<XapiActivity> {

    override suspend fun updateLocal(list: List<XapiActivity>) {
        // The same instant is passed as both timestamp and timeNow.
        val now = Clock.System.now()
        val updateLocal = XapiActivityDataSourceDbUpdateLocal(list, this, timestamp = now, timeNow = now)
        // An immediate transaction takes the write lock when it begins, so another writer cannot
        // slip in between this batch's reads and writes.
        schoolDb.useWriterConnection { connection ->
            connection.immediateTransaction {
                with(updateLocal) { invoke() }
            }
        }
    }

}
