/*
 * An empty class with no fields; it carries nothing.
 */
package com.cymezo.idpicture.bean

class QuickPrintRequest1
