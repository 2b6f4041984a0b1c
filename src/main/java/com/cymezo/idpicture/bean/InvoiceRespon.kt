package com.cymezo.idpicture.bean

class InvoiceRespon
