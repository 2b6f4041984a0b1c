/*
 * Drives the team photo screens in Robolectric against the shared backend replacement, which each
 * test restarts with startBackend and then inspects through its requests, bodies, uploads and
 * TeamRoutes state. Each test begins with createTeam, which walks the organiser from the home
 * banner through the spec choice and team details to the new team's screen. next follows the
 * Intent an activity started last, and tap and click press views past the app's click throttle.
 * Replies come from network threads, so any check that depends on them goes through waitUntil; a
 * toast raised without a request, such as the one for an empty code, is read at once.
 */
package com.cymezo.idpicture

import android.app.Activity
import android.content.ClipboardManager
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Parcelable
import android.os.Looper
import android.provider.MediaStore
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import backend.TeamRoutes
import com.cymezo.idpicture.bean.Optional
import com.cymezo.idpicture.bean.order.Order
import com.cymezo.idpicture.bean.order.StorageOrder
import com.cymezo.idpicture.bean.photo.Backdrop1
import com.cymezo.idpicture.ui.activity.main.MainActivity
import com.cymezo.idpicture.ui.activity.order.OrderDetailActivity
import com.cymezo.idpicture.ui.activity.preview.SavePhotoActivity
import com.cymezo.idpicture.ui.activity.spec.NewSpecDetailActivity
import com.cymezo.idpicture.ui.activity.team.TeamDetailActivity
import com.cymezo.idpicture.ui.activity.team.TeamDetailNewActivity
import com.cymezo.idpicture.ui.activity.team.TeamInfoNewActivity
import com.cymezo.idpicture.ui.activity.team.TeamListActivity
import com.cymezo.idpicture.ui.activity.team.TeamNewActivity
import com.cymezo.idpicture.ui.dialog.DeleteTeamDialog
import com.cymezo.idpicture.ui.dialog.SaveOptionDialog
import com.cymezo.idpicture.ui.dialog.UpdateTeamDialog
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.cymezo.idpicture.util.lastClickTime
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Team photo collection as an organiser and a member meet it: the home banner opens "收照片", a team
 * is created for a spec, its code is shared, a member joins by that code and submits a photo, and
 * the organiser sees it, pays to have it emailed or downloaded, or deletes the team.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the member's photo is drawn, cut out and edited as pixels
class TeamTest {

    /**
     * Runs before every test, so the "Privacy" preference reads "YES" whatever an earlier test in
     * this JVM left there.
     */
    @Before
    fun consented() {
        SharedPreferenceHelper.putString("Privacy", "YES")
    }

    /** Follows the Intent [from] started last into its screen. */
    private inline fun <reified T : Activity> next(from: Activity): T {
        // nextStartedActivity takes the Intent off the shadow's queue, so a second call sees the
        // one after it; with nothing queued it is null and the next line throws.
        val intent = shadowOf(from).nextStartedActivity
        // The Intent must name its screen: component!! throws on an implicit Intent, and a
        // different class fails the test with both names shown.
        assertEquals(T::class.java.name, intent.component!!.className)
        // setup() takes the screen through create, start, resume and becoming visible, with this
        // Intent as its getIntent().
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    private fun click(activity: Activity, id: Int) = tap(activity.findViewById<TextView>(id))

    /** From the home banner to a new team's screen, with one item for its members to fill in. */
    private fun createTeam(): TeamDetailNewActivity {
        val main = mainScreen()
        // The banner at index 8 is the one expected to open TeamNewActivity, which next checks.
        tapBanner(main, 8)

        val team = next<TeamNewActivity>(main)
        val specs = team.findViewById<RecyclerView>(R.id.specList)
        // The spec list fills from the network, so its rows exist only once "一寸" shows; row 0 is
        // taken as that spec, and the team screen later shows "一寸".
        waitUntil { texts(specs).contains("一寸") }
        tap(specs.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.item))
        // Choosing a spec opens a dialog whose txtNext confirms it; only after that does the
        // screen's own txtNext lead on.
        tap(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtNext))
        click(team, R.id.txtNext)

        val info = next<TeamInfoNewActivity>(team)
        info.findViewById<EditText>(R.id.editteamName).setText("三年二班")
        // A team of 2: the team screen later shows "0/2", the list shows "1/2" after one photo,
        // and a second photo makes joining report the team full.
        info.findViewById<EditText>(R.id.editNum).setText("2")
        info.findViewById<EditText>(R.id.editEmail).setText("teacher@school.cn")
        // key1 is the single item members fill in, which is why the member's dialog and the update
        // dialog each hold exactly one EditText.
        info.findViewById<EditText>(R.id.key1).setText("姓名")
        info.findViewById<CheckBox>(R.id.agree).isChecked = true
        click(info, R.id.submit)
        // The team is created over the network, so the next screen starts later; peek leaves the
        // Intent queued for next to take.
        waitUntil { shadowOf(info).peekNextStartedActivity() != null }
        return next(info)
    }

    @Test
    fun aTeamIsCreatedSharedJoinedByCodeAndShowsTheSubmittedPhoto() {
        val backend = startBackend()
        val owner = createTeam()
        val code = owner.findViewById<TextView>(R.id.teamCode).text.toString()
        // The invite code must be exactly six capital letters or digits, and it is read from the
        // screen so the join below uses what the organiser shares.
        assertTrue(code.matches(Regex("[A-Z0-9]{6}")))
        assertTrue(texts(owner.window.decorView).containsAll(listOf("三年二班", "一寸", "0/2")))

        // The organiser shares the code to WeChat: the join text is copied for pasting.
        click(owner, R.id.share)
        // WeChat is picked in the share dialog, then the next dialog's confirm puts the join text
        // on the clipboard, which the following lines read.
        tap(ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.linWechat))
        tap(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.confirm))
        val clipboard = owner.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val shared = clipboard.primaryClip!!.getItemAt(0).text.toString()
        // The code sits between the two ￡ signs; startsWith leaves whatever follows the spec name
        // unchecked.
        assertTrue(shared.startsWith("复制这行话￡$code￡打开智能证件照App，立即拍摄三年二班团队的一寸规格证件照"))

        // A member pastes the whole text, joins and fills in the team's item before the photo.
        val join = Robolectric.buildActivity(TeamNewActivity::class.java).setup().get()
        // The whole shared text goes into the code field, not only its six characters, so joining
        // must find the code inside it.
        join.findViewById<EditText>(R.id.code).setText(shared)
        click(join, R.id.join)
        waitUntil { shadowOf(join).peekNextStartedActivity() != null }
        val member = next<TeamDetailActivity>(join)
        assertTrue(texts(member.window.decorView).containsAll(listOf("三年二班", "一寸")))
        click(member, R.id.takePhoto)
        val fill = ShadowDialog.getLatestDialog()
        // single() throws on zero or several fields, so this also checks that the team has exactly
        // one item.
        fill.findViewById<LinearLayout>(R.id.items).findViewsWithType<EditText>().single().setText("张三")
        tap(fill.findViewById<TextView>(R.id.submit))
        // Submitting the items opens the spec detail screen, with the team's id as "teamid"; 0 is
        // read if that extra is missing.
        val photo = shadowOf(member).nextStartedActivity
        assertEquals(NewSpecDetailActivity::class.java.name, photo.component!!.className)
        val teamId = photo.getIntExtra("teamid", 0)

        // The member's edited photo goes to the save screen with the team's items, and is ordered.
        editedPhoto()
        // With the spec and cut-out image set by editedPhoto, the save screen is built directly
        // with the extras of a member's flow, taking the "create_group" parcel unread from the
        // spec screen's Intent.
        val save = Robolectric.buildActivity(SavePhotoActivity::class.java, Intent(member, SavePhotoActivity::class.java)
            .putExtra("backdrop id", 1).putExtra("basecolor", 0).putExtra("type", 1)
            .putExtra("create_group", photo.getParcelableExtra<Parcelable>("create_group")).putExtra("teamid", teamId)).setup().get()
        save.findViewById<CheckBox>(R.id.checkAgree).isChecked = true
        // Pay is clicked only once its text starts with "支付", that is, after the screen has loaded
        // what it shows there.
        waitUntil { save.findViewById<TextView>(R.id.pay).text.startsWith("支付") }
        click(save, R.id.pay)
        // Paying starts another screen; its Intent stays queued and unused, since only the order's
        // existence matters here.
        waitUntil { shadowOf(save).peekNextStartedActivity() != null }
        // The backend's photo list for the team must hold exactly one entry, and its "order_id"
        // finds the order the save screen posted.
        val order = backend.orders.order(backend.route(TeamRoutes::class.java).photos[teamId]!!.single()["order_id"].asInt)!!
        assertEquals(teamId, order["team_request"].asJsonObject["team_id"].asInt)

        // The organiser opens the team from "my teams" and sees the photo with the member's name.
        click(join, R.id.myTeams)
        val list = next<TeamListActivity>(join)
        val teams = list.findViewById<RecyclerView>(R.id.teamList)
        waitUntil { texts(teams).contains("1/2") }
        tap(teams.findViewHolderForAdapterPosition(0)!!.itemView)
        val again = next<TeamDetailNewActivity>(list)
        // The organiser's screen shows each item value followed by two spaces, so the match
        // includes them.
        waitUntil { texts(again.window.decorView).contains("张三  ") }
        // requests holds each call as "METHOD path", so this proves the team's orders were
        // fetched.
        assertTrue(backend.requests.contains("GET /groups/$teamId/orders"))

        // The member corrects the item on the order's screen: the order's photo in the team takes it.
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java,
            Intent(member, OrderDetailActivity::class.java).putExtra("order_id", order["order_id"].asInt)).setup().get()
        // The team button shows only once the order has loaded, hence the wait before tapping it.
        waitUntil { detail.findViewById<android.view.View>(R.id.teamBtn).isShown }
        tap(detail.findViewById(R.id.teamBtn))
        // The update dialog comes after a request, so the wait checks the latest dialog's type and
        // not merely that some dialog is up.
        waitUntil { ShadowDialog.getLatestDialog() is UpdateTeamDialog }
        val update = ShadowDialog.getLatestDialog()
        update.findViewById<LinearLayout>(R.id.items).findViewsWithType<EditText>().single().setText("张小三")
        tap(update.findViewById<TextView>(R.id.submit))
        waitUntil { ShadowToast.getTextOfLatestToast() == "修改成功" }
        assertTrue(backend.requests.contains("PUT /orders/${order["order_id"].asInt}/groups/$teamId"))
        // The first tag of the team's single photo holds the item value, now "张小三".
        assertEquals("张小三", backend.route(TeamRoutes::class.java).photos[teamId]!!.single()["tags"].asJsonArray[0].asJsonObject["label"].asString)
    }

    /** A member's photo order naming the team, as the save screen posts it. */
    private fun submitPhoto(teamId: Int, name: String) {
        // The image is put among the backend's uploads so that the order's path, baseUrl plus
        // "uploads/member.png", points at real bytes.
        BackendServer.shared().uploads["member.png"] = portrait().readBytes()
        // Posts straight through the network service with one Optional per team item;
        // blockingFirst waits for the reply and rethrows a failed request, so each call adds one
        // photo before the test goes on.
        App.instance.appComponent.networkService.postStorage(StorageOrder(specId = 1, backdrops = listOf(Backdrop1(-1, -1)),
            paths = listOf(BackendServer.shared().baseUrl() + "uploads/member.png"),
            teamRequest = Order.TeamRequest(teamId, listOf(Optional(name))))).blockingFirst()
    }

    /** A person (head and shoulders) before a plain blue backdrop. */
    private fun portrait(): File {
        // 600×800 image; the dark rounded body runs to y=960, past the lower edge at 800, so the
        // shoulders reach it.
        val bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.rgb(40, 110, 220))
        val skin = Paint().apply { color = Color.rgb(230, 190, 160) }
        canvas.drawCircle(300f, 280f, 90f, skin)
        canvas.drawRect(270f, 360f, 330f, 480f, skin)
        canvas.drawRoundRect(120f, 464f, 480f, 960f, 60f, 60f, Paint().apply { color = Color.rgb(50, 50, 50) })
        // Every call writes the same member.png in the app's files folder, replacing the previous
        // one.
        val file = File(RuntimeEnvironment.getApplication().filesDir, "member.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    @Test
    fun aWrongCodeOrAFullTeamIsRefusedAndNothingOpens() {
        startBackend()
        val owner = createTeam()
        val join = Robolectric.buildActivity(TeamNewActivity::class.java).setup().get()
        click(join, R.id.join)
        // An empty code is refused without any request, so the toast is read at once.
        assertEquals("请输入团体邀请码", ShadowToast.getTextOfLatestToast())
        join.findViewById<EditText>(R.id.code).setText("ZZZZZZ")
        click(join, R.id.join)
        // An unknown code goes to the backend; trim() allows for spaces around the toast text.
        waitUntil { ShadowToast.getTextOfLatestToast()?.trim() == "邀请码无效" }

        // Two photos fill the team of 2, so the real code below is refused as full.
        submitPhoto(owner.teamGroup!!.id, "张三")
        submitPhoto(owner.teamGroup!!.id, "李四")
        join.findViewById<EditText>(R.id.code).setText(owner.teamGroup!!.inviteCode)
        click(join, R.id.join)
        waitUntil { ShadowToast.getTextOfLatestToast()?.trim() == "团体人数已满" }
        // The queue is empty, so none of the three join attempts started a screen.
        assertNull(shadowOf(join).nextStartedActivity)
    }

    @Test
    fun theOrganiserGetsTheCollectedPhotosByEmailOrIntoTheAlbumOnlyOncePaid() {
        val backend = startBackend()
        val owner = createTeam()
        // One email attempt: email opens SaveOptionDialog, its sendEmail option is chosen, the
        // address is typed and button sends.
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
        waitUntil { ShadowToast.getTextOfLatestToast()?.trim() == "团体照片尚未支付" }
        // Alipay finds no app: the paid check finds the team unpaid and nothing is handed out.
        click(owner, R.id.download)
        waitUntil { ShadowToast.getTextOfLatestToast() == owner.getString(R.string.pay_fail) }
        // bodies is read at the index of the first alipay-params request, so the two lists are
        // taken to run in step; that body names this team as "group_id".
        assertEquals(id, backend.bodies[backend.requests.indexOf("POST /groups/alipay-params")]["group_id"].asInt)
        assertTrue(backend.requests.contains("PUT /groups/$id/state/paid"))
        // No request path ends in /photos, so nothing was handed out while unpaid.
        assertTrue(backend.requests.none { it.endsWith("/photos") })

        // Paid, the photos are emailed, and downloaded into the album.
        backend.route(TeamRoutes::class.java).markPaid(id)
        sendEmail()
        waitUntil { ShadowToast.getTextOfLatestToast() == "邮件已发送成功" }
        // The last request body carries the typed address.
        assertEquals("teacher@school.cn", backend.bodies.last()["email"].asString)
        val saved = ByteArrayOutputStream()
        // With Gallery registered for MediaStore's authority, writes to the album image with id 1
        // are caught in saved, so the download must save under that id.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Gallery())
        shadowOf(owner.contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved)
        click(owner, R.id.download)
        waitUntil { ShadowToast.getTextOfLatestToast() == "照片已保存到相册" }
        val orderId = backend.route(TeamRoutes::class.java).photos[id]!!.single()["order_id"].asInt
        // The album receives exactly the bytes the backend stored for the member's order.
        assertArrayEquals(backend.uploads["order-$orderId.png"], saved.toByteArray())
        // The organiser paid for the member's photo: it no longer carries the unpaid mark.
        assertTrue(greyPixels(BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size())) < 50)
    }

    @Test
    fun deletingATeamRemovesItFromTheOrganisersList() {
        val backend = startBackend()
        createTeam()
        // The controller is kept so that the list can be paused and resumed after the delete.
        val controller = Robolectric.buildActivity(TeamListActivity::class.java).setup()
        val teams = controller.get().findViewById<RecyclerView>(R.id.teamList)
        waitUntil { texts(teams).contains("三年二班") }
        tap(teams.findViewHolderForAdapterPosition(0)!!.itemView)
        val owner = next<TeamDetailNewActivity>(controller.get())
        click(owner, R.id.delete)
        // txt_camera is the button that confirms the delete in this dialog.
        tap((ShadowDialog.getLatestDialog() as DeleteTeamDialog).findViewById<TextView>(R.id.txt_camera))
        // The team screen finishes once the delete has gone through.
        waitUntil { owner.isFinishing }
        assertTrue(backend.requests.contains("DELETE /groups/${owner.teamGroup!!.id}"))
        // After a pause and resume the list is expected to load again without the deleted team.
        controller.pause().resume()
        waitUntil { !texts(teams).contains("三年二班") }
    }
}

/** Clicks [view] as a user's tap, which comes later than the app's shared click throttle (500 ms). */
private fun tap(view: android.view.View) {
    // lastClickTime is one top-level value for the whole app, so clearing it lets taps in quick
    // succession pass.
    lastClickTime = 0L
    view.performClick()
    // Runs what the click posted to the main looper before the caller looks at the result.
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Every view of type T under the receiver, the receiver itself included.
 */
private inline fun <reified T> android.view.View.findViewsWithType(): List<T> = allViews(this).filterIsInstance<T>()

/**
 * Pre-order walk: the view first, then each child's subtree in child order; hidden views are
 * included.
 */
private fun allViews(v: android.view.View): List<android.view.View> =
    listOf(v) + if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { allViews(v.getChildAt(it)) } else emptyList()
