/*
 * MainPresenter fetches configs, hot specs, categories and hot visa data through the attached
 * view's networkService with RxJava, and hands the results back to MainView. Each request maps the
 * response body with ResponseBodyMapper and routes errors through HttpErrorHandler before
 * subscribing. JsonObject results are turned back into strings and parsed with the view's gson
 * into Categories or Specs. Every load method returns without requesting anything when no view is
 * attached. Every subscription except the configs one is added to the presenter's disposables.
 */
package com.cymezo.idpicture.ui.activity.main

import com.google.gson.JsonObject
import com.cymezo.idpicture.bean.Configs
import com.cymezo.idpicture.bean.HotVisaBean
import com.cymezo.idpicture.bean.photo.Categories
import com.cymezo.idpicture.bean.photo.Specs
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.BasePresenter2
import com.cymezo.idpicture.util.AppUtil
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.UpdateCheck
import com.cymezo.idpicture.view.maskEdit.HotVisaCallback
import io.reactivex.disposables.Disposable

class MainPresenter : BasePresenter2<MainView>() {
  /**
   * Used by loadCategoryList; despite its name, it sends the JSON to parseCategories.
   */
  private fun handleSpecsJson(presenter: MainPresenter, json: JsonObject) {
    presenter.parseCategories(json.toString())
  }

  private fun handleCategoriesJson(presenter: MainPresenter, json: JsonObject) {
    presenter.parseCategories(json.toString())
  }

  private fun ignoreDisposable(c: Disposable) {}

  private fun hideLoading(presenter: MainPresenter) {
    presenter.view?.dismissLoading()
  }

  private fun notifyHotVisa(action: HotVisaCallback, bean: HotVisaBean) {
    action.onSuccess(bean)
  }

  private fun logError(e: Throwable) {
    LogUtil.e(e)
  }

  /**
   * Used by loadSpecs; sends the hot-spec JSON to parseSpecs.
   */
  private fun applySpecs(presenter: MainPresenter, json: JsonObject) {
    presenter.parseSpecs(json.toString())
  }

  /**
   * Used when loadCategories fails; it logs the error and reports it through onSpecsError.
   */
  private fun showConfigsError(presenter: MainPresenter, e: Throwable) {
    LogUtil.e(e)
    presenter.view?.onSpecsError(e)
  }

  /**
   * Used when loadCategoryList fails; it reports through the same onSpecsError callback as
   * loadCategories.
   */
  private fun showCategoriesError(presenter: MainPresenter, e: Throwable) {
    LogUtil.e(e)
    presenter.view?.onSpecsError(e)
  }

  /**
   * Used when loadSpecs fails; it reports through onHotSpecsError rather than onSpecsError.
   */
  private fun showSpecsError(presenter: MainPresenter, e: Throwable) {
    LogUtil.e(e)
    presenter.view?.onHotSpecsError(e)
  }

  /**
   * Called from doOnSubscribe in loadCategories; the Disposable argument is not used.
   */
  private fun showLoadingSpecs(presenter: MainPresenter, c: Disposable) {
    presenter.view?.showToast("")
  }

  /**
   * Called from doOnSubscribe in loadHotVisa; the Disposable argument is not used.
   */
  private fun showLoadingCategories(presenter: MainPresenter, c: Disposable) {
    presenter.view?.showToast("")
  }

  private fun notifyActionError(action: HotVisaCallback, e: Throwable) {
    LogUtil.e(e)
    action.onError(e)
  }

  /**
   * UpdateCheck.configs is set even if the view has detached before the response arrives, because
   * only the view callback is null-guarded.
   */
  private fun handleConfigs(presenter: MainPresenter, configs: Configs) {
    UpdateCheck.configs = configs
    presenter.view?.onConfigsLoaded(configs)
  }

  fun loadConfigs() {
    val view = view ?: return
    val presenter = this
    val networkService = view.networkService
    val deviceModel = AppUtil.getDeviceModel()
    // This subscription is not added to the presenter's disposables
    networkService.getConfigs(deviceModel).map(ResponseBodyMapper()).compose(
        HttpErrorHandler.createErrorMapper<Configs>()).subscribe({
      // On failure the error is only logged, and the view gets no error callback.
      handleConfigs(presenter, it)
    }, { e: Throwable ->
      logError(e)
    })
  }

  fun loadSpecs() {
    val view = view ?: return
    val presenter = this
    val networkService = view.networkService
    val c = networkService.getHotSpecs().map(ResponseBodyMapper()).compose(
        HttpErrorHandler.createErrorMapper<JsonObject>()).subscribe({
      applySpecs(presenter, it)
    }, { e: Throwable ->
      showSpecsError(presenter, e)
    })
    // Adding the subscription to disposables ties its lifetime to the presenter's disposable set.
    disposables.add(c)
  }

  fun loadCategories() {
    val view = view ?: return
    val presenter = this
    val networkService = view.networkService
    // doOnTerminate runs on both success and error, so dismissLoading follows the toast shown on
    // subscribe in either case.
    val c = networkService.getCategories().map(ResponseBodyMapper()).compose(
        HttpErrorHandler.createErrorMapper<JsonObject>()).doOnSubscribe { c ->
          showLoadingSpecs(presenter, c)
        }.doOnTerminate { hideLoading(presenter) }.subscribe({
      handleCategoriesJson(presenter, it)
    }, { e: Throwable ->
      showConfigsError(presenter, e)
    })
    disposables.add(c)
  }

  fun loadHotVisa(action: HotVisaCallback) {
    val view = view ?: return
    val presenter = this
    val networkService = view.networkService
    // The result goes to the caller's HotVisaCallback instead of the view, but the loading toast
    // and dismiss still go through the view.
    val c = networkService.getHotVisaSpec().map(ResponseBodyMapper()).compose(
        HttpErrorHandler.createErrorMapper<HotVisaBean>()).doOnSubscribe { c ->
          showLoadingCategories(presenter, c)
        }.doOnTerminate { hideLoading(presenter) }.subscribe({
      notifyHotVisa(action, it)
    }, { e: Throwable ->
      notifyActionError(action, e)
    })
    disposables.add(c)
  }

  fun loadCategoryList() {
    val view = view ?: return
    val presenter = this
    val networkService = view.networkService
    // This is the same categories endpoint as loadCategories, but it shows no loading UI, and its
    // doOnSubscribe does nothing with the Disposable.
    val c = networkService.getCategories().map(ResponseBodyMapper()).compose(
        HttpErrorHandler.createErrorMapper<JsonObject>()).doOnSubscribe { c ->
          ignoreDisposable(c)
        }.subscribe({
      handleSpecsJson(presenter, it)
    }, { e: Throwable ->
      showCategoriesError(presenter, e)
    })
    disposables.add(c)
  }

  /**
   * A null string is reported through onSpecsError. Empty or null lists produce no callback at
   * all. For defaultCategories [a, b], only a reaches onCategoryChanged.
   */
  private fun parseCategories(jsonString: String?) {
    val view = view ?: return
    if (jsonString == null) {
      view.onSpecsError(Throwable("数据为空"))
    } else {
      val categories = view.gson.fromJson(jsonString, Categories::class.java)
      if (categories.categories != null && categories.categories.isNotEmpty()) view.onCategoriesLoaded(
          categories.categories)
      if (categories.defaultCategories != null && categories.defaultCategories.isNotEmpty()) {
        view.onCategoryChanged(categories.defaultCategories.get(0))
      }
    }
  }

  /**
   * Null specs become an empty list, so onHotSpecsLoaded is called for every non-null string.
   */
  private fun parseSpecs(jsonString: String?) {
    val view = view ?: return
    if (jsonString == null) {
      view.onHotSpecsError(Throwable("数据为空"))
    } else {
      val specs = view.gson.fromJson(jsonString, Specs::class.java).specs
      view.onHotSpecsLoaded(specs.orEmpty())
    }
  }
}
