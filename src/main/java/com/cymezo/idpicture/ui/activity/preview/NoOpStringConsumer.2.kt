/*
 * String consumer singleton that ignores the string it is given.
 */
package com.cymezo.idpicture.ui.activity.preview

object NoOpStringConsumer: (String)-> Unit
{
    override fun invoke(it: String) {

    }
}
