package unnamed

class ScopedWriteTask(
    factory: StreamFactory, source: StreamSource
) : ScopedTask(factory, source) {

    suspend fun writeData(value: Any?) {
        // Any write after the scope is closed throws IllegalStateException.
        if (scopeState.closed.get()) {
            error("This scope has already been closed.")
        }

        // Each write opens a fresh stream.
        val stream = factory.open(source)

        // Both the buffered sink and the stream are closed, with close failures added as suppressed
        stream.use {
            BufferedWriterWrapper(StreamUtils.openSink(stream)).use { buf ->
                ContextKeys.writeTo(value, buf)
                stream.flush()
            }
        }
    }
}
