/*
 * Builds the passkey, password and app data sources on one shared database and UidNumberMapper.
 * Only the passkey source receives personGuid, so it is limited to the signed-in person, while the
 * password and app sources read every row unless their list params filter them.
 */
package world.respect.datalayer.db

import world.respect.datalayer.SchoolDataSource
import world.respect.datalayer.db.school.PersonPasskeyDataSourceDb
import world.respect.datalayer.db.school.PersonPasswordDataSourceDb
import world.respect.datalayer.db.school.SchoolAppDataSourceDb
import world.respect.datalayer.shared.UidNumberMapper

/**
 * The school's data from its database, for the person with personGuid.
 */
class SchoolDataSourceDb(
    schoolDb: RespectSchoolDatabase,
    uidNumberMapper: UidNumberMapper,
    personGuid: String,
) : SchoolDataSource {

    /**
     * Receives personGuid, so its listAll only asks for this person's passkeys.
     */
    override val personPasskeyDataSource = PersonPasskeyDataSourceDb(schoolDb, uidNumberMapper, personGuid)

    override val personPasswordDataSource = PersonPasswordDataSourceDb(schoolDb, uidNumberMapper)

    override val schoolAppDataSource = SchoolAppDataSourceDb(schoolDb, uidNumberMapper)

}
