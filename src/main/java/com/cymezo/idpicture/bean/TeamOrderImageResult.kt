package com.cymezo.idpicture.bean

class TeamOrderImageResult
