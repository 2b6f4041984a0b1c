package ai.cymezo.lib_share_center.manager

/**
 * A callback without arguments, run by ShareManager.saveImage when the save ends.
 */
typealias Action = () -> Unit
