/*
 * Drives the account screens under Robolectric against the local dictionary server that StandIn
 * launches, covering login, registration, the balance, a VIP purchase, word-book backup and
 * restore, and the login gate. setUp clears the saved user, so each test starts logged out. A test
 * that needs an account registers a fresh one on the server and stores the returned UserInfo
 * through PrefsManager. Rx io work runs inline, but server answers still arrive on other threads,
 * so tests poll with StandIn.await or awaitToast before asserting. A MainActivity is often built
 * next to the screen under test to check that its drawer header follows the login state.
 */
package com.cyleto.russiantool.core.account

import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.StandIn
import com.cyleto.russiantool.core.common.DBInfoActivity
import com.cyleto.russiantool.core.home.MainActivity
import com.cyleto.russiantool.core.account.auth.LoginFragment
import com.cyleto.russiantool.core.account.backup.CollMenuDialog
import com.cyleto.russiantool.db.NewCollectionTable
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.model.CollectionGroup
import com.cyleto.russiantool.model.Word
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // start returns the dict.server property once it is set, so calling it in every setUp
        // launches the server only once per JVM.
        StandIn.start()
        // With the trampoline scheduler, work subscribed on io runs synchronously on the calling
        // thread; tearDown resets RxJavaPlugins so the global hook does not leak into other test
        // classes.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Clearing the stored user makes every test begin logged out, whatever an earlier test
        // left behind.
        PrefsManager.saveUserInfo(null)
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /** Waits for the toast, then lets the request dialog close itself (it stays 2 s). */
    private fun awaitToast(text: String) {
        // The toast is polled because it is shown only after the server reply, which arrives off
        // the main thread.
        StandIn.await { ShadowToast.getTextOfLatestToast() == text }
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
    }

    /**
     * Reads the drawer header's name view; tests compare it with the user name when logged in and
     * with the login label when logged out.
     */
    private fun header(main: MainActivity) = main.findViewById<TextView>(R.id.mName).text.toString()

    /**
     * Registers a fresh account and saves its UserInfo as a login would, which skips the login
     * screen; every such account uses the password "pw".
     */
    private fun logIn(name: String) = PrefsManager.saveUserInfo(StandIn.register(name, "pw"))

    @Test
    fun loginRefusesEmptyFieldsAndAWrongPasswordThenStoresTheUser() {
        // The account has to exist on the server before a wrong password and a right one can be
        // told apart.
        StandIn.register("olga", "right")
        // MainActivity is built first so the test can check that its already-open drawer header
        // picks up the user after login.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val login = Robolectric.buildActivity(LoginRegisterActivity::class.java).setup().get()
        // The login form is the fragment hosted in R.id.container; requireView throws if that
        // fragment has no view yet.
        val form = login.supportFragmentManager.findFragmentById(R.id.container)!!.requireView()
        val button = form.findViewById<View>(R.id.btn_login_login)
        // With both fields empty, the first check fires at once and shows its toast synchronously,
        // so no await is needed; the next click fails on the password instead.
        button.performClick()
        assertEquals("用户名为空", ShadowToast.getTextOfLatestToast())
        form.findViewById<EditText>(R.id.et_name_login).setText("olga")
        button.performClick()
        assertEquals("密码为空", ShadowToast.getTextOfLatestToast())
        form.findViewById<EditText>(R.id.et_pwd_login).setText("wrong")
        // A wrong password takes a server round-trip, so the test waits for the refusal toast and
        // then confirms that no user was stored.
        button.performClick()
        awaitToast("用户名或密码错误")
        assertNull(PrefsManager.getUserInfo())
        form.findViewById<EditText>(R.id.et_pwd_login).setText("right")
        button.performClick()
        // A successful login finishes the login activity, and the test waits for that rather than
        // for a toast.
        StandIn.await { login.isFinishing }
        assertEquals("olga", PrefsManager.getUserInfo()!!.userName)
        assertEquals("olga", header(main))
    }

    @Test
    fun registeringFromTheLoginLinkMakesTheAccountAndLogsIn() {
        val login = Robolectric.buildActivity(LoginRegisterActivity::class.java).setup().get()
        // The register link swaps the register fragment into the same activity; idling the looper
        // commits that transaction before its fields are looked up.
        login.findViewById<View>(R.id.tv_reg_login).performClick()
        ShadowLooper.idleMainLooper()
        login.findViewById<EditText>(R.id.user_register_fragment_username).setText("pavel")
        login.findViewById<EditText>(R.id.user_register_fragment_pwd).setText("pw")
        login.findViewById<EditText>(R.id.user_register_fragment_nickname).setText("Паша")
        login.findViewById<View>(R.id.user_register_fragment_register).performClick()
        StandIn.await { login.isFinishing }
        assertEquals("pavel", PrefsManager.getUserInfo()!!.userName)
        // Reads users.tsv in the server's data directory to confirm that the account reached the
        // server and was not only stored locally.
        assertTrue(StandIn.file("users.tsv").readText().contains("pavel"))
    }

    @Test
    fun theRegisterFormKeepsItsInputOnRotationAndItsBackReturnsToLogin() {
        val screen = Robolectric.buildActivity(LoginRegisterActivity::class.java).setup()
        screen.get().findViewById<View>(R.id.tv_reg_login).performClick()
        ShadowLooper.idleMainLooper()
        screen.get().findViewById<EditText>(R.id.user_register_fragment_username).setText("ivan")
        // recreate destroys and rebuilds the activity as a rotation would, so the typed name has
        // to come back from saved state.
        val login = screen.recreate().get()
        assertEquals("ivan", login.findViewById<EditText>(R.id.user_register_fragment_username).text.toString())
        // The form's back control must return to LoginFragment rather than finish the whole
        // activity.
        login.findViewById<View>(R.id.user_register_fragment_back).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(login.supportFragmentManager.findFragmentById(R.id.container) is LoginFragment)
        assertFalse(login.isFinishing)
    }

    @Test
    fun accountScreenRefreshesTheBalanceAndLogsOut() {
        logIn("sasha")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val account = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        assertTrue(account.findViewById<TextView>(R.id.tv_name_account).text.contains("sasha"))
        // Tapping the balance queries the server, and a freshly registered account reads 0 once
        // the answer arrives.
        account.findViewById<View>(R.id.tv_money_account).performClick()
        StandIn.await { account.findViewById<TextView>(R.id.tv_money_account).text == "账户余额：0" }
        account.findViewById<View>(R.id.tv_recharge_account).performClick()
        // nextStartedActivity pops the recorded intent, so each check consumes exactly one started
        // activity.
        assertEquals(RechargeActivity::class.java.name, shadowOf(account).nextStartedActivity.component!!.className)
        account.findViewById<View>(R.id.tv_exit_account).performClick()
        // Logging out closes the screen after a delay; advancing the looper clock 500 ms lets that
        // run before the user and the header are checked.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertNull(PrefsManager.getUserInfo())
        assertTrue(account.isFinishing)
        assertEquals("登陆", header(main))
    }

    @Test
    fun aDeadTokenClearsTheUserOnTheBalanceQueryAndTheDrawerHeader() {
        // The stored user carries the token "dead", so the app looks logged in locally while the
        // server rejects the token.
        PrefsManager.saveUserInfo(StandIn.register("dima", "pw").apply { token = "dead" })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The header still shows the user because nothing has contacted the server yet.
        assertEquals("dima", header(main))
        val account = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        account.findViewById<View>(R.id.tv_money_account).performClick()
        // The server's rejection of the balance query must clear the stored user and reset the
        // header of the MainActivity that is already open.
        awaitToast("登录失效，请重新登录")
        assertNull(PrefsManager.getUserInfo())
        assertEquals("登陆", header(main))
    }

    @Test
    fun buyingVipIsAnsweredUnpaidAndGrantsNothing() {
        logIn("vera")
        val vip = Robolectric.buildActivity(VipActivity::class.java).setup().get()
        val list = vip.findViewById<ListView>(R.id.lv_vip)
        // performItemClick needs a row view, so getView builds row 1 and the second VIP option is
        // selected before buying.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        vip.findViewById<View>(R.id.btn_vip_footer).performClick()
        // A new account has no balance, so the purchase is refused and the user's vip field stays
        // 0.
        awaitToast("余额不足，请先充值")
        assertEquals(0, PrefsManager.getUserInfo()!!.vip)
    }

    @Test
    fun theWordBookIsBackedUpRestoredAndRestoredFromTheList() {
        logIn("lena")
        val book = NewCollectionTable.instance
        // The guard avoids adding a second group with id 7 when the book already has one.
        if (book.groups.none { it.id == 7 }) book.insertGroup(CollectionGroup(7, "旅行", 1))
        book.insertWord(Word(0, "поезд", "по^езд", "火车", "", "", 1), 7)
        val coll = Robolectric.buildActivity(CollActivity::class.java).setup().get()
        // Backup uploads the word book, and colls.tsv on the server must then hold both the word
        // and its group's title.
        coll.findViewById<View>(R.id.tv_b_coll).performClick()
        awaitToast("备份成功")
        assertTrue(StandIn.file("colls.tsv").readText().let { it.contains("поезд") && it.contains("旅行") })

        // After the word is deleted locally, restore must bring it back into group 7, which shows
        // that the group id survives the round-trip.
        book.deleteWordByIndex("поезд")
        coll.findViewById<View>(R.id.tv_h_coll).performClick()
        awaitToast("恢复成功")
        assertTrue(book.words.any { it.indexword == "поезд" && it.groupid == 7 })

        book.deleteWordByIndex("поезд")
        // The next restore shows the same toast text as the first one, so the old toast is cleared
        // to keep awaitToast from matching it at once.
        ShadowToast.reset()
        val list = Robolectric.buildActivity(CollListActivity::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.coll_list_rv)
        // The backup list loads from the server asynchronously; this account has made a single
        // backup, so one row is expected.
        StandIn.await { rows.adapter?.itemCount == 1 }
        // RecyclerView binds view holders only after measure and layout, so it is laid out by hand
        // before findViewHolderForAdapterPosition.
        rows.measure(0, 0); rows.layout(0, 0, 480, 800)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
        // Tapping the row opens a CollMenuDialog whose confirm button restores that backup;
        // single() fails unless exactly one such dialog exists.
        list.supportFragmentManager.fragments.filterIsInstance<CollMenuDialog>().single()
            .requireView().findViewById<View>(R.id.btnyes).performClick()
        awaitToast("恢复成功")
        assertTrue(book.words.any { it.indexword == "поезд" })
    }

    @Test
    fun screensThatNeedAnAccountSendALoggedOutUserToLogin() {
        // With no user saved, CollActivity.start and DBInfoActivity.start must each launch
        // LoginRegisterActivity instead, and repeat(2) pops those two intents in order.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        CollActivity.start(main)
        DBInfoActivity.start(main)
        repeat(2) {
            assertEquals(LoginRegisterActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
    }
}
