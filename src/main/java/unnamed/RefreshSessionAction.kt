/*
 * Returns whatever ScopedTask.execute yields for tag.
 */
package unnamed

private suspend fun refreshSessionAction(
    tag: ScopedTask,
    firstAttempt: Boolean
): Any? {
    return ScopedTask.execute(tag)
}
