/*
 * Declares HomeRedActivityResult as a class with no properties or methods.
 */
package com.cymezo.idpicture.bean.photo

class HomeRedActivityResult
