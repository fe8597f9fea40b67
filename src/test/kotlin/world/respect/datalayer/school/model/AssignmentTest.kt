/*
 * Checks that Assignment survives a JSON round trip: times are written as ISO-8601 strings, the
 * text decodes back to an equal object, and JSON holding only the required fields decodes with a
 * null deadline.
 */
package world.respect.datalayer.school.model

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.Instant
import kotlinx.serialization.json.Json

class AssignmentTest {

    @Test
    fun assignmentGoesToJsonAndBackWithIsoTimes() {
        val assignment = Assignment(
            uid = "a1", title = "Fractions", description = "Practise", classUid = "class1",
            deadline = Instant.parse("2026-12-12T10:15:30Z"),
            learningUnits = listOf(
                AssignmentLearningUnitRef("http://example.org/unit1", "http://example.org/app"),
                AssignmentLearningUnitRef("http://example.org/unit2", "http://example.org/app"),
            ),
            lastModified = Instant.parse("2026-12-01T00:00:00Z"),
            stored = Instant.parse("2026-12-02T00:00:00Z"),
        )
        val text = Json.encodeToString(Assignment.serializer(), assignment)
        // Checks the exact string form, because a round trip alone would pass with any encoding
        // that can be reversed.
        assertTrue("\"deadline\":\"2026-12-12T10:15:30Z\"" in text, text)
        assertTrue("\"stored\":\"2026-12-02T00:00:00Z\"" in text, text)
        assertEquals(assignment, Json.decodeFromString(Assignment.serializer(), text))

        // Only uid, title, description and classUid are given, and the missing deadline decodes to
        // null.
        val withoutDeadline = Json.decodeFromString(Assignment.serializer(),
            """{"uid":"a2","title":"t","description":"d","classUid":"c"}""")
        assertNull(withoutDeadline.deadline)
    }
}
