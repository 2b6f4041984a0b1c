package com.cymezo.idpicture.ui.activity.pay

// 支付方式常量

//alipay的code
private const val PAY_ALIPAY = 1
//Weixin的code
private const val PAY_WECHAT = 2
//余额的code
private const val PAY_BALANCE = 3
//招行的code
private const val PAY_CMB = 4
//GOOGLE的code
private const val PAY_Google = 6
//PAYPAL的code
private const val PAY_PALPAY = 5
