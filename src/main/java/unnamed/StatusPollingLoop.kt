package unnamed

private suspend fun statusPollingLoop(
    block: suspend (Receiver, DelayDuration) -> Unit,
    flowReceiver: Receiver,
    config: PollConfig
) {
    // Runs block once, passing the configured interval as a DelayDuration.
    block(flowReceiver, DelayDuration(config.interval))
}
