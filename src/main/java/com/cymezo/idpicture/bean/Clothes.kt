package com.cymezo.idpicture.bean

class Clothes
