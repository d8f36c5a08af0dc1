/*
 * Launches PayUniPayActivity under Robolectric with the payment base URL on a MockWebServer fed
 * with queued answers. Each test waits on the main looper for the checkout page or for the
 * activity to finish. It then checks the status returned: completed after the payment pages,
 * canceled by the button, or error on a failed or empty answer.
 */
package com.galmevio.shifu.epayments.unipay

import android.app.Activity
import android.os.Looper
import android.view.View
import android.webkit.WebView

import com.github.salomonbrys.kodein.instance
import com.galmevio.shifu.R
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.view.utils.constants.Constants

import java.util.concurrent.TimeUnit

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PayUniPayActivityTest {
    private val server = MockWebServer()
    /**
     * createorder answer: the checkout URL the WebView must load and the hash id H1 that the
     * status check must send.
     */
    private val checkout = """{"data":{"Checkout":"https://unipay.com/inapp?id=1","UnipayOrderHashID":"H1"}}"""

    @Before
    fun setUp() {
        server.start()
        // Set before launch, since the API client takes its base URL when it is first built.
        KodeinX.kodein.instance<Constants>().uniPayApiUrl = server.url("/").toString()
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    private fun launch(): Activity {
        // These values go out as MerchantID "7", as "42" for the user, order id and name, and as
        // OrderPrice "1999" for the price 19.99.
        val data = PayUniPayActivity.Data(19.99, "42", 7, "secret", "https://cb.example/done")
        val intent = PayUniPayActivity.newIntent(RuntimeEnvironment.getApplication(), data)
        return Robolectric.buildActivity(PayUniPayActivity::class.java, intent).setup().get()
    }

    private fun awaitMain(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15000
        // Idling the paused main looper runs posted work, such as handling network answers. The
        // loop polls every 20 ms for at most 15 s, after which the assert fails.
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    private fun awaitStatus(activity: Activity): String? {
        // Every outcome must finish with RESULT_OK and carry its status as an extra.
        awaitMain { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return shadowOf(activity).resultIntent.getStringExtra(PayUniPayActivity.EXTRA_PAYMENT_STATUS)
    }

    private fun awaitCheckoutPage(activity: Activity): WebView {
        val webView = activity.findViewById<WebView>(R.id.webView)!!
        // lastLoadedUrl stays null until the createorder answer has been handled on the main
        // thread.
        awaitMain { shadowOf(webView).lastLoadedUrl != null }
        assertEquals("https://unipay.com/inapp?id=1", shadowOf(webView).lastLoadedUrl)
        return webView
    }

    @Test
    fun completedPaymentReturnsCompleted() {
        server.enqueue(MockResponse().setBody(checkout))
        server.enqueue(MockResponse().setBody("""{"data":{"Status":"COMPLETED"}}"""))
        val activity = launch()
        val webView = awaitCheckoutPage(activity)

        // Gson writes fields in declaration order, so this exact string also checks their order.
        // The Hash is Md5Util's value for the secret key and these fields.
        assertEquals("""{"MerchantID":"7","MerchantUser":"42","MerchantOrderID":"42","OrderName":"42","OrderPrice":"1999",""" +
                """"CallBackUrl":"https://cb.example/done","Hash":"28866b53bd159e0acf25f2e373988017"}""",
                server.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8())

        val client = shadowOf(webView).webViewClient
        // Calling the WebViewClient directly replays the page starts of the payment flow. After
        // these two the activity must check the status and finish.
        client.onPageStarted(webView, "https://ecommerce.ufc.ge/mdpaympi/MerchantServer", null)
        client.onPageStarted(webView, "https://ecommerce.ufc.ge/ecomm2/ClientHandler", null)

        assertEquals(PayUniPayActivity.STATUS_COMPLETED, awaitStatus(activity))
        val status = server.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8()
        // The status check sends the merchant id, the hash id from the checkout answer and its own
        // hash.
        assertEquals("""{"MerchantID":"7","UnipayOrderHashID":"H1","Hash":"7ebcdbc08928fd4c0693dfc3a6915a4c"}""", status)
    }

    @Test
    fun cancelButtonReturnsCanceled() {
        server.enqueue(MockResponse().setBody(checkout))
        val activity = launch()
        awaitCheckoutPage(activity)
        // performClick runs the click listener at once on the main thread.
        activity.findViewById<View>(R.id.btnCancel)!!.performClick()
        assertEquals(PayUniPayActivity.STATUS_CANCEL, awaitStatus(activity))
    }

    @Test
    fun httpErrorOrAnswerWithoutDataReturnsDeclined() {
        // A 500 makes the createorder Single fail, and the {} answer below parses with data null.
        // Both must give STATUS_ERROR.
        server.enqueue(MockResponse().setResponseCode(500))
        assertEquals(PayUniPayActivity.STATUS_ERROR, awaitStatus(launch()))

        server.enqueue(MockResponse().setBody("{}"))
        assertEquals(PayUniPayActivity.STATUS_ERROR, awaitStatus(launch()))
    }
}
