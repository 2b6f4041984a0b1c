package bridge

/**
 * The app key and tracking tag that the share center page is opened with.
 */
object ShareConfig {
    var appKey: String = ""
    var track: String = ""
}
