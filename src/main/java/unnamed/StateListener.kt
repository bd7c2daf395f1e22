package unnamed

/** The listener MainActivity sets on AppState; no file gives it work of its own. */
class StateListener
