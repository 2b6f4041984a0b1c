/*
 * A named ArrayList of Code entries, giving that list type its own class.
 */
package com.cymezo.idpicture.bean

class CodeList : ArrayList<Code>()
