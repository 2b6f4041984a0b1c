/*
 * Fetches photo specifications by name from the network service and reports them to an optional
 * SpecListener. fetchSearchKey and searchSpecs each add one subscription to the caller's
 * CompositeDisposable and call onSearchStart when it is subscribed. A successful JSON body goes to
 * parseSpecs, which deserialises it with the app's Gson, optionally filters it by type and calls
 * onSpecsLoaded. Request errors, blank bodies and empty spec lists all end in onError. With a null
 * listener, results are dropped.
 */
package com.cymezo.idpicture.ui.activity.main

import com.google.gson.JsonObject
import com.cymezo.idpicture.App
import com.cymezo.idpicture.bean.Pages
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.bean.photo.SpecsSearchResult
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.CompositeDisposable

class SpecSearcher(private val specsListener: SpecListener?) {
    /**
     * onSearchStart fires when a request is subscribed, before either onSpecsLoaded or onError.
     */
    interface SpecListener {
        fun onSpecsLoaded(specs: ArrayList<PhotoSpec>, pages: Pages)
        fun onError(throwable: Throwable?)
        fun onSearchStart()
    }

    /**
     * An empty name makes no request. With a null disposable, the safe call skips evaluating the
     * whole request chain, so nothing is fetched either. The default type 0 means no filtering.
     */
    fun fetchSearchKey(name: String, page: Int?, type: Int? = 0, disposable: CompositeDisposable?) {
        if (name.isNotEmpty()) {
            // The name is encoded to UTF-8 bytes and decoded back as UTF-8 before it is sent.
            // ResponseBodyMapper and HttpErrorHandler's mapper are applied before subscription.
            disposable?.add(App.instance.appComponent.networkService.getSearchKey(name.toByteArray(Charsets.UTF_8).toString(
                charset("UTF-8")), page)
                .map(ResponseBodyMapper()).compose(HttpErrorHandler.createErrorMapper())
                .doOnSubscribe { disposableMutable ->
                    notifySearchKeyStart(disposableMutable)
                }
                .subscribe({
                    handleSearchKeyResponse(type, it)
                }, { throwable ->
                    handleKeyError(throwable)
                }))
        }
    }

    private fun handleSearchKeyResponse(type: Int?, resultStr: JsonObject) {
        parseSpecs(resultStr.toString(), type)
    }

    private fun handleKeyError(throwable: Throwable?) {
        notifyError(throwable)
    }

    private fun notifySearchKeyStart(disposableMutable: Disposable) {
        specsListener?.onSearchStart()
    }

    /**
     * Same flow as fetchSearchKey, but it calls searchSpec, and parseSpecs runs with its default
     * type 0, so every returned spec is passed on unfiltered.
     */
    fun searchSpecs(name: String, page: Int?, type: Int? = 0, disposable: CompositeDisposable?) {
        if (name.isEmpty()) {
            return
        }

        disposable?.add(
                App.instance.appComponent.networkService.searchSpec(name.toByteArray(Charsets.UTF_8).toString(
                    charset("UTF-8")), page)
                        .map(ResponseBodyMapper()).compose(HttpErrorHandler.createErrorMapper())
                        .doOnSubscribe { disposableMutable ->
                            notifySearchSpecsStart(disposableMutable)
                        }
                        .subscribe({
                            handleSpecsResponse(it)
                        }, { throwable ->
                            handleSpecError(throwable)
                        })
        )
    }

    private fun notifySearchSpecsStart(disposableMutable: Disposable) {
        specsListener?.onSearchStart()
    }


    private fun handleSpecsResponse(resultStr: JsonObject) {
        parseSpecs(resultStr.toString())
    }

    private fun handleSpecError(throwable: Throwable?) {
        notifyError(throwable)
    }

    private fun parseSpecs(resultStr: String?, type: Int? = 0) {
        // A null or blank body is reported as onError(null), so the listener gets no throwable to
        // inspect.
        if (resultStr.isNullOrBlank()) {
            notifyError(null)
            return
        }

        val specResult = App.instance.appComponent.gson.fromJson(resultStr, SpecsSearchResult::class.java)

        // A missing specs list is treated as empty and is reported as an error, not as an empty
        // success.
        val specs = specResult.specs.orEmpty()

        if(!specs.isEmpty()) {

            val specsP: ArrayList<PhotoSpec> = ArrayList<PhotoSpec>()

            // Type 0 keeps every spec; any other type keeps only non-brushable specs whose flag is 1
            for (i in specs) {
                // Example with type 1: a spec with brushable_就用它编辑吧 true is skipped; one with it
                // false or null and 高空可拍_就用它拍 equal to 1 is kept; one whose flag is 0 or null is
                // dropped. A null type also takes this branch, since null == 0 is false.
                if(type == 0) {
                    specsP.add(i)
                }
                else {
                    if (i.brushable_就用它编辑吧 != null && i.brushable_就用它编辑吧 == true) {
                        continue
                    }
                    if (i.高空可拍_就用它拍 != null && i.高空可拍_就用它拍 == 1) {
                        specsP.add(i)
                    }
                }

            }

            // If filtering removed every spec, onSpecsLoaded still fires with an empty list.
            // Missing pages fall back to a default Pages().
            val pages = specResult.pages ?: Pages()
            specsListener?.onSpecsLoaded(specsP, pages)
        }
        else {
            notifyError(null)
        }
    }

    private fun notifyError(throwable: Throwable?) {
        specsListener?.onError(throwable)
    }
}
