package com.cymezo.idpicture.ui.activity.team

/** 空操作  */
object EmptyAction : () -> Unit {
    /**
     * Does nothing, so callers can always hold a non-null action.
     */
    override fun invoke() {
    }
}
