package callback

/**
 * Holds the receivers of WeChat share results that WXEntryActivity reports.
 */
object ShareCallbackHolder {
    var successCallback: ((String) -> Unit)? = null
    var toastCallback: ((String) -> Unit)? = null
}
