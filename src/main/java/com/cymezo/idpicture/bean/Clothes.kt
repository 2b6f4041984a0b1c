/*
 * Maps each string key to a list of Cloth entries; the map may be null.
 */
package com.cymezo.idpicture.bean

class Clothes(val clothes: Map<String, List<Cloth>>? = null)
