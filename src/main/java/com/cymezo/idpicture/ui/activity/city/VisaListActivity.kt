/*
 * Reads the country's title and PhotoSpec list from the launching Intent and shows the specs in a
 * PhotoSpecAdapter without its footer. The adapter reports taps through the PictureView callback
 * onSpecSelected, which passes the chosen spec on as "SPEC".
 */
package com.cymezo.idpicture.ui.activity.city

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.ui.activity.main.PictureView
import com.cymezo.idpicture.ui.activity.spec.PhotoSpecAdapter
import com.cymezo.idpicture.ui.activity.spec.SpecDetailActivity

/**
 * The visa photo specs of one country ("visa"), titled with the country's name ("title"); a spec
 * opens its detail screen.
 */
class VisaListActivity : ActionBarActivity(), PictureView {

    private var visas: List<PhotoSpec> = emptyList()

    override fun getLayoutId(): Int = R.layout.activity_visa_list

    override fun initData() {
        super.initData()
        setTitleText(intent.getStringExtra("title"))
        // A missing extra gives an empty list, so the screen shows nothing instead of failing.
        visas = intent.getParcelableArrayListExtra<PhotoSpec>("visa").orEmpty()
        val list = findViewById<RecyclerView>(R.id.visaList)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = PhotoSpecAdapter(this, visas).apply {
            setShowFooterView(false)
            setListener(this@VisaListActivity)
        }
    }

    override fun onSpecSelected(position: Int) {
        // position indexes visas, the same list the adapter was built from.
        startIntent(Intent(this, SpecDetailActivity::class.java).putExtra("SPEC", visas[position]))
    }
}
