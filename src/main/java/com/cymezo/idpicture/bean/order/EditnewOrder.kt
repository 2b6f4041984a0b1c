/*
 * An empty class: no fields, members or constructor parameters.
 */
package com.cymezo.idpicture.bean.order

class EditnewOrder
