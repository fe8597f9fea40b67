/*
 * Declares reading the signed-in person's passkeys and saving a list of passkeys.
 */
package world.respect.datalayer.school

import world.respect.datalayer.school.model.PersonPasskey
import world.respect.lib.dataloadstate.DataLoadState

interface PersonPasskeyDataSource {

    /**
     * The signed-in person's passkeys.
     */
    suspend fun listAll(): DataLoadState<List<PersonPasskey>>

    /**
     * Saves the whole list in one call.
     */
    suspend fun store(list: List<PersonPasskey>)

}
