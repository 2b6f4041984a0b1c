package com.cymezo.idpicture

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.cymezo.idpicture.bean.Optional
import com.cymezo.idpicture.bean.order.Order
import com.cymezo.idpicture.bean.order.StorageOrder
import com.cymezo.idpicture.ui.activity.main.MainActivity
import com.cymezo.idpicture.ui.activity.spec.NewSpecDetailActivity
import com.cymezo.idpicture.ui.activity.team.TeamDetailActivity
import com.cymezo.idpicture.ui.activity.team.TeamDetailNewActivity
import com.cymezo.idpicture.ui.activity.team.TeamInfoNewActivity
import com.cymezo.idpicture.ui.activity.team.TeamListActivity
import com.cymezo.idpicture.ui.activity.team.TeamNewActivity
import com.cymezo.idpicture.ui.dialog.DeleteTeamDialog
import com.cymezo.idpicture.ui.dialog.SaveOptionDialog
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.cymezo.idpicture.util.lastClickTime
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Team photo collection as an organiser and a member meet it: the home banner opens "收照片", a team
 * is created for a spec, its code is shared, a member joins by that code and submits a photo, and
 * the organiser sees it, sends it by email or deletes the team.
 */
@RunWith(RobolectricTestRunner::class)
class TeamTest {

    @Before
    fun consented() {
        SharedPreferenceHelper.putString("Privacy", "YES")
    }

    /** Follows the Intent [from] started last into its screen. */
    private inline fun <reified T : Activity> next(from: Activity): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    private fun click(activity: Activity, id: Int) = tap(activity.findViewById<TextView>(id))

    /** From the home banner to a new team's screen, with one item for its members to fill in. */
    private fun createTeam(): TeamDetailNewActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { main.window.decorView.findViewsWithType<Banner<*, *>>().firstOrNull()?.realCount == 3 }
        val banner = main.window.decorView.findViewsWithType<Banner<*, *>>().first()
        banner.isAutoLoop(false).setCurrentItem(3, false)
        val pages = banner.viewPager2.getChildAt(0) as RecyclerView
        waitUntil { pages.findViewHolderForAdapterPosition(3) != null }
        tap(pages.findViewHolderForAdapterPosition(3)!!.itemView)

        val team = next<TeamNewActivity>(main)
        val specs = team.findViewById<RecyclerView>(R.id.specList)
        waitUntil { texts(specs).contains("一寸") }
        tap(specs.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.item))
        tap(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtNext))
        click(team, R.id.txtNext)

        val info = next<TeamInfoNewActivity>(team)
        info.findViewById<EditText>(R.id.editteamName).setText("三年二班")
        info.findViewById<EditText>(R.id.editNum).setText("2")
        info.findViewById<EditText>(R.id.editEmail).setText("teacher@school.cn")
        info.findViewById<EditText>(R.id.key1).setText("姓名")
        info.findViewById<CheckBox>(R.id.agree).isChecked = true
        click(info, R.id.submit)
        waitUntil { shadowOf(info).peekNextStartedActivity() != null }
        return next(info)
    }

    @Test
    fun aTeamIsCreatedSharedJoinedByCodeAndShowsTheSubmittedPhoto() {
        val backend = startBackend()
        val owner = createTeam()
        val code = owner.findViewById<TextView>(R.id.teamCode).text.toString()
        assertTrue(code.matches(Regex("[A-Z0-9]{6}")))
        assertTrue(texts(owner.window.decorView).containsAll(listOf("三年二班", "一寸", "0/2")))

        // The organiser shares the code to WeChat: the join text is copied for pasting.
        click(owner, R.id.share)
        tap(ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.linWechat))
        tap(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.confirm))
        val clipboard = owner.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val shared = clipboard.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(shared.startsWith("复制这行话￡$code￡打开智能证件照App，立即拍摄三年二班团队的一寸规格证件照"))

        // A member pastes the whole text, joins and fills in the team's item before the photo.
        val join = Robolectric.buildActivity(TeamNewActivity::class.java).setup().get()
        join.findViewById<EditText>(R.id.code).setText(shared)
        click(join, R.id.join)
        waitUntil { shadowOf(join).peekNextStartedActivity() != null }
        val member = next<TeamDetailActivity>(join)
        assertTrue(texts(member.window.decorView).containsAll(listOf("三年二班", "一寸")))
        click(member, R.id.takePhoto)
        val fill = ShadowDialog.getLatestDialog()
        fill.findViewById<LinearLayout>(R.id.items).findViewsWithType<EditText>().single().setText("张三")
        tap(fill.findViewById<TextView>(R.id.submit))
        val photo = shadowOf(member).nextStartedActivity
        assertEquals(NewSpecDetailActivity::class.java.name, photo.component!!.className)
        val teamId = photo.getIntExtra("teamid", 0)

        submitPhoto(teamId, "张三")

        // The organiser opens the team from "my teams" and sees the photo with the member's name.
        click(join, R.id.myTeams)
        val list = next<TeamListActivity>(join)
        val teams = list.findViewById<RecyclerView>(R.id.teamList)
        waitUntil { texts(teams).contains("1/2") }
        tap(teams.findViewHolderForAdapterPosition(0)!!.itemView)
        val again = next<TeamDetailNewActivity>(list)
        waitUntil { texts(again.window.decorView).contains("张三  ") }
        assertTrue(backend.requests.contains("GET /groups/$teamId/orders"))
    }

    /** The member's photo order naming the team; the order itself is the photo job's. */
    private fun submitPhoto(teamId: Int, name: String) {
        App.instance.appComponent.networkService.postStorage(StorageOrder(
            paths = listOf(BackendServer.shared().baseUrl() + "images/member.png"),
            teamRequest = Order.TeamRequest(teamId, listOf(Optional(name))))).blockingFirst()
    }

    @Test
    fun aWrongCodeOrAFullTeamIsRefusedAndNothingOpens() {
        startBackend()
        val owner = createTeam()
        val join = Robolectric.buildActivity(TeamNewActivity::class.java).setup().get()
        click(join, R.id.join)
        assertEquals("请输入团体邀请码", ShadowToast.getTextOfLatestToast())
        join.findViewById<EditText>(R.id.code).setText("ZZZZZZ")
        click(join, R.id.join)
        waitUntil { ShadowToast.getTextOfLatestToast()?.trim() == "邀请码无效" }

        submitPhoto(owner.teamGroup!!.id, "张三")
        submitPhoto(owner.teamGroup!!.id, "李四")
        join.findViewById<EditText>(R.id.code).setText(owner.teamGroup!!.inviteCode)
        click(join, R.id.join)
        waitUntil { ShadowToast.getTextOfLatestToast()?.trim() == "团体人数已满" }
        assertNull(shadowOf(join).nextStartedActivity)
    }

    @Test
    fun theOrganiserEmailsTheCollectedPhotosOnlyOnceThereAreSome() {
        val backend = startBackend()
        val owner = createTeam()
        fun sendEmail() {
            click(owner, R.id.email)
            val dialog = ShadowDialog.getLatestDialog() as SaveOptionDialog
            tap(dialog.findViewById<android.view.View>(R.id.sendEmail))
            dialog.findViewById<EditText>(R.id.email).setText("teacher@school.cn")
            tap(dialog.findViewById<TextView>(R.id.button))
        }
        sendEmail()
        waitUntil { ShadowToast.getTextOfLatestToast()?.trim() == "团体还没有收到照片" }

        val id = owner.teamGroup!!.id
        submitPhoto(id, "张三")
        sendEmail()
        waitUntil { ShadowToast.getTextOfLatestToast() == "邮件已发送成功" }
        assertEquals(2, backend.requests.count { it == "POST /groups/$id/emails" })
        assertEquals("teacher@school.cn", backend.bodies.last()["email"].asString)
    }

    @Test
    fun deletingATeamRemovesItFromTheOrganisersList() {
        val backend = startBackend()
        createTeam()
        val controller = Robolectric.buildActivity(TeamListActivity::class.java).setup()
        val teams = controller.get().findViewById<RecyclerView>(R.id.teamList)
        waitUntil { texts(teams).contains("三年二班") }
        tap(teams.findViewHolderForAdapterPosition(0)!!.itemView)
        val owner = next<TeamDetailNewActivity>(controller.get())
        click(owner, R.id.delete)
        tap((ShadowDialog.getLatestDialog() as DeleteTeamDialog).findViewById<TextView>(R.id.txt_camera))
        waitUntil { owner.isFinishing }
        assertTrue(backend.requests.contains("DELETE /groups/${owner.teamGroup!!.id}"))
        controller.pause().resume()
        waitUntil { !texts(teams).contains("三年二班") }
    }
}

/** Clicks [view] as a user's tap, which comes later than the app's shared click throttle (500 ms). */
private fun tap(view: android.view.View) {
    lastClickTime = 0L
    view.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

private inline fun <reified T> android.view.View.findViewsWithType(): List<T> = allViews(this).filterIsInstance<T>()

private fun allViews(v: android.view.View): List<android.view.View> =
    listOf(v) + if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { allViews(v.getChildAt(it)) } else emptyList()
