package flipboard.model

/** An ad's verification script: the vendor, the script's URL and its optional parameters. */
class VendorVerification(val vendorKey: String?, val url: String?, val verificationParameters: String?)

/** The ad server's answer: the ads for a query, or what it recorded for an event. */
class FlintObject(val success: Boolean, val sectionId: String?, val ads: List<Ad>?, val recorded: String?) {
    class Ad(val id: String)
}

class BrandSafetyKeys(val keys: List<String>?)
