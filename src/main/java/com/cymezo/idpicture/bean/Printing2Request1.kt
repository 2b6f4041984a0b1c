/*
 * An empty class: no fields, members or constructor parameters.
 */
package com.cymezo.idpicture.bean

class Printing2Request1
