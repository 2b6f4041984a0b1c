package com.cymezo.idpicture.bean.order

class BatchOrderRequest
