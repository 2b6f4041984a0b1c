package com.cymezo.idpicture.bean

class Team
