package unnamed

private suspend fun statusPollingLoop(
    label: suspend (Receiver, DelayDuration) -> Unit,
    flowReceiver: Receiver,
    config: PollConfig
) {
    // Runs label once, passing the configured interval as a DelayDuration.
    label(flowReceiver, DelayDuration(config.interval))
}
