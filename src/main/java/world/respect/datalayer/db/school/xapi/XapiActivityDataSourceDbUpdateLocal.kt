package world.respect.datalayer.db.school.xapi

import androidx.room.TransactionScope
import kotlin.time.Instant
import world.respect.datalayer.db.school.xapi.adapters.toEntities
import world.respect.lib.xapi.model.XapiActivity

internal class XapiActivityDataSourceDbUpdateLocal(
    private val activities: List<XapiActivity>,
    private val db: XapiActivityDataSourceDb,
    private val timestamp: Instant,
    private val timeNow: Instant,
) {

    /**
     * Stores the given activities. When the activity is not yet in the database, or the timestamp
     * is after its significant last modified time, the activity entity, interactions and
     * extensions are replaced.
     *
     * Supported language entries are additive only: existing entries are updated if changed and
     * new ones are inserted, none are removed.
     */
    suspend fun TransactionScope<Unit>.invoke() {
        activities.forEach { activity ->
            val activityUid = db.uidNumberMapper(activity.id)

            val timestampLong = timestamp.toEpochMilliseconds()

            toEntities(activity, db.uidNumberMapper, json = db.json, lastStored = timestamp).also { activityEntities ->
                val activityInDb = db.schoolDb.getActivityEntityDao().findByUidAsync(activityUid)

                // Replaces only when the activity is new or the incoming timestamp is later than
                // the stored significant last modified time. An earlier timestamp leaves the entity,
                // interactions and extensions as they are.
                if(activityInDb == null || timestamp > activityInDb.actSignificantLastModified) {
                    db.schoolDb.getActivityEntityDao().upsert(activityEntities.activityEntity)
                    // Interactions are deleted before insert because insertOrIgnore would
                    // otherwise keep stale rows and skip changed ones that share a key.
                    db.schoolDb.getActivityInteractionDao().deleteByActivityUid(activityUid)
                    db.schoolDb.getActivityInteractionDao().insertOrIgnoreAsync(activityEntities.activityInteractionEntities)

                    if(activityInDb != null) {
                        // if it's an update rather than a new insertion. Extensions may have been removed and/or added
                        db.schoolDb.getActivityExtensionDao().deleteByActivityUid(activityUid)
                    }
                    db.schoolDb.getActivityExtensionDao().upsertListAsync(activityEntities.activityExtensionEntities)
                }

                // This runs whether or not the entity was replaced. Existing language entries,
                // matched by property, interaction id and language, get refreshed text and last
                // used time, and the insertOrIgnore that follows adds only entries not already
                // present.
                activityEntities.activityLangMapEntries.forEach {
                    db.schoolDb.getActivityLangMapEntryDao().updateIfChanged(
                        almeActivityUid = activityUid,
                        almeFlag = it.almeProperty.flag,
                        almeText = it.almeValue,
                        almeInteractionId = it.almeInteractionId,
                        almeLangCode = it.almeLangCode,
                        timeLastUsed = timestampLong
                    )
                }

                db.schoolDb.getActivityLangMapEntryDao().insertOrIgnore(activityEntities.activityLangMapEntries)

                val definition = activity.definition

                if(definition?.extensions != null) {
                    // When there is no stored row, timeNow is used, so a new activity's extensions
                    // are rewritten here only if the timestamp is later than the current time.
                    val computedLastStoredVal = activityInDb?.actNonSignificantLastModified ?: timeNow

                    /*
                     * Extensions are checked independently of the other fields, using the
                     * non-significant last modified time.
                     */
                    if(timestamp > computedLastStoredVal) {
                        // Existing extensions are cleared first so that keys missing from the
                        // incoming definition do not linger after the upsert.
                        activityInDb?.also {
                            db.schoolDb.getActivityExtensionDao().deleteByActivityUid(activityUid)
                        }

                        db.schoolDb.getActivityExtensionDao().upsertListAsync(
                            activityEntities.activityExtensionEntities
                        )
                    }
                }
            }
        }

    }

}
