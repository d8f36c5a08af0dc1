/*
 * Runs a UniPay card payment inside a WebView and hands the outcome back to the calling activity.
 * onCreate reads the payment Data, and beginCheckout posts a signed order and loads the returned
 * checkout page. The WebViewClient then watches page URLs until the bank's client handler page
 * appears after its merchant server page. checkStatus polls the order status until it is final or
 * ten seconds pass. Every path ends in returnStatusAndFinish, which puts a status string under
 * EXTRA_PAYMENT_STATUS with RESULT_OK.
 */
package com.galmevio.shifu.epayments.unipay

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcelable
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import butterknife.ButterKnife
import butterknife.OnClick

import com.github.salomonbrys.kodein.instance
import com.galmevio.shifu.R
import com.galmevio.shifu.data.net.rxjava.RxCompositeDisposable
import com.galmevio.shifu.data.utils.AppLogger
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.epayments.unipay.api.IUniPayApi
import com.galmevio.shifu.epayments.unipay.entities.OrderRequest
import com.galmevio.shifu.epayments.unipay.entities.OrderResponse
import com.galmevio.shifu.epayments.unipay.entities.StatusRequest
import com.galmevio.shifu.epayments.unipay.utils.Md5Util

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.parcel.Parcelize
import kotlinx.android.synthetic.main.activity_unipay.*

class PayUniPayActivity : AppCompatActivity() {

    companion object {
        private const val ARG_DATA = "data"
        /**
         * These three values are also the final statuses checkStatus waits for. Failures of the
         * checkout or polling calls are reported as DECLINED too.
         */
        const val EXTRA_PAYMENT_STATUS = "status"
        const val STATUS_COMPLETED = "COMPLETED"
        const val STATUS_CANCEL = "CANCELED"
        const val STATUS_ERROR = "DECLINED"

        /**
         * Callers start the activity for a result with this intent and read EXTRA_PAYMENT_STATUS
         * from the returned intent.
         */
        fun newIntent(context: Context, data: Data) =
                Intent(context, PayUniPayActivity::class.java).apply {
                    putExtra(ARG_DATA, data)
                }
    }

    @Parcelize
    data class Data(
            val sum: Double,
            val orderId: String,
            val merchantId: Int,
            val secretKey: String,
            val callBackUrl: String? = null
    ) : Parcelable

    private val api: IUniPayApi = KodeinX.kodein.instance()
    private val disposable = RxCompositeDisposable()

    private var data: Data? = null
    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unipay)

        // After a recreation the saved bundle is used instead of the intent. Without Data, require
        // throws IllegalArgumentException.
        data = (savedInstanceState ?: intent.extras)?.getParcelable(ARG_DATA)
        require(data != null)

        ButterKnife.bind(this)

        // Runs on every onCreate, so each recreation sends a new order request.
        beginCheckout()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(ARG_DATA, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes any pending checkout or status request together with its callbacks.
        disposable.dispose()
    }

    @OnClick(R.id.btnCancel)
    fun onBtnCancelClick() {
        returnStatusAndFinish(STATUS_CANCEL)
    }

    private fun beginCheckout() {
        showProgress()
        disposable.add(api.createCheckout(
                OrderRequest().apply {
                    merchantId = data!!.merchantId.toString()
                    merchantUser = data!!.orderId
                    merchantOrderId = data!!.orderId
                    orderName = data!!.orderId
                    // The amount is sent as a whole number of minor units: a sum of 19.99
                    // multiplies to 1998.9999… and rounds to 1999.
                    orderPrice = Math.round(data!!.sum * 100).toString()
                    callBackUrl = data!!.callBackUrl
                    // Set last, so the request passed to Md5Util.md5 already carries every other
                    // field.
                    hash = Md5Util.md5(this, data!!.secretKey)
                }
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    showWebPage(response)
                }, { e ->
                    AppLogger.e(e)
                    AppLogger.toCrashlytics(e)
                    // Any failure of the checkout call ends the activity with DECLINED.
                    returnStatusAndFinish(STATUS_ERROR)
                }))
    }

    private fun showWebPage(response: OrderResponse) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webChromeClient = object : WebChromeClient() {}
        // Once the merchant server page was passed, the next client handler page starts the status polling
        webView.webViewClient = object : WebViewClient() {
            var merchantServerPassed = false
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                // Polling starts only for a client handler page that follows a merchant server
                // page. The flag is then cleared, so a later load of that page does not start a
                // second poll. The merchant server check runs after this one, so a URL matching
                // both only arms the flag.
                if (merchantServerPassed && url.contains("ecommerce.ufc.ge/ecomm2/ClientHandler")) {
                    merchantServerPassed = false
                    showProgress()
                    checkStatus(response)
                }
                if (url.contains("ecommerce.ufc.ge/mdpaympi/MerchantServer")) {
                    merchantServerPassed = true
                }
                // Hides the dialog shown by beginCheckout once the UniPay in-app page starts
                // loading.
                if (url.contains("unipay.com/inapp?id=")) {
                    hideProgress()
                }
            }
        }
        // Without data there is no checkout URL, and checkStatus reads response.data with !!, so
        // the activity ends with DECLINED here.
        if (response.data != null) {
            webView.loadUrl(response.data!!.checkout)
        } else {
            returnStatusAndFinish(STATUS_ERROR)
        }
    }

    private fun checkStatus(response: OrderResponse) {
        // The Single is built once, and each subscription made by flatMap sends a new status
        // request.
        val single = api.checkStatus(
                StatusRequest().apply {
                    merchantId = data!!.merchantId.toString()
                    transactionId = response.data!!.unipayOrderHashId
                    hash = Md5Util.md5(this, data!!.secretKey)
                }
        ).map { it.data.status }
        // A request starts every 500 ms, and flatMap lets them overlap. Non-final statuses are
        // filtered out, so timeout fires when no final status arrives for 10 seconds, and the
        // error branch returns DECLINED.
        disposable.add(Observable.interval(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .flatMap { single.toObservable() }
                .filter { it == STATUS_COMPLETED || it == STATUS_CANCEL || it == STATUS_ERROR }
                .timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ status ->
                    disposable.dispose()
                    // dispose on the whole composite runs first, ending the interval and any
                    // requests still in flight, so a single result is returned.
                    returnStatusAndFinish(status)
                }, { e ->
                    AppLogger.e(e)
                    AppLogger.toCrashlytics(e)
                    returnStatusAndFinish(STATUS_ERROR)
                }))
    }

    private fun showProgress() {
        // Guarded so calls from beginCheckout and later from checkStatus never stack dialogs.
        // setCancelable(false) keeps the back key from dismissing it.
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this).apply {
                setTitle(R.string.please_wait)
                setMessage(getString(R.string.loadings))
                setCancelable(false)
                show()
            }
        }
    }

    private fun hideProgress() {
        progressDialog?.cancel()
        progressDialog = null
    }

    private fun returnStatusAndFinish(status: String) {
        hideProgress()
        // Stops any page still loading before the activity finishes.
        webView.stopLoading()
        val intent = Intent().apply {
            putExtra(EXTRA_PAYMENT_STATUS, status)
        }
        // RESULT_OK is also used for cancel and error, so the caller tells the outcomes apart only
        // by the status extra.
        setResult(RESULT_OK, intent)
        finish()
    }
}
