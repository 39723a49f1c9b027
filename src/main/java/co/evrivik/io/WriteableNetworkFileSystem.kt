/*
 * A file system served at a network address, rooted at root and writeable when writeable is set.
 */
package co.evrivik.io

import java.nio.file.Path

class WriteableNetworkFileSystem(val address: String, val writeable: Boolean, val root: Path)
