package unnamed

/** Outcome of one diagnostic measurement: the failure, if any, and successful of attempted probes. */
data class MeasureResult(val failure: String?, val successful: Int, val attempted: Int)
