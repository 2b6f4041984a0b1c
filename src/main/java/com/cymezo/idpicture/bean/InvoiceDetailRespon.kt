package com.cymezo.idpicture.bean

class InvoiceDetailRespon
