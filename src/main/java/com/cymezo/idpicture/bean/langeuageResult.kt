/*
 * An empty class with no members; it carries no data.
 */
package com.cymezo.idpicture.bean

class langeuageResult
