package world.respect.datalayer.school

import io.ktor.http.Parameters
import world.respect.datalayer.school.model.PersonPassword
import world.respect.lib.dataloadstate.DataLoadState

interface PersonPasswordDataSource {

    /**
     * @property guid when not null, only the password of the person with this guid
     */
    data class GetListParams(
        val guid: String? = null,
    ) {
        companion object {
            /**
             * Without a "guid" parameter, the guid is null and every password is listed.
             */
            fun fromParams(params: Parameters) = GetListParams(guid = params["guid"])
        }
    }

    suspend fun listAll(listParams: GetListParams): DataLoadState<List<PersonPassword>>

    suspend fun store(list: List<PersonPassword>)

}
