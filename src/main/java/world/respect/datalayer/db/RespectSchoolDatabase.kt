/*
 * Opens one school's Room database and hands out a DAO for each of its tables: passkeys,
 * passwords, school apps, and xAPI activities with their interactions, extensions and language map
 * entries. Room generates every DAO except the passkey one, which is built here from
 * PersonPasskeyEntityDao_Impl. Instant columns are stored as epoch milliseconds and PropertyType
 * columns as their flag, through the converters listed on the class. Data sources such as
 * SchoolDataSourceDb and XapiActivityDataSourceDb take one instance and call its getters for every
 * query.
 */
package world.respect.datalayer.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import world.respect.datalayer.db.school.daos.PersonPasswordEntityDao
import world.respect.datalayer.db.school.daos.SchoolAppEntityDao
import world.respect.datalayer.db.school.entities.PersonPasskeyEntity
import world.respect.datalayer.db.school.entities.PersonPasswordEntity
import world.respect.datalayer.db.school.entities.SchoolAppEntity
import world.respect.datalayer.db.school.opds.daos.PersonPasskeyEntityDao
import world.respect.datalayer.db.school.opds.daos.PersonPasskeyEntityDao_Impl
import world.respect.datalayer.db.school.xapi.daos.ActivityEntityDao
import world.respect.datalayer.db.school.xapi.daos.ActivityExtensionDao
import world.respect.datalayer.db.school.xapi.daos.ActivityInteractionDao
import world.respect.datalayer.db.school.xapi.daos.ActivityLangMapEntryDao
import world.respect.datalayer.db.school.xapi.entities.ActivityEntity
import world.respect.datalayer.db.school.xapi.entities.ActivityExtensionEntity
import world.respect.datalayer.db.school.xapi.entities.ActivityInteractionEntity
import world.respect.datalayer.db.school.xapi.entities.ActivityLangMapEntry
import world.respect.datalayer.db.shared.SharedConverters

/**
 * One school's database.
 */
@Database(
    entities = [
        PersonPasskeyEntity::class,
        PersonPasswordEntity::class,
        SchoolAppEntity::class,
        ActivityEntity::class,
        ActivityInteractionEntity::class,
        ActivityExtensionEntity::class,
        ActivityLangMapEntry::class,
    ],
    version = 1,
    exportSchema = false,
)
/**
 * These converters apply to every entity and DAO of this database, so Instant and PropertyType
 * fields need no per-field annotation.
 */
@TypeConverters(SharedConverters::class, ActivityLangMapEntry.PropertyTypeConverter::class)
abstract class RespectSchoolDatabase : RoomDatabase() {

    // The passkey DAO implementation is checked in rather than generated.
    private val personPasskeyDao: PersonPasskeyEntityDao by lazy {
        // By lazy, one DAO is built per database object, on the first call to
        // getPersonPasskeyEntityDao, and then reused.
        PersonPasskeyEntityDao_Impl(this)
    }

    /**
     * Returns the same lazily built instance on every call.
     */
    fun getPersonPasskeyEntityDao(): PersonPasskeyEntityDao = personPasskeyDao

    abstract fun getPersonPasswordEntityDao(): PersonPasswordEntityDao

    abstract fun getSchoolAppEntityDao(): SchoolAppEntityDao

    abstract fun getActivityEntityDao(): ActivityEntityDao

    abstract fun getActivityInteractionDao(): ActivityInteractionDao

    abstract fun getActivityExtensionDao(): ActivityExtensionDao

    abstract fun getActivityLangMapEntryDao(): ActivityLangMapEntryDao

    companion object {

        /**
         * Each call builds a new database object on the file at path, using the bundled SQLite
         * driver rather than the platform's.
         */
        fun open(path: String): RespectSchoolDatabase =
            Room.databaseBuilder<RespectSchoolDatabase>(name = path)
                .setDriver(BundledSQLiteDriver())
                .build()

    }
}
