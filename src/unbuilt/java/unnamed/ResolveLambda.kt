/*
 * Wraps the kind that SocketPlatform parses from the path's string in a SingleProcessCoordinator.
 */
package unnamed

object ResolveLambda : Callback1 {

    override fun invoke(path: Path, fileSystem: FileSystem): SingleProcessCoordinator {
        return SingleProcessCoordinator(SocketPlatform.fromString(path.path.asString(), true).kind.asString())
    }
}
