/*
 * Tests the passkey DAO against a database file in a fresh temp directory for each test instance.
 * Each test stores two passkeys for one person, one of them revoked and newer, and one for another
 * person, then checks list filters, single lookups, and whether a flow emits again after an
 * upsert.
 */
package world.respect.datalayer.db

import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.time.Instant
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import world.respect.datalayer.db.school.entities.PersonPasskeyEntity

class PersonPasskeyEntityDaoTest {

    private val dao = RespectSchoolDatabase.open(
        createTempDirectory().resolve("school.db").toString()
    ).getPersonPasskeyEntityDao()

    /**
     * Builds an entity in which only person, id, revoked flag and lastModified vary; the other
     * fields get fixed values, and the key text is made from the id.
     */
    private fun passkey(person: Long, id: String, revoked: Int = 0, lastModified: Long = 1000) =
        PersonPasskeyEntity(person, id, Instant.fromEpochMilliseconds(lastModified), Instant.fromEpochMilliseconds(2000),
            null, null, null, null, "key-$id", revoked, "phone", Instant.fromEpochMilliseconds(500),
            "aaguid", "provider", "light", "dark")

    private val alice = 1L
    private val bob = 2L

    /**
     * a1 and b1 are active with lastModified 1000; a2 is revoked with lastModified 3000.
     */
    private fun store() = runBlocking {
        dao.upsertAsync(listOf(passkey(alice, "a1"), passkey(alice, "a2", revoked = 1, lastModified = 3000),
            passkey(bob, "b1")))
    }

    private fun List<PersonPasskeyEntity>.ids() = map { it.ppCredentialId }.sorted()

    @Test
    fun listsLeaveOutRevokedPasskeysUnlessAskedAndNeverShowOtherPersons() = runBlocking {
        store()
        assertEquals(listOf("a1"), dao.getAllActivePasskeysList(alice).ids())
        assertEquals(listOf("a1"), dao.findAll(alice, includeRevoked = 0).ids())
        assertEquals(listOf("a1", "a2"), dao.findAll(alice, includeRevoked = 1).ids())
        assertEquals(listOf("b1"), dao.findAll(bob, includeRevoked = 1).ids())
    }

    @Test
    fun lookupsMatchActivePasskeysAndLastModifiedIncludesRevoked() = runBlocking {
        store()
        // a1 is found from its credential id alone, while the revoked a2 gives null.
        assertEquals(passkey(alice, "a1"), dao.findPersonPasskeyFromClientDataJson("a1"))
        assertNull(dao.findPersonPasskeyFromClientDataJson("a2"))
        assertEquals("a1", dao.findByPersonUidAndCredentialId(alice, "a1")?.ppCredentialId)
        assertNull(dao.findByPersonUidAndCredentialId(bob, "a1"))
        assertNull(dao.findByPersonUidAndCredentialId(alice, "a2"))
        // Unlike the find methods, the last-modified lookup still returns 3000 for the revoked a2.
        assertEquals(3000L, dao.getLastModifiedByPersonUidAndKeyId(alice, "a2"))
        assertNull(dao.getLastModifiedByPersonUidAndKeyId(alice, "none"))
    }

    @Test
    fun flowEmitsAgainAfterAnUpsertThatReplacesTheRow() = runBlocking {
        store()
        val emissions = Channel<List<PersonPasskeyEntity>>(Channel.UNLIMITED)
        // The unlimited channel keeps send from suspending the collector, and the first emission
        // holds the rows as already stored.
        val collector = launch { dao.findAllAsFlow(alice, 0).collect { emissions.send(it) } }
        assertEquals(listOf("phone"), emissions.receive().map { it.ppDeviceName })

        // Same person and id, so the upsert replaces the a1 row; withTimeout limits the wait for
        // the second emission to 10 s.
        dao.upsertAsync(listOf(passkey(alice, "a1").copy(ppDeviceName = "laptop")))
        assertEquals(listOf("laptop"), withTimeout(10_000) { emissions.receive() }.map { it.ppDeviceName })
        collector.cancel()
    }
}
