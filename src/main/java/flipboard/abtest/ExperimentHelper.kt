package flipboard.abtest

/**
 * The experiments the app runs, experiment id to group id.
 */
object ExperimentHelper {
    val runningExperiments = linkedMapOf<Int, Int>()

    /** As the server takes them: "id_group" pairs joined by commas, or null when none runs. */
    fun getRunningExperimentsList() = runningExperiments.entries.joinToString(",") { "${it.key}_${it.value}" }.ifEmpty { null }
}
