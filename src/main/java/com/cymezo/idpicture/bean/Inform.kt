/*
 * Carries articles, integer days, and monthly and weekly hotSpec lists across Android Parcels.
 * writeToParcel writes each list as a count followed by its elements, and CREATOR reads them back
 * in that same order, so both methods must change together.
 */
package com.cymezo.idpicture.bean

import android.os.Parcel
import android.os.Parcelable

class Inform(val articles: List<Article>,
                  val days: List<Int>,
                  val tests_month: List<hotSpec>,
                  val tests_week: List<hotSpec>) : Parcelable {

    override fun writeToParcel(out: Parcel, flag: Int) {
        // With 3 articles this writes 3, then three article records; an empty list writes only 0.
        out.writeInt(articles.size)
        for (article in articles) article.writeToParcel(out, flag)

        out.writeInt(days.size)
        for (day in days) out.writeInt(day)

        out.writeInt(tests_month.size)
        for (test in tests_month) test.writeToParcel(out, flag)

        out.writeInt(tests_week.size)
        for (test in tests_week) test.writeToParcel(out, flag)
    }

    /**
     * Returns 0, so no special contents such as file descriptors are flagged.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Inform> {
            override fun createFromParcel(input: Parcel): Inform {
                val articles_size = input.readInt()
                val articles = ArrayList<Article>(articles_size)
                for (i in 0 until articles_size) articles.add(Article.CREATOR.createFromParcel(input))

                val days_size = input.readInt()
                val days = ArrayList<Int>(days_size)
                for (i in 0 until days_size) days.add(input.readInt())

                val hot_month_size = input.readInt()
                val hot_month = ArrayList<hotSpec>(hot_month_size)
                // The monthly list is read before the weekly one to match the write order; both
                // are hotSpec, so swapping them would silently exchange the data.
                for (i in 0 until hot_month_size) hot_month.add(hotSpec.CREATOR.createFromParcel(input))

                val hot_week_size = input.readInt()
                val hot_week = ArrayList<hotSpec>(hot_week_size)
                for (i in 0 until hot_week_size)  hot_week.add(hotSpec.CREATOR.createFromParcel(input))

                return Inform(articles, days, hot_month, hot_week)
            }

            override fun newArray(size: Int): Array<Inform?> {
                // Returns an all-null array of the requested size.
                return arrayOfNulls(size)
            }
        }
    }

}
