/*
 * Tests XapiActivityDataSourceDb on a temp database, reading the tables directly with SQL to check
 * how one activity is split across activity, interaction, language-map and extension rows. The
 * first test stores a newer version over an older one. The second drives the remote-update
 * extension functions with ready and not-found load states and a helper that records the meta info
 * it receives.
 */
package world.respect.datalayer.db

import androidx.room.useReaderConnection
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import world.respect.datalayer.db.school.xapi.XapiActivityDataSourceDb
import world.respect.datalayer.ext.updateFromRemoteIfNeeded
import world.respect.datalayer.ext.updateFromRemoteListIfNeeded
import world.respect.datalayer.networkvalidation.ExtendedDataSourceValidationHelper
import world.respect.datalayer.shared.UidNumberMapper
import world.respect.lib.dataloadstate.DataLoadMetaInfo
import world.respect.lib.dataloadstate.DataReadyState
import world.respect.lib.dataloadstate.NoDataLoadedState
import world.respect.lib.xapi.model.XapiActivity
import world.respect.lib.xapi.model.XapiActivityDefinition
import world.respect.lib.xapi.model.XapiInteractionComponent

class XapiActivityDataSourceDbTest {

    private val db = RespectSchoolDatabase.open(createTempDirectory().resolve("school.db").toString())

    private val dataSource = XapiActivityDataSourceDb(db, UidNumberMapper(), Json)

    /**
     * Runs the SQL on a reader connection and collects column 0 of each row as text, stepping
     * until step() returns false.
     */
    private suspend fun texts(sql: String): List<String> = db.useReaderConnection { connection ->
        connection.usePrepared(sql) { statement ->
            buildList { while(statement.step()) add(statement.getText(0)) }
        }
    }

    private val activity = XapiActivity(
        id = "http://example.org/activity/fractions",
        definition = XapiActivityDefinition(
            name = mapOf("en" to "Fractions", "fr" to "Les fractions"),
            description = mapOf("en" to "Pick the half"),
            type = "http://adlnet.gov/expapi/activities/cmi.interaction",
            interactionType = "choice",
            choices = listOf(
                XapiInteractionComponent("a", mapOf("en" to "One half")),
                XapiInteractionComponent("b", mapOf("en" to "One third")),
            ),
            extensions = mapOf("http://example.org/ext/level" to JsonPrimitive(1)),
        )
    )

    @Test
    fun storingANewerVersionReplacesTheEntityInteractionsAndExtensionsAndKeepsOtherLanguages() = runBlocking {
        dataSource.updateLocal(listOf(activity))
        // The pause puts the second store at a later clock time than the first, so it is the newer
        // version.
        delay(10)
        dataSource.updateLocal(listOf(activity.copy(definition = activity.definition!!.copy(
            name = mapOf("en" to "Fractions again", "de" to "Brüche"),
            type = "http://example.org/other-type",
            choices = listOf(XapiInteractionComponent("c", mapOf("en" to "One quarter"))),
            extensions = mapOf("http://example.org/ext/hint" to JsonPrimitive("halves")),
        ))))

        // Only the new type is left: the activity row is replaced, not duplicated.
        assertEquals(listOf("http://example.org/other-type"), texts("SELECT actType FROM ActivityEntity"))
        // Interactions are replaced: the old choices a and b are gone and only c remains.
        assertEquals(listOf("c"), texts("SELECT aieId FROM ActivityInteractionEntity ORDER BY aieId"))
        // Names are merged by language: en is overwritten, de is added, and fr from the first
        // version is kept even though the second version leaves it out.
        assertEquals(listOf("de:Brüche", "en:Fractions again", "fr:Les fractions"), texts("""
            SELECT almeLangCode || ':' || almeValue FROM ActivityLangMapEntry
             WHERE almeProperty = 1 ORDER BY almeLangCode"""))
        // Choice descriptions, stored with property 3, from both versions are present in the
        // language-map rows.
        assertEquals(listOf("One half", "One quarter", "One third"),
            texts("SELECT almeValue FROM ActivityLangMapEntry WHERE almeProperty = 3 ORDER BY almeValue"))
        // Extensions are replaced as well; aeeJson holds the value as JSON text, which is why the
        // string keeps its quotes.
        assertEquals(listOf("http://example.org/ext/hint:\"halves\""),
            texts("SELECT aeeKey || ':' || aeeJson FROM ActivityExtensionEntity"))
    }

    @Test
    fun remoteLoadsAreStoredOnlyWhenTheyHoldData() = runBlocking {
        val validationInfo = mutableListOf<DataLoadMetaInfo>()
        // Records every meta info passed in, so the test can count the helper calls.
        val helper = object : ExtendedDataSourceValidationHelper {
            override suspend fun updateValidationInfo(metaInfo: DataLoadMetaInfo) {
                validationInfo += metaInfo
            }
        }
        val activityIds = suspend { texts("SELECT actIdIri FROM ActivityEntity ORDER BY actIdIri") }

        // A ready list is stored, and its meta info goes to the helper once.
        dataSource.updateFromRemoteListIfNeeded(DataReadyState(listOf(activity), DataLoadMetaInfo(etag = "1")), helper)
        assertEquals(listOf(activity.id), activityIds())
        assertEquals(listOf(DataLoadMetaInfo(etag = "1")), validationInfo)

        // Not-found states, in both list and single form, store nothing and never call the helper,
        // so the count stays at 1.
        dataSource.updateFromRemoteListIfNeeded(NoDataLoadedState(NoDataLoadedState.Reason.NOT_FOUND), helper)
        dataSource.updateFromRemoteIfNeeded(NoDataLoadedState(NoDataLoadedState.Reason.NOT_FOUND), helper)
        assertEquals(1, validationInfo.size)

        // The single-item form stores the activity even with a null helper; both activities are
        // then listed, ordered by IRI.
        dataSource.updateFromRemoteIfNeeded(DataReadyState(XapiActivity("http://example.org/b")), null)
        assertEquals(listOf("http://example.org/activity/fractions", "http://example.org/b"), activityIds())
    }
}
