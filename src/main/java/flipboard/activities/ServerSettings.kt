package flipboard.activities

/**
 * The servers' default base URLs. Settings in globalSharedPrefs ("flap_baseurl",
 * "adserver_baseurl") point the app elsewhere.
 */
object ServerSettings {
    fun getFlapBaseUrl() = "https://flap.invalid/v1/"
    fun getAdServerBaseUrl() = "https://ad.invalid/v1/"
}
