package com.cymezo.idpicture.ui.activity.feedback

// Length limits of the feedback content.

// The minimal length of the feedback content
const val CONTENT_MIN: Int = 10
// The maximal length of the feedback content
const val CONTENT_MAX: Int = 300
