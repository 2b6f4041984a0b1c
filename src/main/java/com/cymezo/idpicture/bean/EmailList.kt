package com.cymezo.idpicture.bean

class EmailList
