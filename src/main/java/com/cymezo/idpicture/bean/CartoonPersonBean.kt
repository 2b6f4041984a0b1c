/*
 * A named ArrayList of CartoonPersonBeanItem entries, giving that list type its own class.
 */
package com.cymezo.idpicture.bean

class CartoonPersonBean : ArrayList<CartoonPersonBeanItem>()
