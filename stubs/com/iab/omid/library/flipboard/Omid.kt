// Stand-in for the OM SDK (no registry serves its partner build): activation and script injection.
package com.iab.omid.library.flipboard

import android.content.Context

object Omid {
    private const val VERSION = "1.3.0"
    fun getVersion() = VERSION

    /** Activates for an API version of the same major version as this SDK. */
    fun activateWithOmidApiVersion(version: String, context: Context) = version.substringBefore('.') == VERSION.substringBefore('.')
}

object ScriptInjector {
    /** Puts the script in a script tag at the start of the head, or of the HTML when it has none. */
    fun injectScriptContentIntoHtml(script: String, html: String): String {
        val tag = "<script type=\"text/javascript\">$script</script>"
        val head = Regex("<head[^>]*>", RegexOption.IGNORE_CASE).find(html) ?: return tag + html
        return html.substring(0, head.range.last + 1) + tag + html.substring(head.range.last + 1)
    }
}
