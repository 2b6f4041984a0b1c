/*
 * Lets the user choose a photo spec for a new team group and then submits the group. Hot specs
 * load first, and a typed search replaces them with paged results from PhotoSpecGetter, with
 * further pages fetched on scroll. A spec becomes the selection either through a row's
 * TeamSpecView dialog (stored in customSpec) or through the TeamCustomSpecView dialog, which also
 * sets selectionMode to 1. The next button builds a CreateTeamRequest from the intent extras and
 * that spec, then passes it to TeamPresenter. The flags isLoading, isSearching and isLoadingError
 * decide whether a result resets the selection, whether scrolling may fetch more, and what the
 * error view retries.
 */
package com.cymezo.idpicture.ui.activity.team

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.JsonObject
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.CreateTeamRequest
import com.cymezo.idpicture.bean.Pages
import com.cymezo.idpicture.bean.Team
import com.cymezo.idpicture.bean.TeamGroup
import com.cymezo.idpicture.bean.TeamOrderImageResult
import com.cymezo.idpicture.bean.optional_infos
import com.cymezo.idpicture.bean.photo.Backdrop3
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.bean.photo.Specs
import com.elvera.mugshot.common.AppChannel
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.http.HttpErrorHandler
import com.elvera.mugshot.http.ServerException
import com.cymezo.idpicture.ui.BaseActivity
import com.elvera.mugshot.ui.activity.main.OnSpecClickListener
import com.elvera.mugshot.ui.activity.main.PhotoSpecGetter
import com.elvera.mugshot.ui.activity.spec.HistoryHelper
import com.elvera.mugshot.ui.dialog.MessageDialog
import com.elvera.mugshot.util.ActivityHelper
import com.cymezo.idpicture.util.recordClick
import com.elvera.mugshot.util.ColorUtils
import com.elvera.mugshot.util.DensityUtils
import com.elvera.mugshot.util.LoadMoreListener
import com.cymezo.idpicture.util.ShowView
import com.elvera.mugshot.util.SimpleTextWatcher
import com.cymezo.idpicture.util.Toasts
import com.elvera.mugshot.view.TeamCustomSpecView
import com.elvera.mugshot.view.TeamSpecView
import kotlinx.android.synthetic.main.activity_creata_team_info2.*
import nesto.tagview.TagView
import java.util.ArrayList

/**
 * Acts as the listener for spec search results, row taps, both spec dialogs and the TeamPresenter
 * view callbacks. Many presenter callbacks have empty bodies, so those results leave the screen
 * unchanged.
 */
class CreataTeamInfo2Activity : BaseActivity(),
    PhotoSpecGetter.SpecsListener, OnSpecClickListener,
    TeamCustomSpecView.CustomSpecListener,TeamSpecView.SpecListener,
    TeamMvpView {
    companion object {
        /**
         * Used as the tag spacing and maximum row count for both the hot-spec and history
         * TagViews.
         */
        private const val TAG_SPACING = 16
        private const val TAG_ROWS = 2
    }

    private lateinit var adapter: SpecTeamAdapter
    private lateinit var getter: PhotoSpecGetter
    private var historyHelper: HistoryHelper? = null
    /**
     * Holds the last pages.current value reported by a search; loadNextPage requests currentPage +
     * 1.
     */
    private var currentPage = 0
    /**
     * Set true by loadHotSpecs and submitSearch. A result that arrives while it is true clears the
     * adapter selection and greys the next button. A page loaded by loadNextPage leaves it false,
     * so the selection survives and the "no more content" toast can show.
     */
    private var isLoading = true
    private lateinit var imm: InputMethodManager
    /**
     * True while a search request is in flight; submitSearch and the scroll listener skip new
     * requests until a result or error clears it.
     */
    private var isSearching = false
    /**
     * Set by onError and cleared by any success; while set, scrolling does not request more pages.
     */
    private var isLoadingError = false
    private var hasStartedAnotherActivity = false
    private var hasMoreSpecs = false
    /**
     * 0 means the spec was picked from the list and is submitted by id, 1 means a custom spec that
     * is submitted whole. It is also passed to TeamDetailActivity as "custom".
     */
    private var selectionMode = 0
    /**
     * Search term of the last submitted search; next pages reuse it even if the field has since
     * changed.
     */
    private var currentInput = ""
    private var customSpecView: TeamCustomSpecView? = null
    private var specView: TeamSpecView? = null
    // 下列变量用来存入创建组信息
    private var name: String? = null
    private var groupscale: Int = 0
    private var grouptime: String? = null
    /**
     * The spec that will be submitted. While it is null, the confirm button in the dialog does
     * nothing.
     */
    private var customSpec: PhotoSpec? = null
    private lateinit var createTeamRequest: CreateTeamRequest
    private var optionalInfos: optional_infos? = null
    private var pendingInput: String? = null
    private var presenter: TeamPresenter? = null
    /**
     * Backing list shared with the adapter, so each change to it here is followed by
     * notifyDataSetChanged.
     */
    private val specsSearchResult: MutableList<PhotoSpec> = ArrayList()
    private val showView = ShowView()
    private var hasHotSpecs = false
    private var hotSpecsView: TagView? = null
    private var historyView: TagView? = null
    /**
     * Row whose TeamSpecView was opened last, or -1 for none.
     */
    private var itemPosition=-1
    private var itemPrePosition=-1
    /**
     * The presenter is attached before anything can call createGroup. The four views registered
     * with showView are the alternatives it switches between.
     */
    override fun initView() {
        super.initView()
        presenter = TeamPresenter()
        presenter?.attachView(this)
        initList()
        loadingView.setLoadingImage(R.drawable.loading_gray)
        showView.add(loadingView)
        showView.add(emptyView)
        showView.add(specList)
        showView.add(scroll)
        // The next button starts disabled and grey; onConfirm, onSpecSelected or onCancel turn it
        // on.
        txtNext.setEnabled(false)
        txtNext.setTextColor(Color.parseColor("#D6D6D7"))
        txtNext.setBackgroundResource(R.drawable.corner_f2f2f2)
    }

    override fun setAllListener() {
        super.setAllListener()
        back.setOnClickListener {
            onBackPressed()
        }
        txtNext.setOnClickListener {
            MessageDialog.Builder(getActivityContext())
                .setTitle("确认创建团体")
                .setMessage("请仔细确认您创建的团体拍证件照的信息设置，一旦提交不可修改")
                .setPositiveButton("确认") {
                    // Only submits once a spec has been chosen. The !! reads below throw if the
                    // "time" extra or name is missing, or if the first backdrop lacks rgb or rgb2.
                    if (customSpec != null) {

                        val scale = groupscale
                        val usetime = grouptime!!
                        val backgroundColor=customSpec?.backdrops?.get(0)
                        val rgb=backgroundColor?.rgb!!
                        val rgb2 = backgroundColor?.rgb2!!
                        val effect = backgroundColor?.effect
                        val background= listOf(Backdrop3(rgb,rgb2,effect))
                        val default = customSpec?.id
                        val options = optionalInfos?.infos

                        // 为 0 时按 id 提交所选尺寸，否则提交尺寸本身
                        if (selectionMode==0) {
                            createTeamRequest = CreateTeamRequest(name!!, scale, usetime, null, default,background,options)
                        } else  {
                                createTeamRequest = CreateTeamRequest(name!!, scale, usetime, customSpec, null,background,options)
                            }
                        // The outcome comes back through onCreateGroupSuccess or
                        // onCreateGroupFail.
                        presenter?.createGroup(createTeamRequest)
                    }
                }
                .setNegativeButton("取消"){

                }
                .build()
                .show()
        }
        // adapter is lateinit, so this relies on initList having run from initView before
        // setAllListener.
        adapter.setOnSpecClickListener(this)
        adapter.setOnLoadMore { loadNextPage() }
        getter = PhotoSpecGetter(this, getDisposables())
        // Every editor action is consumed. Only the search action or IME_NULL (a hardware Enter)
        // submits.
        editText.setOnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                submitSearch()
                true
            } else {
                true
            }
        }
        // Non-empty trimmed input shows the list if it holds results; clearing the field reloads
        // the hot specs.
        editText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                val noResultVisible = getCurrentInput().length > 0
                setNoResultVisible(noResultVisible)
            }
        })
        clearHistory.setOnClickListener {
        }
        main.setOnClickListener{
            hideInput()
        }
        // Reuses the single TeamCustomSpecView created in onCreate, re-preparing it before each
        // show.
        customSpecial.setOnClickListener{
            recordClick("040")
            customSpecView?.prepare()
            customSpecView?.show()
        }
    }
    override fun onBackPressed() {
        super.onBackPressed()
        recordClick("148")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the AppChannel callback so it no longer points at this finished activity.
        AppChannel.setCallback(null)
        hideInput()
    }

    /**
     * With yes, shows the list only if it has items. Otherwise it reloads hot specs, which replace
     * the list.
     */
    private fun setNoResultVisible(yes: Boolean) {
        if (yes) {
            if (!specsSearchResult.isEmpty()) {
                showView.show(specList)
            }
        } else {
           loadHotSpecs()
        }
    }
    override fun onPause() {
        super.onPause()
        hideInput()
    }
    override fun onResume() {
        super.onResume()
        hasStartedAnotherActivity = false
    }

    /**
     * The scroll listener asks for more only when more pages exist, no request is in flight and
     * the last load did not fail.
     */
    private fun initList() {
        specList.setHasFixedSize(true)
        adapter = SpecTeamAdapter(this, specsSearchResult)
        specList.adapter = adapter
        specList.layoutManager = LinearLayoutManager(this)
        specList.addOnScrollListener(LoadMoreListener(adapter) {
            if (hasMoreSpecs && !isSearching && !isLoadingError) {
                loadNextPage()
            }
        })
        loadHotSpecs()
    }
    /**
     * A null body is ignored and leaves isLoading true. A parsed list goes to onHotSpecsLoaded,
     * and failures go to onError.
     */
    private fun loadHotSpecs() {
        isLoading = true
        getDisposables().add(getApi().getHotSpecs()
            .map(ResponseBodyMapper())
            .compose(HttpErrorHandler.createErrorMapper<JsonObject>())
            .subscribe({ json -> if (json != null) onHotSpecsLoaded(getGson().fromJson(json, Specs::class.java).specs as ArrayList<PhotoSpec>) },
                { throwable -> onError(throwable) }))
    }
    /**
     * Trimmed, so input of only spaces counts as empty.
     */
    private fun getCurrentInput(): String {
        return editText.text.toString().trim()
    }
    /**
     * The list is cleared before searching, so results replace the old ones rather than append. A
     * second submit while a search runs is ignored, though isLoading is still set. It always
     * returns true.
     */
    private fun submitSearch(): Boolean {
            isLoading = true
            val input = getCurrentInput()
            if (input.isNotEmpty() && !isSearching) {
                currentInput = input
                specsSearchResult.clear()
                adapter.notifyDataSetChanged()
                hideInput()
                isSearching = true
                getter.search(currentInput, null)
            }
            return true
    }

    /**
     * Example: current 2 of total 5 sets hasMoreSpecs true. Current 5 of 5 sets it false and, for
     * a next-page load (isLoading false), shows the toast. Specs are appended. An empty overall
     * list shows the scroll view with noResult; otherwise selectionMode returns to 0.
     */
    override fun onGetSpecsSuccess(specs: ArrayList<PhotoSpec>, pages: Pages) {
        isLoadingError = false
        if (isLoading) {
            txtNext.setEnabled(false)
            txtNext.setTextColor(Color.parseColor("#D6D6D7"))
            txtNext.setBackgroundResource(R.drawable.corner_f2f2f2)
            adapter.clearSelection()
            adapter.notifyDataSetChanged()
        }
        currentPage = pages.current
        hasMoreSpecs = currentPage < pages.total
        adapter.setHasMore(hasMoreSpecs)
        adapter.setLoadSuccess(true)
        if (!hasMoreSpecs && !isLoading) {
            Toasts.showStringRes(R.string.no_more_content)
        }
        if (!specs.isEmpty()) {
            specsSearchResult.addAll(specs)

            adapter.notifyDataSetChanged()
        }
        isSearching = false
        isLoading = false
        if (specsSearchResult.isEmpty()) {
            setSpecListVisible(true)
        } else {
            selectionMode = 0
            showView.show(specList)
        }
    }
    /**
     * Hot specs have no paging, so hasMoreSpecs is forced false. The list is replaced only when
     * the new specs are non-empty; an empty reply keeps what was shown.
     */
    fun onHotSpecsLoaded(specs: ArrayList<PhotoSpec>) {
        isLoadingError = false
        if (isLoading) {
            txtNext.setEnabled(false)
            txtNext.setTextColor(Color.parseColor("#D6D6D7"))
            txtNext.setBackgroundResource(R.drawable.corner_f2f2f2)
            adapter.clearSelection()
            adapter.notifyDataSetChanged()
        }
        hasMoreSpecs = false
        adapter.setHasMore(hasMoreSpecs)
        adapter.setLoadSuccess(true)
        if (!hasMoreSpecs && !isLoading) {
        }
        if ( !specs.isEmpty()) {
            specsSearchResult.clear()
            specsSearchResult.addAll(specs)
            adapter.notifyDataSetChanged()
        }
        isSearching = false
        isLoading = false
        if (specsSearchResult.isEmpty()) {
            setSpecListVisible(true)
        } else {
            selectionMode = 0
            showView.show(specList)
        }
    }

    override fun onError2(throwable: Throwable) {

    }

    override fun onTeamGroupSuccess(team: Team) {

    }

    override fun onStartLoading() {

    }
    /**
     * Shows the loading view only while a load is flagged.
     */
    override fun onRetryCategory() {
        if (!isLoading) {
            return
        }
        showView.show(loadingView)
    }
    override fun onRetrySpec() {
    }

    override fun onPpiHintClicked() {

    }

    /**
     * Leaves isLoading unchanged, so the result is appended and the current selection is kept.
     */
    private fun loadNextPage() {
        isSearching = true
        getter.search(currentInput, currentPage + 1)
    }
    /**
     * Clearing isSearching lets a retry start. The empty view appears only if nothing is listed,
     * and its retry reloads hot specs for empty input or repeats the search otherwise.
     */
    override fun onError(throwable: Throwable) {
        isSearching = false
        isLoadingError = true
        Toasts.showError(throwable)
        adapter.setLoadSuccess(false)
        if (specsSearchResult.isEmpty()) {
            showView.show(emptyView)
            if (throwable is ServerException) {
                emptyView.showInternetError { if (getCurrentInput().isEmpty()) loadHotSpecs() else submitSearch() }
            } else {
                emptyView.showNetworkError { if (getCurrentInput().isEmpty()) loadHotSpecs() else submitSearch() }
            }
        }
    }

    override fun onCarmera(i:Int) {
        // itemPrePosition keeps the previously tapped, not cancelled row so onCancel can tell whether the user
        // reopened the same row. Tapping 3 then 3 gives equal positions. Tapping 3 then 5 does
        // not.
        if (itemPosition!=-1){
            itemPrePosition=itemPosition
        }
        itemPosition=i
        // A new TeamSpecView is built for the tapped row's spec, with the current customSpec also
        // passed in, and this activity listens to it.
        specView = TeamSpecView(this,specsSearchResult[i],customSpec)
        specView?.setListener(this)
        specView?.prepare()
        specView?.show()
    }
    /**
     * Reopening the same row keeps the earlier choice, so the next button is re-enabled. Otherwise
     * the position rolls back and the button is disabled. Example: first tap on row 3 leaves
     * itemPrePosition -1; cancelling gives 3 ≠ -1, so itemPosition becomes -1. The adapter
     * selection is reset when none is selected, or reverted when one is.
     */
    override fun onCancel(){
          if (itemPosition==itemPrePosition){
              txtNext.setEnabled(true)
              txtNext.setTextColor(ColorUtils.getColor(this,R.color.White))
              txtNext.setBackgroundResource(R.drawable.corner_blue)
          }else{
              itemPosition=itemPrePosition
              txtNext.setEnabled(false)
              txtNext.setTextColor(Color.parseColor("#D6D6D7"))
              txtNext.setBackgroundResource(R.drawable.corner_f2f2f2)
              if (adapter.getSelectedPosition()==-1){
                 adapter.resetSelection()
              }
              else{
                  adapter.revertSelection()
              }
          }
    }
    override fun onCancel2(i:Int) {
    }
    /**
     * Does not touch selectionMode, so a spec confirmed from a listed row keeps mode 0 and is
     * submitted by id.
     */
    override fun onConfirm(spec: PhotoSpec) {
        customSpec = spec
        txtNext.setEnabled(true)
        txtNext.setTextColor(ColorUtils.getColor(this,R.color.White))
        txtNext.setBackgroundResource(R.drawable.corner_blue)
    }
    /**
     * The list becomes this single custom spec, preselected at position 0 with paging off. Mode 1
     * makes the submit send the whole spec. A later search or hot load with results sets the mode
     * back to 0.
     */
    override fun onSpecSelected(spec: PhotoSpec) {
        selectionMode = 1
        customSpec = spec
        adapter.setHasMore(false)
        specsSearchResult.clear()
        specsSearchResult.add(customSpec!!)
        adapter.setSelectedPosition(0)
        adapter.notifyDataSetChanged()
        showView.show(specList)
        txtNext.setEnabled(true)
        txtNext.setTextColor(ColorUtils.getColor(this,R.color.White))
        txtNext.setBackgroundResource(R.drawable.corner_blue)
    }
    override fun onUpdateGroupSuccess() {
    }

    override fun onUpdateGroupFail(throwable: Throwable) {
    }

    override fun onOrderUpdateFail(e: Throwable) {
    }

    /**
     * finishAll closes the activities registered through ActivityHelper.add, this one included
     * since onCreate adds it.
     */
    override fun onCreateGroupSuccess(group: TeamGroup) {
        recordClick("149")
        val intent = Intent(this, TeamDetailActivity::class.java).putExtra("team_group",group).putExtra("custom",selectionMode)
            openActivity(intent)
        ActivityHelper.finishAll()
    }

    override fun onCreateGroupFail(throwable: Throwable) {

    }

    override fun onGetGroupSuccess(group: TeamGroup) {

    }

    override fun onGetGroupFail(e: Throwable) {

    }

    override fun onGetTeamImgSuccess(imageResult: TeamOrderImageResult) {

    }

    override fun onGetTeamImgFail(throwable: Throwable) {
    }
    override fun onDeleteGroupSuccess(group: TeamGroup) {

    }
    override fun onDeleteGroupFail(e: Throwable) {

    }


    override fun onOrderUpdateSuccess() {

    }

    override fun onTeamConfirm(optionalInfo: optional_infos) {
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_creata_team_info2
    }

    /**
     * "scale" defaults to 0. "name" and "time" may be null here but are force-unwrapped on submit.
     * imm is assigned after initData, and hideInput depends on it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityHelper.add(this)
        optionalInfos = intent.getParcelableExtra<optional_infos>("optionals")
        name = intent.getStringExtra("name")
        groupscale = intent.getIntExtra("scale",0)
        grouptime = intent.getStringExtra("time")
        initData()
        imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        customSpecView=TeamCustomSpecView(this)
        customSpecView?.setListener(this)
    }
    private fun initData() {
       loadHotSpecs()
    }

    private fun hideInput() {
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    // 热门尺寸
    private fun initHotSpecView(){
        val typeHotGroup = TagView(this)
        val tagHotAdapter = typeHotGroup.setTagBackgroundColor(0xFFF5F7FA.toInt())
            .setTagCornerRadius(4).setTagSpacing(TAG_SPACING).setMaxLines(TAG_ROWS)
        tagHotAdapter.setOnTagClickListener { _, text ->
                              recordClick("043")
                              editText.setText(text)
                              editText.setSelection(text.length)
                              submitSearch()
                      }

        hotGroup.addView(typeHotGroup)
        setMargin(typeHotGroup)
        hotSpecsView = typeHotGroup
    }

    /**
     * Adds 11dp side margins. The cast needs the view to already hold LinearLayout params, so it
     * is called after addView.
     */
    private fun setMargin(tagView: TagView) {
        val margin = DensityUtils.dp2px(11f)
        val lp = tagView.layoutParams as LinearLayout.LayoutParams
        lp.leftMargin = margin
        lp.rightMargin = margin
    }

    // 历史标签
    private fun initSearchHistory() {
        historyHelper = HistoryHelper(getPrefs())
        val typeGroup = TagView(this)
        val adapter = typeGroup.setTagBackgroundColor(0xFFF5F7FA.toInt())
            .setTagCornerRadius(4).setTagSpacing(TAG_SPACING).setMaxLines(TAG_ROWS)
        adapter.addTags(historyHelper!!.getHistory())
            .setOnTagClickListener { _, text ->
                    recordClick("042")
                    editText.setText(text)
                    editText.setSelection(text.length)
                    submitSearch()
            }
        historyGroup.addView(typeGroup)
        setMargin(typeGroup)
        historyView = typeGroup
        updateHistoryVisibility()
    }

    /**
     * historyHelper is force-unwrapped, so this requires initSearchHistory to have run.
     */
    private fun updateHistoryVisibility() {
        historyGroup.visibility = if (historyHelper!!.getHistory().isEmpty()) View.GONE else View.VISIBLE
    }
    /**
     * Always switches to the scroll view; show only toggles the noResult message.
     */
    private fun setSpecListVisible(show: Boolean) {
        showView.show(scroll)
        noResult.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * On confirm, clears the stored history and empties and hides the history tags.
     */
    private fun showClearHistoryDialog() {
        val msgid = R.string.confirm_clear_history
        val message = getString(msgid)
        MessageDialog.Builder(getActivityContext())
            .setTitle(message)
            .setPositiveButton(null) {
                historyHelper?.clear()
                historyGroup.visibility = View.GONE
                historyView?.removeAllTags()
            }
            .build()
            .show()
    }
}
