/*
 * An empty class with no members, so it holds nothing.
 */
package com.cymezo.idpicture.bean.order

class OrderType
