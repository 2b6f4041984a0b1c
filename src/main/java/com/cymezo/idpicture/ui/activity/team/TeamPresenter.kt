/*
 * Runs the team screens' network requests and reports each result to a TeamView. Each public
 * method does nothing unless a view is attached; otherwise it starts one networkService request.
 * All but the delete call map the body with ResponseBodyMapper, every call applies the
 * HttpErrorHandler transformer, and each subscription is added to disposable. Most calls show a
 * loading indicator, and on error they toast the error and then call a matching failure callback
 * on the view. The methods do not depend on each other and share only the attached view.
 */
package com.cymezo.idpicture.ui.activity.team

import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.CreateTeamRequest
import com.cymezo.idpicture.bean.Email
import com.cymezo.idpicture.bean.Teamupdate
import com.cymezo.idpicture.bean.optional_infos
import com.cymezo.idpicture.bean.order.Order
import com.cymezo.idpicture.bean.photo.Backdrop2
import com.cymezo.idpicture.global.AppPaths
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.BasePresenter2
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.MediaStoreUtils
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.view.maskEdit.Action
import java.io.File

/**
 * The shown methods keep no request state in the presenter: each one reads the view when called
 * and reads it again when its result arrives.
 */
class TeamPresenter : BasePresenter2<TeamView>() {
    private var order: Order? = null
    private var backdrops: List<Backdrop2>? = null
    fun loadGroups(page: Int, per_page: Int){
        view?.apply {
            disposable.add(
                    networkService.getGroups(page,per_page).map(ResponseBodyMapper())
                            .compose(HttpErrorHandler.createErrorMapper())
                            .doOnSubscribe {
                            }
                            .doOnTerminate {
                            }
                            .subscribe({
                                // The mapped page goes straight to the view, and page and per_page
                                // are forwarded without any check. The empty subscribe and
                                // terminate hooks mean this load shows no loading indicator.
                                this@TeamPresenter.view!!.onGroupsLoaded(it)
                            }) {
                                Toasts.showError(it)
                                onGroupsLoadFailed(it)
                            }
            )
        }
    }
    fun loadGroupByCode(code : String){
        view?.apply {
            disposable.add(
                    networkService.getGroupBycode(code).map(ResponseBodyMapper())
                            .compose(HttpErrorHandler.createErrorMapper())
                            .doOnSubscribe {
                                // Shows the loading indicator with an empty message. doOnTerminate
                                // dismisses it after success or error, before the subscriber's
                                // callback runs.
                                this@TeamPresenter.view?.showLoading("")
                            }
                            .doOnTerminate {
                                this@TeamPresenter.view?.dismissLoading()
                            }
                            .subscribe({ group ->
                                this@TeamPresenter.view!!.onGroupLoaded(group)
                            }) {
                                Toasts.showError(it)
                                onGroupLoadFailed(it)
                            })
        }
    }
    /**
     * This call skips ResponseBodyMapper, so the subscriber gets the raw result wrapper and reads
     * the HTTP status from it itself.
     */
    fun deleteGroup2(id: Int){
        view?.apply {
            disposable.add(
                    networkService.deleteGroup(id)
                            .compose(HttpErrorHandler.createErrorMapper())
                            .doOnSubscribe {
                                this@TeamPresenter.view?.showLoading("")
                            }
                            .doOnTerminate {
                                this@TeamPresenter.view?.dismissLoading()
                            }
                            .subscribe({
                                // 204 No Content: the group was deleted
                                when(it.response()?.code()){
                                    // Only status 204 reaches onGroupDeleted. Any other status, or
                                    // a result that carries no response, gives no view callback
                                    // and no toast.
                                    204 -> this@TeamPresenter.view!!.onGroupDeleted()
                                }


                            }) {
                                Toasts.showError(it)
                                onGroupDeleteFailed(it)
                            })

        }
    }
    /**
     * On success the view gets the group as ResponseBodyMapper returned it. On failure the error
     * is toasted first and then onGroupCreateFailed is called.
     */
    fun createGroup(createTeamRequest: CreateTeamRequest){
        view?.apply {
            disposable.add(
                    networkService.CreateGroups(createTeamRequest).map(ResponseBodyMapper())
                            .compose(HttpErrorHandler.createErrorMapper())
                            .doOnSubscribe {
                                this@TeamPresenter.view?.showLoading("")
                            }
                            .doOnTerminate {
                                this@TeamPresenter.view?.dismissLoading()
                            }
                            .subscribe({ group ->
                                this@TeamPresenter.view!!.onGroupCreated(group)
                            }) {
                                Toasts.showError(it)
                                onGroupCreateFailed(it)
                            }
            )
        }
    }
    fun updateGroupDeadline(id: Int ,time : String) {
        view?.apply {
            disposable.add(
                    networkService.updateGroupByid(id,
                            listOf(Teamupdate("replace","/deadline", time))
                    ).map(ResponseBodyMapper())
                            .compose(HttpErrorHandler.createErrorMapper())
                            .doOnSubscribe {
                                this@TeamPresenter.view?.showLoading("")
                            }
                            .doOnTerminate {
                                this@TeamPresenter.view?.dismissLoading()
                            }
                            .subscribe({ group ->
                                this@TeamPresenter.view!!.onGroupUpdated(group)
                            }) {
                                Toasts.showError(it)
                                onGroupUpdateFailed(it)
                            }
            )
        }
    }

    /**
     * There is no view failure callback here. On error only a toast appears, and action runs only
     * after a successful send.
     */
    fun sendEmail(id: Int, email: Email, action: Action) {
        view?.apply {
            disposable.add(
                    networkService.sendTeamEmail(id, email).map(ResponseBodyMapper())
                            .compose(HttpErrorHandler.createErrorMapper())
                            .doOnSubscribe {
                                this@TeamPresenter.view?.showLoading("发送中")
                            }
                            .doOnTerminate {
                                this@TeamPresenter.view?.dismissLoading()
                            }
                            .subscribe({
                                action()
                            }) {
                                Toasts.showError(it)
                            }
            )
        }
    }
    /**
     * Saves the team's photos into the album; the backend hands them out by the team's code only
     * once the team is paid, and its refusal is toasted. [action] runs once all are saved.
     */
    fun downloadTeamImages(code: String, action: Action) {
        // The downloads run inside map, one URL after another, on whichever thread the stream runs
        // on. Because this step comes before the error transformer, a failed download or save also
        // ends in the toast. Images saved before a failure stay in the album, and action does not
        // run.
        view?.apply {
            disposable.add(
                    networkService.getDownloadTeamImg(code).map(ResponseBodyMapper())
                            .map { result ->
                                result.getAsJsonArray("photos").forEachIndexed { i, url ->
                                    MediaStoreUtils.saveImageBytes(App.instance, FileUtil.downloadBytes(url.asString),
                                            File(AppPaths.ROOT_DIR).name, "$code-${i + 1}.png")
                                }
                            }
                            .compose(HttpErrorHandler.createErrorMapper())
                            .doOnSubscribe {
                                this@TeamPresenter.view?.showLoading("下载中")
                            }
                            .doOnTerminate {
                                this@TeamPresenter.view?.dismissLoading()
                            }
                            .subscribe({
                                action()
                            }) {
                                Toasts.showError(it)
                            }
            )
        }
    }
    fun updateOrder(order_id: Int, group_id: Int, optional_infos : optional_infos){
        view?.apply {
            disposable.add(
                    networkService.orderUpdate(order_id,group_id,optional_infos).map(ResponseBodyMapper())
                            .compose(HttpErrorHandler.createErrorMapper())
                            .doOnSubscribe {
                                this@TeamPresenter.view?.showLoading("")
                            }
                            .doOnTerminate {
                                this@TeamPresenter.view?.dismissLoading()
                            }
                            .subscribe({
                                // Reports the optional_infos that were sent, not anything read
                                // from the response body, so the view receives the values it
                                // submitted.
                                this@TeamPresenter.view!!.onOrderUpdated(optional_infos)
                            }) {
                                Toasts.showError(it)
                                onOrderUpdateFailed(it)
                            }
            )
        }
    }
    /**
     * Runs quietly because its subscribe and terminate hooks are empty. Only the result callback
     * or the error toast shows that it ran.
     */
    fun loadTeamImage(id: Int){
        view?.apply {
            disposable.add(
                    networkService.getTeamImgByid(
                            id
                    ).map(ResponseBodyMapper())
                            .compose(HttpErrorHandler.createErrorMapper())
                            .doOnSubscribe {

                            }
                            .doOnTerminate {

                            }
                            .subscribe({
                                this@TeamPresenter.view!!.onTeamImageLoaded(it)
                            }) {
                                Toasts.showError(it)
                                onTeamImageLoadFailed(it)
                            }
            )
        }
    }
    fun loadGroupById(id: Int){
        view?.apply {
            disposable.add(
                    networkService.getGroupByid(id).map(ResponseBodyMapper())
                            .compose(HttpErrorHandler.createErrorMapper())
                            .doOnSubscribe {
                                // Signals loading with a toast from R.string.loading_data rather
                                // than showLoading. It reports through the same onGroupLoaded and
                                // onGroupLoadFailed callbacks as loadGroupByCode, so the view
                                // cannot tell which lookup produced the group.
                                this@TeamPresenter.view?.showToastRes(R.string.loading_data)
                            }
                            .doOnTerminate {
                                this@TeamPresenter.view?.dismissLoading()
                            }
                            .subscribe({
                                this@TeamPresenter.view!!.onGroupLoaded(it)
                            }) {
                                Toasts.showError(it)
                                onGroupLoadFailed(it)
                            }
            )
        }
    }
}
