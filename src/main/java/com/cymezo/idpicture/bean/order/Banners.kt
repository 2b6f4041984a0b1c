package com.cymezo.idpicture.bean.order

class Banners
