/*
 * Runs the full application module in Ktor's test host with a fresh temp data directory and the
 * school-directory.json file from the working directory, then calls the routes over HTTP. Helpers
 * send basic-auth requests, pick one field from each element of a JSON array body, and repeat a
 * GET with If-Modified-Since to expect 304. The tests cover the well-known school document for
 * each host, and storing and listing passkeys, passwords and school apps per signed-in person.
 */
package world.respect.server

import io.ktor.client.HttpClient
import io.ktor.client.request.basicAuth
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.server.testing.testApplication
import java.io.File
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class ServerRoutesTest {

    private fun routesTest(block: suspend (HttpClient) -> Unit) = testApplication {
        // Each test gets a new temp directory, so its school databases start empty.
        application { module(createTempDirectory().toFile(), File("school-directory.json")) }
        block(client)
    }

    private suspend fun HttpClient.postJson(path: String, body: String, user: String = "alice") =
        post(path) {
            // The configured sign-in takes any non-blank user name as the person guid and does not
            // check the password.
            basicAuth(user, "secret")
            contentType(ContentType.Application.Json)
            setBody(body)
        }

    private suspend fun HttpClient.getAs(path: String, user: String = "alice", ifModifiedSince: String? = null) =
        get(path) {
            basicAuth(user, "secret")
            ifModifiedSince?.also { header(HttpHeaders.IfModifiedSince, it) }
        }

    private suspend fun HttpResponse.field(name: String) =
        Json.parseToJsonElement(bodyAsText()).jsonArray.map { it.jsonObject[name]!!.jsonPrimitive.content }

    /** Asks again with If-Modified-Since set to the Last-Modified that the response sent. */
    private suspend fun HttpClient.assertNotModified(path: String, response: HttpResponse) {
        // assertNotNull returns the header value and fails the test when the header is absent.
        val lastModified = assertNotNull(response.headers[HttpHeaders.LastModified])
        assertEquals(HttpStatusCode.NotModified, getAs(path, ifModifiedSince = lastModified).status)
    }

    @Test
    fun respectSchoolJsonServesTheSchoolOfTheVirtualHost() = routesTest { client ->
        val path = ".well-known/respect-school.json"
        // The Host header chooses the virtual host, and with it the directory entry and its
        // Last-Modified time.
        val response = client.get(path) { header(HttpHeaders.Host, "localhost:8098") }
        assertEquals(HttpStatusCode.OK, response.status)
        assertEquals("Default School",
            Json.parseToJsonElement(response.bodyAsText()).jsonObject["name"]!!.jsonPrimitive.content)
        assertEquals("Sat, 01 Aug 2026 00:00:00 GMT", response.headers[HttpHeaders.LastModified])

        val notModified = client.get(path) {
            header(HttpHeaders.Host, "localhost:8098")
            header(HttpHeaders.IfModifiedSince, "Sat, 01 Aug 2026 00:00:00 GMT")
        }
        assertEquals(HttpStatusCode.NotModified, notModified.status)
        // A host with no directory entry gets 404.
        assertEquals(HttpStatusCode.NotFound,
            client.get(path) { header(HttpHeaders.Host, "other.example:8098") }.status)
    }

    @Test
    fun personPasskeysAreStoredAndListedForTheSignedInPerson() = routesTest { client ->
        val path = "api/school/respect/personpasskey"
        fun passkey(guid: String, id: String) = """{"personGuid":"$guid","credentialId":"$id",
            "deviceName":"phone","aaguid":"a","providerName":"p","iconLight":"l","iconDark":"d"}"""
        assertEquals(HttpStatusCode.NoContent,
            client.postJson(path, "[${passkey("alice", "c1")},${passkey("alice", "c2")}]").status)
        // Bob's post goes into his own account scope.
        client.postJson(path, "[${passkey("bob", "c3")}]", user = "bob")

        val response = client.getAs(path)
        assertEquals(listOf("c1", "c2"), response.field("credentialId").sorted())
        client.assertNotModified(path, response)
        // Each person lists only their own passkeys.
        assertEquals(listOf("c3"), client.getAs(path, user = "bob").field("credentialId"))
        // Without credentials the authenticated route answers 401.
        assertEquals(HttpStatusCode.Unauthorized, client.get(path).status)
    }

    @Test
    fun personPasswordsAreStoredAndListedWithTheFilter() = routesTest { client ->
        val path = "api/school/respect/personpassword"
        assertEquals(HttpStatusCode.NoContent, client.postJson(path, """[
            {"personGuid":"alice","authEncoded":"e1","authSalt":"s1"},
            {"personGuid":"bob","authEncoded":"e2","authSalt":"s2"}]""").status)

        val response = client.getAs(path)
        assertEquals(listOf("alice", "bob"), response.field("personGuid").sorted())
        client.assertNotModified(path, response)
        // The guid query parameter narrows the list to that person's password.
        assertEquals(listOf("e2"), client.getAs("$path?guid=bob").field("authEncoded"))
    }

    @Test
    fun schoolAppsAreStoredAndListedAPageAtATime() = routesTest { client ->
        val path = "api/school/respect/schoolappsetup"
        assertEquals(HttpStatusCode.NoContent, client.postJson(path,
            """[{"appManifestUrl":"http://a/"},{"appManifestUrl":"http://b/"},{"appManifestUrl":"http://c/"}]""").status)
        val emptyPost = client.post(path) { basicAuth("alice", "secret") }
        // A POST without a JSON content type gets 415 instead of being stored.
        assertEquals(HttpStatusCode.UnsupportedMediaType, emptyPost.status)

        // Offset 1 with limit 1 over three apps returns one element, and X-Total-Count counts all
        // matches rather than the page.
        val page = client.getAs("$path?offset=1&limit=1")
        assertEquals(listOf("http://b/"), page.field("appManifestUrl"))
        assertEquals("3", page.headers["X-Total-Count"])
        assertNotNull(page.headers["X-Consistent-Through"])
        client.assertNotModified("$path?offset=1&limit=1", page)
        // The appManifestUrl filter narrows the total count to 1.
        assertEquals("1", client.getAs("$path?appManifestUrl=http://c/").headers["X-Total-Count"])
    }
}
