/*
 * Turns an optional development server address into a writeable network file system rooted at an
 * empty Path, logging whether one was found; a null address yields null.
 */
package co.evrivik.io

import co.evrivik.logging.Logger
import co.evrivik.logging.debug
import co.evrivik.logging.error
import kotlin.io.path.Path

internal object DevelopmentServerLookup : (String?) -> WriteableNetworkFileSystem? {
    override fun invoke(devServer: String?): WriteableNetworkFileSystem? {
        var result: WriteableNetworkFileSystem? = null
        if (devServer != null) {
            Logger.debug("Found development server at $devServer")
            result = WriteableNetworkFileSystem(devServer, true, Path(""))
        } else {
            Logger.error("No development server found!")
        }
        return result
    }
}
