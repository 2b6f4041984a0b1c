package com.cymezo.idpicture.bean

class InvoiceEmail
