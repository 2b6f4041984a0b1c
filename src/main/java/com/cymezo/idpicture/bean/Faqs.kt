/*
 * A list of Faq entries, each holding an id, a question and an answer.
 */
package com.cymezo.idpicture.bean

data class Faqs(val faqs: List<Faq> = emptyList())

data class Faq(val id: Int = 0, val question: String = "", val answer: String = "")
