package unnamed

class ChannelCloseHandler(
    val onError: (Throwable?) -> Unit,
    val holder: SimpleActor,
    val onItem: (Any, Throwable?) -> Unit,
) : (Throwable?) -> Unit {

    /**
     * onError runs before the close; the closed channel still gives up buffered elements until the
     * loop ends.
     */
    override fun invoke(it: Throwable?) {
        onError(it)
        holder.channel.close(it)
        // Hand every element still buffered in the closed channel to the callback
        while (true) {
            val data = holder.channel.tryReceive().getOrNull() ?: break
            this.onItem.invoke(data, it)
        }
    }
}
