/*
 * Collects the new team's details. Once the terms box is checked and a sign-in token exists, it
 * runs TeamInfoCreateTeamAction, which reads these fields and views, builds createTeamRequest and
 * asks the presenter to create the group. Without a token it opens OauthActivity and sets
 * isLoginInProgress, so onResume repeats the submit after sign-in. onGroupCreated then replaces
 * this screen with TeamDetailNewActivity.
 */
package com.cymezo.idpicture.ui.activity.team

import android.content.Intent
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.CreateTeamRequest
import com.cymezo.idpicture.bean.Optional
import com.cymezo.idpicture.bean.TeamGroup
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.ui.activity.loginphone.OauthActivity
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper

/**
 * The new team's details for the spec chosen before ("SPEC"; "custom" 1 sends the whole spec
 * instead of its id): name, number of members, email, up to three extra items each member fills
 * in, and whether the team is public. Creating needs a signed-in user.
 */
class TeamInfoNewActivity : ActionBarActivity(), TeamView {

    /**
     * Set in initData from the "SPEC" extra. A missing extra throws there, so every later read has
     * a spec.
     */
    lateinit var spec: PhotoSpec
    var presenter: TeamPresenter? = null
    var authHelper: PhoneNumberAuthHelper? = null
    var isLoginPageVisible = false
    var isLoginInProgress = false
    /**
     * TeamInfoCreateTeamAction clears and refills this on each submit, holding only the non-empty
     * key fields.
     */
    val optionalList = mutableListOf<Optional>()
    /**
     * Read by TeamInfoCreateTeamAction: 0 sends type "team" and no backdrops, and any other value
     * sends the spec's first backdrop.
     */
    var groupType = 0
    var createMode = 0
    var privacy = 0
    var email: String? = null
    /**
     * TeamInfoCreateTeamAction assigns this just before presenter.createGroup reads it, and
     * reading it earlier throws.
     */
    lateinit var createTeamRequest: CreateTeamRequest

    val isTermsAccepted: Boolean
        get() = findViewById<CheckBox>(R.id.agree).isChecked

    override fun getLayoutId(): Int = R.layout.activity_team_info_new

    override fun initData() {
        setTitleText("创建团体")
        spec = intent.getParcelableExtra("SPEC")!!
        createMode = intent.getIntExtra("custom", 0)
        presenter = TeamPresenter().also { it.attachView(this) }
        authHelper = PhoneNumberAuthHelper.getInstance(this)
        findViewById<TextView>(R.id.specName).text = spec.name
    }

    override fun initListeners() {
        findViewById<TextView>(R.id.submit).setOnThrottledClickListener {
            if (!isTermsAccepted) {
                Toasts.showLong("请同意服务条款")
            } else if (SharedPreferenceHelper.isTokenEmpty()) {
                // Marks a pending submit so onResume can finish it once OauthActivity has stored a
                // token.
                isLoginInProgress = true
                startIntent(Intent(this, OauthActivity::class.java))
            } else {
                continueAfterLogin()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Back from signing in: the team is created with the details already entered.
        if (isLoginInProgress && !SharedPreferenceHelper.isTokenEmpty()) {
            isLoginInProgress = false
            continueAfterLogin()
        }
    }

    override fun onDestroy() {
        presenter?.detachView()
        super.onDestroy()
    }

    /** Checks the entered details and creates the team. */
    fun continueAfterLogin() {
        email = findViewById<EditText>(R.id.editEmail).text.toString().trim()
        privacy = if (findViewById<CheckBox>(R.id.privacy).isChecked) 1 else 0
        when {
            findViewById<EditText>(R.id.editteamName).text.isBlank() -> Toasts.showShort("请输入团体名称")
            // toIntOrNull rejects input such as "" or "12a", so the toInt in
            // TeamInfoCreateTeamAction only sees values such as "12".
            findViewById<EditText>(R.id.editNum).text.toString().toIntOrNull() == null -> Toasts.showShort("请输入团体人数")
            // email was trimmed above, so "  " counts as empty.
            email.isNullOrEmpty() -> Toasts.showShort("请输入邮箱")
            else -> TeamInfoCreateTeamAction(this)()
        }
    }

    override fun showLoading(text: String) = showLoading(text, false)

    override fun onGroupCreated(group: TeamGroup) {
        // Passes createMode on as "custom" and then finishes, so going back skips this form.
        startIntent(
            Intent(this, TeamDetailNewActivity::class.java)
                .putExtra("team_group", gson.toJson(group))
                .putExtra("custom", createMode)
        )
        finish()
    }
}
