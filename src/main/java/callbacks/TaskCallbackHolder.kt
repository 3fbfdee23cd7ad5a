package callbacks

/** Holds the task source a success listener completes. */
class TaskCallbackHolder(@JvmField val source: Any?)
