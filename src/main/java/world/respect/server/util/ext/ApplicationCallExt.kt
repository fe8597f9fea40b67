package world.respect.server.util.ext

import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.Url
import io.ktor.server.application.ApplicationCall
import io.ktor.server.auth.UserIdPrincipal
import io.ktor.server.auth.principal
import io.ktor.server.plugins.origin
import org.koin.core.Koin
import org.koin.core.scope.Scope
import org.koin.ktor.ext.getKoin
import world.respect.server.ACCOUNT_SCOPE
import world.respect.server.SCHOOL_SCOPE

/**
 * Scheme, host and port that the request was made to.
 */
val ApplicationCall.virtualHost: Url
    get() = URLBuilder(
        protocol = URLProtocol.createOrDefault(request.origin.scheme),
        host = request.origin.serverHost,
        port = request.origin.serverPort,
    ).build()

/**
 * The Koin scope of the school at this virtual host, holding its database.
 */
fun Koin.schoolScope(virtualHost: Url): Scope = synchronized(this) {
    // Locks the same Koin as requireAccountScope, so concurrent first requests for a host create
    // one scope.
    getOrCreateScope(virtualHost.toString(), SCHOOL_SCOPE)
}

/**
 * The Koin scope of the signed-in person at this virtual host, holding that school's
 * SchoolDataSource.
 */
fun ApplicationCall.requireAccountScope(): Scope {
    // Throws when no UserIdPrincipal is set, e.g. when this is called outside an authenticate
    // block.
    val personGuid = principal<UserIdPrincipal>()?.name
        ?: throw IllegalStateException("requireAccountScope: no signed-in person")
    val koin = application.getKoin()
    // Read once, so the scope id and the linked school scope use the same host.
    val virtualHost = virtualHost
    return synchronized(koin) {
        // Keyed by person and host, so one person at two schools gets two scopes.
        val scopeId = "$personGuid@$virtualHost"
        // Looking up and creating happen under one lock, so only one scope per id is made. The
        // link gives it the school's database.
        koin.getScopeOrNull(scopeId) ?: koin.createScope(scopeId, ACCOUNT_SCOPE, personGuid).also {
            it.linkTo(koin.schoolScope(virtualHost))
        }
    }
}
