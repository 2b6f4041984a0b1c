package com.cymezo.idpicture.bean.photo

import com.cymezo.idpicture.bean.order.Order

/**
 * Wraps one Order, exposed read-only through its order property.
 */
class codeRespon(val order:Order)
