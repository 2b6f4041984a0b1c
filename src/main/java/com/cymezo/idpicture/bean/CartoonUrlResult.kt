package com.cymezo.idpicture.bean

class CartoonUrlResult
