/*
 * Input check that passes strings of 1 to 128 UTF-16 characters, so empty input fails.
 */
package com.cymezo.idpicture.ui.activity.main

import com.cymezo.idpicture.util.check.InputChecker

class InputLengthChecker : InputChecker {

    override fun isValid(input: String): Boolean {
        val length = input.length
        return length in 1..128
    }
}
