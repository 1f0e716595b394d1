/*
 * Hosts a screen that loads a bank-linking web flow in a WebView. It builds the start URL from a
 * map of options. A WebViewClient intercepts every navigation and decodes the query string of
 * plaidlink: URLs into a map. For a "connected" result it hands that map to the presenter. The
 * presenter is attached in onActivityCreated before the WebView is set up.
 */
package com.zalvilio.word.ui.plaid

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zalvilio.word.R
import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.ui.base.BaseFragment
import com.zalvilio.word.util.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.plaid_view.view.*
import org.koin.android.ext.android.get

class PlaidApp : BaseFragment(), PlaidAppMVP.View {

    companion object {
        fun instance(): PlaidApp {
            return PlaidApp()
        }
    }
    /**
     * Built lazily from Koin-provided dependencies on first access, which is the onAttatch call in
     * onActivityCreated.
     */
    val presenter: PlaidAppMVP.Presenter<PlaidAppMVP.View> by lazy {
        PlaidAppPresenter(this, get<CompositeDisposable>(), get<SchedulerProvider>(), get<AppDatabase>())
    }

    /**
     * Inflated with attachToRoot false, so the fragment manager adds the view to the container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(setLayoutResId(), container, false)

    @SuppressLint("SetJavaScriptEnabled")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        presenter.onAttatch(this)

        // Each entry except baseUrl becomes a query parameter of the start URL; baseUrl is the
        // address itself.
        val options: HashMap<String, String> = HashMap()
        options["key"] = "YOUR_PLAID_PUBLIC_KEY"
        options["product"] = "auth"
        options["apiVersion"] = "v2"
        options["env"] = "sandbox"
        options["clientName"] = "Test App"
        options["selectAccount"] = "true"
        options["webhook"] = "http://requestb.in"
        options["baseUrl"] = "https://cdn.plaid.com/link/v2/stable/link.html"

        val initializeLink = generateLinkInitializationUrl(options)
        // JavaScript is switched on for the loaded page, while script cannot open new windows
        // without a user gesture.
        requireView().webview.settings.javaScriptEnabled = true
        requireView().webview.settings.javaScriptCanOpenWindowsAutomatically = false
        setUpWeb(initializeLink)

    }

    override fun setLayoutResId(): Int {
        return R.layout.plaid_view
    }

    /**
     * Maps each query parameter name to its first decoded value, so a repeated name keeps only its
     * first value.
     */
    fun parseLinkUriData(linkUri: Uri): HashMap<String, String> {
        val uriData = HashMap<String, String>()
        for (key in linkUri.queryParameterNames) {
            val value = linkUri.getQueryParameter(key)!!
            uriData[key] = value
        }
        return uriData
    }

    // Sets up webview.
    fun setUpWeb(initializeLink: Uri): Boolean {
        // The page starts loading before the client is installed on the next line.
        requireView().webview.loadUrl(initializeLink.toString())
        requireView().webview.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // With no request, the start link is parsed instead, so its own query parameters
                // are decoded.
                val linkData = request?.url ?: Uri.parse(initializeLink.toString())
                val uriData = parseLinkUriData(linkData)
                val isPlaidlinkscheme = linkData.scheme == "plaidlink"

                if (isPlaidlinkscheme) {
                    // A plaidlink: URL without a host throws here.
                    when (linkData.host!!) {
                        "connected" -> {
                            // Each of the four fields must be in the query; a missing one throws
                            // before the presenter gets the data.
                            writeToLog(uriData["account_id"]!!)
                            writeToLog(uriData["account_name"]!!)
                            writeToLog(uriData["institution_id"]!!)
                            writeToLog(uriData["institution_name"]!!)
                            presenter.takeData(uriData)
                            // After a successful link the start URL is loaded again so the flow
                            // restarts.
                            requireView().webview.loadUrl(initializeLink.toString())

                        }
                        "exit" -> {
                            Log.d("User status in flow: ", uriData["status"])
                            Log.d("Link request ID: ", uriData["link_request_id"])
                            Log.d("API request ID: ", uriData["plaid_api_request_id"])
                        }
                        "event" -> {
                            Log.d("Event name: ", uriData["event_name"])
                            requireView().webview.loadUrl(initializeLink.toString())
                        }
                        else -> {
                            Log.d("Link action detected: ", linkData.host)
                            requireView().webview.loadUrl(initializeLink.toString())
                        }
                    }
                    // Always true here, marking the plaidlink navigation as handled.
                    return isPlaidlinkscheme
                }
                // Other schemes are also reported as handled, so the WebView never follows a
                // navigation on its own.
                return true
            }

        }
        // Always returns false.
        return false
    }


    // Generates an initialization URL for Link given the available link options.
    fun generateLinkInitializationUrl(linkOptions: HashMap<String, String>): Uri {
        // isWebview and isMobile are set to true first, then every other option is added. HashMap
        // iteration order is unspecified, so the order of those options in the query can vary.
        val builder = Uri.parse(linkOptions["baseUrl"]).buildUpon()
            .appendQueryParameter("isWebview", "true")
            .appendQueryParameter("isMobile", "true")

        for (option in linkOptions.keys) {
            // baseUrl is the link itself, not a query parameter
            if (option == "baseUrl") continue
            builder.appendQueryParameter(option, linkOptions[option])
        }
        return builder.build()
    }
}
