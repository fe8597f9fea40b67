/*
 * Starts the HTTP server and wires it together: main reads the port and file paths from
 * environment variables, and module sets up JSON, dependency injection, authentication and routes.
 * Koin holds app-wide singletons plus two kinds of scope: a school scope per virtual host that
 * owns that school's database file, and an account scope per signed-in person that links to its
 * school scope. The authenticated routes reach the database through these scopes.
 */
package world.respect.server

import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.auth.Authentication
import io.ktor.server.auth.authenticate
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import java.io.File
import kotlinx.serialization.json.Json
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.koin.dsl.onClose
import org.koin.ktor.plugin.Koin
import world.respect.datalayer.RespectAppDataSource
import world.respect.datalayer.SchoolDataSource
import world.respect.datalayer.db.RespectSchoolDatabase
import world.respect.datalayer.db.SchoolDataSourceDb
import world.respect.datalayer.db.school.xapi.XapiActivityDataSourceDb
import world.respect.datalayer.respect.RespectAppDataSourceFile
import world.respect.datalayer.shared.UidNumberMapper
import world.respect.server.auth.AUTH_SIGN_IN
import world.respect.server.auth.signInStandIn
import world.respect.server.routes.getRespectSchoolJson
import world.respect.server.routes.school.respect.PersonPasskeyRoute
import world.respect.server.routes.school.respect.PersonPasswordRoute
import world.respect.server.routes.school.respect.SchoolAppRoute

/** Scope per virtual host (school), id: the virtual host. */
val SCHOOL_SCOPE = named("school")

/** Scope per signed-in person at a school, linked to the school scope; its source is the guid. */
val ACCOUNT_SCOPE = named("account")

fun main() {
    // Unset, the port falls back to 8098; a value that is not a number makes toInt throw and stops
    // start-up.
    val port = System.getenv("RESPECT_PORT")?.toInt() ?: 8098
    val dataDir = File(System.getenv("RESPECT_DATA_DIR") ?: "data")
    val directoryFile = File(System.getenv("RESPECT_SCHOOL_DIRECTORY") ?: "school-directory.json")
    embeddedServer(CIO, port = port) { module(dataDir, directoryFile) }.start(wait = true)
}

/**
 * @param dataDir where each school's database is kept
 * @param directoryFile the school directory, a JSON list of SchoolDirectoryEntry
 */
fun Application.module(dataDir: File, directoryFile: File) {
    // ignoreUnknownKeys lets clients send fields the models lack, and encodeDefaults writes
    // default-valued fields, such as the times, into responses.
    val json = Json {
        encodeDefaults = true
        ignoreUnknownKeys = true
    }
    // The directory must exist before a school scope opens a database file inside it.
    dataDir.mkdirs()

    install(ContentNegotiation) {
        json(json)
    }

    install(Koin) {
        modules(module {
            single { json }
            single { UidNumberMapper() }
            single<RespectAppDataSource> { RespectAppDataSourceFile(directoryFile, get()) }

            scope(SCHOOL_SCOPE) {
                scoped {
                    // The scope id is the virtual host URL, so each run of characters other than
                    // letters, digits, dot and hyphen becomes a single underscore; a run such as
                    // "://" turns into one "_".
                    val fileName = id.replace(Regex("[^A-Za-z0-9.-]+"), "_") + ".db"
                    RespectSchoolDatabase.open(File(dataDir, fileName).absolutePath)
                } onClose { it?.close() }
                scoped { XapiActivityDataSourceDb(get(), get(), get()) }
            }

            scope(ACCOUNT_SCOPE) {
                // The scope source is the person guid that requireAccountScope passes in; the
                // other dependencies resolve through the linked school scope, and `!!` throws if
                // the scope has no source.
                scoped<SchoolDataSource> { SchoolDataSourceDb(get(), get(), getSource<String>()!!) }
            }
        })
    }

    install(Authentication) {
        signInStandIn()
    }

    routing {
        getRespectSchoolJson(".well-known/respect-school.json")
        route("api/school/respect") {
            // Routes inside this block answer 401 when no AUTH_SIGN_IN principal is present.
            authenticate(AUTH_SIGN_IN) {
                PersonPasskeyRoute()
                PersonPasswordRoute()
                SchoolAppRoute()
            }
        }
    }
}
