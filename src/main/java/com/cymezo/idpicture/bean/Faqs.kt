package com.cymezo.idpicture.bean

class Faqs
