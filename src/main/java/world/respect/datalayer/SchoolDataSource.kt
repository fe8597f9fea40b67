package world.respect.datalayer

import world.respect.datalayer.school.PersonPasskeyDataSource
import world.respect.datalayer.school.PersonPasswordDataSource
import world.respect.datalayer.school.SchoolAppDataSource

/**
 * The data of one school, as seen by the signed-in person.
 */
interface SchoolDataSource {

    /**
     * Covers only the signed-in person's passkeys.
     */
    val personPasskeyDataSource: PersonPasskeyDataSource

    /**
     * Covers every person's password in the school.
     */
    val personPasswordDataSource: PersonPasswordDataSource

    val schoolAppDataSource: SchoolAppDataSource

}
