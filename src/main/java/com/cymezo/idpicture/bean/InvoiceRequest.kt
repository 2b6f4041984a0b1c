package com.cymezo.idpicture.bean

class InvoiceRequest
