package com.cymezo.idpicture.bean

class CartoonOrderRequest
