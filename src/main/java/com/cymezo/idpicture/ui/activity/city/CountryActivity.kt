/*
 * Shows a country picker: the presenter loads a CountryBean, and onCountryLoaded localizes,
 * letters and pinyin-sorts the countries before handing them to CountryListAdapter together with a
 * separate hot-country list. When hotCountrys is non-empty the adapter shows one extra row at
 * position 0, so every mapping between adapter positions and countrys indices shifts by one. The
 * SideBar works both ways: touching a letter scrolls the list to it, and scrolling the list
 * highlights the letter of the first visible row. Choosing a country with several visas opens
 * VisaListActivity; choosing one with a single visa fetches its spec and opens SpecDetailActivity.
 */
package com.cymezo.idpicture.ui.activity.city

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.CountryBean
import com.cymezo.idpicture.bean.CountryListBean
import com.cymezo.idpicture.bean.photo.SingleSpecResult
import com.cymezo.idpicture.http.ApiException
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.ui.activity.spec.SpecDetailActivity
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.OppoUploadActiveDataUploader
import com.cymezo.idpicture.util.PinyinComparator
import com.cymezo.idpicture.util.PinyinUtils
import com.cymezo.idpicture.util.ShowView
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.getDrawableCompat
import com.cymezo.idpicture.view.EmptyView
import com.cymezo.idpicture.view.LoadingView
import com.cymezo.idpicture.view.SideBar
import io.reactivex.Observable
import java.util.Collections
import java.util.Locale

class CountryActivity : ActionBarActivity(), CountryView2 {
    private var presenter: CountryPresenter2? = null
    private var countryAdapter: CountryListAdapter? = null
    private var vibrator: Vibrator? = null
    /**
     * Shared by reference with the adapter at construction; it is later replaced and handed over
     * again via setList.
     */
    private var hotCountrys: MutableList<CountryListBean> = mutableListOf()
    /**
     * Holds the pinyin-sorted countries; the adapter gets the new list through updateItems
     * whenever this is reassigned.
     */
    private var countrys: MutableList<CountryListBean> = mutableListOf()

    private val showView = ShowView()


    override fun getLayoutId(): Int {
        return R.layout.activity_country
    }

    /**
     * Attaches the view before calling loadCountries so results can be delivered back to this
     * activity; countryAdapter?. calls do nothing until setupRecycler has created the adapter.
     */
    override fun initData() {
        super.initData()
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        val presenter = CountryPresenter2()
        presenter.attachView(this)
        this.presenter = presenter
        // ShowView groups the loading, empty and list views, and showOnlyGone is then called with
        // whichever of them should be current.
        showView.addView(findViewById<LoadingView>(R.id.loadingView))
        showView.addView(findViewById<EmptyView>(R.id.emptyView))
        showView.addView(findViewById<RecyclerView>(R.id.countryList))
        showView.showOnlyGone(findViewById<LoadingView>(R.id.loadingView))
        this.presenter?.loadCountries()
        setupRecycler()
    }

    override fun initListeners() {
        super.initListeners()
        countryAdapter?.setItemListener { position ->
            var index = position
            if (hotCountrys.isNotEmpty()) {
                if (index == 0) {
                    return@setItemListener
                }
                index -= 1
            }
            val visas = countrys[index].visas
            if (visas.isNullOrEmpty()) {
                return@setItemListener
            }
            // Several visas open a list to pick from; exactly one skips that step and loads its
            // spec directly, using id 1 when the visa id is null.
            if (visas.size > 1) {
                val intent = Intent(this, VisaListActivity::class.java)
                    .putParcelableArrayListExtra("visa", visas)
                    .putExtra("title", countrys[index].name)
                startIntent(intent)
            } else {
                fetchSpec(visas[0].id ?: 1)
                    .subscribe({ success ->
                        App.instance.currentSpec = success.spec
                        startIntent(Intent(this, SpecDetailActivity::class.java).putExtra("SPEC", success.spec))
                        overridePendingTransition(R.anim.anim_enter_fade_in, R.anim.anim_enter_fade_out)
                    }, {

                    }).run { disposable.add(this) }
            }
        }

        // Hot items arrive as beans rather than positions, so no index shift is needed here.
        countryAdapter?.onHotSelected = onHot@{ item ->
            val visas = item.visas
            if (visas.isNullOrEmpty()) {
                return@onHot
            }
            if (item.visas!!.size > 1) {
                val intent = Intent(this, VisaListActivity::class.java)
                    .putParcelableArrayListExtra("visa", item.visas!!)
                    .putExtra("title", item.name)
                startIntent(intent)
            } else {
                fetchSpec(item.visas!![0].id ?: 1)
                    .subscribe({ success ->
                        App.instance.currentSpec = success.spec
                        startIntent(Intent(this, SpecDetailActivity::class.java).putExtra("SPEC", success.spec))
                        overridePendingTransition(R.anim.anim_enter_fade_in, R.anim.anim_enter_fade_out)
                    }, {

                    }).run { disposable.add(this) }

            }

        }

        findViewById<SideBar>(R.id.right_side).setOnTouchingLetterChangedListener {
            vibrateAndScrollTo(it)
        }

        findViewById<RecyclerView>(R.id.countryList).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager1 = findViewById<RecyclerView>(R.id.countryList).layoutManager as LinearLayoutManager
                try {
                    val firstVisibleItemPosition = layoutManager1.findFirstVisibleItemPosition()
                    // Subtracts one for the hot row, so with hot countries the hot row itself maps
                    // to -1; getSectionForPosition returns a character code that is compared with
                    // each side-bar letter's first character.
                    val section = countryAdapter?.getSectionForPosition(if (hotCountrys.isNotEmpty()) firstVisibleItemPosition - 1 else firstVisibleItemPosition)
                    // Stays 0 when no letter matches; if several match, the last one wins.
                    var count = 0
                    for ((index, letter) in findViewById<SideBar>(R.id.right_side)!!.lett.withIndex()) {
                        LogUtil.d(letter[0].code.toString())
                        val c = letter[0]
                        if (c.code == section) {
                            LogUtil.d("aaaa$index")
                            count = index
                        }
                    }
                    LogUtil.d("$firstVisibleItemPosition::$section:::$count:::$dy")
                    findViewById<SideBar>(R.id.right_side)!!.setChoose(count)
                } catch (e: Exception) {

                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    /**
     * Cancels any running vibration before starting a 50 ms pulse; API 26 and above need
     * VibrationEffect, older versions use the millisecond overload.
     */
    private fun vibrateAndScrollTo(it: String) {
        //震动反馈
        if (vibrator != null) {
            if (vibrator!!.hasVibrator()) {
                vibrator!!.cancel()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator!!.vibrate(
                        VibrationEffect.createOneShot(
                            50,
                            VibrationEffect.DEFAULT_AMPLITUDE
                        )
                    )
                } else {
                    vibrator!!.vibrate(50)
                }
            }
        }
        //监听触摸事件
        val sectionPositionInt = countryAdapter?.getPositionForSection(
            (it[0].code)
        ) ?: -1
        // -1 means no country starts with that letter (or there is no adapter), so the list does
        // not move.
        if (sectionPositionInt != -1) {
            //获取布局管理器
            val linearManager =
                findViewById<RecyclerView>(R.id.countryList).layoutManager as LinearLayoutManager?
            //将点击字母对应的索引值交给布局管理器
            linearManager!!.scrollToPositionWithOffset(
                if (hotCountrys.isNotEmpty()) {
                    // Adds one to skip the hot row, so a section at index 0 scrolls to adapter
                    // position 1.
                    sectionPositionInt + 1
                } else {
                    sectionPositionInt
                }, 0
            )
        }

    }

    fun setupRecycler() {
        findViewById<RecyclerView>(R.id.countryList).layoutManager = LinearLayoutManager(this)
        countryAdapter = CountryListAdapter(this, countrys, hotCountrys)
        findViewById<RecyclerView>(R.id.countryList).adapter = countryAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText(getString(R.string.all_country))
    }

    /**
     * The hot list is applied at once, while the full list is applied only when the asynchronous
     * name processing calls back, so the two may reach the adapter in either order.
     */
    override fun onCountryLoaded(country: CountryBean) {
        showView.showOnlyGone(findViewById<RecyclerView>(R.id.countryList))
        Log.i("123", gson.toJson(country.countries))



        val countries = country.countries
        if (!countries.isNullOrEmpty()) {
            processCountryNames(countries) { processed ->
                this@CountryActivity.countrys = (sortByPinyin(countries) ?: countries).toMutableList()
                // Builds the side-bar letters from the sorted list, giving them in list order.
                val letters = extractLetters(this@CountryActivity.countrys)
                findViewById<SideBar>(R.id.right_side).apply {
                    setIndexText(ArrayList(letters))
                }
                Log.i("123", gson.toJson(countrys))
                countryAdapter?.updateItems(this@CountryActivity.countrys)
                countryAdapter?.notifyDataSetChanged()
            }
        }

        val hot = country.hotCountries
        if (!hot.isNullOrEmpty()) {
            hotCountrys = hot as MutableList<CountryListBean>
            Log.i("123", gson.toJson(hotCountrys))
            countryAdapter?.setList(hotCountrys)
            countryAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * An ApiException with exactly that message shows the network-error view; every other error
     * shows an empty state whose refresh button calls loadCountries again.
     */
    override fun onError(e: Throwable) {

        Log.i("123", gson.toJson(e.message))
        showView.showOnlyGone(findViewById<EmptyView>(R.id.emptyView))
        if (e is ApiException) {
            if (e.message == "无网络连接") {
                findViewById<EmptyView>(R.id.emptyView).showNetworkError {}
            } else {
                findViewById<EmptyView>(R.id.emptyView).apply {
                    showEmptyState("哎呀！链接服务器失败", "刷新") {
                        presenter?.loadCountries()
                    }

                    setImage(this@CountryActivity.getDrawableCompat(R.drawable.robot_internet_error))
                }
            }
        } else {
            findViewById<EmptyView>(R.id.emptyView).apply {
                showEmptyState("哎呀！链接服务器失败", "刷新") {
                    presenter?.loadCountries()
                }
                setImage(this@CountryActivity.getDrawableCompat(R.drawable.robot_internet_error))
            }
        }
    }

    /**
     * 拼音排序
     */
    private fun sortByPinyin(data: List<CountryListBean>): List<CountryListBean> {
        // Mutates letter on the input models in place but sorts a new list; a pinyin whose first
        // letter is f gets "F", and one beginning with a digit gets "#". An empty pinyin string
        // makes substring throw.
        val datas: MutableList<CountryListBean> = mutableListOf()
        for (i in data.indices) {
            val model = data[i]
            val pinyin = PinyinUtils.getPingYin(data[i].name)
            val letter = pinyin.substring(0, 1).uppercase(Locale.getDefault())

            if (letter.matches(Regex("[A-Z]"))) {
                model.letter = letter.uppercase(Locale.getDefault())
            } else {
                model.letter = "#"
            }
            datas.add(model)
        }
        Log.i("123", gson.toJson(datas))
        Collections.sort(datas, PinyinComparator())
        return datas
    }

    /**
     * 提取首字母集合
     */
    private fun extractLetters(data: List<CountryListBean>): List<String> {
        // Keeps the first occurrence of each letter and drops repeats, so the sorted letters A, A,
        // B give [A, B]; every model must already have a non-null letter.
        val letters: MutableList<String> = mutableListOf()
        for (model in data) {
            if (!letters.contains(model.letter)) {
                letters.add(model.letter!!)
            }
        }
        return letters
    }
    /**
     * 处理国家名称并排序：
     * 1. 提取所有国家名称，交给 `OppoUploadActiveDataUploader.fetchLocaleThen`
     * 2. 用返回的名称（去除首尾空格）替换原名称
     * 3. 取名称拼音首字母并转为大写，是 A-Z 则保留，否则标记为 "#"
     * 4. 使用 `PinyinComparator` 排序后通过 `onSorted` 回调返回
     */
    private fun processCountryNames(data: List<CountryListBean>, onSorted: ((List<CountryListBean>) -> Unit)?) {
        // Every country name must be non-null, or collecting them throws before any lookup starts.
        val datas: MutableList<CountryListBean> = mutableListOf()
        val names: MutableList<String> = mutableListOf()

        // Extract names
        for (model in data) {
            names.add(model.name!!)
        }

        // Returned names replace the originals by index after trimming both ends, so the list must
        // be in the same order as data and no longer than it; a null result keeps the original
        // names.
        OppoUploadActiveDataUploader.fetchLocaleThen(names) {
            it?.let { names ->
                names.forEachIndexed { index, s ->
                    data[index].name = s.trimStart().trimEnd()
                }
            }
            for (i in data.indices) {
                val model = data[i]
                val pinyin = PinyinUtils.getPingYin(data[i].name)

                val letter = pinyin.substring(0, 1).uppercase(Locale.getDefault())

                if (letter.matches(Regex("[A-Z]"))) {
                    model.letter = letter.uppercase(Locale.getDefault())
                } else {
                    model.letter = "#"
                }
                datas.add(model)
            }

            // Sorting happens only after the names are replaced, so letters and order reflect the
            // returned names.
            Collections.sort(datas, PinyinComparator())

            onSorted?.invoke(datas)
        }
    }

    /**
     * Maps the raw response through ResponseBodyMapper, turns failures into the app's error types
     * via HttpErrorHandler, and shows an error toast on failure before the error reaches the
     * subscriber.
     */
    private fun fetchSpec(id: Int): Observable<SingleSpecResult> {
        return networkService()
                .getSpecWithId(id).map(ResponseBodyMapper())
                .map {
                    it
                }
                .compose(HttpErrorHandler.createErrorMapper())
                .doOnSubscribe {
                }
                .doOnError {
                    Toasts.showError(it)
                }
    }
}
