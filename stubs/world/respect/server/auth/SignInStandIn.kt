/*
 * Stand-in for the sign-in service, which is not part of this code. It is Ktor's basic
 * authentication: any non-blank user name is signed in, whatever the password, and the user name
 * is taken as the person's guid.
 */
package world.respect.server.auth

import io.ktor.server.auth.AuthenticationConfig
import io.ktor.server.auth.UserIdPrincipal
import io.ktor.server.auth.basic

const val AUTH_SIGN_IN = "respect-sign-in"

fun AuthenticationConfig.signInStandIn() {
    basic(AUTH_SIGN_IN) {
        realm = "respect"
        validate { credentials ->
            credentials.name.takeIf { it.isNotBlank() }?.let { UserIdPrincipal(it) }
        }
    }
}
